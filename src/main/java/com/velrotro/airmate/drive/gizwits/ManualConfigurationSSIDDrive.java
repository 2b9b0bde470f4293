/*
 * Fetches the Wi-Fi networks seen through the Gizwits SDK for manual network setup and returns
 * them to the requester. The event handler keeps the incoming XMailer, points the SDK listener at
 * sdkListener and asks MessageCenter for the list. The SDK later calls didGetSSIDList, which turns
 * the list into JSON and sends the same mailer back as a response. The handler must run before the
 * callback, because the callback reads message.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;
import android.util.Log;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;
import com.xtremeprog.xpgconnect.XPGWifiSSID;

import java.util.List;

/*
 * 手动输入SSID进行配网: 
 * 请求SSID列表,等待回调接口didGetSSIDList通知获取SSID列表完毕. 
 */

public class ManualConfigurationSSIDDrive extends GizwitsDrive implements
		IGizwits {
	private MessageCenter mCenter;
	/**
	 * Latest request mailer. Each new event overwrites it, so a callback answers the most recent
	 * request.
	 */
	private XMailer message;

	public ManualConfigurationSSIDDrive(Context ctx) {
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
	}

	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_ManualConfigSSID;
	}

	@Override
	public void didGetSSIDList(int error, List<XPGWifiSSID> ssidInfoList) {
		// These branches only log. The list is sent back below whatever the error code is, and the
		// code itself is not passed on.
		if (ssidInfoList.size()  > 0) {
			Log.v("here: SSIDList:   ", error + " : " + ssidInfoList.size()
					+ "   " + ssidInfoList.get(0).getRssi());
			if (error == 0x00) {
				for (int i = 0; i < ssidInfoList.size(); i++) {
					Log.v("here: SSIDList:  ", ssidInfoList.get(i).getSsid());
				}
			} else {
				Log.v("here: SSIDList:错误  ", error + "");
			}
		} else {
			Log.v("here: SSIDList:错误  ", "没连上指定wifi设备");
		}
		// 把SSID列表返回给请求方
		JsonArray list = new JsonArray();
		// Each network becomes an object with ssid and rssi keys. An empty list yields the JSON
		// text [].
		for (XPGWifiSSID ssid : ssidInfoList) {
			JsonObject item = new JsonObject();
			item.addProperty("ssid", ssid.getSsid());
			item.addProperty("rssi", ssid.getRssi());
			list.add(item);
		}
		// The response reuses the request's own data package, with its data replaced by the JSON
		// array text.
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();
		xData.setData(list.toString());
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object objEvent) {
				message = (XMailer) objEvent;// 消息对象

				mCenter.getXPGWifiSDK().setListener(sdkListener);

				mCenter.cGetSSIDList();
				return null;
			}
		};
	}
}
