/*
 * Tests the MainActivity shell around the web views under Robolectric. Each test starts an AppHost
 * and drives it through the back key, link taps on the WebViewClient, the page stack, sharing, JS
 * alerts, the crash handler, the saved settings and the two demo activities. Results are read from
 * Robolectric shadows (latest dialog, toast, next started activity, killed process) and from the
 * ordered list of URLs that PhoneWebView records. The helpers tap, last, await and delete share
 * that list and the main looper, and pump or idle must run before results are read because much of
 * the work is posted.
 */
package com.velrotro.airmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velrotro.airmate.ui.MainActivity;
import com.velrotro.airmate.ui.TimePickerActivity;
import com.velrotro.airmate.ui.TimingPickerActivity;
import com.velrotro.spocket.demo.DemoActivity;
import com.velrotro.spocket.demo.HtmlDemoActivity;
import com.velrotro.spocket.webview.GlobalPageUtil;
import com.velrotro.spocket.webview.PageManager;
import com.velrotro.spocket.webview.WebViewPlus;
import com.velrotro.spocket.webview.WebviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShellTest {
	/**
	 * The script call a view receives when it is left to handle back itself.
	 */
	private static final String BACK = "javascript:backPressedCallback()";

	@Test
	public void backOnLoginAndDeviceListAsksToExitAndCancelKeepsTheApp() {
		AppHost app = new AppHost();
		for (String view : new String[] { "login", "deviceList" }) {
			app.open(view);
			app.controller.pause().resume(); // the view's onResume() is loaded: the page stays
			app.pump();
			// The mark is taken after the resume, so only URLs loaded by back or by the dialog
			// would count.
			int mark = app.urls.size();
			app.activity.onBackPressed();
			app.pump();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(view, dialog.isShowing());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			app.pump();
			assertFalse(dialog.isShowing());
			// Cancel leaves the activity running and the process alive.
			assertFalse(app.activity.isFinishing());
			assertFalse(ShadowProcess.wasKilled(Process.myPid()));
			// Neither back nor cancel loaded any URL into the view.
			assertEquals(mark, app.urls.size());
		}
	}

	@Test
	public void backOnUserManagerReloadsWhileChangingPasswordElseTheViewGoesBack() {
		AppHost app = new AppHost();
		String userManager = "file:///android_asset/views/userManager.html";
		app.open("userManager");
		app.activity.onBackPressed(); // isModifyPwd unset
		app.pump();
		// With isModifyPwd unset, back goes to the view through backPressedCallback.
		assertEquals(BACK, last(app));
		app.open("userManager");
		// A non-empty isModifyPwd makes back reload the userManager page instead.
		PageManager.set("isModifyPwd", "isModifyPwd");
		app.activity.onBackPressed();
		app.pump();
		assertEquals(userManager, last(app));
		// An empty value counts as unset, so back again goes to the view.
		PageManager.set("isModifyPwd", "");
		app.activity.onBackPressed();
		app.pump();
		assertEquals(BACK, last(app));
		// Views other than userManager always get backPressedCallback.
		app.open("control");
		app.activity.onBackPressed();
		app.pump();
		assertEquals(BACK, last(app));
	}

	@Test
	public void linksGoToThePhonesAppsOrLoadTheAppsOwnViews() {
		AppHost app = new AppHost();
		// A tel: link opens an activity with the same URI. With the web: prefix, the rest of the
		// link becomes the data.
		assertEquals(Uri.parse("tel:4001234567"), tap(app, "tel:4001234567").getData());
		assertEquals(Uri.parse("http://example.org/help"), tap(app, "web:http://example.org/help").getData());
		String other = "http://example.org/";
		// A plain http link that no installed app resolves starts nothing.
		assertNull(tap(app, other)); // nothing can open it
		installBrowserFor(app, other);
		Intent opened = tap(app, other);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse(other), opened.getData());
		// A view in the app's own assets starts no activity. It is loaded into the web view and
		// becomes the current page, bound as deviceList.
		assertNull(tap(app, "file:///android_asset/views/deviceList.html"));
		assertEquals("file:///android_asset/views/deviceList.html", last(app));
		assertEquals("deviceList", app.page.getCurrentPage().getPageBindName());
	}

	/** A browser app on the phone that opens url. */
	private static void installBrowserFor(AppHost app, String url) {
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Main";
		// Registered for the exact ACTION_VIEW intent with this URI, so only this link resolves to
		// the browser.
		shadowOf(app.activity.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
	}

	@Test
	public void theWebViewsOwnClientOpensOutsideLinksInTheirAppAndAPagelessViewStillAnswers() {
		AppHost app = new AppHost();
		String other = "http://example.org/air";
		installBrowserFor(app, other);
		WebViewPlus bare = new WebViewPlus(app.activity); // its own client, no page registered
		List<String> loaded = ((PhoneWebView) Shadow.extract(bare)).loaded;
		// A true return means the client handled the link and the web view does not load it.
		assertTrue(shadowOf(bare).getWebViewClient().shouldOverrideUrlLoading(bare, other));
		app.pump();
		// The outside link was not loaded into the bare view; it went to the browser instead.
		assertTrue(loaded.isEmpty());
		assertEquals(Uri.parse(other), shadowOf(app.activity).getNextStartedActivity().getData());
		bare.loadUrl(other); // a host name with a dot
		// With no page registered, the call still reaches the view as
		// javascript:OSCallback('done').
		bare.callJsFunction("done", null);
		app.pump();
		// Order counts: the page load first, then the callback.
		assertEquals(List.of(other, "javascript:OSCallback('done')"), loaded);
	}

	@Test
	public void backBeforeTheFirstViewHasLoadedGoesToTheView() {
		// The activity below is only created, not resumed, so the start view has not been loaded
		// when back is pressed.
		WebviewManager.clear();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		activity.onBackPressed(); // the start view is still to load
		// Runs the tasks posted to the main looper, so the back call reaches the web view.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> loaded = ((PhoneWebView) Shadow.extract(WebviewManager.getWebView(activity))).loaded;
		// Even before any view has loaded, back still sends backPressedCallback to the web view.
		assertEquals(BACK, loaded.get(loaded.size() - 1));
	}

	@Test
	public void viewsStackTheirPagesAndGoBackShowsTheViewBefore() throws Exception {
		AppHost app = new AppHost();
		String login = "views/login.html";
		// the view as it is written, line breaks kept
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets", login)), StandardCharsets.UTF_8),
				app.xpg.goPage(login, 0));
		app.xpg.goPage("views/emailRegister.html", 1);
		// Mode 1 pushes onto the stack and makes the new page current.
		assertEquals("views/emailRegister.html", GlobalPageUtil.getCurrPage());
		app.xpg.goPage("views/deviceList.html", 0); // the stack starts again
		app.xpg.goPage(login, 1);
		assertEquals(login, GlobalPageUtil.getCurrPage());
		// Trace: login(0) starts [login]; emailRegister(1) gives [login, emailRegister];
		// deviceList(0) starts [deviceList]; login(1) gives [deviceList, login]. getGoBackPage
		// then gives deviceList, and a second call gives "" because nothing is left.
		assertEquals("views/deviceList.html", app.xpg.getGoBackPage());
		assertEquals("", app.xpg.getGoBackPage());
		app.open("login");
		app.open("emailRegister");
		// goBack goes through PhoneWebView.goBack, which posts the page-started and page-finished
		// calls; the pump runs them.
		app.xpg.goBack();
		app.pump();
		assertEquals("file:///android_asset/" + login, app.webView.getUrl());
		// The page loaded by going back is also the last URL recorded.
		assertEquals(app.webView.getUrl(), last(app));
		assertTrue(app.event("getUser", "{}").startsWith("{")); // the login page answers
	}

	@Test
	public void shareSavesAScreenshotAndSharesItOrToastsThatTheAppIsMissing() throws Exception {
		AppHost app = new AppHost();
		// The share component expected for share:1 to share:4, indexed by i - 1.
		String[][] apps = { { "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI" },
				{ "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI" },
				{ "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity" },
				{ "com.sina.weibo", "com.sina.weibo.EditActivity" } };
		// The sdcard directory is removed afterwards only if it did not exist before this test.
		boolean hadDir = new File("sdcard").exists();
		try {
			for (int i = 1; i <= 4; i++) {
				ShadowToast.reset();
				assertNull(tap(app, "share:" + i));
				// Before the target is installed, the tap starts nothing and shows this toast.
				assertEquals("你没有安装此软件...", ShadowToast.getTextOfLatestToast());
				ComponentName target = new ComponentName(apps[i - 1][0], apps[i - 1][1]);
				// the app is installed: its share activity takes images
				shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(target);
				shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(target,
						new IntentFilter(Intent.ACTION_SEND, "image/*"));
				Intent shared = tap(app, "share:" + i);
				assertEquals(Intent.ACTION_SEND, shared.getAction());
				assertEquals(target, shared.getComponent());
				// The shared stream URI points to the saved screenshot file, which must not be
				// empty. It is deleted so the next pass checks a new file.
				Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
				File shot = new File(stream.getPath());
				assertTrue(shot + " saved", shot.length() > 0);
				assertTrue(shot.delete());
			}
		} finally {
			if (!hadDir) {
				delete(new File("sdcard"));
			}
		}
	}

	@Test
	public void alertShowsTheAppsDialogAndTheScriptGoesOnOnceConfirmed() {
		AppHost app = new AppHost();
		final List<Boolean> results = new ArrayList<Boolean>();
		// The receiver records each result, so the test can see whether and how the alert was
		// answered.
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
				results.add(r.getResult());
			}
		});
		// True means the app shows its own dialog instead of the WebView's default.
		assertTrue(shadowOf(app.webView).getWebChromeClient().onJsAlert(app.webView,
				"file:///android_asset/views/login.html", "Password too short", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the first child of the dialog's custom view.
		TextView text = (TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals("Password too short", text.getText().toString());
		// Nothing is reported until the dialog is confirmed.
		assertTrue(results.isEmpty());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.pump();
		assertEquals(1, results.size());
		// Confirming reports exactly one result, and it is true.
		assertTrue(results.get(0));
	}

	@Test
	public void anUncaughtExceptionWritesTheCrashLogAndRestartsTheApp() {
		AppHost app = new AppHost();
		File logs = new File("sdcard/logs");
		boolean hadDir = new File("sdcard").exists();
		// Existing log files are counted first, so the check below expects exactly one more.
		String[] before = logs.exists() ? logs.list() : new String[0];
		try {
			// The default handler is called directly, as the runtime would call it for an uncaught
			// exception.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("broken view"));
			String[] after = logs.list();
			assertNotNull(after);
			assertEquals(before.length + 1, after.length);
			Intent restart = shadowOf(app.activity).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
			assertTrue(app.activity.isFinishing());
			// ShadowProcess records the kill of this process.
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			// The kill record is cleared so later checks of wasKilled start from nothing.
			ShadowProcess.clearKilledProcesses();
			if (!hadDir) {
				delete(new File("sdcard"));
			}
		}
	}

	@Test
	public void startHandsTheSavedSettingsToTheViewsAndRegistersThePickers() {
		AppHost app = new AppHost();
		// A first start with no saved config gives sound "click" and IS_PINCK "0".
		assertEquals("click", PageManager.get("sound"));
		assertEquals("0", PageManager.get("IS_PINCK"));
		app.open("configManager");
		// setConfig saves the settings. A new AppHost reads them back: KEY_VOICE_NAME appears as
		// sound, and IS_PINCK is kept under its own name.
		app.page.event("setConfig", "{\"IS_VOICE\":\"1\",\"KEY_VOICE_NAME\":\"snd129\",\"IS_PINCK\":\"1\"}", "cb");
		app = new AppHost();
		assertEquals("snd129", PageManager.get("sound"));
		assertEquals("1", PageManager.get("IS_PINCK"));
		// goActivity maps TimePicker and TimingPicker to their activity classes.
		app.xpg.goActivity("TimePicker");
		assertEquals(TimePickerActivity.class.getName(),
				shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
		app.xpg.goActivity("TimingPicker");
		assertEquals(TimingPickerActivity.class.getName(),
				shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void demoShowsItsViewAndDialogAndSendsTheCallbacksBack() {
		WebviewManager.clear();
		// setup() runs the full start-up, which loads demo.html into the shared web view that
		// getWebView(null) returns.
		Robolectric.buildActivity(HtmlDemoActivity.class).setup();
		WebView webView = WebviewManager.getWebView(null);
		assertEquals("file:///android_asset/demo.html", shadowOf(webView).getLastLoadedUrl());
		List<String> urls = ((PhoneWebView) Shadow.extract(webView)).loaded;
		// The page object is the JavaScript interface registered under XPGPage.
		PageManager page = (PageManager) shadowOf(webView).getJavascriptInterface("XPGPage");
		page.event("alter", "hello", "alterBack");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("hello service", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each await scans the whole URL list, so the two callbacks may arrive in either order.
		assertTrue(await(urls, "callback").startsWith("javascript:"));
		assertTrue(await(urls, "call back result").startsWith("javascript:"));

		// DemoActivity's content is a bare View of the base class.
		View blank = ((ViewGroup) Robolectric.buildActivity(DemoActivity.class).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(View.class, blank.getClass());
	}

	/** A link tap in the current view: the activity it started, if any. */
	private static Intent tap(AppHost app, String url) {
		WebViewClient client = shadowOf(app.webView).getWebViewClient();
		// Every link must be taken by the client; a false return fails the tap.
		assertTrue(client.shouldOverrideUrlLoading(app.webView, url));
		app.pump();
		// Gives the oldest started activity not yet taken, or null when the tap started none.
		return shadowOf(app.activity).getNextStartedActivity();
	}

	private static String last(AppHost app) {
		// The most recently loaded URL; this throws if nothing has loaded.
		return app.urls.get(app.urls.size() - 1);
	}

	/** Runs the main looper until a loaded URL contains the text (up to 8 s). */
	private static String await(List<String> urls, String text) {
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			// Posted work runs before each scan, and the loop waits 20 ms between scans. After 8 s
			// it fails and lists every URL seen.
			shadowOf(Looper.getMainLooper()).idle();
			for (String url : urls) {
				if (url.contains(text)) {
					return url;
				}
			}
			AppHost.sleep(20);
		}
		throw new AssertionError("no " + text + " in " + urls);
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, so only directories recurse.
		// Children go first because a non-empty directory cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
