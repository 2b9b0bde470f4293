/*
 * Turns the registration steps of the web page "phoneRegister" into Gizwits requests. Each event
 * builds a payload and hands it to sendGizwits with its own action. receivedMail forwards each
 * reply to the event named in the mailer, so the replies of different steps reach their own
 * callbacks.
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
 * 手机注册Page: captcha, SMS code (by captcha or directly), then registration by code.
 */
public class PhoneRegisterPage extends AbsMessage implements IPage {

	@Override
	public String getPageBindName() {
		return "phoneRegister";
	}

	/**
	 * Wraps data in an XGizwitsData for the action and sends it as a Request from this page; the
	 * event is kept in the mailer so that receivedMail can answer it.
	 */
	private void sendGizwits(GizwitsActionType actionType, Object data, IEvent event) {
		XGizwitsData xGData = new XGizwitsData(actionType, data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xGData, this, event);
		XSendEngine.getInstance().sendMessage(mailer);
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		// 获取图片验证码
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "getCaptcha";
			}

			@Override
			public String event(String data) {
				// The captcha request passes the page's raw data string, not a GizwitsUserLogin.
				sendGizwits(GizwitsActionType.GIZWITS_GET_CAPTCHA_CODE, data, this);
				return null;
			}
		});
		// 凭图片验证码获取短信验证码
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "getCodeByCaptcha";
			}

			@Override
			public String event(String data) {
				try {
					// phone, token, captchaId and captchaCode are all required; if any one is
					// missing an exception is thrown and no request goes out.
					JSONObject json = new JSONObject(data);
					GizwitsUserLogin login = new GizwitsUserLogin();
					// The phone number travels in the username field.
					login.setUsername(json.getString("phone"));
					login.setToken(json.getString("token"));
					login.setCaptchaId(json.getString("captchaId"));
					login.setCaptchaCode(json.getString("captchaCode"));
					sendGizwits(GizwitsActionType.GIZWITS_SMS_IMG_CODE, login, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		// 获取短信验证码
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "getCode";
			}

			@Override
			public String event(String data) {
				try {
					GizwitsUserLogin login = new GizwitsUserLogin();
					login.setUsername(new JSONObject(data).getString("phone"));
					// Uses the same action as the getCode event of PhoneSetPwdPage, with only the
					// phone set.
					sendGizwits(GizwitsActionType.GIZWITS_PHONE_REGISTER_CODE, login, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		// 注册
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "phoneRegister";
			}

			@Override
			public String event(String data) {
				try {
					JSONObject json = new JSONObject(data);
					GizwitsUserLogin login = new GizwitsUserLogin();
					login.setUsername(json.getString("phone"));
					login.setCode(json.getString("code"));
					// The password of the new account is sent together with the SMS code.
					login.setPassword(json.getString("password"));
					sendGizwits(GizwitsActionType.GIZWITS_PHONE_REGISTER, login, this);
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
		// The reply is forwarded as text to the event that made the request.
		String data = message.getDataPackage().getData().toString();
		XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
				this, message.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}
}
