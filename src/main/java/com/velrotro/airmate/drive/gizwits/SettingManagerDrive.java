/*
 * Answers a request with everything SettingManager holds, as JSON text. The event handler stores
 * the mailer and replies at once through sendMessage. No SDK call or listener is involved, so the
 * response goes out within the same event call.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

import org.json.JSONObject;

public class SettingManagerDrive extends GizwitsDrive implements IGizwits {
	private XMailer message;
	private SettingManager setmanager;
	public SettingManagerDrive(Context ctx) {
		setmanager =new SettingManager(ctx);
	}

	/**
	 * Replaces the request package's data with the given text and sends the same mailer back as a
	 * response. message must be set first.
	 */
	protected void sendMessage(String data) {
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();
		xData.setData(data);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}
	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_SettingManager;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object objEvent) {
				message = (XMailer) objEvent;
				//返回管理的全部信息
				sendMessage(new JSONObject(setmanager.getALL()).toString());
				return null;
			}
		};
	}

}
