/*
 * Adds a smart wind chart using the same two-step flow as the user-defined page, but against the
 * smartwind table. The WebView event "addSmartWind" saves name and ext_data from its JSON and
 * forwards the raw data as a GIZWITS_SettingManager request. When the reply comes, receivedMail
 * reads mac and did, counts smartwind rows with the same did, mac and saved name, and either
 * answers "false" or inserts the row and answers with the insert's result. Unlike the user-defined
 * page, parse errors in the event are silent, while errors in receivedMail are printed.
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
 * 添加智能风道
 * 
 */
public class AddSmartChartPage extends AbsMessage implements IPage {

	/**
	 * Written by the event and read when the reply arrives; overlapping requests share these
	 * fields.
	 */
	private String name = null;
	private String ext_data = null;
	private static final String FULL_SMART = "-1";

	public String getPageBindName() {
		return "addSmartChart";
	}

	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		result.add(new IEvent() {// 添加智能风道

					public String getEventBindName() {
						return "addSmartWind";
					}

					public String event(String data) {

						// On a parse failure the fields keep their earlier values and the request
						// is still sent.
						try {
							JSONObject jsonObject = new JSONObject(data);
							name = jsonObject.getString("name");
							ext_data = jsonObject.getString("ext_data");

						} catch (Exception e) {

						}

						XGizwitsData gizwitsData = new XGizwitsData(
								GizwitsActionType.GIZWITS_SettingManager, data);
						XMailer mailer = XMailer.createMailer(
								XMessageType.Request, gizwitsData,
								AddSmartChartPage.this, this);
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

		// The event is carried over from the incoming mailer, so the answer goes back through the
		// event that made the request.
		XDataPackage xData = new XDataPackage(XHandleType.Webview,
				data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
				AddSmartChartPage.this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Turns each ' into '' so that values stay inside their quoted SQL literal; null passes
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 接收邮件
	 */
	public void receivedMail(XMailer message) {

		// Exceptions below are printed, and no answer is sent to the WebView.
		String data = message.getDataPackage().getData().toString();
		try {
			JSONObject jsonObject = new JSONObject(data);

			String mac = jsonObject.getString("mac");
			String did = jsonObject.getString("did");

			
			// 查询数据
			IDBDrive idbDrive = (IDBDrive) XHandleManager
					.getDrive(XHandleType.DB);
			// The count matches on did, mac and name only; ext_data is not compared.
			Long size = idbDrive
					.queryCount("select count(*) from smartwind where did='"
							+ escapeSql(did) + "' and mac='" + escapeSql(mac) + "' and name='"
							+ escapeSql(name) + "'");

			if (size > 0) {// 数据已经存在

				sendMessageToWebView("false", message);

			} else {// 数据不存在，插入

				// Runs only when the count is zero; the text sent back is "true" or "false" from
				// execSQL.
				boolean result = idbDrive
						.execSQL("insert into smartwind(name, ext_data, mac, did) values('"
								+ escapeSql(name)
								+ "','"
								+ escapeSql(ext_data)
								+ "','"
								+ escapeSql(mac)
								+ "','" + escapeSql(did) + "')");
				sendMessageToWebView(result + "", message);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
