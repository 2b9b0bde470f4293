/*
 * Resets a user's password from the phone number, a verification code and the new password, then
 * returns the SDK result code. The event handler stores the mailer and calls MessageCenter. The
 * later didChangeUserPassword callback answers that stored mailer with a new data package. The
 * package carries the error code as text, for example "0" when error is 0.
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

public class PhoneSetPwdDrive extends GizwitsDrive implements IGizwits {
	private MessageCenter mCenter;
	private XMailer message;
	Context ctx;
	public PhoneSetPwdDrive(Context ctx) {
		this.ctx =ctx;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
	}
	
	@Override
	public void didChangeUserPassword(int error, String errorMessage) {
		XGizwitsData xData=new XGizwitsData(GizwitsActionType.GIZWITS_PHONE_SET_PWD,error+"");
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}
	
	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_PHONE_SET_PWD;
	}
	
	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object objEvent) {
				XMailer mail = (XMailer) objEvent;
				message=mail;
				// Empty data means no SDK call and no response.
				if (!StringUtils.isNull(mail.getDataPackage().getData()
						.toString())) {
					GizwitsUserLogin phoneRegister = (GizwitsUserLogin) mail
							.getDataPackage().getData();
					// Set before the request so the SDK reports its result to sdkListener.
					mCenter.getXPGWifiSDK().setListener(sdkListener);
					
					mCenter.cChangeUserPasswordWithCode(phoneRegister.getUsername(),
							phoneRegister.getCode(),phoneRegister.getPassword());
				}
				return null;
			}

		};

	}
}
