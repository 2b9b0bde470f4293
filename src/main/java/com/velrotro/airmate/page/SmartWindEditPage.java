/*
 * Two web events edit rows of the smartwind SQLite table through the writable database of the DB
 * drive. deleteSmartWind deletes by id at once and answers "true" to the WebView. updateSmartWind
 * stores the request in the fields, then sends a Gizwits request, and receivedMail finishes the
 * update when the device reply comes back. The fields hold only the latest update request, so the
 * reply is always matched with the most recent id, name and ext_data.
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
 * Web page "smartWindEdit": deletes or renames a stored smart wind, as DefineWindEditPage does for
 * custom winds. An update first asks GIZWITS_SettingManager for the device's mac and did.
 */
public class SmartWindEditPage extends AbsMessage implements IPage {

	@Override
	public String getPageBindName() {
		return "smartWindEdit";
	}

	/** Set by updateSmartWind and read in receivedMail. */
	String id;
	String name;
	String ext_data;

	/**
	 * Each call fetches the DB drive from XHandleManager again; both the delete and the update in
	 * receivedMail use it.
	 */
	private static SQLiteDatabase getDataBase() {
		return ((DBDrive) XHandleManager.getDrive(XHandleType.DB)).getWritableDatabase();
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();

		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "deleteSmartWind";
			}

			@Override
			public String event(String data) {
				//根据ID delete smartwind table
				try {
					// The id arrives as a JSON string and is trimmed before parsing, so " 12 "
					// deletes row 12. A missing or non-numeric id throws, the empty catch takes
					// it, and the page gets no reply at all.
					long rowId = Long.parseLong(new JSONObject(data).getString("id").trim());
					// A delete of an id that has no row changes nothing but still answers "true".
					getDataBase().execSQL("delete from smartwind where id=?", new Object[] { rowId });
					sendMessageToWebView("true", this);
				} catch (Exception e) {
				}
				return null;
			}
		});
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				//根据ID update smartwind table
				return "updateSmartWind";
			}

			@Override
			public String event(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// A missing key makes getString throw before the request is sent, so an
					// earlier key may already have overwritten its field.
					id = jsonObject.getString("id");
					name = jsonObject.getString("name");
					ext_data = jsonObject.getString("ext_data");
					//get data from device
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SettingManager, data);
					// The page is the receiver, so the reply comes to receivedMail, and this event
					// rides along so the final answer reaches the updateSmartWind callback.
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, SmartWindEditPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		return result;
	}

	private void sendMessageToWebView(String data, IEvent event) {
		XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, this, event);
		XSendEngine.getInstance().sendMessage(mailer);
	}

	@Override
	public void receivedMail(XMailer message) {
		String data = message.getDataPackage().getData().toString();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String mac = jsonObject.getString("mac");
			String did = jsonObject.getString("did");
			// The id is parsed only here, so a bad id fails after the device reply; the catch then
			// drops it and the page is never answered.
			long rowId = Long.parseLong(id.trim());
			SQLiteDatabase db = getDataBase();
			// Other rows on the same device with this name; the edited row may keep its own name.
			Cursor cursor = db.rawQuery("select count(*) from smartwind where name=? and mac=? and did=? and id is not ?",
					new String[] { name, mac, did, String.valueOf(rowId) });
			cursor.moveToFirst();
			// For example, rows 5 and 8 on the same mac and did, editing row 5 to row 8's name
			// gives a count of 1 and the answer "false".
			long size = cursor.getLong(0);
			cursor.close();
			if (size > 0) {
				sendMessageToWebView("false", message.getEvent());
			} else {
				// Only ext_data and name change; the row keeps its stored mac and did.
				db.execSQL("update smartwind set ext_data=?, name=? where id=?", new Object[] { ext_data, name, rowId });
				sendMessageToWebView("true", message.getEvent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
