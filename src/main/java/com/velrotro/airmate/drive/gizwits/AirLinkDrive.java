/*
 * Starts a Wi-Fi air link with the current SSID and the configured password, then reports results
 * over the messaging engine. The IGEvent from getGizwitsEvent saves the request mailer and resets
 * the report count before starting the link. didSetDeviceWifi and didDiscovered then answer on
 * that mailer, either as Response messages through sendMessage or as new Callback mailers through
 * sendCallback.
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
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.drive.util.gizwits.NetUtils;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.util.List;

public class AirLinkDrive extends GizwitsDrive implements IGizwits {

	/**
	 * Request mailer saved by the last event; sendMessage and sendCallback both read its data
	 * package, so event must run before any SDK callback is handled here.
	 */
	private XMailer message;
	Context ctx;
	private MessageCenter mCenter;
	/**
	 * Count of devices reported in the current run; event resets it to 0, and didSetDeviceWifi
	 * raises it after its one report.
	 */
	int reportedDevices = 0;

	public AirLinkDrive(Context ctx) {
		this.ctx = ctx;
		mCenter = MessageCenter
				.getInstance(this.ctx.getApplicationContext());
	}

	@Override
	protected void didSetDeviceWifi(int error, XPGWifiDevice device) {
		if (device != null && error == 0) {
			// reportedDevices == 0 lets only the first device with a did be reported. Later calls in the same
			// run still send "9".
			if (!device.getDid().equals("") && reportedDevices == 0) {
				deviceslist.clear();
				deviceslist.add(device);
				JsonObject temp = new JsonObject();
				temp.addProperty("name", device.getProductName());
				temp.addProperty("did", device.getDid());
				temp.addProperty("mac", device.getMacAddress());
				temp.addProperty("product_key", device.getProductKey());
				System.out.println("dev java 获取did 成功");
				sendCallback(temp.toString());
				reportedDevices++;
			}
			// Sent on every successful call, after the callback when there is one, so a second
			// device in the same run gets only this response.
			sendMessage(GizwitsConstant.LINK_SUCCESS);
		} else {
			sendMessage(GizwitsConstant.LINK_FAIL);
			System.out.println(" air link error result: " + error);
		}
	}

	@Override
	public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
		// A call that arrives while lock is false is dropped without any callback; lock is set
		// back to true once the list has been sent.
		if (lock) {
			lock = false;
			deviceslist.clear();
			System.out.println("dev airLinkDrive didDiscovered");
			for (int i = 0; i < devicesList.size(); i++) {
				XPGWifiDevice device = devicesList.get(i);
				deviceslist.add(device);
				device.setListener(deviceListener);
			}

			JsonArray localDev = new JsonArray();
			for (XPGWifiDevice device : deviceslist) {
				JsonObject temp = new JsonObject();
				temp.addProperty("name", device.getProductName());
				temp.addProperty("did", device.getDid());
				temp.addProperty("mac", device.getMacAddress());
				temp.addProperty("product_key", device.getProductKey());
				localDev.add(temp);
			}
			sendCallback(localDev.toString());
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
		return GizwitsActionType.GIZWITS_AIR_LINK;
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

					// Must happen before cSetAirLink, so callbacks from the new run can report a
					// device again.
					reportedDevices = 0;

					mCenter.cSetAirLink(ssid, config.getPassword());

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Always null; any failure in the try block is only printed and no response is
				// sent.
				return null;

			}
		};
	}

}
