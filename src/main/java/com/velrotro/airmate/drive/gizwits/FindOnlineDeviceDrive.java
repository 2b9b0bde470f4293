/*
 * Answers a find-online-device request by fetching the account's devices through the SDK and then
 * replying with a JSON list of only the devices the SDK reports as online. The event from
 * getGizwitsEvent keeps the incoming mailer, points the SDK's callbacks at this drive's inherited
 * sdkListener and calls getDeviceList. The SDK later calls didDiscovered, which refills the static
 * deviceslist shared by all drives and sends the reply on the kept mailer through XSendEngine. The
 * reply reuses that mailer, so didDiscovered needs an event to have arrived first.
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

public class FindOnlineDeviceDrive extends GizwitsDrive implements IGizwits {
	private MessageCenter mCenter;
	private SettingManager setmanager;
	/**
	 * The last request mailer; didDiscovered turns it into the response.
	 */
	private XMailer message;
	/**
	 * Guards getDeviceList against re-entry. It is set before the SDK request and cleared as soon
	 * as that call returns.
	 */
	private boolean isGettingDevice = false;

	Context ctx;

	public FindOnlineDeviceDrive(Context ctx) {
		this.ctx = ctx;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
		setmanager = new SettingManager(ctx);
	}

	@Override
	public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
		System.out.println("suwy FindOnlineDeviceDrive didDiscovered");
		// This clears the static list that every GizwitsDrive shares. Afterwards findDeviceByMac
		// and findDeviceByDid see only the devices that were online in this callback.
		deviceslist.clear();
		for (int i = 0; i < devicesList.size(); i++) {
			XPGWifiDevice device=devicesList.get(i);
			if (device.isOnline()) {
				deviceslist.add(device);
				// Registering the inherited deviceListener on each online device routes that
				// device's later callbacks, such as login and received data, to this drive's
				// hooks.
				device.setListener(deviceListener);
			}
		}

		System.out.println("FindOnlineDeviceDrive didDiscovered 获取到设备数量："
				+ deviceslist.size());

		// Each entry holds name, productKey, did, mac and isBind. For example, two online devices
		// give a two-element array, and no online devices give "[]".
		JsonArray jsonArray = new JsonArray();
		for (XPGWifiDevice xpgWifiDevice : deviceslist) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("name", xpgWifiDevice.getProductName());
			jsonObject.addProperty("productKey", xpgWifiDevice.getProductKey());
			jsonObject.addProperty("did", xpgWifiDevice.getDid());
			jsonObject.addProperty("mac", xpgWifiDevice.getMacAddress());
			System.out.println("FindOnlineDeviceDrive didDiscovered mac="
					+ xpgWifiDevice.getMacAddress() + "did="
					+ xpgWifiDevice.getDid() + "；是否已绑定该设备："
					+ xpgWifiDevice.isBind(setmanager.getUid()));
			// Binding is checked against the uid held by SettingManager only, never the hidden uid
			// that getDeviceList may fall back to.
			jsonObject.addProperty("isBind", xpgWifiDevice.isBind(setmanager.getUid()));
			jsonArray.add(jsonObject);
		}
		XGizwitsData xData = new XGizwitsData(
				GizwitsActionType.GIZWITS_FIND_ONLINE_DEVICE,
				jsonArray.toString());
		// The request mailer becomes the response in place. Its package is replaced by the JSON
		// string tagged with the find-online action.
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}

	private void getDeviceList() {
		if (!this.isGettingDevice) {
			this.isGettingDevice = true;
			String uid = setmanager.getUid();
			String token = setmanager.getToken();
			String hideuid = setmanager.getHideUid();
			String hidetoken = setmanager.getHideToken();

			// Credentials are tried in order: a stored uid/token pair first, then the hidden pair.
			// With neither, the SDK is asked for an anonymous login instead of a device fetch.
			// Empty strings count as missing.
			if(!uid.equals("") && !token.equals("")) {
				mCenter.cGetBoundDevices(uid, token);
			} else if(!hideuid.equals("") && !hidetoken.equals("")) {
				mCenter.cGetBoundDevices(hideuid, hidetoken);
			} else {
				mCenter.cUserLoginAnonymous();
			}
			this.isGettingDevice = false;
		}
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_FIND_ONLINE_DEVICE;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object data) {
				// Kept so the asynchronous didDiscovered can answer on the same mailer.
				message = (XMailer) data;

				// Pointing the SDK listener at this drive before the request makes the discovery
				// callback reach this class's didDiscovered.
				mCenter.getXPGWifiSDK().setListener(sdkListener);
				getDeviceList();
				// The real reply is sent later from didDiscovered, not returned here.
				return null;
			}
		};
	}
}
