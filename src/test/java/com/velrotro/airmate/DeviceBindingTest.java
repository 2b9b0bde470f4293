/*
 * Tests searching, binding, device login, unbinding and plug records against the one appliance at
 * MAC. signedIn gives each test a new signed-in user and runs a SoftAP configuration only when
 * AppHost.did does not yet know the MAC. bind fast-binds that device from deviceList. await is
 * shared with the Air Link tests: it pumps the app and scans the URLs loaded since a mark for a
 * javascript: callback. Answers are the plain strings the view's events return, so each check
 * compares exact text.
 */
package com.velrotro.airmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Binding and device login against the air purifier, the one appliance put on the Wi-Fi here. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceBindingTest {
	/**
	 * The did is never stored here; device() asks AppHost.did each time it builds the JSON.
	 */
	private static final String MAC = "ACCF23000001";

	/** Waits for the view's function to be called with data matching regex since mark; gives it. */
	static String await(AppHost app, String function, String regex, int mark) {
		// matches() must cover the whole URL, and DOTALL lets the data span line breaks. Group 1
		// is the data alone. The regex is inserted as it is, so callers pass regex syntax:
		// function "configurationCb" with regex "5" matches only
		// "javascript:configurationCb('5')".
		Pattern p = Pattern.compile("javascript:" + function + "\\('(" + regex + ")'\\)", Pattern.DOTALL);
		// Polls every 20 ms for up to 10 s and pumps the app before each scan, so that posted work
		// can load new URLs.
		for (long end = System.currentTimeMillis() + 10000; ; AppHost.sleep(20)) {
			app.pump();
			// Each turn rescans every URL from mark onward, so a match that arrived during an
			// earlier turn is still found.
			for (String url : app.urls.subList(mark, app.urls.size())) {
				Matcher m = p.matcher(url);
				if (m.matches()) {
					return m.group(1);
				}
			}
			// Once the deadline has passed, this fails with the function and the regex in the
			// message, which ends the loop.
			assertTrue("no " + function + "('" + regex + "')", System.currentTimeMillis() < end);
		}
	}

	/** A new signed-in user; the air purifier is on the Wi-Fi (SoftAP joins only it) and unbound. */
	private static AppHost signedIn() {
		AppHost app = new AppHost();
		app.signIn();
		if (AppHost.did(MAC) == null) {
			app.open("manualConfiguration");
			assertEquals("9", app.event("configuration", "{\"ssid\":\"HomeWifi\",\"password\":\"p\"}"));
		}
		return app;
	}

	private static String device() {
		// If AppHost.did gives null, string concatenation writes the text null into the did field.
		return "{\"mac\":\"" + MAC + "\",\"did\":\"" + AppHost.did(MAC) + "\"}";
	}

	private static void bind(AppHost app) {
		app.open("deviceList");
		app.event("devicelist", "{}");
		// The deviceList view fetches its devicelist before fastBind, and a fresh bind answers 5.
		assertEquals("5", app.event("fastBind", device()));
	}

	@Test
	public void searchesTheOnlineDevicesFromStartSetDevice() throws Exception {
		AppHost app = signedIn();
		app.open("startSetDevice");
		JSONArray online = new JSONArray(app.event("searchDevice", "{}"));
		assertEquals(1, online.length());
		JSONObject found = online.getJSONObject(0);
		assertEquals(AppHost.did(MAC), found.getString("did"));
		assertFalse(found.getBoolean("isBind"));
	}

	@Test
	public void bindsADiscoveredDeviceFromDeviceList() throws Exception {
		AppHost app = signedIn();
		app.open("deviceList");
		int mark = app.urls.size();
		// The answer goes asynchronously to deviceDiscoveredCb, so the pump and the later LAN
		// discovery must run before reply can find it.
		app.page.event("deviceDiscovered", "{}", "deviceDiscoveredCb");
		app.pump();
		XPGWifiSDK.sharedInstance().discoverLan(); // as the SDK does from time to time
		// OSCallback carries a JSON array; its first entry is the device offered for binding.
		JSONObject offered = new JSONArray(app.reply("OSCallback", mark)).getJSONObject(0);
		assertEquals(AppHost.did(MAC), offered.getString("did"));
		assertEquals("5", app.reply("deviceDiscoveredCb", mark));
		// The device from the discovery above is already bound here, and fastBind answers 1 for
		// it.
		assertEquals("1", app.event("fastBind", device()));
		// A MAC the app does not know answers 4.
		assertEquals("4", app.event("fastBind", "{\"mac\":\"ACCF230000FF\",\"did\":\"x\"}"));
	}

	@Test
	public void aRefusedBindIsTriedOnceMoreAndEachFailureAnswersSix() {
		AppHost app = signedIn();
		app.open("deviceList");
		app.event("devicelist", "{}");
		// Replacing the saved token makes the cloud refuse the bind, which starts the retry.
		new SettingManager(app.activity).setToken("expired"); // the cloud no longer takes it
		int mark = app.urls.size();
		app.page.event("fastBind", device(), "fastBindCb");
		// The view is taken again after each pump, because a subList view must not be used once
		// its backing list has grown.
		List<String> answers = app.urls.subList(mark, app.urls.size());
		// Stops at two '6' answers or after 10 s. It does not assert; the count check below
		// reports a timeout.
		for (long end = System.currentTimeMillis() + 10000; Collections.frequency(answers, "javascript:fastBindCb('6')") < 2
				&& System.currentTimeMillis() < end; AppHost.sleep(20)) {
			app.pump();
			answers = app.urls.subList(mark, app.urls.size());
		}
		// The extra second gives a third try time to show up before the answers are counted.
		AppHost.sleep(1000); // no more tries follow
		app.pump();
		// Exactly two: the first refusal and one retry.
		assertEquals(2, Collections.frequency(app.urls.subList(mark, app.urls.size()), "javascript:fastBindCb('6')"));
	}

	@Test
	public void logsInToAListedDeviceAndAnswersFourForOneNotInTheList() {
		AppHost app = signedIn();
		app.loginDevice(MAC);
		// An empty did with an unknown MAC answers 4.
		assertEquals("4", app.event("logindevice", "{\"mac\":\"ACCF230000FF\",\"did\":\"\"}"));
		// The known MAC with a did that differs from the listed one also answers 4.
		assertEquals("4", app.event("logindevice", "{\"mac\":\"" + MAC + "\",\"did\":\"other\"}"));
	}

	@Test
	public void unbindsFromDeviceListDeviceManagerAndDevice() {
		AppHost app = signedIn();
		// Each pass binds again first, because the previous pass left the device unbound. That way
		// each of the three views' own unbind handler is tested and answers 11.
		for (String view : new String[] { "deviceList", "deviceManager", "device" }) {
			bind(app);
			app.open(view);
			assertEquals(view, "11", app.event("unbindDevice", device()));
		}
		// After the last pass nothing is bound, and a further unbind answers 12.
		assertEquals("12", app.event("unbindDevice", device()));
		app.open("deviceManager");
		// Spaces are stripped so that only the content of the empty result is compared, not its
		// formatting.
		assertEquals("{\"result\":[]}", app.event("getDeviceList", "{}").replace(" ", ""));
	}

	@Test
	public void listsAndDeletesThePlugInRecords() throws Exception {
		AppHost app = signedIn();
		bind(app);
		JSONObject listed = new JSONObject(app.event("devicelist", "{}")).getJSONArray("result")
				.getJSONObject(0);
		// A freshly bound device is listed with isUpdate "1". After updateDevice for its product
		// key the flag disappears from the list.
		assertEquals("1", listed.getString("isUpdate"));
		String productKey = listed.getString("product_key");
		assertEquals("true", app.event("updateDevice", "{\"productKey\":\"" + productKey + "\"}"));
		assertFalse(app.event("devicelist", "{}").contains("isUpdate"));

		app.open("plugManager");
		JSONArray plugs = new JSONArray(app.event("plugList", "{}"));
		assertEquals(1, plugs.length());
		assertEquals(productKey, plugs.getJSONObject(0).getString("productKey"));
		// The numeric plug id is sent back as a JSON string.
		String id = "{\"id\":\"" + plugs.getJSONObject(0).getLong("id") + "\"}";
		assertEquals("true", app.event("deletePlug", id));
		// Deleting the same id a second time answers false.
		assertEquals("false", app.event("deletePlug", id));
		assertEquals("[]", app.event("plugList", "{}"));
	}
}
