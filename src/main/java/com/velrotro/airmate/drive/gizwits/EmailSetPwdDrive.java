/*
 * Asks the SDK to reset the password for an email account and returns the SDK's error code to the
 * page. The event handler keeps the request mailer, sets sdkListener on the SDK and requests the
 * change with only the username. didChangeUserPassword then answers that mailer.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.model.GizwitsUserLogin;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.drive.util.gizwits.StringUtils;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

/**
 * 重置密码
 */

public class EmailSetPwdDrive extends GizwitsDrive implements IGizwits {
	
	Context ctx;
	private MessageCenter mCenter;
	private XMailer message;

	public EmailSetPwdDrive(Context context) {
		ctx = context;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
		
	}
	
	/**
	 * Replies with the error code as text, so 0 gives "0"; errorMessage is not forwarded. event()
	 * must have stored the mailer first.
	 */
	public void didChangeUserPassword(int error, String errorMessage){
		XGizwitsData gizData = new XGizwitsData(GizwitsActionType.GIZWITS_EMAIL_SET_PWD, "" + error);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(gizData);
		XSendEngine.getInstance().sendMessage(message);
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_EMAIL_SET_PWD;
	}
	
	@Override
	public IGEvent getGizwitsEvent() {

		return new IGEvent() {
			@Override
			public String event(Object data) {
				XMailer pwdmessage = (XMailer) data;
				EmailSetPwdDrive.this.message = pwdmessage;
				// Only the username is read from the request. If this check fails, no request is
				// made and no reply is sent.
				if (!StringUtils.isNull(pwdmessage.getDataPackage().getData().toString())) {
				GizwitsUserLogin emailLogin = (GizwitsUserLogin) pwdmessage.getDataPackage().getData();
				String email = emailLogin.getUsername();
				mCenter.getXPGWifiSDK().setListener(sdkListener);
				mCenter.cChangePasswordByEmail(email);
				}
					return null;
			}
		};
	}

}
