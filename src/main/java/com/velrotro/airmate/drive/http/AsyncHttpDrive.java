/*
 * Runs the HTTP request described by a mailer's HttpModel and replies to that mailer. receivedMail
 * builds request parameters and sends an asynchronous GET or POST. Each callback hands the same
 * mailer to returnMessage, with the response body on success or HttpConstant.FAIL_CONNECT on
 * failure. getXAddress names the handler by its class name.
 */
package com.velrotro.airmate.drive.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velrotro.airmate.drive.http.global.HttpConstant;
import com.velrotro.airmate.drive.http.model.HttpModel;
import com.velrotro.airmate.drive.http.xdata.XHttpData;
import com.velrotro.spocket.global.IHandle;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

public class AsyncHttpDrive implements IHandle {

	/**
	 * Replaces the request's package with the response body and sends the request's own mailer
	 * back as a Response.
	 */
	protected void returnMessage(XMailer message, String data) {
		Log.i("return data: ", data);
		XHttpData xData = new XHttpData(data);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}

	@Override
	public void receivedMail(final XMailer message) {
		HttpModel model = (HttpModel) message.getDataPackage().getData();
		// A new client is built for every mail, so no client state is shared between requests.
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams(model.getParams());
		Log.i("AsyncHttpDrive", model.getUrl() + "?" + params.toString());
		// Any method other than GET or POST hits the default case: nothing is sent and the mailer
		// never gets a reply.
		switch (model.getMethod()) {
		case GET:
			client.get(model.getUrl(), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							returnMessage(message, content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// The server's error content is dropped; the caller only sees the
							// fixed failure constant.
							returnMessage(message, HttpConstant.FAIL_CONNECT);
						}

					});
			break;
		case POST:
			client.post(model.getUrl(), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							returnMessage(message, content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							returnMessage(message, HttpConstant.FAIL_CONNECT);
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	public XAddress getXAddress() {
		return XAddress.createAddressInfo(this.getClass().getName());
	}
}
