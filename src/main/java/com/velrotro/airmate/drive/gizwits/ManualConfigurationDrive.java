/*
 * Sends a Wi-Fi SSID and password to a device through the SDK and reports success or failure to
 * the caller. The event reads a GizwitsConfiguration from the mailer, keeps the mailer, points SDK
 * callbacks at this drive and calls cSetSSID. The SDK later calls didSetDeviceWifi, which hands a
 * LINK_SUCCESS or LINK_FAIL constant to sendMessage, and that reply goes back on the kept mailer.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;
import android.util.Log;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.GizwitsConstant;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.model.GizwitsConfiguration;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.drive.util.gizwits.StringUtils;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

public class ManualConfigurationDrive extends GizwitsDrive implements IGizwits {
	private MessageCenter mCenter;
	/**
	 * The last request mailer; sendMessage answers on it.
	 */
	private XMailer message;

	Context ctx;

	public ManualConfigurationDrive(Context ctx) {
		this.ctx = ctx;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
	}

	protected void didSetDeviceWifi(int error, XPGWifiDevice device) {
		// Success needs both a non-null device and error 0. For example, error 0 with a null
		// device still reports LINK_FAIL.
		if (device != null && error == 0) {
			sendMessage(GizwitsConstant.LINK_SUCCESS);
		} else {
			sendMessage(GizwitsConstant.LINK_FAIL);
			Log.e("soft link device error: ", "here：返回："+String.valueOf(error));
		}
	}

	/**
	 * Public and usable with any string, but it relies on message having been set by an event. It
	 * replaces the package data with the string and turns the mailer into a response.
	 */
	public void sendMessage(String data) {
		Log.i("return data: ", data);
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();
		xData.setData(data);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_MANUAL_CONFIGURATION;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {

			@Override
			public String event(Object data) {
				XMailer mailer = (XMailer) data;
				message = mailer;
				// Empty data ends the event with no SDK call and no reply, although message has
				// already been replaced by this mailer.
				if (StringUtils.isNull(mailer.getDataPackage().getData()
						.toString())) {
					return null;
				}
				GizwitsConfiguration configuration = (GizwitsConfiguration) mailer
						.getDataPackage().getData();

				String ssid = configuration.getSSID();
				String password = configuration.getPassword();

				// Setting the listener before cSetSSID is what routes the SDK's result to this
				// drive's didSetDeviceWifi.
				mCenter.getXPGWifiSDK().setListener(sdkListener);
				System.out.println("soft link :" + ssid);
				mCenter.cSetSSID(ssid, password);
				return null;
			}
		};
	}

}
