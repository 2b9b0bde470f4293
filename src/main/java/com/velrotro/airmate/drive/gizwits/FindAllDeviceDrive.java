/*
 * Answers a find-all-devices request from a page in two steps. The IGEvent keeps the request
 * mailer, makes this drive the SDK's listener and calls cGetBoundDevices with the stored uid and
 * token. The SDK then calls back into didDiscovered, which rebuilds the list, gives each device
 * the device listener and sends back a JSON array describing the devices as the response. The
 * event must run before didDiscovered, because the reply is built on the kept mailer.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.util.List;

/**
 * Fills the shared device list with every device of the signed-in user, online or not, so the
 * login, bind and unbind drives can find them.
 */
public class FindAllDeviceDrive extends GizwitsDrive implements IGizwits {
	private MessageCenter mCenter;
	private SettingManager setmanager;
	/**
	 * The request mailer set by the event and reused by didDiscovered for the response.
	 */
	private XMailer message;

	Context ctx;

	public FindAllDeviceDrive(Context ctx) {
		this.ctx = ctx;
		// MessageCenter is fetched with the application context.
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
		setmanager = new SettingManager(ctx);
	}

	@Override
	public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
		// Cleared first, so devices from an earlier report do not linger next to the new ones.
		deviceslist.clear();
		for (int i = 0; i < devicesList.size(); i++) {
			XPGWifiDevice device = devicesList.get(i);
			deviceslist.add(device);
			device.setListener(deviceListener);
		}

		System.out.println("FindAllDeviceDrive didDiscovered 获取到设备数量："
				+ deviceslist.size());

		JsonArray jsonArray = new JsonArray();
		for (XPGWifiDevice xpgWifiDevice : deviceslist) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("name", xpgWifiDevice.getProductName());
			jsonObject.addProperty("productKey", xpgWifiDevice.getProductKey());
			jsonObject.addProperty("did", xpgWifiDevice.getDid());
			jsonObject.addProperty("mac", xpgWifiDevice.getMacAddress());
			// isBind is checked against the uid stored in SettingManager, so an unset uid is
			// checked as "".
			jsonObject.addProperty("isBind", xpgWifiDevice.isBind(setmanager.getUid()));
			jsonArray.add(jsonObject);
		}
		// The reply reuses the request's package, so it keeps its action type.
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();
		xData.setData(jsonArray.toString());
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_FIND_ALL_DEVICE;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object data) {
				message = (XMailer) data;
				// The listener is set before the request, so the discovery callback reaches this
				// drive.
				mCenter.getXPGWifiSDK().setListener(sdkListener);
				mCenter.cGetBoundDevices(setmanager.getUid(), setmanager.getToken());
				return null;
			}
		};
	}
}
