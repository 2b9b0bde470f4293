/*
 * Starts the same air link as AirLinkDrive but answers differently. didSetDeviceWifi sends the
 * linked device as a JSON array in the Response itself. didDiscovered picks out devices that have
 * a did and are not bound to the saved user id. For each such device it first sends a
 * GizwitsDevice with did and mac as the Response, then a JSON callback. All replies use the mailer
 * saved by event, so event must run before any SDK callback.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.GizwitsConstant;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.model.GizwitsConfiguration;
import com.velrotro.airmate.drive.gizwits.model.GizwitsDevice;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.drive.util.gizwits.NetUtils;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import java.util.List;

public class AirLinkFastDrive extends GizwitsDrive implements IGizwits {
	private XMailer message;
	Context ctx;
	private MessageCenter mCenter;

	/**
	 * Supplies the user id used by the bound check in didDiscovered.
	 */
	private SettingManager setmanager;

	public AirLinkFastDrive(Context ctx) {
		this.ctx = ctx;
		mCenter = MessageCenter
				.getInstance(this.ctx.getApplicationContext());
		setmanager = new SettingManager(this.ctx);

	}

	@Override
	protected void didSetDeviceWifi(int error, XPGWifiDevice device) {
		// There is no did check here, so a device whose did is still empty is sent as well, with
		// an empty did field.
		if (device != null && error==0) {
			JsonArray localDev = new JsonArray();
			JsonObject temp = new JsonObject();
			temp.addProperty("mac", device.getMacAddress());
			temp.addProperty("name", device.getProductName());
			temp.addProperty("did",device.getDid());
			temp.addProperty("product_key", device.getProductKey());
			localDev.add(temp);
			
			System.out.println("AirLinkFastDrive no did="+device.getDid());
			// Unlike AirLinkDrive, success carries the device data instead of LINK_SUCCESS, and no
			// callback is sent.
			sendMessage(localDev.toString());
		}else{
			System.out.println("AirLinkFastDrive error "+error);
			sendMessage(GizwitsConstant.LINK_FAIL);
		}
	}

	@Override
	public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
		// Calls made while another is running (lock false) are dropped; lock is restored after the
		// loop.
		if (lock) {
			lock = false;
			deviceslist.clear();
			
			System.out.println("AirLinkFastDrive didDiscovered");
			for (int i = 0; i < devicesList.size(); i++) {
				XPGWifiDevice device = devicesList.get(i);
				deviceslist.add(device);
				device.setListener(deviceListener);
				// Requested once per device, so three devices sharing one product key cause three
				// requests.
				XPGWifiSDK.sharedInstance().updateDeviceFromServer(device.getProductKey());
				
				System.out.println("AirLinkFastDrive didDiscovered i=" + i
							+ "; mac=" + device.getMacAddress() + " ;did ="
							+ device.getDid() + ";isBind="
							+ device.isBind(setmanager.getUid())
							+ " ; isDisabled=" + device.isDisabled()
							+ ";isOnline=" + device.isOnline()
							+ ";productKey="
							+ device.getProductKey()
							+ ";hashCode=" + device.hashCode());
				
				// Example: a device with a did and isBind false for the current uid is reported;
				// an empty did or an existing binding skips it with only the log line.
				if (!device.getDid().equals("")
						&& !device.isBind(setmanager.getUid())) {
					GizwitsDevice gizdevice = new GizwitsDevice();
					gizdevice.setDid(device.getDid());
					gizdevice.setMac(device.getMacAddress());
					System.out.println("AirLinkFastDrive begin to bind did="
							+ device.getDid());

					// The Response holds a GizwitsDevice object rather than a string, so the
					// receiver must handle both kinds of data on this action; with several
					// eligible devices the same mailer is sent once per device.
					XGizwitsData data = (XGizwitsData) message.getDataPackage();
						data.setData(gizdevice);
						message.setMessageType(XMessageType.Response);
						message.setDataPackage(data);
						XSendEngine.getInstance().sendMessage(message);
						
						JsonArray localDev = new JsonArray();
						JsonObject temp = new JsonObject();
						temp.addProperty("mac", device.getMacAddress());
						temp.addProperty("name", device.getProductName());
						temp.addProperty("did",device.getDid());
						temp.addProperty("product_key", device.getProductKey());
						localDev.add(temp);
						// Sent after the Response, so the receiver sees the bind target before the
						// JSON report.
						sendCallback(localDev.toString());

				}
			}
			lock = true;

		}
	}

	protected void sendMessage(String content) {
		XGizwitsData data = (XGizwitsData) message.getDataPackage();
		data.setData(content);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(data);
		XSendEngine.getInstance().sendMessage(message);
	}

	public void sendCallback(String content) {
		XGizwitsData data = (XGizwitsData) message.getDataPackage();
		data.setData(content);
		XMailer req = XMailer.createMailer(XMessageType.Callback, data, this,
				null);
		XSendEngine.getInstance().sendMessage(req);
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_AIR_LINK_FAST;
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
					GizwitsConfiguration config = (GizwitsConfiguration) mailer
							.getDataPackage().getData();
					String ssid = NetUtils.getCurrentWifiSSID(ctx);

					mCenter.cSetAirLink(ssid, config.getPassword());

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Always null; failures in the try block are only printed and no response is sent.
				return null;

			}
		};
	}

}
