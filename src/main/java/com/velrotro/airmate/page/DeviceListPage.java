/*
 * Serves the device list page. Its events ask for the device list and account settings, and they
 * log in to, bind, unbind or bind discovered devices through XGizwitsData requests. One event
 * records product keys in the local plug table. receivedMail routes the replies: a SettingManager
 * reply starts an HTTP query for the user's devices, and the HTTP reply is annotated against the
 * plug table and sent to the webview. A reply carrying a GizwitsDevice triggers a bind request,
 * and most other actions' data goes straight back. The plug table is the shared state:
 * updateDevice adds keys to it, and receivedMail marks devices whose key is not yet there.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.model.GizwitsDevice;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.http.model.HttpModel;
import com.velrotro.airmate.drive.http.xdata.XHttpData;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListPage extends AbsMessage implements IPage {

	@Override
	public String getPageBindName() {
		return "deviceList";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "devicelist";
			}

			@Override
			public String event(String data) {
				// Two requests leave in this order with the same data and event; only the
				// SettingManager one leads to the list the webview receives, via the HTTP query
				// started in receivedMail.
				XGizwitsData xGData = new XGizwitsData(GizwitsActionType.GIZWITS_FIND_ALL_DEVICE, data);
				XMailer mailer1 = XMailer.createMailer(XMessageType.Request, xGData, DeviceListPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer1);
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SettingManager, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DeviceListPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "logindevice";
			}

			@Override
			public String event(String data) {
				try {
					// mac and did identify the device; unbindDevice and fastBind read the same
					// pair the same way, and a missing key ends the event without sending
					// anything.
					JSONObject json = new JSONObject(data);
					String mac = json.getString("mac");
					String did = json.getString("did");
					GizwitsDevice gizwitsDevice = new GizwitsDevice();
					gizwitsDevice.setDid(did);
					gizwitsDevice.setMac(mac);
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_LOGIN, gizwitsDevice);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DeviceListPage.this,
							this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {

				}
				return null;
			}
		});
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "updateDevice";
			}

			@Override
			public String event(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					IDBDrive idbDrive = (IDBDrive) XHandleManager.getDrive(XHandleType.DB);
					// 单引号转义，防止 SQL 注入
					String productKey = jsonObject.getString("productKey").replace("'", "''");
					Long count = idbDrive.queryCount("select count(*) from plug where productKey ='"
							+ productKey + "'");
					// An answer goes back only for a new key: with a count of 0 the insert runs
					// and its boolean outcome is sent as "true" or "false". An already recorded
					// key sends nothing, so repeated calls insert the key once.
					if (count == 0) {
						boolean result = idbDrive.execSQL("insert into plug(productKey) values('"
								+ productKey + "')");
						System.out.println("return data:" + result);
						XDataPackage xData = new XDataPackage(XHandleType.Webview, result + "");
						XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, DeviceListPage.this, this);
						XSendEngine.getInstance().sendMessage(mailer);
					}

				} catch (Exception e) {

				}
				return null;
			}
		});
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "unbindDevice";
			}

			@Override
			public String event(String data) {

				try {
					JSONObject json = new JSONObject(data);
					String mac = json.getString("mac");
					String did = json.getString("did");
					GizwitsDevice gizwitsDevice = new GizwitsDevice();
					gizwitsDevice.setMac(mac);
					gizwitsDevice.setDid(did);
					XGizwitsData xGData = new XGizwitsData(GizwitsActionType.GIZWITS_UNBIND_DEVICE, gizwitsDevice);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, xGData, DeviceListPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {

				}
				return null;
			}
		});
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "fastBind";
			}

			@Override
			public String event(String data) {
				try {
					JSONObject json = new JSONObject(data);
					String mac = json.getString("mac");
					String did = json.getString("did");
					GizwitsDevice gizwitsDevice = new GizwitsDevice();
					gizwitsDevice.setDid(did);
					gizwitsDevice.setMac(mac);
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_BIND_DEVICE, gizwitsDevice);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DeviceListPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {

				}
				return null;
			}
		});
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "deviceDiscovered";
			}

			@Override
			public String event(String data) {
				try {
					// The raw event data is passed through untouched under the
					// DEVICE_DISCOVERED_BIND action.
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_DISCOVERED_BIND, data);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DeviceListPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {

				}
				return null;
			}
		});

		return result;
	}

	/**
	 * Forwards a reply string to the webview as a Webview package, reusing the event of the mailer
	 * being answered so the response reaches the page event that started the exchange.
	 */
	public void sendMessage(String data, XMailer xMailer) {
		System.out.println("return data:" + data);
		XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}

	@Override
	public void receivedMail(XMailer message) {
		if (message.getDataPackage() instanceof XHttpData) {
			try {
				String result = message.getDataPackage().getData().toString();
				System.out.println(" debug ：result="+result);
				// A bare "0" from the service is forwarded as-is without JSON parsing; anything
				// else must be an object with a "result" array, otherwise the exception is printed
				// and nothing is sent.
				if (result.equals("0")) {
					sendMessage(result, message);
				} else {
					JSONObject json = new JSONObject(result);
					JSONArray jsonArray = json.getJSONArray("result");
					JSONArray returnJsonArray = new JSONArray();
					// Each device whose product_key is not in the plug table gets "isUpdate":"1".
					// For example, with entries for product keys "a" and "b" where updateDevice
					// stored only "a", just the "b" entry is marked.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String productKey = jsonObject.getString("product_key");
						IDBDrive idbDrive = (IDBDrive) XHandleManager.getDrive(XHandleType.DB);
						Long count = idbDrive
								.queryCount("select count(*) from plug where productKey='" + productKey.replace("'", "''") + "'");

						if (count == 0) {
							jsonObject.put("isUpdate", "1");
						}
						returnJsonArray.put(jsonObject);
					}
					// The rebuilt array replaces the original, so every entry, marked or not,
					// keeps its place and order.
					json.put("result", returnJsonArray);
					// "isUpdate":"1" 用于更新
					sendMessage(json.toString(), message);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (message.getDataPackage().getData() instanceof GizwitsDevice) {
			// This check runs before the XGizwitsData cast below, so any non-HTTP reply whose
			// payload is a GizwitsDevice, whatever its action, is answered with a BIND_DEVICE
			// request for that same device.
			XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_BIND_DEVICE, message
					.getDataPackage().getData());
			XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, this, message.getEvent());
			XSendEngine.getInstance().sendMessage(mailer);
		} else {
			try {
				XGizwitsData data = (XGizwitsData) (message.getDataPackage());
				GizwitsActionType actionType = data.getActionType();
				// FIND_ALL_DEVICE replies send nothing onward.
				if (actionType == GizwitsActionType.GIZWITS_FIND_ALL_DEVICE) {
					
				} else if (actionType == GizwitsActionType.GIZWITS_SettingManager) {
					// The SettingManager reply must hold token and uid; they feed the HTTP device
					// query, and its reply carries the original event. If that reply arrives as
					// XHttpData, the first branch annotates it.
					String result = data.getData().toString();
					JSONObject jsonObject = new JSONObject(result);
					String token = jsonObject.getString("token");
					String uid = jsonObject.getString("uid");

					HttpModel httpModel = new HttpModel();
					httpModel.setUrl("https://api.service.example/AppWeb/deviceInfo/getDeviceByUserToken");
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("uid", uid);
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);
					XHttpData httpData = new XHttpData(httpModel);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, httpData, this, message.getEvent());
					XSendEngine.getInstance().sendMessage(mailer);

				} else {
						// Every other action has its data forwarded to the webview as text.
						sendMessage(data.getData().toString(), message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
