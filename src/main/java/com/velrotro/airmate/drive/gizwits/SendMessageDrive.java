/*
 * Writes a JSON command to the current Gizwits device, or tells the web page that the device is
 * offline. The event handler parses the mailer's data text as a JSONObject and passes it to
 * sendJson, which checks currDevice. When connected, the command goes out through mCenter.cWrite.
 * Otherwise an object with did and mac is handed to the page's OSCallback function. No response
 * mailer is sent in either case.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;
import android.util.Log;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.spocket.webview.WebViewPlus;
import com.velrotro.spocket.webview.WebviewManager;
import com.velrotro.spocket.xmessage.XMailer;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageDrive extends GizwitsDrive implements
		IGizwits {

	private SettingManager sManager;

	public SendMessageDrive(Context ctx) {
		this.sManager = new SettingManager(ctx);
		this.ctx = ctx;
	}

	/**
	 * Needed to look up the WebViewPlus that runs OSCallback.
	 */
	private Context ctx;

	private XPGWifiDevice xpgWifiDevice;

	private XPGWifiDevice getXpgWifiDevice() {
		return GizwitsDrive.findDeviceByMac(sManager.getDeviceMac());
	}

	private void sendJson(JSONObject jsonsend) {
		Log.i("sendjson", jsonsend.toString());

		// When offline, the command itself is dropped; only the device's did and mac reach the
		// page.
		if (!currDevice.isConnected()) {
			System.out.println("设备断开了。。不发送指令");
			String did = currDevice.getDid();
			String mac = currDevice.getMacAddress();
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("did", did);
				jsonObject.put("mac", mac);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final WebViewPlus webView = (WebViewPlus) WebviewManager
					.getWebView(ctx);
			// pass the JSON as an escaped JS string literal
			webView.loadUrl("javascript:OSCallback(" + JSONObject.quote(jsonObject.toString())
					+ ")");

		} else {
			mCenter.cWrite(currDevice,jsonsend);
		}

	}

	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_SEND_MESSAGE;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object objEvent) {
				XMailer mail = (XMailer) objEvent;
				try {
					// Data that is not valid JSON only prints a stack trace, and nothing is
					// written.
					sendJson(new JSONObject(mail.getDataPackage().getData()
							.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return null;
			}
		};
	}

}
