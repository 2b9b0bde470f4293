/*
 * Serves the web page "inputPwd". getSSID forwards to the Gizwits drive, and receivedMail relays
 * the drive's reply to the web view. getPassword and savePassword work on the wifi table directly
 * and answer at once. Each answer is a Request mailer of Webview type that carries the IEvent that
 * asked.
 */
package com.velrotro.airmate.page;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.spocket.drive.DBDrive;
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
 * 输入WiFi密码Page: the phone's current SSID, and the passwords kept per SSID in the table wifi.
 */
public class InputPwdPage extends AbsMessage implements IPage {

	@Override
	public String getPageBindName() {
		return "inputPwd";
	}

	/**
	 * Fetches the DB drive from the handle manager on every call; both password events go through
	 * it.
	 */
	private SQLiteDatabase getDataBase() {
		return ((DBDrive) XHandleManager.getDrive(XHandleType.DB)).getWritableDatabase();
	}

	private void sendMessageToWebView(String data, IEvent event) {
		XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, this, event);
		XSendEngine.getInstance().sendMessage(mailer);
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		// 当前WiFi的SSID
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "getSSID";
			}

			@Override
			public String event(String data) {
				// The web data is passed on unchanged; WifiSSIDDrive replies with the phone's SSID
				// and does not read it.
				XGizwitsData xGData = new XGizwitsData(GizwitsActionType.GIZWITS_WiffSSID, data);
				// Passing this event in the mailer lets receivedMail send the reply back to
				// getSSID.
				XMailer mailer = XMailer.createMailer(XMessageType.Request, xGData,
						InputPwdPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		// 读取保存的WiFi密码
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "getPassword";
			}

			@Override
			public String event(String data) {
				try {
					// data must be JSON with wifiName. A parse error lands in the catch before
					// sendMessageToWebView, so the page then gets no reply.
					String wifiName = new JSONObject(data).getString("wifiName");
					Cursor cursor = getDataBase().rawQuery(
							"select password from wifi where wifiName=?", new String[] { wifiName });
					String password = "";
					// A missing row and a NULL password both give "", e.g. an SSID that was never
					// saved is answered with an empty string.
					if (cursor.moveToFirst() && cursor.getString(0) != null) {
						password = cursor.getString(0);
					}
					cursor.close();
					sendMessageToWebView(password, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		// 保存WiFi密码
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "savePassword";
			}

			@Override
			public String event(String data) {
				boolean saved = false;
				try {
					JSONObject json = new JSONObject(data);
					String wifiName = json.getString("wifiName");
					String password = json.getString("password");
					SQLiteDatabase db = getDataBase();
					// Deleting before inserting keeps one row per wifiName, so saving a second
					// password for the same SSID replaces the first.
					db.delete("wifi", "wifiName=?", new String[] { wifiName });
					db.execSQL("insert into wifi(wifiName, password) values(?, ?)",
							new Object[] { wifiName, password });
					saved = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent outside the try, so the page gets a reply even on failure, e.g. "false"
				// when data lacks password.
				sendMessageToWebView(saved + "", this);
				return null;
			}
		});
		return result;
	}

	@Override
	public void receivedMail(XMailer message) {
		// The reply's data is turned into text and sent to the event carried by the mailer.
		String data = message.getDataPackage().getData().toString();
		sendMessageToWebView(data, message.getEvent());
	}
}
