/*
 * Runs the app interactively: main runs run as a single JUnit test so Robolectric sets up the
 * Android environment, then each line from standard input is one command, after which the app is
 * given time to settle and what is new on screen is printed. show keeps counts of URLs, log lines,
 * toasts and sounds already printed, plus the last dialog, so each pass prints only what appeared
 * since the previous one. A PickerActivity started by the app is built in show and becomes the
 * target of click, pick and back. The loop stops on end of input, "quit", or when the app kills
 * its own process.
 */
package com.velrotro.airmate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.widget.TextView;

import com.velrotro.airmate.ui.R;
import com.velrotro.airmate.view.PickerView;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.manager.XHandleManager;
import com.velrotro.spocket.webview.GlobalPageUtil;
import com.velrotro.spocket.webview.PageManager;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs MainActivity in its host (Robolectric) with the backend stand-in, reads
 * commands from standard input and prints what the app shows. It stands in for the phone's screen
 * and the views' scripts; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Console {
	/**
	 * Taken before quietAppOutput replaces System.out, so the console's own printing bypasses the
	 * filter.
	 */
	private final PrintStream out = System.out;
	private AppHost app;
	private Activity picker;
	/**
	 * Counts of URLs, log lines and toasts already printed; show advances them.
	 */
	private int printedUrls, printedLogs, printedToasts;
	/**
	 * Compared by identity, so a dialog is printed once however many times show runs.
	 */
	private AlertDialog printedDialog;
	/**
	 * Per raw sound resource name, the playback count already printed.
	 */
	private final Map<String, Integer> printedSounds = new HashMap<String, Integer>();

	public static void main(String[] args) {
		// Running through JUnitCore lets RobolectricTestRunner set up the Android environment
		// before run starts.
		Result result = JUnitCore.runClasses(Console.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exit status 1 when an exception escaped run.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Installed before AppHost, so the app's start-up printing is filtered too.
		quietAppOutput();
		app = new AppHost();
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		out.print("> ");
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			// Splits off the first word as the command; the rest keeps its spaces for commands
			// that take free text.
			String[] w = line.trim().split(" ", 2);
			String rest = w.length > 1 ? w[1] : "";
			// A failing command is reported and the loop goes on; settle and show still run after
			// it.
			try {
				command(w[0], rest);
			} catch (Exception e) {
				out.println("error: " + e);
			}
			try {
				// 300 ms gives the backend's own threads time to answer before the screen is
				// printed.
				settle(300);
				show();
			} catch (Exception e) {
				out.println("error: " + e);
			}
			// Checked after each command, since a command may make the app kill its process.
			if (ShadowProcess.wasKilled(Process.myPid())) {
				out.println("exit: the app's process is killed");
				return;
			}
			out.print("> ");
		}
		out.println();
	}

	private void command(String name, String rest) throws Exception {
		// Split on single spaces; an empty rest gives a one-element array holding "".
		String[] a = rest.split(" ");
		if (name.equals("open")) {
			app.open(rest);
		} else if (name.equals("event")) {
			// the data is JSON without spaces; a third word names the callback
			returned(app.page.event(a[0], a.length > 1 ? a[1] : "", a.length > 2 ? a[2] : null));
		} else if (name.equals("set")) {
			// The value is everything after the key, spaces included; a key alone sets "".
			PageManager.set(a[0], a.length > 1 ? rest.substring(a[0].length() + 1) : "");
		} else if (name.equals("get")) {
			out.println(a[0] + " = " + PageManager.get(a[0]));
		} else if (name.equals("back")) {
			(picker != null && !picker.isFinishing() ? picker : app.activity).onBackPressed();
		} else if (name.equals("activity")) {
			// With more words, everything after the first is passed whole as the second goActivity
			// argument.
			if (a.length > 1) {
				app.xpg.goActivity(a[0], rest.substring(a[0].length() + 1));
			} else {
				app.xpg.goActivity(a[0]);
			}
		} else if (name.equals("xpg")) {
			// Arguments after the method name are split on single spaces; with no space, none are
			// passed.
			xpg(a[0], rest.contains(" ") ? rest.substring(a[0].length() + 1).split(" ") : new String[0]);
		} else if (name.equals("alert")) {
			// Plays a script's alert through the WebChromeClient; the JsResult prints once the
			// dialog confirms or cancels it.
			shadowOf(app.webView).getWebChromeClient().onJsAlert(app.webView, app.webView.getUrl(), rest,
					new JsResult(result -> out.println("alert: the script goes on")));
		} else if (name.equals("button")) {
			// Only the latest dialog can be answered; "ok" presses the positive button and any
			// other word the negative one.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog == null || !dialog.isShowing()) {
				out.println("no dialog on screen");
			} else {
				dialog.getButton(a[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE
						: DialogInterface.BUTTON_NEGATIVE).performClick();
			}
		} else if (name.equals("shake")) {
			app.shake(20);
		} else if (name.equals("discover")) {
			XPGWifiSDK.sharedInstance().discoverLan();
		} else if (name.equals("click")) {
			view(a[0]).performClick();
		} else if (name.equals("pick")) {
			pick((PickerView) view(a[0]), a[1]);
		} else if (name.equals("device")) {
			// The second word is entity0 and the optional third the alters, both JSON without
			// spaces.
			XPGWifiSDK.sharedInstance().findAppliance(a[0]).applianceChange(a[1],
					a.length > 2 ? a[2] : null);
		} else if (name.equals("wait")) {
			settle(Long.parseLong(a[0]));
		} else if (name.length() > 0) {
			out.println("unknown command: " + name);
		}
	}

	private void returned(Object value) {
		// Null and empty returns print nothing.
		if (value != null && !value.toString().isEmpty()) {
			out.println("returned: " + value);
		}
	}

	/** Calls the XPG bridge's method of that name that takes as many arguments as given. */
	private void xpg(String method, String[] args) throws Exception {
		// Calls the first public method that matches the name, the argument count and the
		// JavascriptInterface annotation, so overloads are told apart by count only.
		for (Method m : GlobalPageUtil.class.getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length
					&& m.isAnnotationPresent(JavascriptInterface.class)) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					// int parameters are parsed from the word; every other parameter gets the word
					// as text.
					values[i] = m.getParameterTypes()[i] == int.class ? Integer.valueOf(args[i]) : args[i];
				}
				try {
					returned(m.invoke(app.xpg, values));
				} catch (InvocationTargetException e) {
					// Unwrapped so the command loop prints the bridge method's own exception.
					throw (Exception) e.getCause();
				}
				return;
			}
		}
		out.println("XPG has no " + method + " of " + args.length + " arguments");
	}

	/**
	 * Resolves the id name in the picker's package, so it needs a PickerActivity that show has
	 * already built.
	 */
	private View view(String idName) {
		return picker.findViewById(picker.getResources().getIdentifier(idName, "id",
				picker.getPackageName()));
	}

	/**
	 * Drags the picker to its top, then up by whole rows to the item, and lets go; the pickers
	 * list the numbers from 00, so an item's text gives its row.
	 */
	private void pick(PickerView pv, String text) {
		// Five rows are taken as visible, so one row is a fifth of the height.
		float row = pv.getHeight() / 5f;
		int index = Integer.parseInt(text);
		touch(pv, MotionEvent.ACTION_DOWN, 0);
		// A move 1e6 pixels down drags the picker to its first item whatever was selected.
		touch(pv, MotionEvent.ACTION_MOVE, 1e6f);
		// Then up by index rows plus a quarter row; for example height 500 gives row 100, and item
		// "03" ends at 1e6 - 325.
		touch(pv, MotionEvent.ACTION_MOVE, 1e6f - index * row - row / 4);
		touch(pv, MotionEvent.ACTION_UP, 1e6f - index * row - row / 4);
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x is 0 on every event; only y varies.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, y, 0));
	}

	/** Lets the app work for a while: the stand-ins answer on their own threads. */
	private void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// do-while pumps at least once, even for 0 ms.
		do {
			app.pump();
			AppHost.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private void show() throws Exception {
		// Pumped first, so loads posted by the last command are in urls before printing.
		app.pump();
		for (; printedUrls < app.urls.size(); printedUrls++) {
			out.println("view: " + app.urls.get(printedUrls));
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("XPGWifiSDK");
		for (; printedLogs < logs.size(); printedLogs++) {
			out.println("log: " + logs.get(printedLogs).msg);
		}
		for (; printedToasts < ShadowToast.shownToastCount(); printedToasts++) {
			// Only the latest toast's text is at hand, so several toasts shown since the last pass
			// each print that same latest text.
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != printedDialog) {
			printedDialog = dialog;
			StringBuilder text = new StringBuilder();
			texts(shadowOf(dialog).getCustomTitleView(), text);
			text.append(" ").append(shadowOf(dialog).getTitle()).append(" ")
					.append(shadowOf(dialog).getMessage());
			texts(shadowOf(dialog).getView(), text);
			// A missing title or message appends "null", which is removed here.
			out.println("dialog: " + text.toString().replace("null", "").trim());
		}
		// The Sound drive's private pool is read so its shadow's playback counts can be compared
		// with printedSounds.
		SoundPool pool = ReflectionHelpers.getField(XHandleManager.getDrive(XHandleType.Sound), "pool");
		// Each field of R.raw holds one sound resource id.
		for (Field raw : R.raw.class.getFields()) {
			int played = shadowOf(pool).getResourcePlaybacks(raw.getInt(null)).size();
			for (int i = printedSounds.getOrDefault(raw.getName(), 0); i < played; i++) {
				out.println("sound: " + raw.getName());
			}
			printedSounds.put(raw.getName(), played);
		}
		Intent started;
		// Drains every started intent; only PickerActivity ones are built, with setup taking them
		// to resumed.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			out.println("activity: " + started);
			// An implicit intent such as ACTION_VIEW has no component and gives an empty class
			// name.
			String cls = started.getComponent() == null ? "" : started.getComponent().getClassName();
			if (cls.endsWith("PickerActivity")) {
				picker = Robolectric.buildActivity(classOf(cls), started).setup().get();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> classOf(String name) {
		try {
			return (Class<Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void texts(View v, StringBuilder into) {
		if (v instanceof TextView) {
			into.append(" ").append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	/** The app's own debug printing is dropped; the backend stand-in's lines are kept. */
	private void quietAppOutput() {
		// Bytes are gathered until a newline, and only lines starting "backend: " are written to
		// the saved out.
		System.setOut(new PrintStream(new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			@Override
			public void write(int b) {
				if (b != '\n') {
					line.write(b);
					return;
				}
				String text = line.toString();
				line.reset();
				// Lines without the prefix are dropped, and a last line with no newline is never
				// printed.
				if (text.startsWith("backend: ")) {
					out.println(text);
				}
			}
		}, true));
	}
}
