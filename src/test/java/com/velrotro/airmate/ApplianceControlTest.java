/*
 * Drives each appliance's control view the way its script would. A user is signed in and the
 * appliance is logged in, then changes the appliance makes itself are pushed in, commands are sent
 * and the status events are read back. enter, change and control share the app field, so change
 * and control only work after enter or a test has built a host. The alarm tests also check the
 * stored warning dates against minute-resolution clock readings taken before and after the
 * changes.
 */
package com.velrotro.airmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velrotro.spocket.webview.PageManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiDeviceListener;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ApplianceControlTest {
	/**
	 * MAC addresses handed to loginDevice and findAppliance; each names one kind of appliance in
	 * the tests below.
	 */
	private static final String AIR = "ACCF23000001", HUMIDIFIER = "ACCF23000002",
			HEATER = "ACCF23000003", DEHUMIDIFIER = "ACCF23000004", FAN = "ACCF23000005";
	/**
	 * Assigned anew in each test, either by enter or by the test itself.
	 */
	private AppHost app;

	@Test
	public void fanIsControlledFromItsView() throws Exception {
		// The fan's view uses the lower-case event names sendmessage and devicestatus, where the
		// other views use sendMessage and deviceStatus.
		JSONObject state = control("control", FAN, "sendmessage", "devicestatus",
				"{\"sound\":\"click\",\"swing\":1}");
		assertEquals(1, state.getInt("swing"));
		// The "cb" callback is never awaited; the devicestatus read on the next line is what shows
		// the bytes arrived.
		app.page.event("sendWindmessage", "{\"sound\":\"click\",\"ext_data\":\"0102\"}", "cb");
		// 01 02 then ten zero bytes, in Base64
		assertEquals("AQIAAAAAAAAAAAAA\n",
				new JSONObject(app.event("devicestatus", "{}")).getString("ext_data"));
		// The reply is two lists joined by "-"; for a newly bound fan both come back empty.
		assertEquals("[]-[]", app.event("queryDefineAndSmartWind", "{}"));
	}

	@Test
	public void airPurifierIsControlledFromItsView() throws Exception {
		assertEquals(2, control("airControl", AIR, "sendMessage", "deviceStatus", "{\"speed\":2}")
				.getInt("speed"));
	}

	@Test
	public void airRoseBoxSendsCommandsAndOpensTheBrowser() throws Exception {
		// Unlike enter, this sets no controlMac or controlDid and sends no loginDevice event from
		// the view.
		app = new AppHost();
		app.signIn();
		app.loginDevice(AIR);
		app.open("airRoseBox");
		app.page.event("sendMessage", "{\"light\":1}", "cb");
		assertEquals(1, new JSONObject(app.event("deviceStatus", "{}")).getInt("light"));
		// openBrowser takes the bare URL as its data rather than JSON; the started ACTION_VIEW
		// intent is read back from the activity's shadow.
		app.page.event("openBrowser", "http://example.org/air", "cb");
		Intent browse = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.org/air", browse.getDataString());
	}

	@Test
	public void humidifierIsControlledFromItsView() throws Exception {
		JSONObject state = control("humidifierControl", HUMIDIFIER, "sendMessage", "deviceStatus",
				"{\"switch\":1}");
		assertEquals(1, state.getInt("switch"));
	}

	@Test
	public void heaterIsControlledFromItsView() throws Exception {
		JSONObject state = control("heaterControl", HEATER, "sendMessage", "deviceStatus",
				"{\"mode\":1,\"gear\":2}");
		assertEquals(1, state.getInt("mode"));
		assertEquals(2, state.getInt("gear"));
	}

	@Test
	public void dehumidifierIsControlledFromItsView() throws Exception {
		JSONObject state = control("dehumidifierControl", DEHUMIDIFIER, "sendMessage",
				"deviceStatus", "{\"humidity\":50}");
		assertEquals(50, state.getInt("humidity"));
	}

	@Test
	public void humidifierAlarmsReachTheViewOnceAndTheWarningsWithTheirStart() throws Exception {
		enter("humidifierControl", HUMIDIFIER);
		// rw_word_x1 at 20 stays below the due-for-cleaning level that the later 60 reaches, so
		// this sets an alarm-free baseline before the clock is read.
		assertEquals(0, change(HUMIDIFIER, "{\"rw_word_x1\":20}", "{}").getInt("alarm"));
		// The yyyy.MM.dd HH:mm strings are zero-padded and ordered from year to minute, so
		// compareTo sorts them in time order and the stored dates must fall between before and
		// after.
		String before = now();
		JSONObject data = change(HUMIDIFIER, null, "{\"alarm_x1\":1}"); // out of water
		assertEquals(1, data.getInt("alarm"));
		data = change(HUMIDIFIER, "{\"rw_word_x1\":60}", null); // due for cleaning
		// A second alarm leaves alarm at 1 rather than counting up; change also asserts that the
		// view got exactly one deviceListener reply for it.
		assertEquals(1, data.getInt("alarm"));
		String after = now();
		app.open("humidifierWarningMsg");
		// getAlarmMsg answers through the event's return value, so no wait for a callback is
		// needed.
		JSONObject warnings = new JSONObject(app.page.event("getAlarmMsg", "{}", "cb"));
		assertEquals("1", warnings.getString("lackAlarm"));
		assertEquals("1", warnings.getString("clearAlarm"));
		String lackDate = warnings.getString("lackDate");
		assertTrue(lackDate, lackDate.compareTo(before) >= 0 && lackDate.compareTo(after) <= 0);
		assertTrue(warnings.getString("clearDate").compareTo(before) >= 0);
		JSONObject status = new JSONObject(app.event("deviceStatus", "{}"));
		assertEquals(1, status.getInt("alarm"));
		// The status reply carries the same lackDate as the warnings view, so both read one stored
		// start time.
		assertEquals(lackDate, status.getString("lackDate"));
	}

	@Test
	public void dehumidifierAlarmsReachTheViewOnceAndTheWarningsWithTheirStart() throws Exception {
		enter("dehumidifierControl", DEHUMIDIFIER);
		assertEquals(0, change(DEHUMIDIFIER, null, "{}").getInt("alarm"));
		String before = now();
		// Both alarm bits arrive in one alteration, giving a single alarm, and fullAlarm and
		// clearAlarm share one start date, checked below.
		JSONObject data = change(DEHUMIDIFIER, null, "{\"alarm_x1\":1,\"alarm_x2\":1}");
		assertEquals(1, data.getInt("alarm"));
		String after = now();
		app.open("dehumidifierWarningMsg");
		JSONObject warnings = new JSONObject(app.page.event("getAlarmMsg", "{}", "cb"));
		assertEquals("1", warnings.getString("fullAlarm"));
		assertEquals("1", warnings.getString("clearAlarm"));
		String fullDate = warnings.getString("fullDate");
		assertTrue(fullDate, fullDate.compareTo(before) >= 0 && fullDate.compareTo(after) <= 0);
		assertEquals(fullDate, warnings.getString("clearDate"));
		JSONObject status = new JSONObject(app.event("deviceStatus", "{}"));
		assertEquals(1, status.getInt("alarm"));
		assertEquals(fullDate, status.getString("fullDate"));
		// cleared: the status listener answers the view with both flags off
		int mark = app.urls.size();
		// No data points and empty alterations clear both alarms; the reply comes unasked, through
		// the deviceStatusCb callback that the earlier deviceStatus event registered.
		appliance(DEHUMIDIFIER).applianceChange(null, "{}");
		status = new JSONObject(app.reply("deviceStatusCb", mark));
		assertEquals(0, status.getInt("alarm"));
		assertEquals("0", status.getString("fullAlarm"));
		assertEquals("0", status.getString("clearAlarm"));
	}

	@Test
	public void anAlarmReportedWithoutDataPointsIsTakenByTheStatusAndChangeListeners() throws Exception {
		enter("dehumidifierControl", DEHUMIDIFIER);
		// A report holding only an alters entry and no data-point entity.
		ConcurrentHashMap<String, Object> alarmOnly = new ConcurrentHashMap<String, Object>();
		alarmOnly.put("alters", "{\"alarm_x1\":1}");
		// The device's private listener field is read by reflection, so the report reaches
		// whichever listener the last event installed, without going through applianceChange.
		Field listener = XPGWifiDevice.class.getDeclaredField("listener");
		listener.setAccessible(true);
		// Nothing is asserted: the test passes as long as neither listener throws on the
		// alarm-only report.
		for (String event : new String[] { "deviceStatus", "deviceListener" }) {
			app.page.event(event, "{}", event + "Cb"); // the drive now listens to the appliance
			((XPGWifiDeviceListener) listener.get(appliance(DEHUMIDIFIER)))
					.didReceiveData(appliance(DEHUMIDIFIER), alarmOnly, 0);
		}
	}

	@Test
	public void shakingOnTheFanViewSwingsOncePerShake() {
		app = new AppHost();
		app.open("configManager");
		// Shake handling is switched on through the config view before the fan view opens.
		app.page.event("setConfig", "{\"IS_SHAKE\":\"1\"}", "setConfigCb");
		app.open("control");
		int mark = app.urls.size();
		app.shake(5); // the phone only moved
		// Two strong readings back to back count as a single shake: exactly one javascript:swing()
		// load is expected after mark.
		app.shake(20);
		app.shake(20);
		app.pump();
		assertEquals("[javascript:swing()]", app.urls.subList(mark, app.urls.size()).toString());
	}

	/**
	 * Opens the view of the appliance and walks it as the view does: login, a change the appliance
	 * makes itself reaching the view through deviceListener, a command; gives the status reply.
	 */
	private JSONObject control(String view, String mac, String send, String status,
			String command) throws Exception {
		enter(view, mac);
		// 45 is pushed as a change the appliance makes itself; it must reach deviceListener and
		// still be in the status read after the command, so the command must not reset it.
		assertEquals(45, change(mac, "{\"date_minutes\":45}", null).getInt("date_minutes"));
		// The command's callback is not awaited; the status event on the next line is the check.
		app.page.event(send, command, send + "Cb");
		JSONObject state = new JSONObject(app.event(status, "{}"));
		assertEquals(45, state.getInt("date_minutes"));
		return state;
	}

	/** Signs in, chooses the appliance in the device list and logs in to it from its view. */
	private void enter(String view, String mac) {
		// A fresh host on each call, so enter runs once at the start of a test.
		app = new AppHost();
		app.signIn();
		String did = app.loginDevice(mac);
		// Set before open, so both values are in place when the view loads.
		PageManager.set("controlMac", mac);
		PageManager.set("controlDid", did);
		app.open(view);
		// "7" is the same answer loginDevice in AppHost expects after logging in from the device
		// list.
		assertEquals("7", app.event("loginDevice", "{\"mac\":\"" + mac + "\",\"did\":\"" + did + "\"}"));
	}

	/** The appliance changes itself; gives the one deviceListener reply the view gets. */
	private JSONObject change(String mac, String entity0, String alters) throws Exception {
		// mark limits both the reply search and the reply count to URLs loaded from here on.
		int mark = app.urls.size();
		// Registers deviceListenerCb before the change, so the listener has a callback to answer.
		app.page.event("deviceListener", "{}", "deviceListenerCb");
		appliance(mac).applianceChange(entity0, alters);
		String data = app.reply("deviceListenerCb", mark);
		// The pause lets any duplicate reply land before the count; without it a second reply
		// could arrive after the check and go unseen.
		AppHost.sleep(300);
		app.pump();
		int replies = 0;
		for (String url : app.urls.subList(mark, app.urls.size())) {
			replies += url.startsWith("javascript:deviceListenerCb(") ? 1 : 0;
		}
		assertEquals(1, replies);
		return new JSONObject(data);
	}

	/**
	 * The appliance object the SDK keeps for that MAC, used to make the appliance change itself.
	 */
	private static XPGWifiDevice appliance(String mac) {
		return XPGWifiSDK.sharedInstance().findAppliance(mac);
	}

	private static String now() {
		// Minute resolution, so a date stored during the test equals before or after when no
		// minute boundary is crossed.
		return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date());
	}
}
