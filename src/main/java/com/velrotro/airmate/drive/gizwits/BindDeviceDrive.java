/*
 * Binds one device, named in the request by mac and did, to the logged-in user, and retries once
 * on failure. event resets the retry flag and looks the device up, then either answers NO_DEVICE
 * or calls bindDevice. bindDevice answers at once with a status code, or asks the SDK to bind and
 * remembers the did. didBindDevice answers each SDK result on the saved mailer and, after the
 * first failure, rebinds the remembered did.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.GizwitsConstant;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.model.GizwitsDevice;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

public class BindDeviceDrive extends GizwitsDrive implements IGizwits {
	private XMailer message;
	Context ctx;
	private MessageCenter mCenter;
	/**
	 * Did of the last request actually sent to the SDK; it is set only in bindDevice's final
	 * branch and read by the retry.
	 */
	private String bindDid;

	/**
	 * True once the current bind request has been retried.
	 */
	private boolean reBound;

	private SettingManager setmanager;

	public BindDeviceDrive(Context ctx) {
		this.ctx = ctx;
		mCenter = MessageCenter
				.getInstance(this.ctx.getApplicationContext());
		setmanager = new SettingManager(this.ctx);
	}

	/**
	 * The retry looks the device up again by did; if the lookup gives null, bindDevice's first
	 * line throws inside its try and only the exception is printed.
	 */
	private void reBind(String did) {
		XPGWifiDevice device = GizwitsDrive.findDeviceByDid(did);
		System.out.println("bindDevice reBind 回调的did="+did);
		bindDevice(device);
	}

	private void sendMessage(String content) {
		XGizwitsData data = (XGizwitsData) message.getDataPackage();
		data.setData(content);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(data);
		XSendEngine.getInstance().sendMessage(message);
	}

	@Override
	public void didBindDevice(int error, String errorMessage, String deviceID) {
		System.out.println("bindDevice didBindDevice did=" + deviceID
				+ "; error=" + error+ ";绑定的did="+bindDid);
		// Trace: a first failure sends BIND_FAIL, sets reBound and retries; if that fails too,
		// BIND_FAIL is sent again with no retry, so one request can yield two failure responses,
		// or a failure followed by BIND_SUCCESS.
		if (error == 0) {
			sendMessage(GizwitsConstant.BIND_SUCCESS);
		} else {
			sendMessage(GizwitsConstant.BIND_FAIL);
			// Retries once with the same did; each failure sends "6".
			if (!reBound) {
				reBound = true;
				reBind(bindDid);
			}
		}
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_BIND_DEVICE;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object obj) {
				try {
					mCenter.getXPGWifiSDK().setListener(sdkListener);
					XMailer mailer = (XMailer) obj;
					message = mailer;
					// Reset per request so each new request gets its own single retry.
					reBound = false;
					GizwitsDevice gizwitsDevice = (GizwitsDevice) mailer.getDataPackage()
							.getData();
					System.out.println("bindDevice gizwitsDevice.getMac()="+gizwitsDevice.getMac()+" did="+gizwitsDevice.getDid());
					XPGWifiDevice xdevice = GizwitsDrive
							.findDeviceByMac(gizwitsDevice.getMac(), gizwitsDevice.getDid());
					System.out.println("bindDevice xpgWifiDevice null="+ (xdevice==null));
					if (xdevice == null) {
						sendMessage(GizwitsConstant.NO_DEVICE);
					} else {
						bindDevice(xdevice);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;

			}
		};
	}

	public void bindDevice(XPGWifiDevice device) {
		try {
			System.out.println("bindDevice mac="+device.getMacAddress()+"; did="+device.getDid()+ "; uid=" + setmanager.getUid() + " ; isBind="+ device.isBind(setmanager.getUid()));
			if (device.getDid() == null || device.getDid().equals("")) {
				sendMessage("3");
			} else if (setmanager.getUid() == null || setmanager.getUid().length() <= 0) {
				sendMessage(GizwitsConstant.NO_LOGIN);
			} else if (device.isBind(setmanager.getUid())) {
				sendMessage(GizwitsConstant.HAS_BIND);
			} else {
				bindDid = device.getDid();
				// Unlike AutoBindDeviceDrive, no passcode is passed.
				XPGWifiSDK.sharedInstance().bindDevice(setmanager.getUid(), setmanager.getToken(), device.getDid(), null, null);
		}
		} catch (Exception e) {
			System.out.println("bindDevice exception="+e);
		}
		
	}

}
