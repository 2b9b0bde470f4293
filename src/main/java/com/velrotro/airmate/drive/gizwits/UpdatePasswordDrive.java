/*
 * Changes the logged-in user's password given the old and new passwords, using the token stored in
 * SettingManager. The event handler stores the mailer, registers sdkListener and calls
 * MessageCenter. didChangeUserPassword then answers through sendMessage with "0" on success or the
 * SDK's error message text otherwise.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.model.GizwitsUserLogin;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.airmate.drive.util.gizwits.StringUtils;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

public class UpdatePasswordDrive extends GizwitsDrive implements
		IGizwits {
	private MessageCenter mCenter;
	private SettingManager setmanager;

	private XMailer message;
	Context ctx;
	public UpdatePasswordDrive(Context ctx) {
		this.ctx =ctx;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
		setmanager=new SettingManager(ctx);

	}
	
	
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_UPDATE_ACCOUNT;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object objEvent) {
				XMailer mail = (XMailer) objEvent;
				message = mail;
				// Empty request data skips the SDK call, so no reply is sent.
				if (!StringUtils.isNull(mail.getDataPackage().getData()
						.toString())) {
					GizwitsUserLogin passwords = (GizwitsUserLogin) mail
							.getDataPackage().getData();
					
					mCenter.getXPGWifiSDK().setListener(sdkListener);
					// Argument order is token, old password, new password.
					mCenter.cChangeUserPassword(setmanager.getToken(), passwords.getPassword(), passwords.getPasswordNew());
				}
				return null;
			}

		};

	}
	@Override
	protected void didChangeUserPassword(int error, String errorMessage) {
		// Success is reported as "0"; failure is reported as the errorMessage text, not as the
		// numeric code.
		if(error==0){
			sendMessage("0");
		}else{
			sendMessage(errorMessage);
		}
		
	}
	
	/**
	 * Overwrites the request package's data and returns the same mailer as a response. message
	 * must already be set by an event.
	 */
	protected void sendMessage(String data) {
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();
		xData.setData(data);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}
}
