/*
 * Serves the "defineWind" page, which lists, previews, reads and deletes custom wind settings.
 * sendmessage turns the page's ext_data digits into a 12-byte Base64 value and sends it to the
 * device inside a cmd/entity0 envelope. defineWindList sends a settings request, and receivedMail
 * answers it by listing the definewind rows for the mac and did in the reply. deleteDefineWind and
 * queryDefineWind work on the database directly by numeric id and reply at once.
 */
package com.velrotro.airmate.page;

import android.util.Base64;

import com.velrotro.airmate.bean.DefineWind;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefineWindPage extends AbsMessage implements IPage{

	@Override
	public String getPageBindName() {
		return "defineWind";
	}
	/**
	 * Key under which the device command is nested in the envelope.
	 */
	private static final String KEY_ACTION = "entity0";
	/**
	 * Builds {"cmd":1,"entity0":params}; for example {"ext_data":"x"} becomes
	 * {"cmd":1,"entity0":{"ext_data":"x"}}.
	 */
	private String ToGizwitsJson(JSONObject jsonparam){
		JSONObject jsonsend = new JSONObject();
		try {
			jsonsend.put("cmd", 1);
			jsonsend.put(KEY_ACTION, jsonparam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonsend.toString();
	}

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
				return "sendmessage";
			}
			
			@Override
			public String event(String data) {
				//send command to device
				try {
					System.out.println(data);
					JSONObject json = new JSONObject(data);
					String ext_data = json.getString("ext_data");
					// Unlike the control page, no sound plays and no lock timer is started.
					ext_data = Base64.encodeToString(stringToBytes(ext_data), Base64.DEFAULT);
					json.put("ext_data", ext_data);
					String gizwitsJson = ToGizwitsJson(json);
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SEND_MESSAGE, gizwitsJson);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DefineWindPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			// Needs at least 12 characters, otherwise it returns null. Six pairs of decimal digits
			// fill the first six bytes; for example "100020003000" gives 10,0,20,0,30,0. The last
			// six bytes stay zero, and characters after the twelfth are ignored. A non-digit pair
			// throws NumberFormatException, which the catch in event handles.
			private byte[] stringToBytes(String ext_data){
				byte[] result = new byte[12];
				int length = ext_data.length();
				if(length < 12){
					result = null;
				}else{
					for(int i = 0; i < 12; i++){
						if(i<6){
							result[i] = (byte) ((Integer.parseInt(ext_data.substring(i*2, i*2 + 2)))&0xff);
						}else{
							result[i] = 0;
						}
					}
				}
				return result;
			}
		});
		result.add(new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "defineWindList";
			}
			
			@Override
			public String event(String data) {
				//get data from device
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SettingManager, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DefineWindPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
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
					// The execSQL result goes to the page as the text true or false.
					boolean b = idbDrive.execSQL("delete from definewind where id="+parseId(id));
					XDataPackage xData = new XDataPackage(XHandleType.Webview, b+"");
					XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, DefineWindPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
				}
				return null;
			}
		});
		result.add(new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "queryDefineWind";
			}
			
			@Override
			public String event(String data) {
				try {
					String id = new JSONObject(data).getString("id");
					IDBDrive idbDrive = (IDBDrive) XHandleManager.getDrive(XHandleType.DB);
					// The id is parsed to a number so it can stand unquoted in SQL; the answer is
					// a JSON array, empty when no row matches.
					List<DefineWind> list = idbDrive.query(DefineWind.class, "select * from definewind where id =" +parseId(id));
					JSONArray jsonArray = new JSONArray();
					for(int i = 0;i<list.size();i++){
						DefineWind defineWind = list.get(i);
						JSONObject json = new JSONObject();
						json.put("id", defineWind.getId());
						json.put("ext_data", defineWind.getExt_data());
						json.put("name", defineWind.getName());
						jsonArray.put(i, json);
					}
					XDataPackage xData = new XDataPackage(XHandleType.Webview, jsonArray.toString());
					XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, DefineWindPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void sendMessageToWebView(String json, XMailer xMailer){
		System.out.println("return data:"+json);
		XDataPackage xData = new XDataPackage(XHandleType.Webview, json);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void receivedMail(XMailer message) {
		// Kept as the fallback: if parsing or the query fails, the silent catch leaves it as is
		// and the reply text is forwarded unchanged.
		String data = message.getDataPackage().getData().toString();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String mac = jsonObject.getString("mac");
			String did = jsonObject.getString("did");
			IDBDrive idbDrive = (IDBDrive) XHandleManager.getDrive(XHandleType.DB);
			List<DefineWind> list = idbDrive.query(DefineWind.class, "select * from definewind where did='" + escapeSql(did)+"' and mac='" +escapeSql(mac)+"'");
			JSONArray jsonArray = new JSONArray();
			for(int i = 0;i<list.size();i++){
				DefineWind defineWind = list.get(i);
				JSONObject json = new JSONObject();
				json.put("id", defineWind.getId());
				json.put("ext_data", defineWind.getExt_data());
				json.put("name", defineWind.getName());
				jsonArray.put(i, json);
			}
			// Replaced only after the whole list is built, so a failure partway through never
			// sends a partial array.
			data = jsonArray.toString();
		} catch (Exception e) {
		}
		sendMessageToWebView(data, message);
	}
}
