/*
 * Lists and deletes rows of the plug table for the web page "plugManager" and answers each event
 * at once, without a drive round trip. plugList replies with a JSON array of objects with id and
 * productKey, and deletePlug replies "true" or "false". Every reply is a Webview Request that
 * carries the asking event.
 */
package com.velrotro.airmate.page;

import android.database.Cursor;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件管理Page: the plug-in product keys that DeviceListPage stores in the table plug.
 */
public class PlugManagerPage extends AbsMessage implements IPage {

	@Override
	public String getPageBindName() {
		return "plugManager";
	}

	private void sendMessageToWebView(String data, IEvent event) {
		XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, this, event);
		XSendEngine.getInstance().sendMessage(mailer);
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		// 插件列表
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "plugList";
			}

			@Override
			public String event(String data) {
				try {
					DBDrive dbDrive = (DBDrive) XHandleManager.getDrive(XHandleType.DB);
					// The query has no placeholders, so the selection args are null; without ORDER
					// BY, the row order is not fixed.
					Cursor cursor = dbDrive.getWritableDatabase().rawQuery(
							"select id, productKey from plug", null);
					JSONArray plugs = new JSONArray();
					while (cursor.moveToNext()) {
						JSONObject plug = new JSONObject();
						// id is read as a long, e.g. a row (3, "abc") becomes
						// {"id":3,"productKey":"abc"}; an empty table gives "[]".
						plug.put("id", cursor.getLong(0));
						plug.put("productKey", cursor.getString(1));
						plugs.put(plug);
					}
					cursor.close();
					// A failure in the query or the JSON skips this line, and no reply is sent.
					sendMessageToWebView(plugs.toString(), this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		// 删除插件
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "deletePlug";
			}

			@Override
			public String event(String data) {
				boolean deleted = false;
				try {
					String id = new JSONObject(data).getString("id");
					DBDrive dbDrive = (DBDrive) XHandleManager.getDrive(XHandleType.DB);
					// delete returns the number of rows removed; zero, as with an unknown id,
					// gives false.
					deleted = dbDrive.getWritableDatabase().delete("plug", "id=?",
							new String[] { id }) > 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent outside the try, so a bad id or a database error still replies "false".
				sendMessageToWebView(deleted + "", this);
				return null;
			}
		});
		return result;
	}
}
