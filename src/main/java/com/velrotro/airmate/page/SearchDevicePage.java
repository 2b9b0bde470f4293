/*
 * Exposes two web view events, airLink and bindDevice. Each turns the view's data into a Gizwits
 * request that XSendEngine mails, with this page as sender and the calling event attached. Replies
 * come back through receivedMail, which repackages their data as a Webview request under the same
 * event. The view's answer therefore never comes from the event's return value, only from that
 * later mail.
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
 * 搜索设备Page: AirLink configuration of the waiting appliance, then binding of the device found.
 */
public class SearchDevicePage extends AbsMessage implements IPage {

	@Override
	public String getPageBindName() {
		return "searchDevice";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		// AirLink配置
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "airLink";
			}

			@Override
			public String event(String data) {
				try {
					GizwitsConfiguration configuration = new GizwitsConfiguration();
					// The data must be a JSON object with a string password. Anything else throws
					// before a request is built, and the error is only printed.
					configuration.setPassword(new JSONObject(data).getString("password"));
					XGizwitsData xGData = new XGizwitsData(
							GizwitsActionType.GIZWITS_AIR_LINK, configuration);
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							xGData, SearchDevicePage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns null at once; the result reaches the view later, through receivedMail.
				return null;
			}
		});
		// 绑定新设备
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "bindDevice";
			}

			@Override
			public String event(String data) {
				// Unlike airLink, the raw data string is passed on unparsed.
				XGizwitsData xGData = new XGizwitsData(
						GizwitsActionType.GIZWITS_AUTO_BIND_DEVICE, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request,
						xGData, SearchDevicePage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		return result;
	}

	/**
	 * Forwards replies and the found device, which AirLinkDrive sends as a Callback (no event, so
	 * the view's OSCallback gets it).
	 */
	@Override
	public void receivedMail(XMailer message) {
		// Only the string form of the reply's data is forwarded, whatever its type; a mail without
		// a package or data throws a NullPointerException here.
		String data = message.getDataPackage().getData().toString();
		XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
		// message.getEvent() sends the answer back to whichever event started the exchange.
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
				this, message.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}
}
