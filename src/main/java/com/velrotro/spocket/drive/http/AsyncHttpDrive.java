/*
 * Turns an HTTP request carried in a mailer into an asynchronous GET or POST, then sends the reply
 * back through the same mailer. receivedMail reads the HttpModel payload, builds the request and
 * attaches a handler whose success and failure paths both end in returnMessage. returnMessage
 * wraps the body in an HTTP-tagged data package, marks the mailer as a Response and hands it to
 * XSendEngine. XHandleManager then routes that Response back along the handler chain.
 */
package com.velrotro.spocket.drive.http;

import android.util.Log;

import com.velrotro.spocket.drive.http.global.HttpConstant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velrotro.spocket.drive.http.model.HttpModel;
import com.velrotro.spocket.drive.http.xdata.XHttpData;
import com.velrotro.spocket.global.IHandle;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

public class AsyncHttpDrive implements IHandle {

	protected void returnMessage(XMailer message, String data) {
		Log.i("return data: ", data);
		// The raw string is wrapped as an HTTP-tagged package, so Response routing looks up the
		// HTTP handler list again.
		XHttpData xData = new XHttpData(data);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}

	@Override
	public void receivedMail(final XMailer message) {
		// Precondition: the payload must be an HttpModel; any other payload fails this cast before
		// a request is made.
		final HttpModel model = (HttpModel) message.getDataPackage().getData();
		// A new client is built for every mail, so no client state carries over between requests.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams(model.getParams());
		// Logging only: the URL and the encoded parameters joined by "?", whichever method is
		// used.
		Log.i(AsyncHttpDrive.class.getSimpleName(), model.getUrl() + "?" + params.toString());
		// A method other than GET or POST matches no case, so no request is sent and no reply ever
		// comes back.
		switch (model.getMethod()) {
		case GET:
			client.get(model.getUrl(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					// The reply reuses the incoming mailer, so it keeps the routing state the
					// request arrived with.
					returnMessage(message, content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// The error and any body are discarded, and the fixed FAIL_CONNECT marker is
					// sent back in their place.
					returnMessage(message, HttpConstant.FAIL_CONNECT);
				}
			});
			break;
		case POST:
			client.post(model.getUrl(), params, new AsyncHttpResponseHandler() {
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
		}
	}

	@Override
	public XAddress getXAddress() {
		return XAddress.createAddressInfo(this.getClass().getName());
	}
}
