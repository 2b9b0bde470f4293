/*
 * Walks the Air Link path end to end. The inputPwd view reports the SSID and keeps a password per
 * network name. Then searchDevice refuses to bind before any device exists, runs airLink, waits
 * for the discovered device and its list on OSCallback, binds it, and checks that deviceManager
 * lists it.
 */
package com.velrotro.airmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceAirLinkTest {

	@Test
	public void airLinkWithTheRememberedPasswordThenAutoBind() throws Exception {
		AppHost app = new AppHost();
		app.signIn();
		app.open("inputPwd");
		assertEquals(AppHost.SSID, app.event("getSSID", "{}"));
		assertEquals("true", app.event("savePassword",
				"{\"wifiName\":\"HomeWifi\",\"password\":\"wifipass\"}"));
		assertEquals("wifipass", app.event("getPassword", "{\"wifiName\":\"HomeWifi\"}"));
		// A network with no saved password answers the empty string, not an error.
		assertEquals("", app.event("getPassword", "{\"wifiName\":\"Neighbour\"}"));

		app.open("searchDevice");
		assertEquals("no device yet", "3", app.event("bindDevice", "{}"));
		// Callbacks loaded before this point are ignored by reply and await.
		int mark = app.urls.size();
		assertEquals("9", app.event("airLink", "{\"password\":\"wifipass\"}"));
		JSONObject found = new JSONObject(app.reply("OSCallback", mark));
		assertEquals(AppHost.did(found.getString("mac")), found.getString("did"));
		// the discovered list follows; the bind takes the new device from it
		DeviceBindingTest.await(app, "OSCallback", "\\[.*", mark);
		assertEquals("5", app.event("bindDevice", "{}"));
		// A second bindDevice straight after answers 1 instead of 5, so the order of these two
		// checks matters.
		assertEquals("1", app.event("bindDevice", "{}"));
		app.open("deviceManager");
		assertTrue(app.event("getDeviceList", "{}").contains(found.getString("did")));
	}
}
