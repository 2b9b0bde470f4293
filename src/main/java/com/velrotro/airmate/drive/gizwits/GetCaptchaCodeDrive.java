/*
 * Requests a captcha through the SDK and returns the outcome to the caller on the mailer that
 * carried the request. The event keeps the mailer, points SDK callbacks at this drive and calls
 * cGetCaptchaCode. The SDK then calls didGetCaptchaCode, which fills the same mailer's data
 * package with a JSON result and sends it back through XSendEngine.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;
import android.util.Log;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCaptchaCodeDrive extends GizwitsDrive implements IGizwits {
	private MessageCenter mCenter;
	/**
	 * The last request mailer; the SDK callback replies on it.
	 */
	private XMailer message;

	Context ctx;

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_GET_CAPTCHA_CODE;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {

			@Override
			public String event(Object data) {
				XMailer mailer = (XMailer) data;
				message = mailer;
				// Setting the listener before the request sends the captcha result to this drive's
				// didGetCaptchaCode.
				mCenter.getXPGWifiSDK().setListener(sdkListener);
				mCenter.cGetCaptchaCode("YOUR_GIZWITS_APP_SECRET");
				return null;
			}
		};
	}

	public GetCaptchaCodeDrive(Context ctx) {
		this.ctx = ctx;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
	}

	@Override
	public void didGetCaptchaCode(int result, String errorMessage, String token,
			String captchaId, String captchaURL) {
		Log.i("getCaptchaCode", "getCaptchaCode result: " + result + " message: " + errorMessage);
		// The request's own XGizwitsData is reused, so the action type stays as received and only
		// its data changes.
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();
		JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			// A result of 0 is treated as success, and only then are token, captchaId and
			// captchaURL added. Any other result gives a reply holding just the result code, for
			// example {"result": 5}.
			if(result == 0) {
				json.put("token", token);
				json.put("captchaId", captchaId);
				json.put("captchaURL", captchaURL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		xData.setData(json);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}
}
