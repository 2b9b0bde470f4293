/*
 * Registers a new user account by email and password and returns the SDK's error code to the page.
 * The event handler keeps the request mailer, points the SDK's listener at sdkListener and asks
 * MessageCenter to register. didRegisterUser then answers that mailer.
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
import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

/**
 * 邮箱注册
 */
public class EmailRegisterDrive extends GizwitsDrive implements IGizwits {
	Context ctx;
	private MessageCenter mCenter;
	private SettingManager setmanager;
	private XMailer message;

	public EmailRegisterDrive(Context context) {
		ctx = context;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
		setmanager = new SettingManager(context);
	}

	@Override
	public void receivedMail(XMailer message) {
		XSendEngine.getInstance().sendMessage(message);
	}

	// 获取当前驱动地址
	@Override
	public XAddress getXAddress() {
		// The address is built from the runtime class name, so a subclass gets its own address.
		return XAddress.createAddressInfo(this.getClass().getName());
	}

	// 邮箱注册返回值
	public void didRegisterUser(int error, String errorMessage, String uid, String token){
		// Saved settings are cleared only when error is 0 and both uid and token pass
		// StringUtils.isNull; a failure keeps them.
		if (error == 0 && !StringUtils.isNull(uid) && !StringUtils.isNull(token)) {
			setmanager.clean();
	    }
		// The reply replaces the request's data package with a new one whose data is the error
		// code as text; for example, error 0 gives "0".
		XGizwitsData gizData = new XGizwitsData(GizwitsActionType.GIZWITS_EMAIL_REGISTER, String.valueOf(error));

		message.setMessageType(XMessageType.Response);
		message.setDataPackage(gizData);
		XSendEngine.getInstance().sendMessage(message);
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_EMAIL_REGISTER;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object data) {
				XMailer regmessage = (XMailer) data;
				EmailRegisterDrive.this.message = regmessage;
				// If this check fails, nothing is registered and no reply is sent. Because
				// toString is called, a null data object throws instead.
				if (!StringUtils.isNull(regmessage.getDataPackage().getData().toString())) {
				GizwitsUserLogin emailLogin = (GizwitsUserLogin) regmessage.getDataPackage().getData();
				String email = emailLogin.getUsername();
				String pwd = emailLogin.getPassword();
				// The listener is set before the request so the SDK's result reaches sdkListener.
				mCenter.getXPGWifiSDK().setListener(sdkListener);
				mCenter.cRegisterUserByEmail(email,pwd);
				}

				return null;
			}
		};
	}

	

}
