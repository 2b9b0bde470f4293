/*
 * Demo page service that links a web page bound as "demo" to the message engine. Its single
 * "alter" event wraps the page's text in XDialogData and sends it as a Request. Mail it receives
 * is re-wrapped as a Webview-typed Request carrying the same text. sendControl pushes a fixed
 * Callback message. Every send goes through the XSendEngine singleton with this object as the
 * sender.
 */
package com.velrotro.spocket.demo;

import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.webview.global.IPage;
import com.velrotro.spocket.xdata.XDataPackage;
import com.velrotro.spocket.xdata.XDialogData;
import com.velrotro.spocket.xmessage.AbsMessage;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;
import com.velrotro.spocket.xmessage.XSubscribe;

import java.util.ArrayList;
import java.util.List;

public class TService extends AbsMessage implements IPage {

	public void sendControl() {
		XDialogData dialogData = new XDialogData("call back result");
		XMailer msg = XMailer.createMailer(XMessageType.Callback, dialogData,
				this);
		XSendEngine.getInstance().sendMessage(msg);
	}

	@Override
	public String getPageBindName() {
		return "demo";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> list = new ArrayList<IEvent>();
		list.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "alter";
			}

			@Override
			public String event(String data) {

				XDialogData dialogData = new XDialogData(data);
				XMailer msg = XMailer.createMailer(XMessageType.Request,
						dialogData, TService.this);
				XSendEngine.getInstance().sendMessage(msg);

				// Returns null, so the page gets no text back directly from this call.
				return null;
			}
		});
		return list;
	}

	@Override
	public void receivedMail(XMailer message) {
		// Calls toString on the incoming package's data directly, so that package and its data
		// must be non-null.
		String data = message.getDataPackage().getData().toString();
		XDataPackage newData = new XDataPackage(XHandleType.Webview, data);
		message = XMailer.createMailer(XMessageType.Request, newData, this);
		XSendEngine.getInstance().sendMessage(message);
	}

	@Override
	public XSubscribe getXSubscribe() {
		return new XSubscribe(XHandleType.BLE, XHandleType.HTTP);
	}

}
