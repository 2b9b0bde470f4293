/*
 * Answers a Wi-Fi SSID query at once: the event handler stores the mailer, reads the current SSID
 * from NetUtils and sends it back as a Response inside the request's own package.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.NetUtils;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

public class WifiSSIDDrive extends GizwitsDrive implements IGizwits {

	Context ctx;

	public WifiSSIDDrive(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_WiffSSID;
	}

	/**
	 * Overwrites the data of the request's package, which must be an XGizwitsData; unlike the
	 * logout drive, any exception here reaches the caller of event.
	 */
	protected void sendMessage(String data) {
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();
		xData.setData(data);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}

	private XMailer message;

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object obj) {
				message = (XMailer) obj;
				sendMessage(NetUtils.getCurrentWifiSSID(ctx));
				return null;
			}
		};
	}

}
