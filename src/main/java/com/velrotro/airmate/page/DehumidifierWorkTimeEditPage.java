/*
 * Work-time schedule page whose add, update and query events end in HTTP POSTs. Adding takes two
 * steps: workTimeAdd keeps the page JSON in jsonParams and asks the Gizwits layer for settings.
 * receivedMail then merges uid, did and token from that reply into the kept JSON and posts it to
 * the save endpoint. Update and query post directly. Every HTTP reply and any other Gizwits reply
 * is forwarded raw to the web view, addressed with the event carried by the mail.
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

public class DehumidifierWorkTimeEditPage extends AbsMessage implements IPage{

	/**
	 * Holds the data of the latest workTimeAdd until the settings reply arrives; only the most
	 * recent add's data is kept, so every settings reply is merged with it.
	 */
	private String jsonParams;
	
	@Override
	public String getPageBindName() {
		return "workStateForDehumidifier";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		
		result.add(new IEvent() {//添加工作流程
			@Override
			public String getEventBindName() {
				return "workTimeAdd";
			}

			@Override
			public String event(String data) {
				// Must be set before sending, because the reply handler reads it to build the save
				// request.
				jsonParams = data;
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SettingManager, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DehumidifierWorkTimeEditPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		
		result.add(new IEvent() {//更新工作流程
			@Override
			public String getEventBindName() {
				return "workTimeUpdate";
			}

			@Override
			public String event(String data) {
				// The page JSON is parsed and re-serialized into one "data" form parameter;
				// invalid JSON throws, is caught, and no request is sent.
				try {
					JSONObject jsonObject = new JSONObject(data);
					HttpModel httpModel = new HttpModel();
					httpModel.setUrl("https://service.example/web/workHour2/updateWorkHour");
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", jsonObject.toString());
					
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);
					
					XHttpData httpData = new XHttpData(httpModel);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, httpData, DehumidifierWorkTimeEditPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
					
				}
				
				return null;
			}
		});
		
		result.add(new IEvent() {//查询单个工作流程
			@Override
			public String getEventBindName() {
				return "workTimeQuery";
			}

			@Override
			public String event(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// The query requires a "workHourId" string and sends only that as its
					// parameter.
					String workHourId = jsonObject.getString("workHourId");
					HttpModel httpModel = new HttpModel();
					
					httpModel.setUrl("https://service.example/web/workHour2/getUniqueWorkHour");
					Map<String, String> params = new HashMap<String, String>();
					params.put("workHourId", workHourId);
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);
					XHttpData httpData = new XHttpData(httpModel);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, httpData, DehumidifierWorkTimeEditPage.this, this);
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
		// HTTP responses from save, update and query go to the web view unchanged.
		if(message.getDataPackage() instanceof XHttpData){
			XDataPackage xData = new XDataPackage(XHandleType.Webview, message.getDataPackage().getData().toString());
			XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, DehumidifierWorkTimeEditPage.this, message.getEvent());
			XSendEngine.getInstance().sendMessage(mailer);
		}else{
			try {
				XGizwitsData data = (XGizwitsData) message.getDataPackage();
				GizwitsActionType actionType = data.getActionType();
				
				// The settings reply must hold uid, did and token strings; token is sent as
				// userToken. Stored {"week":"1"} plus {"uid":"u","did":"d","token":"t"} gives
				// data={"week":"1","uid":"u","userToken":"t","did":"d"}.
				if(actionType == GizwitsActionType.GIZWITS_SettingManager){
					String result = data.getData().toString();
					JSONObject jsonObject = new JSONObject(result);
					String uid = jsonObject.getString("uid");
					String did = jsonObject.getString("did");
					String token = jsonObject.getString("token");
					
					JSONObject sendJson = new JSONObject(jsonParams);
					sendJson.put("uid", uid);
					sendJson.put("userToken", token);
					sendJson.put("did", did);
						
					HttpModel httpModel = new HttpModel();
					httpModel.setUrl("https://service.example/web/workHour2/saveWorkHour");
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", sendJson.toString());
					httpModel.setParams(params);
					
					httpModel.setMethod(HttpModel.Method.POST);
					XHttpData httpData = new XHttpData(httpModel);
					// Reuses the event from the settings reply, so the save response is sent back
					// to the page's workTimeAdd event.
					XMailer mailer = XMailer.createMailer(XMessageType.Request, httpData, DehumidifierWorkTimeEditPage.this, message.getEvent());
					XSendEngine.getInstance().sendMessage(mailer);
				}else{
					XDataPackage xData = new XDataPackage(XHandleType.Webview, data.getData().toString());
					XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, DehumidifierWorkTimeEditPage.this, message.getEvent());
					XSendEngine.getInstance().sendMessage(mailer);
				}
			} catch (Exception e) {
				
			}
		}
	}
}
