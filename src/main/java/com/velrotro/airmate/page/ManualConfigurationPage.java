/*
 * Serves the web page "manualConfiguration" by turning its two events into Gizwits requests.
 * getSSIDList passes the page's data unchanged with the ManualConfigSSID action. configuration
 * builds a GizwitsConfiguration from the JSON fields ssid and password. Each request names this
 * page as sender and carries the asking event. receivedMail turns every reply into a Webview
 * Request for that event, so the page sees the drive's data as text.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.model.GizwitsConfiguration;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.webview.global.IPage;
import com.velrotro.spocket.xdata.XDataPackage;
import com.velrotro.spocket.xmessage.AbsMessage;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 手动配置Page (SoftAP): the appliances' access points, then the configuration with SSID and
 * password.
 */
public class ManualConfigurationPage extends AbsMessage implements IPage {

	@Override
	public String getPageBindName() {
		return "manualConfiguration";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		// 获取SSID列表
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "getSSIDList";
			}

			@Override
			public String event(String data) {
				// The page's raw data string is the payload; no JSON is parsed for this step.
				XGizwitsData xGData = new XGizwitsData(
						GizwitsActionType.GIZWITS_ManualConfigSSID, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request,
						xGData, ManualConfigurationPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		// 配置
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "configuration";
			}

			@Override
			public String event(String data) {
				try {
					// A missing ssid or password throws before anything is sent; the exception is
					// printed and the page gets no reply.
					JSONObject json = new JSONObject(data);
					GizwitsConfiguration configuration = new GizwitsConfiguration();
					configuration.setSSID(json.getString("ssid"));
					configuration.setPassword(json.getString("password"));
					XGizwitsData xGData = new XGizwitsData(
							GizwitsActionType.GIZWITS_MANUAL_CONFIGURATION, configuration);
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							xGData, ManualConfigurationPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		return result;
	}

	@Override
	public void receivedMail(XMailer message) {
		// toString gives the text that is forwarded, so a reply of any type reaches the page in
		// its string form.
		String data = message.getDataPackage().getData().toString();
		XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
				this, message.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}
}
