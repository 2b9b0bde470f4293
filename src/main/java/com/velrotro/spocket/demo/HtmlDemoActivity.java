/*
 * Demo activity that shows the shared WebView from WebviewManager and loads a bundled HTML asset.
 * Before that, it passes a TService to WebviewManager.addJavascriptInterface and registers dialog
 * and webview handlers with XHandleManager.
 */
package com.velrotro.spocket.demo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.velrotro.spocket.drive.DialogDrive;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.manager.XHandleManager;
import com.velrotro.spocket.service.DialogService;
import com.velrotro.spocket.webview.WebviewManager;

public class HtmlDemoActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webview = WebviewManager.getWebView(getApplicationContext());
		WebviewManager.addJavascriptInterface(new TService());
		setContentView(webview);
		try {
			// Both registrations run before loadUrl. If either one throws, the catch below skips
			// both loading the page and starting the timer thread.
			XHandleManager.register(XHandleType.Dialog, new DialogService(),
					new DialogDrive(this));
			XHandleManager.register(XHandleType.Webview,
					WebviewManager.getInstance());
			webview.loadUrl("file:///android_asset/demo.html");
			// After about three seconds, sends a Callback message from a new TService, even if the
			// sleep was interrupted.
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					new TService().sendControl();
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
