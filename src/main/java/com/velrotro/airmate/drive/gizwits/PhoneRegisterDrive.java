/*
 * Registers a new user by phone number, verification code and password through the Gizwits SDK,
 * then reports the result code. The event handler stores the mailer and starts registration.
 * didRegisterUser then saves the returned uid and token in SettingManager. It sends a fresh data
 * package holding the error code as text back as the response.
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

public class PhoneRegisterDrive extends GizwitsDrive implements IGizwits {
	private MessageCenter mCenter;
	private SettingManager setmanager;
	private XMailer message;
	Context ctx;

	public PhoneRegisterDrive(Context ctx) {
		this.ctx = ctx;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
		setmanager = new SettingManager(ctx);
	}

	@Override
	public void didRegisterUser(int error, String errorMessage, String uid,
			String token) {
		// Credentials are saved when any one of these holds. So a nonzero error with a non-empty
		// uid or token still overwrites the stored values.
		if (error == 0 || (!StringUtils.isNull(uid))
				|| (!StringUtils.isNull(token))) {
			setmanager.setUid(uid);
			setmanager.setToken(token);

		}
		// This is a new package rather than the request's own. Error 0 is sent as the string "0".
		XGizwitsData xData = new XGizwitsData(
				GizwitsActionType.GIZWITS_PHONE_REGISTER, error + "");
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}

	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_PHONE_REGISTER;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object objEvent) {
				XMailer mail = (XMailer) objEvent;
				message = mail;
				// No registration is attempted when the data text is empty, and the requester then
				// gets no reply.
				if (!StringUtils.isNull(mail.getDataPackage().getData()
						.toString())) {
					GizwitsUserLogin phoneRegister = (GizwitsUserLogin) mail
							.getDataPackage().getData();
					mCenter.getXPGWifiSDK().setListener(sdkListener);

					mCenter.cRegisterPhoneUser(phoneRegister.getUsername(),
							phoneRegister.getCode(),
							phoneRegister.getPassword());
				}
				return null;
			}

		};

	}
}
