/*
 * Binds the first device in deviceslist to the logged-in user when a request arrives. event saves
 * the mailer, then bindDevice either answers at once with a status code or asks the SDK to bind.
 * The SDK result comes back through didBindDevice, which answers on the same mailer with
 * BIND_SUCCESS or BIND_FAIL.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.GizwitsConstant;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

public class AutoBindDeviceDrive extends GizwitsDrive implements IGizwits {
	private XMailer message;
	Context ctx;
	private MessageCenter mCenter;

	private SettingManager setmanager;

	public AutoBindDeviceDrive(Context context) {
		this.ctx = context;
		mCenter = MessageCenter.getInstance(this.ctx.getApplicationContext());
		setmanager = new SettingManager(this.ctx);
	}

	/**
	 * Reuses the saved request mailer as a Response, so it needs event to have run first.
	 */
	private void sendMessage(String content) {
		XGizwitsData data = (XGizwitsData) message.getDataPackage();
		data.setData(content);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(data);
		XSendEngine.getInstance().sendMessage(message);
	}

	@Override
	public void didBindDevice(int error, String errorMessage, String deviceID) {
		System.out.println("绑定：" + error);
		if (error == 0) {
			sendMessage(GizwitsConstant.BIND_SUCCESS);
		} else {
			sendMessage(GizwitsConstant.BIND_FAIL);
		}
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_AUTO_BIND_DEVICE;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object obj) {
				try {
					// 初始化数据
					mCenter.getXPGWifiSDK().setListener(sdkListener);
					XMailer mailer = (XMailer) obj;
					message = mailer;

					// With deviceslist empty there is no device and so no did: bindDevice answers "3".
					XPGWifiDevice xdevice = deviceslist.isEmpty() ? null : deviceslist.get(0); //新添加一个设备，则只有一个设备
					bindDevice(xdevice);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;

			}

			// Checks run in order and the first match wins, so a device without a did answers "3"
			// even when no user is logged in.
			private void bindDevice(XPGWifiDevice xdevice) {
				if (xdevice == null || xdevice.getDid() == null || xdevice.getDid().equals("")) {
					sendMessage("3");
				} else if (setmanager.getUid() == null
						|| setmanager.getUid().length() <= 0) {
					sendMessage(GizwitsConstant.NO_LOGIN);
				} else if (xdevice.isBind(setmanager.getUid())) {
					sendMessage(GizwitsConstant.HAS_BIND);
				} else {
					// Passes the device passcode along with uid and token; nothing is sent to the
					// caller until didBindDevice fires.
					XPGWifiSDK.sharedInstance().bindDevice(setmanager.getUid(),
							setmanager.getToken(), xdevice.getDid(),
							xdevice.getPasscode(), null);
				}
			}
		};
	}
}
