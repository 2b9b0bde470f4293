/*
 * Answers the page's request for the current device state. The event handler keeps the request
 * mailer. If currDevice is not connected, it first reports a disconnect to the page. It then
 * attaches currDeviceListener and asks MessageCenter for the status. Data that arrives afterwards
 * is merged into one JSON object and sent as the response to the kept mailer, while disconnects go
 * to the page through a JavaScript call.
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
 * 获取设备状态返回数据。
 */

public class DeviceStatusDrive extends GizwitsDrive implements IGizwits{

	/**
	 * Static, so all instances share it; each new construction replaces the context that
	 * didDisconnected uses to find the web view.
	 */
	private static Context ctx;
	private SettingManager sManager;
	private MessageCenter mCenter;
	private XMailer message;
	/**
	 * Lookup table for bytesToHex: an index from 0 to 15 gives the matching uppercase hex digit.
	 */
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
	public DeviceStatusDrive(Context context) {
    	ctx = context;
		sManager = new SettingManager(context);
		mCenter = MessageCenter.getInstance(context);
	}

	/**
	 * Turns the kept request mailer into a Response with the given text, so event() must have
	 * stored it first.
	 */
	protected void sendMessage(String data){
		Log.i("return data: ", data);
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();
		xData.setData(data);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}
	// 用于设备状态判断
	public XPGWifiDeviceListener currDeviceListener = new XPGWifiDeviceListener() {

		// Both disconnect overloads share one handler, and the result code is dropped.
		public void didDisconnected(XPGWifiDevice device) {
			DeviceStatusDrive.this.didDisconnected(device);
		}

		public void didDisconnected(XPGWifiDevice device,int result){
			DeviceStatusDrive.this.didDisconnected(device);
		}


		@Override
		public void didReceiveData(XPGWifiDevice device,
				ConcurrentHashMap<String, Object> dataMap, int result) {
			DeviceStatusDrive.this.didReceiveData(device, dataMap, result);
		}

		// Login, online and hardware-info callbacks are received but do nothing.
		@Override
		public void didLogin(XPGWifiDevice device, int result) {
			
		}

		@Override
		public void didDeviceOnline(XPGWifiDevice device, boolean isOnline) {
			
		}

		@Override
		public void didQueryHardwareInfo(XPGWifiDevice device, int error,
				ConcurrentHashMap<String, String> hardwareInfo) {
			
		}
	};
	
	/**
	 * Sends {"did":...,"mac":...} to the page's OSCallback inside single quotes. The web view is
	 * found through the shared static context.
	 */
	public void didDisconnected(XPGWifiDevice device) {
		String did = device.getDid();
		String mac = device.getMacAddress();
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("did", did);
			jsonObject.put("mac", mac);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		WebViewPlus web = (WebViewPlus) WebviewManager.getWebView(ctx);
		web.loadUrl("javascript:OSCallback('"+jsonObject.toString()+"')");
	}
	
	/**
	 * Returns false for a null map or an empty "data" string, and true after replying once. When
	 * "alters" is present, it is merged into the data before the reply.
	 */
	public boolean didReceiveData(XPGWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int result) {
		Log.i("didReceiveData", "status device is online : " + device.isOnline());
		// Starts empty, so a reply is still sent when "data" is missing or fails to parse, holding
		// only any alters or faults entries.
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
			// The binary payload is only logged as hex and is never part of the reply.
			if (null != dataMap.get("binary")) {// 透传数据。
				Log.i("didReceiveData",
						"Binary data:"
								+ bytesToHex((byte[]) dataMap.get("binary")));
			}
			// The result argument is never checked before replying.
			sendMessage(jsonObject.toString());
			return true;
		}
		
		return false;
	}
	
	// 将收到的消息发送给JS
	public void sendCallback(String data) {
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();
		xData.setData(data);
		XMailer callbackMailer = XMailer.createMailer(XMessageType.Callback,
				xData, this, null);
		XSendEngine.getInstance().sendMessage(callbackMailer);
	}
	
	/**
	 * Each byte becomes two uppercase hex digits and a space. For byte 0x1F, v is 31, 31 >>> 4 is
	 * 1 and 31 & 0x0F is 15, giving "1F ". An empty array gives "".
	 */
	public  static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 3];
		for ( int j = 0; j < bytes.length; j++ ) {
			// Masking maps the signed byte to 0..255 so the shift gives a valid index from 0 to
			// 15.
			int v = bytes[j] & 0xFF;
			hexChars[j * 3] = hexArray[v >>> 4];
			hexChars[j * 3 + 1] = hexArray[v & 0x0F];
			hexChars[j * 3 + 2] = ' ';
		}
		return new String(hexChars);
	 }

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_DEVICE_STATUS;
	}
	
	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object data) {
				
				message = (XMailer) data;
				// The disconnect is only reported. The code then goes on to attach the listener
				// and request status even for an unconnected device.
				if (!currDevice.isConnected()){
				deviceStatusDrive.didDisconnected(currDevice);
				         }		
				currDevice.setListener(currDeviceListener);
				try {
					// A JSONException from the status request is only logged; the request mailer
					// stays kept for any later data.
					mCenter.cGetStatus(currDevice);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return null;
			}
		};
	}

}
