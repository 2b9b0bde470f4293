/*
 * Handles the web page "login". The login event sends the typed username and password with the
 * Gizwits login action and keeps them in fields. receivedMail forwards the reply to the web view
 * and, when the reply is "0", first writes the kept pair to the config file. getUser reads that
 * pair back for the form, so the fields are only written to the file once a reply has arrived.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.model.GizwitsUserLogin;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.spocket.drive.inter.IConfigFileDrive;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.manager.XHandleManager;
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
 * 登录Page: a successful login keeps the credentials in the config file, which UserManagerPage
 * removes at logout.
 */
public class LoginPage extends AbsMessage implements IPage {

	/**
	 * Set by each login event and read in receivedMail; a second login before the first reply
	 * overwrites them, so the saved pair is the one from the latest attempt.
	 */
	private String username;
	private String password;

	@Override
	public String getPageBindName() {
		return "login";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		// 登录
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "login";
			}

			@Override
			public String event(String data) {
				try {
					JSONObject json = new JSONObject(data);
					// A missing username or password throws JSONException; nothing is sent and the
					// page gets no reply.
					username = json.getString("username");
					password = json.getString("password");
					GizwitsUserLogin login = new GizwitsUserLogin();
					login.setUsername(username);
					login.setPassword(password);
					XGizwitsData xGData = new XGizwitsData(
							GizwitsActionType.GIZWITS_USER_LOGIN, login);
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							xGData, LoginPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		// 读取保存的账号密码
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "getUser";
			}

			@Override
			public String event(String data) {
				try {
					IConfigFileDrive configFileDrive = (IConfigFileDrive) XHandleManager
							.getDrive(XHandleType.ConfigFile);
					JSONObject json = new JSONObject();
					// These are the same keys that receivedMail writes after a "0" reply.
					json.put("username", configFileDrive.read("KEY_USERNAME"));
					json.put("password", configFileDrive.read("KEY_PASSWORD"));
					XDataPackage xData = new XDataPackage(XHandleType.Webview,
							json.toString());
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							xData, LoginPage.this, this);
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
		String data = message.getDataPackage().getData().toString();
		// Only a reply of exactly "0" saves the credentials; any other reply is still forwarded to
		// the page.
		if (data.equals("0")) {
			IConfigFileDrive configFileDrive = (IConfigFileDrive) XHandleManager
					.getDrive(XHandleType.ConfigFile);
			configFileDrive.write("KEY_USERNAME", username);
			configFileDrive.write("KEY_PASSWORD", password);
		}
		// The reply goes to the event kept in the drive's mailer, i.e. the login event that asked.
		XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
				this, message.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}
}
