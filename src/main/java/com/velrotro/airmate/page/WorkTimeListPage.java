/*
 * Three web events feed one reply sink. workTimeList sends a Gizwits request, while workTimePower
 * and workTimeDelete POST form parameters to the workHour switch and delete paths. receivedMail
 * forwards every HTTP reply to the WebView as text. It turns a SettingManager reply into the
 * getWorkHourByUid POST and forwards any other Gizwits reply as it is. Each mailer carries the
 * event that started it, and receivedMail passes that event on, so the final WebView message
 * reaches the callback of the original event.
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

/**
 * Page bound as "workTimeList". The list is fetched in two steps: first a SettingManager
 * request, then getWorkHourByUid with the uid and did from its reply.
 */
public class WorkTimeListPage extends AbsMessage implements IPage {	
	@Override
	public String getPageBindName() {
		return "workTimeList";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		//获取列表
		IEvent event = new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "workTimeList";
			}
			
			@Override
			public String event(String data) {
				// The data is passed on unchanged; nothing here checks that it is JSON.
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SettingManager, data);
				// WorkTimeListPage.this is the receiver, so the SettingManager reply arrives in
				// receivedMail tagged with this workTimeList event.
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, WorkTimeListPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer); 
				return null;
			}
		};
		result.add(event);
		//开关
		event = new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "workTimePower";
			}
			@Override
			public String event(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					Map<String, String> params = new HashMap<String, String>();
					// Each getString throws if its key is missing; the empty catch then skips the
					// request, and the page gets no reply.
					params.put("workHourId", jsonObject.getString("workHourId"));
					params.put("isWorkHourOn", jsonObject.getString("isWorkHourOn"));
					params.put("userToken", jsonObject.getString("userToken"));
					
					// The three-argument constructor sets the url, params and method at once, the
					// same as the setters used for the delete.
					HttpModel httpModel = new HttpModel(
							"https://server.example/web/workHour/switchWorkHour",
							params, HttpModel.Method.POST);
					XHttpData httpData = new XHttpData(httpModel);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, httpData, WorkTimeListPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer); 

				} catch (Exception e) {
				}
				
				return null;
			}
		};
		result.add(event);
		//删除
		event = new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "workTimeDelete";
			}
			@Override
			public String event(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					String workHourId = jsonObject.getString("workHourId");
					String userToken = jsonObject.getString("userToken");
					// The model is built by setters here; the request is the same kind of form
					// POST as the one built in workTimePower.
					HttpModel httpModel = new HttpModel();
					httpModel.setUrl("https://server.example/web/workHour/deleteWorkHour");
					Map<String, String> params = new HashMap<String, String>();
					params.put("workHourId", workHourId);
					params.put("userToken", userToken);
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);
					
					XHttpData httpData = new XHttpData(httpModel);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, httpData, WorkTimeListPage.this, this);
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
		
		// HTTP replies come from power, delete, or the second step of the list, and all of them go
		// straight to the WebView under their own event.
		if(message.getDataPackage() instanceof XHttpData){
			XDataPackage xData = new XDataPackage(XHandleType.Webview,
					message.getDataPackage().getData().toString());
			XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
					this, message.getEvent());
			XSendEngine.getInstance().sendMessage(mailer);
		}else{
			try {
				// Any package that is neither XHttpData nor XGizwitsData makes this cast throw,
				// and the empty catch drops it.
				XGizwitsData data = (XGizwitsData) message.getDataPackage();
				GizwitsActionType actionType = data.getActionType();
				if (actionType == GizwitsActionType.GIZWITS_SettingManager) {
					String result = data.getData().toString();
					JSONObject jsonObject = new JSONObject(result);
					// If the reply lacks uid or did, getString throws and the list request is
					// never answered.
					String uid = jsonObject.getString("uid");
					String did = jsonObject.getString("did");
					
					HttpModel httpModel = new HttpModel();
					httpModel.setUrl("https://server.example/web/workHour/getWorkHourByUid");
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", uid);
					params.put("did", did);
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);
					
					XHttpData xData = new XHttpData(httpModel);
					// The original workTimeList event is handed on, so the HTTP reply, forwarded
					// at the instanceof branch, reaches the workTimeList callback.
					XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
							this, message.getEvent());
					XSendEngine.getInstance().sendMessage(mailer);
				}else{
					// Gizwits replies of any other action type are passed to the WebView as their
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
