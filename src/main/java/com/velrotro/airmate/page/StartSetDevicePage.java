/*
 * Handles the web view's new-device screen. The configuration event wraps the page's password in a
 * GizwitsConfiguration and sends it with the air-link action. The searchDevice event forwards the
 * page data with the find-online-device action. In receivedMail, a GizwitsDevice result triggers a
 * bind request for that device, and any other result goes to the web view as text; both are
 * addressed to the original event.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.model.GizwitsConfiguration;
import com.velrotro.airmate.drive.gizwits.model.GizwitsDevice;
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
 * 新建设备Page,用来处理新建设备的交互问题
 */
public class StartSetDevicePage extends AbsMessage implements IPage {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrotro.spocket.webview.global.IPage#getPageBindName()
	 */
	public String getPageBindName() {
		return "startSetDevice";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velrotro.spocket.webview.global.IPage#getPageEventList()
	 */
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();

		// 用来发送配置
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "configuration";
			}

			@Override
			public String event(String data) {
				try {
					// Only the password key is read. Bad JSON or a missing key throws, and the
					// empty catch drops the request with no reply to the page.
					JSONObject parseObject = new JSONObject(data);
					String password = parseObject.getString("password");
					GizwitsConfiguration configuration = new GizwitsConfiguration();
					configuration.setPassword(password);
					XGizwitsData xGData = new XGizwitsData(configuration);
					xGData.setActionType(GizwitsActionType.GIZWITS_AIR_LINK_FAST);

					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							xGData, StartSetDevicePage.this, this);

					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {

				}
				return null;
			}
		});

		// 搜索在线设备
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "searchDevice";
			}

			@Override
			public String event(String data) {
				XGizwitsData xGData = new XGizwitsData(
						GizwitsActionType.GIZWITS_FIND_ONLINE_DEVICE, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request,
						xGData, StartSetDevicePage.this, this);

				XSendEngine.getInstance().sendMessage(mailer);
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
		// A discovered device is chained straight into a bind request that reuses the original
		// event, so the bind reply returns to the same page call.
		if (message.getDataPackage().getData() instanceof GizwitsDevice) {
			XGizwitsData gizwitsData = new XGizwitsData(
					GizwitsActionType.GIZWITS_BIND_DEVICE, message
							.getDataPackage().getData());
			XMailer mailer = XMailer.createMailer(XMessageType.Request,
					gizwitsData, this, message.getEvent());
			XSendEngine.getInstance().sendMessage(mailer);
		} else {

			// Any other reply is cast to XGizwitsData, so it must carry that package type; its
			// data is sent to the web view as toString text.
			XGizwitsData data = (XGizwitsData) message.getDataPackage();
			XDataPackage xData = new XDataPackage(XHandleType.Webview, data
					.getData().toString());
			XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
					this, message.getEvent());
			XSendEngine.getInstance().sendMessage(mailer);
		}

	}
}
