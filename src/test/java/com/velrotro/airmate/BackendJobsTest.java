/*
 * Runs the schedule, naming, device-list and version jobs through the views' bridge events against
 * the backend stub, checking each reply and that none of the listed token-bearing paths went over
 * plain HTTP. schedules runs one add, list, query, update, power and delete round per appliance,
 * opening before each step the view that handles that event. onlySchedule and onlyDevice assert a
 * single entry, which holds because signIn gives each test a new user.
 */
package com.velrotro.airmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velrotro.spocket.webview.PageManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stub.backend.BackendStub;

/** The web backend's jobs: server schedules, device names, the device list and the version check. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BackendJobsTest {

	@Test
	public void airPurifierSchedules() throws Exception {
		schedules("workTimeForAir", "workStateForAir", "ACCF23000001", "workTimeForAir");
	}

	@Test
	public void humidifierSchedules() throws Exception {
		schedules("workTimeForHumifidifier", "workStateForHumidifier", "ACCF23000002", "workTimeForHumifidifier");
	}

	@Test
	public void heaterSchedules() throws Exception {
		schedules("workTimeForHeater", "workStateAddForHeater", "ACCF23000003", "workTimeForHeater");
	}

	@Test
	public void dehumidifierSchedules() throws Exception {
		schedules("workTimeForDehumidifier", "workStateForDehumidifier", "ACCF23000004", "workTimeForDehumidifier");
	}

	@Test
	public void fanSchedulesDeletedOnTheEditView() throws Exception {
		// The fan adds and deletes on its edit view; the other appliances delete from their list
		// view.
		schedules("workTimeList", "edit", "ACCF23000005", "edit");
	}

	/**
	 * As a user does: logs in to the appliance, adds a schedule on the edit view, finds it in the
	 * list view, queries and updates it, switches it off, deletes it on deleteView.
	 */
	private static void schedules(String listView, String editView, String mac, String deleteView)
			throws Exception {
		AppHost app = new AppHost();
		app.signIn();
		String did = app.loginDevice(mac);
		// The token sign-in left in PageManager; workTimePower and workTimeDelete carry it in
		// their data.
		String token = PageManager.get("userToken");

		app.open(editView);
		// Every day of the week, 08:00 to 22:00; result "1" marks success, and workHourId
		// identifies the new schedule for every later step.
		JSONObject added = new JSONObject(app.event("workTimeAdd",
				"{\"startTime\":\"08:00\",\"endTime\":\"22:00\",\"week\":\"1111111\"}"));
		assertEquals("1", added.getString("result"));
		String id = added.getString("workHourId");

		app.open(listView);
		// A new schedule comes back switched on and tied to the did that loginDevice gave.
		JSONObject listed = onlySchedule(app);
		assertEquals(id, listed.getString("workHourId"));
		assertEquals(did, listed.getString("did"));
		assertEquals("1", listed.getString("isWorkHourOn"));

		app.open(editView);
		String idJson = "{\"workHourId\":\"" + id + "\"}";
		assertEquals("22:00", new JSONObject(app.event("workTimeQuery", idJson))
				.getJSONObject("result").getString("endTime"));
		// Only startTime is sent in the update; the list read afterwards shows 09:30.
		assertEquals("1", new JSONObject(app.event("workTimeUpdate",
				"{\"workHourId\":\"" + id + "\",\"startTime\":\"09:30\"}")).getString("result"));

		app.open(listView);
		// Power is switched from the list view, with the token passed by hand.
		assertEquals("1", new JSONObject(app.event("workTimePower", "{\"workHourId\":\"" + id
				+ "\",\"isWorkHourOn\":\"0\",\"userToken\":\"" + token + "\"}")).getString("result"));
		listed = onlySchedule(app);
		assertEquals("09:30", listed.getString("startTime"));
		assertEquals("0", listed.getString("isWorkHourOn"));

		app.open(deleteView);
		assertEquals("1", new JSONObject(app.event("workTimeDelete",
				"{\"workHourId\":\"" + id + "\",\"userToken\":\"" + token + "\"}")).getString("result"));
		app.open(listView);
		// After the delete the list is empty rather than an error.
		assertEquals(0, new JSONObject(app.event("workTimeList", "{}")).getJSONArray("result").length());
		// Checked last, so every request of the round is already in BackendStub's plain-HTTP path
		// list.
		assertNoUserDataOverPlainHttp();
	}

	/** Requests that carry the user's token or ids go over HTTPS only. */
	private static void assertNoUserDataOverPlainHttp() {
		for (String path : BackendStub.plainHttpPaths) {
			// matches needs the whole path, so only paths whose last segment is exactly one of
			// these names fail the check.
			assertFalse(path, path.matches(".*/(switchWorkHour|deleteWorkHour|getWorkHourByUid|saveWorkHour"
					+ "|updateWorkHour|getDeviceByUserToken)"));
		}
	}

	private static JSONObject onlySchedule(AppHost app) throws Exception {
		JSONArray result = new JSONObject(app.event("workTimeList", "{}")).getJSONArray("result");
		// Exactly one entry, since the user is new and only this round's schedule was added.
		assertEquals(1, result.length());
		return result.getJSONObject(0);
	}

	@Test
	public void switchingAnUnknownScheduleGivesTheBackendsError() throws Exception {
		AppHost app = new AppHost();
		app.signIn();
		app.open("workTimeForAir");
		// An id the backend never issued; the failure comes back as result "0" with the backend's
		// msg instead of an exception.
		JSONObject reply = new JSONObject(app.event("workTimePower", "{\"workHourId\":\"999999\","
				+ "\"isWorkHourOn\":\"1\",\"userToken\":\"" + PageManager.get("userToken") + "\"}"));
		assertEquals("0", reply.getString("result"));
		assertEquals("unknown workHourId", reply.getString("msg"));
		// two requests in flight at once: each answer reaches its own callback
		int mark = app.urls.size();
		// Both events go out before either reply is awaited; their distinct callback names let
		// reply tell the two answers apart in the URL list.
		app.page.event("workTimeDelete", "{\"workHourId\":\"999998\",\"userToken\":\"x\"}", "deleteCb");
		app.page.event("workTimePower", "{\"workHourId\":\"999999\",\"isWorkHourOn\":\"1\","
				+ "\"userToken\":\"x\"}", "powerCb");
		assertEquals("unknown workHourId", new JSONObject(app.reply("deleteCb", mark)).getString("msg"));
		assertEquals("unknown workHourId", new JSONObject(app.reply("powerCb", mark)).getString("msg"));
	}

	@Test
	public void renamesADeviceOnDeviceManagerAndOnDevice() throws Exception {
		AppHost app = new AppHost();
		app.signIn();
		String did = app.loginDevice("ACCF23000003");
		app.open("deviceManager");
		// deviceManager lists through getDeviceList, while deviceList uses devicelist; both answer
		// a result array.
		JSONObject device = onlyDevice(app, "getDeviceList");
		assertEquals(did, device.getString("did"));

		String rename = "{\"did\":\"" + did + "\",\"name\":\"Bedroom\"}";
		// Renamed first from deviceManager and then from device with the same did, each read back
		// through deviceManager's list.
		assertEquals("1", new JSONObject(app.event("updateName", rename)).getString("result"));
		assertEquals("Bedroom", onlyDevice(app, "getDeviceList").getString("name"));

		app.open("device");
		assertEquals("1", new JSONObject(app.event("updateName", rename.replace("Bedroom", "Office")))
				.getString("result"));
		app.open("deviceManager");
		assertEquals("Office", onlyDevice(app, "getDeviceList").getString("name"));
		assertNoUserDataOverPlainHttp();
	}

	@Test
	public void deviceListFlagsAProductUntilItsPlugInIsStored() throws Exception {
		AppHost app = new AppHost();
		app.signIn();
		app.loginDevice("ACCF23000004");
		app.open("deviceList");
		JSONObject device = onlyDevice(app, "devicelist");
		// isUpdate "1" flags the product; after updateDevice answers "true" with its product_key,
		// the next list drops the key rather than setting it to "0".
		assertEquals("1", device.getString("isUpdate"));
		assertEquals("true", app.event("updateDevice",
				"{\"productKey\":\"" + device.getString("product_key") + "\"}"));
		assertFalse(onlyDevice(app, "devicelist").has("isUpdate"));
		assertNoUserDataOverPlainHttp();
	}

	private static JSONObject onlyDevice(AppHost app, String event) throws Exception {
		JSONArray result = new JSONObject(app.event(event, "{}")).getJSONArray("result");
		assertEquals(1, result.length());
		return result.getJSONObject(0);
	}

	@Test
	public void versionCheckOffersAnUpdateOnlyToAnOlderVersion() throws Exception {
		AppHost app = new AppHost();
		app.open("configManager");
		// versionCode 1 is below the offered version 2, so isUpdate is "1"; an equal versionCode 2
		// gives "0".
		JSONObject older = new JSONObject(app.event("version", "{\"versionCode\":\"1\"}"));
		assertEquals("2", older.getString("newVersion"));
		assertEquals("1", older.getString("isUpdate"));
		assertEquals("0", new JSONObject(app.event("version", "{\"versionCode\":\"2\"}")).getString("isUpdate"));
	}
}
