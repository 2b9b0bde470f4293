/*
 * Bridges the web view's smart-wind screen to the cloud device driver and to the local smartwind
 * table. Each event from getPageEventList parses the page's JSON. It then either wraps that JSON
 * in an XGizwitsData request or runs SQL through the DB drive, and sends the outcome as a mailer
 * with this page as sender and the event attached. Driver replies come back through receivedMail.
 * For a settings reply it swaps the raw text for the stored rows matching that reply's did and
 * mac, and it always hands the text to sendMessageToWebView.
 */
package com.velrotro.airmate.page;

import android.util.Base64;

import com.velrotro.airmate.bean.SmartWind;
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

/**
 * 智风Page
 */
public class SmartWindPage extends AbsMessage implements IPage {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrotro.spocket.webview.global.IPage#getPageBindName()
	 */
	public String getPageBindName() {
		// Name the web view uses to route calls to this page's events.
		return "smartWind";
	}

	/**
	 * 传给硬件的json
	 * 
	 * @param jsonparam
	 * @return
	 */
	private String ToGizwitsJson(final JSONObject jsonparam) {
		// Puts the given object under entity0 next to a cmd of 1, and returns the serialized text
		// that becomes the payload of a send-message request.
		JSONObject jsonsend = new JSONObject();
		try {
			jsonsend.put("cmd", 1);
			jsonsend.put("entity0", jsonparam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonsend.toString();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrotro.spocket.webview.global.IPage#getPageEventList()
	 */
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();

		// 发送信息到机智云
		result.add(new IEvent() {
			public String getEventBindName() {
				return "sendmessage";
			}

			public String event(String data) {
				try {
					JSONObject json = new JSONObject(data);
					// ext_data arrives as a digit string. Before the object is wrapped, it is
					// replaced by the Base64 text of the 12-byte buffer built from it.
					String ext_data = json.getString("ext_data");
					ext_data = Base64.encodeToString(stringToBytes(ext_data),
							Base64.DEFAULT);
					json.put("ext_data", ext_data);

					String gizwitsJson = ToGizwitsJson(json);
					XGizwitsData gizwitsData = new XGizwitsData(
							GizwitsActionType.GIZWITS_SEND_MESSAGE,
							gizwitsJson);
					// The anonymous event travels with the mail; receivedMail later reads it back
					// through getEvent to address the reply.
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							gizwitsData, SmartWindPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returns null on every path; any result reaches the page only through
				// receivedMail.
				return null;
			}

			// Builds a fixed 12-byte buffer. Only the first four characters are read, as two
			// decimal pairs, and the other ten bytes stay zero; input shorter than four characters
			// gives null. Example: "0512" gives bytes 5 and 12 followed by ten zeros. A
			// non-numeric pair throws NumberFormatException, which the caller's catch prints and
			// then drops the request.
			private byte[] stringToBytes(String extData) {
				int length = extData.length();
				byte bytes[] = new byte[12];
				if (length < 4) {
					bytes = null;
				} else {
					for (int i = 0; i < bytes.length; i++) {
						if (i < 2) {
							// The 0xff mask keeps the low eight bits, so any two-digit value up to
							// 99 is stored unchanged.
							bytes[i] = (byte) (0xff & Integer.parseInt(extData
									.substring(i * 2, i * 2 + 2)));
						} else {
							bytes[i] = 0x00; // ignore
						}
					}
				}
				return bytes;
			}
		});

		// 首页智风列表
		result.add(new IEvent() {
			public String getEventBindName() {
				return "smartWindList";
			}

			@Override
			public String event(String data) {
				// Passes the page data through unchanged; the settings reply is turned into the
				// stored list in receivedMail.
				XGizwitsData gizwitsData = new XGizwitsData(
						GizwitsActionType.GIZWITS_SettingManager, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request,
						gizwitsData, SmartWindPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		// 删除智风
		result.add(new IEvent() {

			public String getEventBindName() {
				return "deleteSmartWind";
			}

			public String event(String data) {
				try {
					JSONObject json = new JSONObject(data);
					String id = json.getString("id");
					IDBDrive idbDrive = (IDBDrive) XHandleManager
							.getDrive(XHandleType.DB);
					// Single quotes in the id are doubled so the value stays inside the quoted SQL
					// literal.
					String sql = "delete from smartwind where id='"
							+ id.replace("'", "''") + "'";
					boolean b = idbDrive.execSQL(sql);

					// The delete outcome is sent to the web view as the text true or false.
					XDataPackage xData = new XDataPackage(XHandleType.Webview,
							String.valueOf(b));
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							xData, SmartWindPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);

				} catch (Exception e) {

				}
				return null;
			}
		});

		// 更新智风
		result.add(new IEvent() {

			public String getEventBindName() {
				return "updateSmartWind";
			}

			public String event(String data) {
				try {

					JSONObject jsonObject = new JSONObject(data);
					String id = jsonObject.getString("id");
					String name = jsonObject.getString("name");
					String ext_data = jsonObject.getString("ext_data");

					IDBDrive idbDrive = (IDBDrive) XHandleManager
							.getDrive(XHandleType.DB);
					// Rewrites ext_data and name of the row with the given id. Nothing is sent
					// back, and a missing key or a DB failure is dropped by the empty catch.
					String sql = "update smartwind set ext_data='"
							+ ext_data.replace("'", "''") + "', " + "name='"
							+ name.replace("'", "''") + "' where id='"
							+ id.replace("'", "''") + "'";
					idbDrive.execSQL(sql);

				} catch (Exception e) {

				}
				return null;
			}
		});

		// 查询智风

		result.add(new IEvent() {

			public String getEventBindName() {
				return "querySmartWind";
			}

			public String event(String data) {
				try {
					JSONObject json = new JSONObject(data);

					String id = json.getString("id");
					IDBDrive idbDrive = (IDBDrive) XHandleManager
							.getDrive(XHandleType.DB);

					String sql = "select * from smartwind where id ='"
							+ id.replace("'", "''") + "'";
					// Each matching row becomes an object with id, ext_data and name at its own
					// index; no match sends an empty array "[]".
					List<SmartWind> list = idbDrive.query(SmartWind.class, sql);
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < list.size(); i++) {
						SmartWind smartWind = list.get(i);
						JSONObject json1 = new JSONObject();
						json1.put("id", smartWind.getId());
						json1.put("ext_data", smartWind.getExt_data());
						json1.put("name", smartWind.getName());
						jsonArray.put(i, json1);

					}

					XDataPackage xData = new XDataPackage(XHandleType.Webview,
							jsonArray.toString());
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							xData, SmartWindPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return null;
			}
		});
		return result;
	}

	/**
	 * 发送给webview
	 * 
	 * @param data
	 * @param xMailer
	 */
	public void sendMessageToWebView(final String data, XMailer xMailer) {
		// Re-addresses the text to the web-view handler, keeping the event of the incoming mail so
		// the page call that started the exchange receives it.
		XDataPackage xData = new XDataPackage(XHandleType.Webview,
				data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
				SmartWindPage.this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrotro.spocket.xmessage.AbsMessage#receivedMail(com.velrotro.spocket.
	 * xmessage.XMailer)
	 */
	@Override
	public void receivedMail(XMailer message) {
		// Every incoming mail is cast to XGizwitsData, so replies to this page are expected to
		// carry that package type.
		String data = message.getDataPackage().getData().toString();
		GizwitsActionType actionType = ((XGizwitsData) message
				.getDataPackage()).getActionType();
		// For a settings reply, the device's did and mac select the stored rows, and their JSON
		// list replaces the reply text. If parsing or the query throws, the raw reply text is
		// forwarded instead.
		if (actionType == GizwitsActionType.GIZWITS_SettingManager) {

			try {
				JSONObject jsonObject = new JSONObject(data);
				String mac = jsonObject.getString("mac");
				String did = jsonObject.getString("did");

				IDBDrive idbDrive = (IDBDrive) XHandleManager
						.getDrive(XHandleType.DB);
				String sql = "select * from smartwind where did='"
						+ did.replace("'", "''") + "' and mac='"
						+ mac.replace("'", "''") + "'";
				List<SmartWind> list = idbDrive.query(SmartWind.class, sql);
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					SmartWind smartWind = list.get(i);
					JSONObject json1 = new JSONObject();
					json1.put("id", smartWind.getId());
					json1.put("ext_data", smartWind.getExt_data());
					json1.put("name", smartWind.getName());
					jsonArray.put(i, json1);

				}
				data = jsonArray.toString();

			} catch (Exception e) {

			}

		}
		System.out.println("return data:" + data);
		sendMessageToWebView(data, message);

	}
}
