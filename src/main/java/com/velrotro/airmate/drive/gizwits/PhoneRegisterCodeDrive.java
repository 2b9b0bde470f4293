/*
 * Asks the Gizwits SDK to send a verification code to a phone number and returns the SDK's error
 * code to the requester. The event handler stores the mailer, reads a GizwitsUserLogin from its
 * data, registers sdkListener and requests the code for the username. The answer arrives through
 * one of the two callbacks. Each writes the integer error code into the request's data package and
 * sends it back as a response.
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

public class PhoneRegisterCodeDrive extends GizwitsDrive implements
		IGizwits {
	private MessageCenter mCenter;
	/**
	 * Request awaiting an answer. The callbacks' String parameter shares this name, so they reach
	 * the field as this.message.
	 */
	private XMailer message;
	Context ctx;

	public PhoneRegisterCodeDrive(Context ctx) {
		this.ctx =ctx;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
	}
	
	@Override
	protected void didRequestSendPhoneSMSCode(int error, String message) {
		Log.i("getSMSCode", "error: "+error+" message: "+message);
		XGizwitsData xData=(XGizwitsData)this.message.getDataPackage();
		xData.setData(error);
		this.message.setMessageType(XMessageType.Response);
		this.message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(this.message);
	}
	
	/**
	 * 发送验证码请求的异步回调,把结果返回给请求方
	 */
	@Override
	protected void didRequestSendVerifyCode(int error, String message) {
		Log.i("getOldCode", " old code error: "+error+" message: "+message);
		XGizwitsData xData=(XGizwitsData)this.message.getDataPackage();
		xData.setData(error);
		this.message.setMessageType(XMessageType.Response);
		this.message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(this.message);
	}
	
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_PHONE_REGISTER_CODE;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object objEvent) {
				XMailer mail = (XMailer) objEvent;
				 message=mail;
				// With empty data, no SDK call is made and no response is ever sent for this
				// request.
				if (!StringUtils.isNull(mail.getDataPackage().getData()
						.toString())) {
					GizwitsUserLogin phoneRegister = (GizwitsUserLogin) mail
							.getDataPackage().getData();
					mCenter.getXPGWifiSDK().setListener(sdkListener);
					
					// The username from the request is the phone number the code is sent to.
					mCenter.cRequestSendVerifyCode(phoneRegister.getUsername());
				}
				return null;
			}

		};

	}
}
