/*
 * Forwards live updates from the current Gizwits device to the web page. When the event handler
 * runs, it keeps the incoming mailer and attaches currDeviceListener to currDevice. That listener
 * routes each device callback back into this class. Received data becomes one JSON object, which
 * is sent back as the response to the kept mailer. A disconnect is instead reported straight to
 * the page through a JavaScript call. The mailer must be kept before data arrives, because every
 * reply reuses it.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;
import android.util.Log;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.webview.WebViewPlus;
import com.velrotro.spocket.webview.WebviewManager;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiDeviceListener;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备状态监听
 */

public class DeviceListenerDrive extends GizwitsDrive implements IGizwits{
	
	/**
	 * Static, so all instances share it, and each new construction replaces the context that the
	 * disconnect handler uses to find the web view.
	 */
	private static Context ctx;
	private SettingManager sManager;
	private MessageCenter mCenter;
	private XMailer message;
	/**
	 * Lookup table for bytesToHex: an index from 0 to 15 gives the matching uppercase hex digit.
	 */
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
	public DeviceListenerDrive(Context context) {
    	ctx = context;
		sManager = new SettingManager(context);
		mCenter = MessageCenter.getInstance(context);
	}

	private XPGWifiDevice getXpgWifiDevice() {
		return findDeviceByMac(sManager.getDeviceMac());
	}
	
	/**
	 * Reuses the request mailer kept by the event handler. Its own data package gets the new text,
	 * and the mailer is turned into a Response, so the reply goes out as the answer to that
	 * request. It fails if no event has stored a mailer yet.
	 */
	protected void sendMessage(String data){
		Log.i("return data: ", data);
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();
		xData.setData(data);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}

	// 设备可用状态改变
	public void didDeviceOnline(XPGWifiDevice device , boolean isOnline) {
		// Only logs the SDK's own flag beside the one passed in; nothing is sent to the page.
		Log.i("isOnline", device.isOnline() +" ; "+ isOnline);
	}

	// 设备断开
	public void didDisconnected(XPGWifiDevice device) {
		String did = device.getDid();
		String mac = device.getMacAddress();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("did", did);
			jsonObject.put("mac", mac);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The JSON is placed inside single quotes in the script, so the page receives it as one
		// string argument to OSCallback.
		WebViewPlus web = (WebViewPlus) WebviewManager.getWebView(ctx);
		web.loadUrl("javascript:OSCallback('"+jsonObject.toString()+"')");
	}

	// 接收设备数据
	public boolean didReceiveData(XPGWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int result) {
		// Returns false when dataMap is null or "data" is an empty string. Otherwise it returns
		// true after replying once. When "alters" is present, it is merged into the data first, so
		// the receiver gets one response that carries the alarm.
		Log.i("didReceiveData", "listener device is online : " + device.isOnline());
		// Starts empty, so a missing or unparsable "data" entry still yields a reply. For example,
		// a map holding only alters {"a":1} sends {"alters":{"a":1}}.
		JSONObject jsonObject = new JSONObject();
		if (null != dataMap) {
			if (null != dataMap.get("data")) {
				String data = (String) dataMap.get("data");
				Log.i("didReceiveData", "data: " + data);
				try {
					if (data.equals("")) {
						return false;
					}
					jsonObject = new JSONObject(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != dataMap.get("alters")) {// 报警数据。
				Log.i("didReceiveData", "alters: "
						+ dataMap.get("alters"));
				try {
					jsonObject.put("alters", new JSONObject(
							(String) dataMap.get("alters")));
				} catch (JSONException e) {
					e.printStackTrace();
				} // 添加数据到jsonobject对象
			}
			if (null != dataMap.get("faults")) {// 故障数据。
				Log.i("didReceiveData", "faults: "
						+ dataMap.get("faults"));
				try {
					jsonObject.put("faults", new JSONObject(
							(String) dataMap.get("faults")));
				} catch (JSONException e) {
					e.printStackTrace();
				} // 添加数据到jsonobject对象
			}
			// The binary payload is only logged as hex and is not put into the reply.
			if (null != dataMap.get("binary")) {// 透传数据。
				Log.i("didReceiveData",
						"Binary data:"
								+ bytesToHex((byte[]) dataMap.get("binary")));
			}
			// The result argument is never checked, so a reply is sent whatever its value.
			sendMessage(jsonObject.toString());
			return true;
		}
		return false;
	}
	
	/**
	 * Both didDisconnected overloads lead to the same handler, and the result code is dropped.
	 */
	public XPGWifiDeviceListener currDeviceListener = new XPGWifiDeviceListener() {
		public void didDeviceOnline(XPGWifiDevice device , boolean isOnline) {
			DeviceListenerDrive.this.didDeviceOnline(device, isOnline);
		}
		
		public void didDisconnected(XPGWifiDevice device) {
			DeviceListenerDrive.this.didDisconnected(device);
		}
		
		public void didDisconnected(XPGWifiDevice device,int result){
			DeviceListenerDrive.this.didDisconnected(device);
		}

		public void didReceiveData(XPGWifiDevice device,
				ConcurrentHashMap<String, Object> dataMap, int result) {
			DeviceListenerDrive.this.didReceiveData(device, dataMap, result);
		}

	};

	// 将收到的消息发送给JS
	public void sendCallback(String data) {
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();
		xData.setData(data);
		XMailer callbackMailer = XMailer.createMailer(XMessageType.Callback,
				xData, this, null);
		XSendEngine.getInstance().sendMessage(callbackMailer);
	}
	
	/**
	 * Each byte becomes two uppercase hex digits and a space, so the string is three times the
	 * array length and ends in a space. For bytes 0x0A and 0xFF: 0xFF & 0xFF is 255, 255 >>> 4 is
	 * 15 and 255 & 0x0F is 15, giving "0A FF ". An empty array gives "".
	 */
	public  static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 3];
		for ( int j = 0; j < bytes.length; j++ ) {
			// Masking turns the signed byte into 0..255. Without it, byte -1 would give -1 >>> 4 =
			// 268435455, far outside the table.
			int v = bytes[j] & 0xFF;
			hexChars[j * 3] = hexArray[v >>> 4];
			hexChars[j * 3 + 1] = hexArray[v & 0x0F];
			hexChars[j * 3 + 2] = ' ';
		}
		return new String(hexChars);
	 }

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_DEVICE_LISTENER;
	}
	
	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object data) {
				
				// Each new event replaces the kept mailer, so later data replies answer the latest
				// request.
				message = (XMailer) data;
				currDevice.setListener(currDeviceListener);
				
				// Returns null; the answer comes later through the listener, not from this call.
				return null;
			}
		};
	}

}
