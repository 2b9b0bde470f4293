/*
 * Backs the device management page: its events fetch the device list, rename a device over HTTP
 * and unbind a device through an XGizwitsData request. receivedMail routes replies like the device
 * list page but adds no product-key marking. HTTP replies reach the webview verbatim, and a
 * SettingManager reply triggers the HTTP query for the user's devices. Other action replies are
 * forwarded as text. Every forwarded message reuses the event of the mailer it answers, so
 * responses land on the page event that asked.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.model.GizwitsDevice;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.http.model.HttpModel;
import com.velrotro.airmate.drive.http.xdata.XHttpData;
import com.velrotro.spocket.global.XHandleType;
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

import org.json.JSONObject;

public class DeviceManagerPage extends AbsMessage implements IPage {

	@Override
	public String getPageBindName() {
		return "deviceManager";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		result.add(new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "getDeviceList";
			}
			
			@Override
			public String event(String data) {
				// Two requests go out in order with the same data; the list shown comes from the
				// HTTP query that receivedMail starts on the SettingManager reply, since
				// FIND_ALL_DEVICE replies are not forwarded.
				XGizwitsData xGData = new XGizwitsData(GizwitsActionType.GIZWITS_FIND_ALL_DEVICE, data);
				XMailer mailer1 = XMailer.createMailer(XMessageType.Request, xGData, DeviceManagerPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer1);
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SettingManager, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DeviceManagerPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		result.add(new IEvent() {
			@Override
			public String getEventBindName() {
				return "updateName";
			}

			@Override
			public String event(String data) {
				// Requires did and name in the data; bad JSON or a missing key is caught and no
				// rename is sent. If the service's reply comes back as XHttpData, receivedMail
				// passes it to the webview unchanged.
				try {
					JSONObject jsonObject = new JSONObject(data);
					String did = jsonObject.getString("did");
					String name = jsonObject.getString("name");
					
					HttpModel httpModel = new HttpModel();
					httpModel.setUrl("http://api.service.example/AppWeb/deviceInfo/saveOrUpdateDeviceName");
					Map<String, String> params = new HashMap<String, String>();
					params.put("did", did);
					params.put("name", name);
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);
					XHttpData httpData = new XHttpData(httpModel);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, httpData, DeviceManagerPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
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
		
					// Both mac and did are required; a missing key or bad JSON is caught and no
					// unbind request is sent.
					JSONObject json = new JSONObject(data);
					String mac = json.getString("mac");
					String did = json.getString("did");
					GizwitsDevice gizwitsDevice = new GizwitsDevice();
					gizwitsDevice.setMac(mac);
					gizwitsDevice.setDid(did);
					XGizwitsData xGData = new XGizwitsData(GizwitsActionType.GIZWITS_UNBIND_DEVICE, gizwitsDevice);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, xGData, DeviceManagerPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
	
				}
				return null;
			}
		});
		return result;
	}

	@Override
	public void receivedMail(XMailer message) {
		// HTTP replies, whether from a rename or from the device query, are forwarded unparsed as
		// text.
		if (message.getDataPackage() instanceof XHttpData) {
			XDataPackage xData = new XDataPackage(XHandleType.Webview, message.getDataPackage().getData().toString());
			XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, this, message.getEvent());
			XSendEngine.getInstance().sendMessage(mailer);
		} else {
			try {
				// A non-HTTP package that is not XGizwitsData fails this cast, and the catch drops
				// the reply without sending anything.
				XGizwitsData data = (XGizwitsData) (message.getDataPackage());
				GizwitsActionType actionType = data.getActionType();
				if (actionType == GizwitsActionType.GIZWITS_FIND_ALL_DEVICE) {

				} else if (actionType == GizwitsActionType.GIZWITS_SettingManager) {
					// Reads token and uid from the SettingManager reply; if either is missing,
					// handling ends without a device query.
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
					// Every other action forwards its data's string form to the webview.
					XDataPackage xData = new XDataPackage(XHandleType.Webview, data.getData().toString());
					XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, this, message.getEvent());
					XSendEngine.getInstance().sendMessage(mailer);
				}
			} catch (Exception e) {

			}
		}
	}

}
