/*
 * Tests the appliance timers, the two timer picker activities and the fan's custom wind curves.
 * The helpers open a control view to read the status the appliance holds, compare timer minutes
 * while allowing for a minute boundary, and build the JSON bodies of the wind-curve events. Each
 * test signs in and logs in to an appliance by MAC before sending events. Settings are passed to
 * the pickers through PageManager before goActivity starts them, so they must be set first.
 */
package com.velrotro.airmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velrotro.airmate.config.Configs;
import com.velrotro.airmate.ui.R;
import com.velrotro.airmate.ui.TimePickerActivity;
import com.velrotro.airmate.ui.TimingPickerActivity;
import com.velrotro.airmate.view.PickerView;
import com.velrotro.spocket.webview.PageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TimersAndWindTest {
	/**
	 * The fan's views use lower-case event names (sendmessage, devicestatus), unlike the other
	 * four appliances.
	 */
	private static final String FAN = "ACCF23000005";

	/** The appliance's data points, as its control view's status reply gives them. */
	private static JSONObject status(AppHost app, String control, String event) throws Exception {
		app.open(control);
		// The JSON object the status event answers; opening the control view first is what makes
		// the event reach it.
		return new JSONObject(app.event(event, "{}"));
	}

	/** Whether minutes is ahead minutes from now, or one less when a minute began meanwhile. */
	private static boolean minutesAhead(int ahead, int minutes) {
		// Example: at 10:00:59 the target is formatted as 11:01. If the appliance counts from
		// 10:01:00, 60 minutes remain rather than 61.
		return minutes == ahead || minutes == ahead - 1;
	}

	/** Sets a timer 61 minutes ahead on the appliance's timer view; the appliance must hold it. */
	private static void timer(AppHost app, String mac, String view, String event, String control,
			String statusEvent) throws Exception {
		app.loginDevice(mac);
		// HH:mm drops the seconds, which is the source of the one-minute slack in minutesAhead.
		String at = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 61 * 60000));
		app.open(view);
		// date_status 1 is sent with the time, and the callback name is the event name plus Cb.
		app.page.event(event, "{\"date_minutes\":\"" + at + "\",\"date_status\":1}", event + "Cb");
		JSONObject state = status(app, control, statusEvent);
		assertEquals(1, state.getInt("date_status"));
		// The message shows the view and the whole state when the minutes are off.
		assertTrue(view + " sent " + state, minutesAhead(61, state.getInt("date_minutes")));
	}

	@Test
	public void eachApplianceReceivesTheMinutesUntilItsTimer() throws Exception {
		AppHost app = new AppHost();
		app.signIn();
		timer(app, "ACCF23000001", "airWorkTimer", "sendMessage", "airControl", "deviceStatus");
		timer(app, "ACCF23000002", "humidifierWorkTimer", "sendMessage", "humidifierControl", "deviceStatus");
		timer(app, "ACCF23000003", "heaterWorkTimer", "sendMessage", "heaterControl", "deviceStatus");
		timer(app, "ACCF23000004", "dehumidifierWorkTimer", "sendMessage", "dehumidifierControl", "deviceStatus");
		// The fan uses the same helper with its own view and lower-case event names.
		timer(app, FAN, "workTime", "sendmessage", "control", "devicestatus");
	}

	private static Intent started(AppHost app, String activity) {
		app.xpg.goActivity(activity);
		// The intent that goActivity started is returned, so the test can build the picker from it
		// and the picker receives what the app sent.
		return shadowOf(app.activity).getNextStartedActivity();
	}

	@Test
	public void timingPickerSetsTheApplianceTimerAndDeletesIt() throws Exception {
		AppHost app = new AppHost();
		app.signIn();
		app.loginDevice("ACCF23000001");
		PageManager.set("productKey", Configs.AIR_DEVICE_PK);
		PageManager.set("isPre", "0");
		PageManager.set("preType", "2");
		// The stored state begins with no timer (date_status 0), so any change below comes from
		// the picker.
		PageManager.set("deviceAndStatus", "{\"date_minutes\":0,\"date_status\":0}");
		TimingPickerActivity picker = Robolectric.buildActivity(TimingPickerActivity.class,
				started(app, "TimingPicker")).setup().get();
		// The tvBaseRight button finishes the picker and sends a timer to the appliance.
		picker.findViewById(R.id.tvBaseRight).performClick();
		assertTrue(picker.isFinishing());
		JSONObject state = status(app, "airControl", "deviceStatus");
		// it opens at half an hour from now
		assertTrue(minutesAhead(30, state.getInt("date_minutes")));
		// The appliance then holds status 2, and the stored deviceAndStatus copy is updated to
		// match.
		assertEquals(2, state.getInt("date_status"));
		assertEquals(2, new JSONObject(PageManager.get("deviceAndStatus")).getInt("date_status"));

		Calendar at = Calendar.getInstance();
		// With isPre 1 and the stored time set to now, confirming clears the timer: both minutes
		// and status become 0.
		PageManager.set("isPre", "1");
		PageManager.set("airHours", "" + at.get(Calendar.HOUR_OF_DAY));
		PageManager.set("airMinutes", "" + at.get(Calendar.MINUTE));
		picker = Robolectric.buildActivity(TimingPickerActivity.class, started(app, "TimingPicker")).setup().get();
		picker.findViewById(R.id.bt_confirm).performClick();
		state = status(app, "airControl", "deviceStatus");
		assertEquals(0, state.getInt("date_minutes"));
		assertEquals(0, state.getInt("date_status"));
		assertEquals(0, new JSONObject(PageManager.get("deviceAndStatus")).getInt("date_status"));
	}

	@Test
	public void timePickerGivesThePickedOpenTimeBack() {
		AppHost app = new AppHost();
		PageManager.set("productKey", Configs.HEATER_DEVICE_PK);
		PageManager.set("preType", "1");
		PageManager.set("pickerHoursOpen", "7");
		PageManager.set("pickerMinutesOpen", "5");
		TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class,
				started(app, "TimePicker")).setup().get();
		PickerView hours = (PickerView) picker.findViewById(R.id.pv_hour);
		// drag up by about one item: the next hour comes to the middle
		float item = hours.getHeight() > 0 ? hours.getHeight() / 5f
				: 60 * picker.getResources().getDisplayMetrics().scaledDensity;
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp, a down-move-up drag from y 200 to just under one
		// item higher.
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 - item * 0.9f, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 - item * 0.9f, 0));
		picker.findViewById(R.id.bt_confirm).performClick();
		// Hour 7 moves to 8 and comes back zero-padded as "08". The minute was not dragged and
		// stays "05", and change is set to "1".
		assertEquals("08", PageManager.get("pickerHoursOpen"));
		assertEquals("05", PageManager.get("pickerMinutesOpen"));
		assertEquals("1", PageManager.get("change"));
		assertTrue(picker.isFinishing());
	}

	private static String curve(String name, String extData) {
		// Values are put into the JSON as they are, without escaping, so the names and digits used
		// here contain no quotes.
		return "{\"name\":\"" + name + "\",\"ext_data\":\"" + extData + "\"}";
	}

	private static String edit(String id, String name, String extData) {
		return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"ext_data\":\"" + extData + "\"}";
	}

	private static String id(String id) {
		return "{\"id\":\"" + id + "\"}";
	}

	@Test
	public void defineWindAddsListsQueriesSendsEditsAndDeletes() throws Exception {
		AppHost app = new AppHost();
		app.signIn();
		app.loginDevice(FAN);
		app.open("addDefineChart");
		assertEquals("true", app.event("addDefineWind", curve("breeze", "100050250000")));
		assertEquals("true", app.event("addDefineWind", curve("gale", "900090009000")));

		app.open("defineWind");
		JSONArray list = new JSONArray(app.event("defineWindList", "{}"));
		assertEquals(2, list.length());
		// The list is taken in insertion order: breeze first, then gale.
		String breeze = list.getJSONObject(0).getString("id");
		String gale = list.getJSONObject(1).getString("id");
		JSONObject found = new JSONArray(app.event("queryDefineWind", id(breeze))).getJSONObject(0);
		assertEquals("breeze", found.getString("name"));
		assertEquals("100050250000", found.getString("ext_data"));
		// the first six pairs of digits go to the fan as bytes, in Base64
		app.page.event("sendmessage", "{\"ext_data\":\"100050250000\"}", "sendmessageCb");
		// Sixteen Base64 characters encode twelve bytes, so the payload is longer than the six
		// pairs. The trailing newline is part of the expected value.
		assertEquals("CgAyGQAAAAAAAAAA\n", status(app, "control", "devicestatus").getString("ext_data"));

		app.open("defineWindEdit");
		assertEquals("true", app.event("updateDefineWind", edit(breeze, "storm", "200000000000")));
		// gale is deleted here so that only breeze remains when its edit is checked below.
		assertEquals("true", app.event("deleteDefineWind", id(gale)));
		app.open("defineWind");
		found = new JSONArray(app.event("queryDefineWind", id(breeze))).getJSONObject(0);
		assertEquals("storm", found.getString("name"));
		assertEquals("200000000000", found.getString("ext_data"));
		assertEquals("true", app.event("deleteDefineWind", id(breeze)));
		// With both curves deleted, the list answers "[]".
		assertEquals("[]", app.event("defineWindList", "{}"));
	}

	@Test
	public void smartWindAddsListsQueriesSendsEditsAndDeletes() throws Exception {
		AppHost app = new AppHost();
		app.signIn();
		app.loginDevice(FAN);
		app.open("addSmartChart");
		assertEquals("true", app.event("addSmartWind", curve("night", "3060")));
		assertEquals("true", app.event("addSmartWind", curve("day", "5070")));

		app.open("smartWind");
		JSONArray list = new JSONArray(app.event("smartWindList", "{}"));
		assertEquals(2, list.length());
		String night = list.getJSONObject(0).getString("id");
		String day = list.getJSONObject(1).getString("id");
		// The update goes through page.event with a callback, and the query straight after already
		// sees the new name and digits.
		app.page.event("updateSmartWind", edit(day, "noon", "4080"), "updateSmartWindCb");
		JSONObject found = new JSONArray(app.event("querySmartWind", id(day))).getJSONObject(0);
		assertEquals("noon", found.getString("name"));
		assertEquals("4080", found.getString("ext_data"));
		// the first two pairs of digits go to the fan as bytes, in Base64
		app.page.event("sendmessage", "{\"ext_data\":\"3060\"}", "sendmessageCb");
		assertEquals("HjwAAAAAAAAAAAAA\n", status(app, "control", "devicestatus").getString("ext_data"));

		app.open("smartWindEdit");
		assertEquals("true", app.event("updateSmartWind", edit(night, "dusk", "1020")));
		assertEquals("true", app.event("deleteSmartWind", id(night)));
		app.open("smartWind");
		// Querying a deleted id answers an empty array, not an error.
		assertEquals("[]", app.event("querySmartWind", id(night)));
		assertEquals("true", app.event("deleteSmartWind", id(day)));
		assertEquals("[]", app.event("smartWindList", "{}"));
	}

	@Test
	public void aNameTheFanAlreadyHasIsRefused() throws Exception {
		AppHost app = new AppHost();
		app.signIn();
		app.loginDevice(FAN);
		app.open("addDefineChart");
		assertEquals("true", app.event("addDefineWind", curve("calm", "100000000000")));
		assertEquals("true", app.event("addDefineWind", curve("gust", "200000000000")));
		// A name already in use is refused even with different digits.
		assertEquals("false", app.event("addDefineWind", curve("calm", "300000000000")));
		app.open("defineWind");
		String gust = new JSONArray(app.event("defineWindList", "{}")).getJSONObject(1).getString("id");
		app.open("defineWindEdit");
		// Renaming a curve to another curve's name is refused.
		assertEquals("false", app.event("updateDefineWind", edit(gust, "calm", "200000000000")));
		// a curve keeps its own name
		assertEquals("true", app.event("updateDefineWind", edit(gust, "gust", "400000000000")));

		app.open("addSmartChart");
		// Smart curves are checked only among themselves: calm is accepted here although a define
		// curve already has that name.
		assertEquals("true", app.event("addSmartWind", curve("calm", "1000")));
		assertEquals("true", app.event("addSmartWind", curve("gust", "2000")));
		assertEquals("false", app.event("addSmartWind", curve("calm", "3000")));
		app.open("smartWind");
		String smartGust = new JSONArray(app.event("smartWindList", "{}")).getJSONObject(1).getString("id");
		app.open("smartWindEdit");
		// The same rename rule holds for smart curves; keeping a curve's own name with new digits
		// answers true.
		assertEquals("false", app.event("updateSmartWind", edit(smartGust, "calm", "2000")));
		assertEquals("true", app.event("updateSmartWind", edit(smartGust, "gust", "4000")));
	}
}
