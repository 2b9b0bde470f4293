/*
 * Backs the work-hour list page. Listing is a two-step exchange, while switching and deleting an
 * entry post directly to the work-hour HTTP service. workTimeList asks the device channel for the
 * current account, and receivedMail answers that reply by posting its uid and did to the list
 * query, whose result returns through the same method. HTTP replies and other device replies are
 * forwarded as text to the web view on the IEvent that issued the first request.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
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

public class HumidifierWorkTimeListPage extends AbsMessage implements IPage {
	@Override
	public String getPageBindName() {
		return "workTimeForHumifidifier";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "workTimeList";
			}

			@Override
			public String event(String data) {
				// The page data is passed on unread; the list query is built only from the account
				// reply.
				XGizwitsData gizwitsData = new XGizwitsData(
						GizwitsActionType.GIZWITS_SettingManager, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request,
						gizwitsData, HumidifierWorkTimeListPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});

		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "workTimePower";
			}

			@Override
			public String event(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// All three keys are required as strings; if any is missing getString throws,
					// the catch swallows it, no request is sent, and the page gets no reply.
					Map<String, String> params = new HashMap<String, String>();
					params.put("workHourId",
							jsonObject.getString("workHourId"));
					params.put("isWorkHourOn",
							jsonObject.getString("isWorkHourOn"));
					params.put("userToken", jsonObject.getString("userToken"));
					HttpModel httpModel = new HttpModel(
							"https://api.example/AppWeb/workHour2/switchWorkHour",
							params, HttpModel.Method.POST);
					XHttpData httpData = new XHttpData(httpModel);
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							httpData, HumidifierWorkTimeListPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {

				}
				return null;
			}
		});
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {

				return "workTimeDelete";
			}

			@Override
			public String event(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// Delete needs both workHourId and userToken from the page; unlike listing, it
					// doesn't go through the account lookup.
					String workHourId = jsonObject.getString("workHourId");
					String userToken = jsonObject.getString("userToken");
					HttpModel httpModel =new HttpModel();
					httpModel.setUrl("https://api.example/AppWeb/workHour2/deleteWorkHour");
					Map<String, String> params = new HashMap<String, String>();
					params.put("workHourId", workHourId);
					params.put("userToken", userToken);
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);
					XHttpData httpData = new XHttpData(httpModel);
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							httpData, HumidifierWorkTimeListPage.this, this);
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
		// Replies to all three HTTP posts arrive here and are forwarded as text, each on the event
		// carried by its own mailer.
		if(message.getDataPackage() instanceof XHttpData){
			XDataPackage xData = new XDataPackage(XHandleType.Webview, message.getDataPackage().getData().toString());
			XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, HumidifierWorkTimeListPage.this, message.getEvent());
			XSendEngine.getInstance().sendMessage(mailer);
		}else{
			try {
				XGizwitsData data = (XGizwitsData) message.getDataPackage();
				GizwitsActionType actionType = data.getActionType();
				// Only an account reply triggers the list query. The reply must hold uid and did
				// strings; otherwise the silent catch drops it and the page receives nothing.
				if (actionType == GizwitsActionType.GIZWITS_SettingManager) {
					String result = data.getData().toString();
					JSONObject jsonObject = new JSONObject(result);
					String uid = jsonObject.getString("uid");
					String did = jsonObject.getString("did");
					HttpModel httpModel = new HttpModel();
					httpModel.setUrl("https://api.example/AppWeb/workHour2/getWorkHourByUid");
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", uid);
					params.put("did", did);
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);
					
					XHttpData httpData = new XHttpData(httpModel);
					// Forwarding message.getEvent() rather than this ties the list result back to
					// the workTimeList handler that started the exchange.
					XMailer mailer = XMailer.createMailer(XMessageType.Request, httpData, HumidifierWorkTimeListPage.this,message.getEvent());
					XSendEngine.getInstance().sendMessage(mailer);
				} else {
					// Any other device reply type goes straight to the web view as text.
					XDataPackage xData = new XDataPackage(XHandleType.Webview,
							data.getData().toString());
					XMailer mailer = XMailer.createMailer(
							XMessageType.Request, xData, HumidifierWorkTimeListPage.this,
							message.getEvent());
					XSendEngine.getInstance().sendMessage(mailer);
				}
			} catch (Exception e) {
			}
		}
	}

}
