/*
 * Adds a user-defined wind chart in two steps. The WebView event "addDefineWind" saves name and
 * ext_data from its JSON into fields and forwards the raw data as a GIZWITS_SettingManager
 * request. The reply reaches receivedMail, which takes mac and did from the reply and counts
 * definewind rows that match did, mac and the saved name. If a row exists it answers "false"; if
 * not, it inserts the row and answers with execSQL's result. The event has to run before the
 * reply, because receivedMail reads the fields that the event set.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.spocket.drive.inter.IDBDrive;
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
 * 添加用户自定义风道
 * 
 */
public class AddDefineChartPage extends AbsMessage implements IPage {

	/**
	 * Shared between event and receivedMail; a second event that arrives before the first reply
	 * overwrites these values.
	 */
	private String name = null;
	private String ext_data = null;

	public String getPageBindName() {
		return "addDefineChart";
	}

	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		result.add(new IEvent() {// 添加自定义风道

					public String getEventBindName() {
						return "addDefineWind";
					}

					// If parsing fails, the fields keep their previous values, but the request is
					// still sent.
					public String event(String data) {

						try {
							JSONObject jsonObject = new JSONObject(data);
							name = jsonObject.getString("name");
							ext_data = jsonObject.getString("ext_data");

						} catch (Exception e) {
							e.printStackTrace();
						}

						XGizwitsData gizwitsData = new XGizwitsData(
								GizwitsActionType.GIZWITS_SettingManager, data);
						XMailer mailer = XMailer.createMailer(
								XMessageType.Request, gizwitsData,
								AddDefineChartPage.this, this);
						XSendEngine.getInstance().sendMessage(mailer);

						return null;
					}

				});
		return result;
	}

	/**
	 * 向WebView发送消息
	 * 
	 * @param data
	 * @param xMailer
	 */
	public void sendMessageToWebView(String data, XMailer xMailer) {

		// The event taken from the incoming mailer is passed on, so the answer is tied to the
		// event that started the request.
		XDataPackage xData = new XDataPackage(XHandleType.Webview,
				data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
				AddDefineChartPage.this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil; null stays null and is then
		// concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 接收邮件
	 */
	public void receivedMail(XMailer message) {

		// Any failure below, such as a missing mac or did, is swallowed and leaves the WebView
		// without an answer.
		String data = message.getDataPackage().getData().toString();
		try {
			JSONObject jsonObject = new JSONObject(data);

			String mac = jsonObject.getString("mac");
			String did = jsonObject.getString("did");

			// 判断是否已经创建这个坐标图

			// 查询数据
			IDBDrive idbDrive = (IDBDrive) XHandleManager
					.getDrive(XHandleType.DB);
			// The duplicate check uses did, mac and name, but not ext_data, so the same name with
			// new data still counts as a duplicate.
			Long size = idbDrive
					.queryCount("select count(*) from definewind where did='"
							+ escapeSql(did) + "' and mac='" + escapeSql(mac) + "' and name='"
							+ escapeSql(name) + "'");

			if (size > 0) {// 数据已经存在

				sendMessageToWebView("false", message);

			} else {// 数据不存在，插入

				// The boolean becomes the text "true" or "false" through result + "".
				boolean result = idbDrive
						.execSQL("insert into definewind(name, ext_data, mac, did) values('"
								+ escapeSql(name)
								+ "','"
								+ escapeSql(ext_data)
								+ "','"
								+ escapeSql(mac)
								+ "','" + escapeSql(did) + "')");
				sendMessageToWebView(result + "", message);
			}

		} catch (Exception e) {

		}

	}

}
