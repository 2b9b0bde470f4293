package com.velrotro.airmate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;

import com.velrotro.airmate.ui.MainActivity;
import com.velrotro.spocket.webview.GlobalPageUtil;
import com.velrotro.spocket.webview.PageManager;
import com.velrotro.spocket.webview.WebviewManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.BackendStub;

/**
 * Runs MainActivity as the host does and drives its views' bridge the way their scripts would:
 * shared by the tests and the console.
 */
public class AppHost {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final WebView webView;
	public final PageManager page;
	public final GlobalPageUtil xpg;
	public static final String SSID = "HomeWifi";
	/** Every URL the app loaded into the WebView, in order. */
	public final List<String> urls;

	public AppHost() {
		BackendStub.start();
		// the phone is on the home Wi-Fi
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(wifi).setConnectionInfo(info);
		WebviewManager.clear();
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		webView = (WebView) WebviewManager.getWebView(activity);
		urls = ((PhoneWebView) Shadow.extract(webView)).loaded;
		page = (PageManager) shadowOf(webView).getJavascriptInterface("XPGPage");
		xpg = (GlobalPageUtil) shadowOf(webView).getJavascriptInterface("XPG");
		pump();
		controller.start().postCreate(null).resume().visible();
		pump();
	}

	/** Runs the main looper's tasks, the WebView's loads among them. */
	public void pump() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A link tap in a view: it goes through MainActivity's WebViewClient. A bare name is the
	 * view of that name; any other link (tel:…, web:…, share:N, http://…) is tapped as it is.
	 */
	public void open(String link) {
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.contains(":")
				? link : "file:///android_asset/views/" + link + ".html");
		pump();
	}

	/** The phone moves: an accelerometer reading of that force along one axis, gravity on another. */
	public void shake(float force) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0, force, 9.8f }).build());
	}

	/** Calls an event as the view's script does, with a callback named after the event. */
	public String event(String name, String json) {
		int mark = urls.size();
		page.event(name, json, name + "Cb");
		return reply(name + "Cb", mark);
	}

	/** The data of the first call of the named function loaded since mark, waiting up to 10 s. */
	public String reply(String function, int mark) {
		long end = System.currentTimeMillis() + 10000;
		Pattern p = Pattern.compile("javascript:" + Pattern.quote(function) + "\\('(.*)'\\)",
				Pattern.DOTALL);
		while (true) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				// a phone may collect garbage before the main thread takes up a posted reply
				System.gc();
			}
			pump();
			for (int i = mark; i < urls.size(); i++) {
				Matcher m = p.matcher(urls.get(i));
				if (m.matches()) {
					return m.group(1).replace("\\'", "'").replace("\\\\", "\\");
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + function + " after " + urls.subList(mark, urls.size()));
			}
			sleep(20);
		}
	}

	/** Registers a new user by e-mail and logs in with it, as a user does; gives the e-mail. */
	public String signIn() {
		String email = "user" + System.nanoTime() + "@example.org";
		String account = "{\"email\":\"" + email + "\",\"username\":\"" + email
				+ "\",\"password\":\"secret1\"}";
		open("emailRegister");
		expect("0", event("emailRegister", account));
		open("login");
		expect("0", event("login", account));
		return email;
	}

	/**
	 * Has the appliance configured onto the Wi-Fi (if it still waits), bound to the signed-in
	 * user and logged in from the device list, as a user does; gives its did.
	 */
	public String loginDevice(String mac) {
		if (did(mac) == null) {
			open("searchDevice");
			expect("9", event("airLink", "{\"password\":\"wifipass\"}"));
		}
		String device = "{\"mac\":\"" + mac + "\",\"did\":\"" + did(mac) + "\"}";
		open("deviceList");
		event("devicelist", "{}");
		String bound = event("fastBind", device);
		if (!bound.equals("1")) {
			expect("5", bound);
		}
		expect("7", event("logindevice", device));
		return did(mac);
	}

	/** The did the cloud stand-in gave the appliance, as its log shows; null while it waits. */
	public static String did(String mac) {
		return logged("appliance " + mac + " did (\\S+)");
	}

	private static void expect(String expected, String actual) {
		if (!expected.equals(actual)) {
			throw new AssertionError("expected " + expected + " but was " + actual);
		}
	}

	/** The last line the cloud stand-in logged that matches the pattern: group 1 of it. */
	public static String logged(String regex) {
		String found = null;
		Pattern p = Pattern.compile(regex);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XPGWifiSDK")) {
			Matcher m = p.matcher(item.msg);
			if (m.matches()) {
				found = m.group(1);
			}
		}
		return found;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

}
