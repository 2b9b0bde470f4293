/*
 * Manages timer entries for the web view. Adding a timer is a two-step exchange, while delete,
 * update and query each send a single POST through the HTTP driver. workTimeAdd keeps the page's
 * JSON in jsonParams and first asks the cloud driver for device settings. On that settings reply,
 * receivedMail merges uid, token and did into the saved JSON and posts it to the save endpoint.
 * HTTP replies and any other driver reply are forwarded as text to the web view under the event of
 * the incoming mail.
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
 * 定时Page
 */
public class WorkTimeEditPage extends AbsMessage implements IPage {
	/** 添加定时时的请求参数 */
	private String jsonParams;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrotro.spocket.webview.global.IPage#getPageBindName()
	 */
	public String getPageBindName() {
		return "edit";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrotro.spocket.webview.global.IPage#getPageEventList()
	 */
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();

		// 添加定时
		result.add(new IEvent() {

			public String getEventBindName() {
				return "workTimeAdd";
			}

			public String event(String data) {

				// 先获取设备信息，收到后再保存定时
				jsonParams = data;
				// The page JSON waits in the single jsonParams field until the settings reply
				// arrives; a second add sent before that reply overwrites it.
				XGizwitsData gizwitsData = new XGizwitsData(
						GizwitsActionType.GIZWITS_SettingManager, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request,
						gizwitsData, WorkTimeEditPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});

		// 删除定时
		result.add(new IEvent() {

			public String getEventBindName() {
				return "workTimeDelete";
			}

			public String event(String data) {
				try {
					// A missing workHourId or userToken throws, and the empty catch skips the
					// request, so the page gets no reply.
					JSONObject jsonObject = new JSONObject(data);
					String workHourId = jsonObject.getString("workHourId");
					String userToken = jsonObject.getString("userToken");
					HttpModel httpModel = new HttpModel();
					httpModel
							.setUrl("https://server.example/web/workHour/deleteWorkHour");
					Map<String, String> params = new HashMap<String, String>();
					params.put("workHourId", workHourId);
					params.put("userToken", userToken);
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);

					// The HTTP reply returns through receivedMail's XHttpData branch, addressed to
					// this event.
					XHttpData httpData = new XHttpData(httpModel);
					XMailer httpMailer = XMailer.createMailer(
							XMessageType.Request, httpData,
							WorkTimeEditPage.this, this);
					XSendEngine.getInstance().sendMessage(httpMailer);
				} catch (Exception e) {

				}
				return null;
			}
		});
		// 更新定时
		result.add(new IEvent() {

			public String getEventBindName() {
				return "workTimeUpdate";
			}

			public String event(String data) {
				try {
					// Parsing only checks that the input is a JSON object; the object is then
					// re-serialized whole as the single data parameter.
					JSONObject jsonObject = new JSONObject(data);
					HttpModel httpModel = new HttpModel();
					httpModel
							.setUrl("https://server.example/web/workHour/updateWorkHour");
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", jsonObject.toString());
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);

					XHttpData httpData = new XHttpData(httpModel);
					XMailer httpMailer = XMailer.createMailer(
							XMessageType.Request, httpData,
							WorkTimeEditPage.this, this);
					XSendEngine.getInstance().sendMessage(httpMailer);
				} catch (Exception e) {

				}
				return null;
			}
		});
		// 查询
		result.add(new IEvent() {

			public String getEventBindName() {
				return "workTimeQuery";
			}

			public String event(String data) {

				try {
					JSONObject json = new JSONObject(data);
					// Only workHourId is sent; the reply, like other HTTP results, is forwarded to
					// the page as text.
					String workHourId = json.getString("workHourId");

					HttpModel httpModel = new HttpModel();
					httpModel
							.setUrl("http://server.example/web/workHour/getUniqueWorkHour");
					Map<String, String> params = new HashMap<String, String>();
					params.put("workHourId", workHourId);
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);

					XHttpData httpData = new XHttpData(httpModel);
					XMailer httpMailer = XMailer.createMailer(
							XMessageType.Request, httpData,
							WorkTimeEditPage.this, this);
					XSendEngine.getInstance().sendMessage(httpMailer);
				} catch (Exception e) {

				}

				return null;
			}
		});

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velrotro.spocket.xmessage.AbsMessage#receivedMail(com.velrotro.spocket.xmessage
	 * .XMailer)
	 */
	@Override
	public void receivedMail(XMailer message) {
		// HTTP replies go straight to the web view as the toString text of their data.
		if (message.getDataPackage() instanceof XHttpData) {
			XDataPackage xData = new XDataPackage(XHandleType.Webview, message
					.getDataPackage().getData().toString());
			XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
					this, message.getEvent());
			XSendEngine.getInstance().sendMessage(mailer);
		} else {

			try {
				XGizwitsData data = (XGizwitsData) message.getDataPackage();
				GizwitsActionType actionType = data.getActionType();
				XMailer mailer = null;
				if (actionType == GizwitsActionType.GIZWITS_SettingManager) {
					// uid and did keep their own keys, while token is stored as userToken.
					// Example: a reply with uid u1, did d1 and token t1, merged into saved
					// {"hour":8}, gives an object holding hour 8, uid u1, userToken t1 and did d1
					// as the data parameter.
					String result = data.getData().toString();

					JSONObject jsonObject = new JSONObject(result);
					String uid = jsonObject.getString("uid");
					String did = jsonObject.getString("did");
					String token = jsonObject.getString("token");
					// jsonParams must already hold the JSON from workTimeAdd. If it is not valid
					// JSON, the constructor throws, the empty catch swallows it and nothing is
					// sent.
					JSONObject sendJson = new JSONObject(jsonParams);
					sendJson.put("uid", uid);
					sendJson.put("userToken", token);
					sendJson.put("did", did);
					HttpModel httpModel = new HttpModel();
					httpModel
							.setUrl("https://server.example/web/workHour/saveWorkHour");
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", sendJson.toString());
					httpModel.setParams(params);
					httpModel.setMethod(HttpModel.Method.POST);

					XHttpData httpData = new XHttpData(httpModel);
					// The save request keeps the original event, so its HTTP reply reaches the
					// page call that added the timer.
					mailer = XMailer.createMailer(XMessageType.Request,
							httpData, WorkTimeEditPage.this, message.getEvent());
				} else {
					// Any other driver reply is forwarded to the web view as text.
					XDataPackage xData = new XDataPackage(XHandleType.Webview,
							data.getData().toString());
					mailer = XMailer.createMailer(XMessageType.Request, xData,
							this, message.getEvent());
				}

				XSendEngine.getInstance().sendMessage(mailer);

			} catch (Exception e) {

			}

		}

	}
}
