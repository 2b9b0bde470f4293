/*
 * Handles the web page "phoneSetPwd". getCode asks the Gizwits drive for an SMS code with the
 * phone number in GizwitsUserLogin.username. phoneSetPwd sends phone, code and the new password
 * with the set-password action; the new password goes in the password field, not in passwordNew.
 * Replies come back to receivedMail and are passed to the web view as text for the event that
 * asked.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.model.GizwitsUserLogin;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.webview.global.IPage;
import com.velrotro.spocket.xdata.XDataPackage;
import com.velrotro.spocket.xmessage.AbsMessage;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 手机找回密码Page: SMS code, then the new password by that code.
 */
public class PhoneSetPwdPage extends AbsMessage implements IPage {

	@Override
	public String getPageBindName() {
		return "phoneSetPwd";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		// 获取短信验证码
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "getCode";
			}

			@Override
			public String event(String data) {
				try {
					// Same action as the getCode event of PhoneRegisterPage; only the phone is
					// set.
					GizwitsUserLogin login = new GizwitsUserLogin();
					login.setUsername(new JSONObject(data).getString("phone"));
					XGizwitsData xGData = new XGizwitsData(
							GizwitsActionType.GIZWITS_PHONE_REGISTER_CODE, login);
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							xGData, PhoneSetPwdPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		// 凭验证码设置新密码
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "phoneSetPwd";
			}

			@Override
			public String event(String data) {
				try {
					// phone, code and password are all required; a missing key throws before
					// sending, and the page hears nothing.
					JSONObject json = new JSONObject(data);
					GizwitsUserLogin login = new GizwitsUserLogin();
					login.setUsername(json.getString("phone"));
					login.setCode(json.getString("code"));
					login.setPassword(json.getString("password"));
					XGizwitsData xGData = new XGizwitsData(
							GizwitsActionType.GIZWITS_PHONE_SET_PWD, login);
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							xGData, PhoneSetPwdPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		return result;
	}

	@Override
	public void receivedMail(XMailer message) {
		// The reply data is relayed unchanged, as text, to the event kept in the mailer.
		String data = message.getDataPackage().getData().toString();
		XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
				this, message.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}
}
