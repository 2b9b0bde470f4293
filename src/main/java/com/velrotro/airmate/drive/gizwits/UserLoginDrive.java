/*
 * Drives a user login through the SDK held by MessageCenter and answers the request that asked for
 * it. The event handler stores the incoming mailer, points the SDK at the inherited sdkListener
 * and starts a login with the request's username and password. When didUserLogin is called, a zero
 * error with a uid and token saves both to SettingManager and puts the token in PageManager. The
 * stored mailer then goes back as a Response carrying the error code. Only one mailer is held, so
 * a later request replaces the one a pending result will answer.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;
import android.util.Log;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.model.GizwitsUserLogin;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.airmate.drive.util.gizwits.StringUtils;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.webview.PageManager;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

public class UserLoginDrive extends GizwitsDrive implements IGizwits {

	Context ctx;
	private MessageCenter mCenter = null;
	private SettingManager setmanager = null;

	@Override
	public void didUserLogin(int error, String errorMessage, String uid,
			String token) {
		Log.i("didUserLogin", uid + ": uid" + error + ":error");
		if (!StringUtils.isNull(token) && !StringUtils.isNull(uid) && error == 0) {
			setmanager.setUid(uid);
			setmanager.setToken(token);
			PageManager.set("userToken", token);
		}
		XGizwitsData xData = new XGizwitsData(
				GizwitsActionType.GIZWITS_USER_LOGIN, "" + error);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);

	}

	private XMailer message;

	public UserLoginDrive(Context ctx) {
		this.ctx = ctx;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
		setmanager=new SettingManager(ctx);
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_USER_LOGIN;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object obj) {
				XMailer mailer = (XMailer) obj;
				message = mailer;
				if (!StringUtils.isNull(mailer.getDataPackage().getData()
						.toString())) {
					mCenter.getXPGWifiSDK().setListener(sdkListener);
					GizwitsUserLogin loginReq = (GizwitsUserLogin) mailer
							.getDataPackage().getData();
					mCenter.cLogin(loginReq.getUsername(),
							loginReq.getPassword());
				}
				// Returns null because the reply is sent later, from didUserLogin.
				return null;
			}
		};
	}

}
