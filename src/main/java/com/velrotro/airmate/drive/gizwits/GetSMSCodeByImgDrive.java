/*
 * Asks the SDK to send an SMS code to a user, gated by a captcha answer, and replies with the
 * SDK's error code. The event reads a GizwitsUserLogin from the mailer, keeps the mailer and
 * passes the login's token, captchaId, captchaCode and username to cRequestSendPhoneSMSCode. The
 * SDK answers in didRequestSendPhoneSMSCode, which replies on the kept mailer. The token and
 * captchaId have the same names as the fields that GetCaptchaCodeDrive returns.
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
import com.velrotro.airmate.drive.util.gizwits.StringUtils;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

public class GetSMSCodeByImgDrive extends GizwitsDrive implements IGizwits {
	private MessageCenter mCenter;
	/**
	 * The last request mailer; the SMS callback replies on it.
	 */
	private XMailer message;

	Context ctx;

	public GetSMSCodeByImgDrive(Context ctx) {
		this.ctx = ctx;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
	}

	@Override
	protected void didRequestSendPhoneSMSCode(int error, String errorMessage) {
		Log.i("getSMSCode", "error: " + error + " message: " + errorMessage);
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();

		// The reply data is the bare integer error code, not the JSON object that the captcha
		// drive sends.
		xData.setData(error);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_SMS_IMG_CODE;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {

			@Override
			public String event(Object data) {
				XMailer mailer = (XMailer) data;
				message = mailer;
				// If the data's string form counts as null or empty, the event ends with no SDK
				// call and no reply.
				if (StringUtils.isNull(mailer.getDataPackage().getData()
						.toString())) {
					return null;
				}
				GizwitsUserLogin phoneRegister = (GizwitsUserLogin) mailer
						.getDataPackage().getData();

				// The listener must point here before the request so the SDK's result reaches
				// didRequestSendPhoneSMSCode.
				mCenter.getXPGWifiSDK().setListener(sdkListener);
				// Arguments are passed in this order: token, captchaId, captchaCode, then
				// username.
				mCenter.cRequestSendPhoneSMSCode(phoneRegister.getToken(),
						phoneRegister.getCaptchaId(),
						phoneRegister.getCaptchaCode(),
						phoneRegister.getUsername());
				return null;
			}
		};
	}
}
