/*
 * Logs the user out through the SDK held by MessageCenter and answers the stored request. The
 * event handler keeps the mailer, registers the inherited sdkListener and calls cLogout.
 * didUserLogout then writes the error code as text into that mailer's own package and sends it
 * back as a Response.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

public class UserLogoutDrive extends GizwitsDrive implements IGizwits{
	Context ctx;
	private MessageCenter mCenter = null;
	
	public UserLogoutDrive(Context ctx) {
		this.ctx = ctx;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType. GIZWITS_USER_LOGIN_OUT;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object obj) {
				message = (XMailer) obj;
					mCenter.getXPGWifiSDK().setListener(sdkListener);
					mCenter.cLogout();
				return null;
			}
		};
	}
	@Override
	protected void didUserLogout(int error, String errorMessage) {
		sendMessage(error+"");
	}

	private void sendMessage(String data){
		try {
			// The request's package must be an XGizwitsData; a failed cast, or no stored mailer,
			// ends in the printed exception and no reply.
			XGizwitsData xData = (XGizwitsData) message.getDataPackage();
			xData.setData(data);
			message.setMessageType(XMessageType.Response);
			message.setDataPackage(xData);
			XSendEngine.getInstance().sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private XMailer message;
	
}
