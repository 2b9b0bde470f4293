/*
 * Lets the "defineWindEdit" page delete a saved custom wind by id, or change its name and
 * ext_data. An update takes two steps: updateDefineWind keeps id, name and ext_data in fields and
 * sends a settings request to the device drive; receivedMail then takes mac and did from the
 * reply. It refuses a name that another row of that device already uses, and otherwise writes the
 * row. Results go to the web view as the text true or false.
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

import org.json.JSONException;
import org.json.JSONObject;

public class DefineWindEditPage extends AbsMessage implements IPage {

	@Override
	public String getPageBindName() {
		return "defineWindEdit";
	}

	/**
	 * Values from the last updateDefineWind call, read back by receivedMail; a second update made
	 * before the first reply arrives replaces them.
	 */
	String id;
	String name;
	String ext_data;

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	// reads a row id as a number so it can stand unquoted in SQL
	private static long parseId(String value) throws JSONException {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new JSONException("id is not a number: " + value);
		}
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		
		result.add(new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "deleteDefineWind";
			}
			
			@Override
			public String event(String data) {
				//根据ID delete definewind table
				try {
					String id = new JSONObject(data).getString("id");
					IDBDrive idbDrive = (IDBDrive) XHandleManager.getDrive(XHandleType.DB);
					// The page receives the execSQL result as the text true or false.
					boolean b = idbDrive.execSQL("delete from definewind where id="+parseId(id));
					XDataPackage xData = new XDataPackage(XHandleType.Webview, b+"");
					XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, DefineWindEditPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
				}
				return null;
			}
		});
		result.add(new IEvent() {
			
			@Override
			public String getEventBindName() {
				//根据ID update definewind table
				return "updateDefineWind";
			}
			
			@Override
			public String event(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					id = jsonObject.getString("id");
					name = jsonObject.getString("name");
					ext_data = jsonObject.getString("ext_data");
					//get data from device
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SettingManager, data);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DefineWindEditPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void sendMessageToWebView(String json, XMailer xMailer){
		XDataPackage xData = new XDataPackage(XHandleType.Webview, json);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void receivedMail(XMailer message) {
		String data = message.getDataPackage().getData().toString();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String mac = jsonObject.getString("mac");
			String did = jsonObject.getString("did");
			// Needs an earlier updateDefineWind: with id still null this throws, and the catch
			// below prints it and sends nothing.
			long rowId = parseId(id);
			IDBDrive idbDrive = (IDBDrive) XHandleManager.getDrive(XHandleType.DB);
			// Counts other rows of the same device that use this name; "id is not" leaves out the
			// row being edited, so the row can keep its own name.
			Long size = idbDrive.queryCount("select count(*) from definewind where name='"+escapeSql(name)+"' and mac='" +escapeSql(mac)+"' and did='" +escapeSql(did)+"' and id is not "+rowId);
			if (size>0) {
				// false tells the page the name is taken and nothing was written.
				sendMessageToWebView("false", message);
			}else{
				boolean b = idbDrive.execSQL("update definewind set ext_data='"+escapeSql(ext_data)+"', name='"+escapeSql(name)+"' where id="+rowId);
				sendMessageToWebView(b+"", message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
