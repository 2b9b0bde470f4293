/*
 * Serves the web view's account screen with two events, logout and password change, each sent to
 * the cloud driver as an XGizwitsData request. Logout first clears the stored username and
 * password from the config-file drive. receivedMail forwards every reply to the web view. When a
 * password-change reply is "0", it also clears the stored password.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理Page
 */
public class UserManagerPage extends AbsMessage implements IPage {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrotro.spocket.webview.global.IPage#getPageBindName()
	 */
	public String getPageBindName() {
		return "userManager";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrotro.spocket.webview.global.IPage#getPageEventList()
	 */
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();

		// 退出登录
		result.add(new IEvent() {

			public String getEventBindName() {
				return "loginOut";
			}

			public String event(String data) {
				IConfigFileDrive iConfigFileDrive = (IConfigFileDrive) XHandleManager
						.getDrive(XHandleType.ConfigFile);
				// Stored credentials are removed before the logout request is sent, so they are
				// gone whatever that request returns.
				iConfigFileDrive.remove("KEY_PASSWORD");
				iConfigFileDrive.remove("KEY_USERNAME");

				XGizwitsData xGData = new XGizwitsData(
						GizwitsActionType.GIZWITS_USER_LOGIN_OUT, null);
				XMailer mailer = XMailer.createMailer(XMessageType.Request,
						xGData, UserManagerPage.this, this);

				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});

		// 更新密码
		result.add(new IEvent() {

			public String getEventBindName() {
				return "updateAccount";
			}

			public String event(String data) {
				try {
					JSONObject json = new JSONObject(data);
					String newPassword = json.getString("newPassword");
					String oldPassword = json.getString("oldPassword");
					// Old and new passwords travel together in one GizwitsUserLogin. If either key
					// is missing, the exception is printed and no request is sent.
					final GizwitsUserLogin passwords = new GizwitsUserLogin();
					passwords.setPassword(oldPassword);
					passwords.setPasswordNew(newPassword);
					XGizwitsData xGData = new XGizwitsData(
							GizwitsActionType.GIZWITS_UPDATE_ACCOUNT,
							passwords);

					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							xGData, UserManagerPage.this, this);

					XSendEngine.getInstance().sendMessage(mailer);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
		});

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velrotro.spocket.xmessage.AbsMessage#receivedMail(com.velrotro.spocket.xmessage
	 * .XMailer)
	 */
	@Override
	public void receivedMail(XMailer message) {
		String data = message.getDataPackage().getData().toString();
		GizwitsActionType actionType = ((XGizwitsData) message
				.getDataPackage()).getActionType();
		// Only an update-account reply whose text is exactly "0" clears the saved password; other
		// replies leave the config untouched.
		if (actionType == GizwitsActionType.GIZWITS_UPDATE_ACCOUNT
				&& data.equals("0")) {
			IConfigFileDrive iConfigFileDrive = (IConfigFileDrive) XHandleManager
					.getDrive(XHandleType.ConfigFile);
			iConfigFileDrive.remove("KEY_PASSWORD");
		}
		// Every reply, including the update result, is forwarded as text to the event that started
		// it.
		XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
				this, message.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}

}
