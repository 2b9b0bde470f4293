/*
 * Singleton routing handler that links the mail system to one shared static WebViewPlus. Its
 * static helpers forward to that view, so getWebView must create it before any helper is called.
 * receivedMail sends Callback mailers to the current page, and every other message type goes to
 * JavaScript as the payload's string form through callJsFunction with the mailer's event.
 */
package com.velrotro.spocket.webview;

import android.content.Context;
import android.webkit.WebView;

import com.velrotro.spocket.global.IHandle;
import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.webview.global.IPage;
import com.velrotro.spocket.xdata.XDataPackage;
import com.velrotro.spocket.xmessage.AbsMessage;
import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

public class WebviewManager implements IHandle {

	static WebviewManager instance;

	static WebViewPlus webView;

	private WebviewManager() {
	}

	public static WebviewManager getInstance() {
		if (instance == null) {
			instance = new WebviewManager();
		}
		return instance;
	}

	public static void addJavascriptInterface(IPage javascriptInterface) {
		webView.addJavascriptInterface(javascriptInterface);
	}

	public static void onBackPressed() {
		webView.onBackPressed();
	}

	public static WebView getWebView(Context context) {
		// The view is built once, with the first context passed; later contexts are ignored until
		// clear is called.
		if (webView == null) {
			webView = new WebViewPlus(context);
		}
		return webView;
	}

	public static void clear() {
		// After clear, the next getWebView builds a new view, and with it a new PageManager, which
		// empties the static value store.
		webView = null;
	}

	public static void callJsFunction(String data, IEvent event) {
		webView.callJsFunction(data, event);
	}

	public static void addOnPageStartListener(
			WebViewPlus.OnPageStartListener lis) {
		webView.setOnPageStartListener(lis);
	}

	public static void addOnPageFinishedListener(
			WebViewPlus.OnPageFinishedListener lis) {
		webView.setOnPageFinishedListener(lis);
	}

	public static void removeOnPageFinishedListener() {
		webView.setOnPageFinishedListener(null);
	}

	@Override
	public void receivedMail(XMailer message) {
		if (message.getMessageType() == XMessageType.Callback) {
			// Precondition: the current page must also extend AbsMessage, or this cast fails.
			AbsMessage msg = (AbsMessage) webView.getCurrentPage();
			msg.receivedMail(message);
		} else {
			XDataPackage xData = message.getDataPackage();
			// The payload's string form is what JavaScript receives, escaped by callJsFunction.
			String data = xData.getData().toString();
			callJsFunction(data, message.getEvent());
		}
	}

	@Override
	public XAddress getXAddress() {
		return XAddress.createAddressInfo(this.getClass().getName());
	}
}
