/*
 * Backs the web page bound as "workStateForAir" with three events that add, update or look up one
 * work-hour entry. Update and lookup post straight to the work-hour service. Adding takes two
 * steps. The event first sends a setting-manager request to the Gizwits driver and keeps the page
 * JSON in jsonParams. When the driver's reply reaches receivedMail, its uid, did and token are
 * merged into that JSON and posted to the save endpoint. Every HTTP result that comes back is
 * forwarded as text to the webview under the event that started it.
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

public class AirWorkTimeEditPage extends AbsMessage implements IPage {
	/**
	 * Page JSON from the latest workTimeAdd call, kept until the Gizwits reply arrives;
	 * receivedMail parses it to build the save request, and a later add call overwrites it.
	 */
	private String jsonParams;
	
	@Override
	public String getPageBindName() {
		return "workStateForAir";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		//添加时间
		IEvent event = new IEvent() {
			@Override
			public String getEventBindName() {
				return "workTimeAdd";
			}
			@Override
			public String event(String data) {
				// Stored before sending so that it is available when receivedMail handles the
				// setting-manager reply; the same raw data also goes to the driver as the request
				// payload.
				jsonParams = data;
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SettingManager, data);
				// The anonymous event rides along in the mail, so the reply can be routed back to
				// the webview under this same event through message.getEvent().
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, AirWorkTimeEditPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		};
		result.add(event);
		//修改时间
		event = new IEvent() {

			@Override
			public String getEventBindName() {
				return "workTimeUpdate";
			}

			@Override
			public String event(String data) {
				try {
					// Parsing checks that the input is JSON; a malformed string throws, and then
					// nothing is sent and null is returned.
					JSONObject jsonObject = new JSONObject(data);
					HttpModel httpModel = new HttpModel();
					httpModel.setUrl("https://service.example/web/workHour2/updateWorkHour");
					Map<String, String> params = new HashMap<String, String>();
					// The whole edited entry is re-serialized into a single "data" form field
					// rather than sent as separate parameters.
					params.put("data", jsonObject.toString());
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);
					
					XHttpData httpData = new XHttpData(httpModel);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, httpData, AirWorkTimeEditPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);

				} catch (Exception e) {
				}
				
				return null;
			}
		};
		result.add(event);
		//根据id查询时时间
		event = new IEvent() {

			@Override
			public String getEventBindName() {
				return "workTimeQuery";
			}

			@Override
			public String event(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// getString throws when workHourId is absent, so a query without it sends
					// nothing.
					String workHourId = jsonObject.getString("workHourId");
					HttpModel httpModel = new HttpModel();
					httpModel.setUrl("https://service.example/web/workHour2/getUniqueWorkHour");
					Map<String, String> params = new HashMap<String, String>();
					params.put("workHourId", workHourId);
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);
					XHttpData httpData = new XHttpData(httpModel);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, httpData, AirWorkTimeEditPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
				}
				
				return null;
			}
		};
		result.add(event);
		return result;
	}

	@Override
	public void receivedMail(XMailer message) {
		// HTTP results from all three events, including the save request built below, end here and
		// go to the webview unchanged as text.
		if(message.getDataPackage() instanceof XHttpData){
			XDataPackage xData = new XDataPackage(XHandleType.Webview,
					message.getDataPackage().getData().toString());
			XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
					this, message.getEvent());
			XSendEngine.getInstance().sendMessage(mailer);
		}else{
			try {
				// Any package that is not XHttpData is cast to Gizwits data; a failed cast, a
				// missing uid, did or token, or an unparsable jsonParams falls into the catch, and
				// nothing is sent.
				XGizwitsData data = (XGizwitsData) message.getDataPackage();
				GizwitsActionType actionType = data.getActionType();
				if (actionType == GizwitsActionType.GIZWITS_SettingManager) {
					String result = data.getData().toString();
					JSONObject jsonObject = new JSONObject(result);
					String uid = jsonObject.getString("uid");
					String did = jsonObject.getString("did");
					String token = jsonObject.getString("token");
					
					JSONObject sendJson = new JSONObject(jsonParams);
					sendJson.put("uid", uid);
					// The Gizwits token is stored under the key "userToken", not "token".
					sendJson.put("userToken", token);
					sendJson.put("did", did);
					HttpModel httpModel = new HttpModel();
					httpModel.setUrl("https://service.example/web/workHour2/saveWorkHour");
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", sendJson.toString());
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);
					
					XHttpData xData = new XHttpData(httpModel);
					// The reply to this save comes back through the XHttpData branch above, still
					// carrying the original add event.
					XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
							this, message.getEvent());
					XSendEngine.getInstance().sendMessage(mailer);
				}else{
					// Gizwits replies of other action types are passed straight to the webview as
					// text.
					XDataPackage xData = new XDataPackage(
							XHandleType.Webview, data.getData().toString());
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							xData, this, message.getEvent());
					
					XSendEngine.getInstance().sendMessage(mailer);
				}
				
			} catch (Exception e) {
			}
		
		}
		
	}
	
}
