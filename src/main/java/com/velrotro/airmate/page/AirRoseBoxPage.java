/*
 * Connects the air box WebView page to the Gizwits drive and the browser drive. The sendMessage
 * event wraps the page's JSON as {"cmd":1,"entity0":...} and sends it as a GIZWITS_SEND_MESSAGE
 * request. The deviceStatus event forwards its raw data as a status request, and openBrowser
 * passes its data straight to the browser drive without any reply. Every Gizwits reply reaches
 * receivedMail, which forwards only the entity0 object to the WebView. There is no lock or sound
 * here, so every reply is forwarded whatever its action type.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.spocket.drive.inter.IBrowserDrive;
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

/**
 * 空气匣子
 * 
 */
public class AirRoseBoxPage extends AbsMessage implements IPage {
	

	/**
	 * Nests the parameters under entity0 with cmd 1; for example {"a":1} becomes
	 * {"cmd":1,"entity0":{"a":1}}.
	 */
	private String ToGizwitsJson(JSONObject jsonparam) {

		JSONObject jsonsend = new JSONObject();
		try {
			jsonsend.put("cmd", 1);
			jsonsend.put("entity0", jsonparam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonsend.toString();
	}

	public String getPageBindName() {
		return "airRoseBox";
	}

	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		result.add(new IEvent() {// 发送控制指令

					public String getEventBindName() {
						return "sendMessage";
					}

					// Invalid JSON is caught and printed, and nothing is sent to the device.
					public String event(String data) {

						try {

							JSONObject jsonparam = new JSONObject(data);
							String gizwitsJson = ToGizwitsJson(jsonparam);

							XGizwitsData gizwitsData = new XGizwitsData(
									GizwitsActionType.GIZWITS_SEND_MESSAGE,
									gizwitsJson);
							XMailer mailer = XMailer.createMailer(
									XMessageType.Request, gizwitsData,
									AirRoseBoxPage.this, this);
							XSendEngine.getInstance().sendMessage(mailer);
						} catch (Exception e) {
							e.printStackTrace();
						}

						return null;
					}

				});

		result.add(new IEvent() {// 获取设备状态

					public String getEventBindName() {
						return "deviceStatus";
					}

					public String event(String data) {
						XGizwitsData gizwitsData = new XGizwitsData(
								GizwitsActionType.GIZWITS_DEVICE_STATUS, data);
						XMailer mailer = XMailer.createMailer(
								XMessageType.Request, gizwitsData,
								AirRoseBoxPage.this, this);
						XSendEngine.getInstance().sendMessage(mailer);

						return null;
					}

				});
		
		// 打开浏览器
		result.add(new IEvent() {

			public String getEventBindName() {
				return "openBrowser";
			}

			public String event(String data) {

				// The raw event data is given as-is to browse; this event returns null and sends
				// no mailer.
				IBrowserDrive iBrowserDrive = (IBrowserDrive) XHandleManager.getDrive(XHandleType.Browser);
				iBrowserDrive.browse(data);

				return null;
			}
		});

		return result;
	}

	/**
	 * 向WebView发送消息
	 * 
	 * @param data
	 * @param xMailer
	 */
	public void sendMessageToWebView(String data, XMailer xMailer) {
		System.out.println("return data:" + data);
		XDataPackage xData = new XDataPackage(XHandleType.Webview,
				data);
		// The event is carried over from the incoming mailer, tying the answer to the event that
		// started the request.
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
				AirRoseBoxPage.this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}

	/**
	 * 接收邮件
	 */
	public void receivedMail(XMailer message) {

		try {
			// The action type is not checked, so every reply must hold entity0; if it does not,
			// the exception is swallowed and the WebView gets no answer.
			XGizwitsData data = (XGizwitsData) message.getDataPackage();
			String result = data.getData().toString();

			JSONObject jsonObject = new JSONObject(result);
			JSONObject entity = jsonObject.getJSONObject("entity0");
			
			sendMessageToWebView(entity.toString(), message);

		} catch (Exception e) {

		}

	}

}
