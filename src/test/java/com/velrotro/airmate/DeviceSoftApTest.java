/*
 * Runs SoftAP configuration without signing in. manualConfiguration lists five appliance access
 * points whose SSIDs start with XPG-GAgent and whose RSSI is negative. An empty SSID is refused,
 * while a real SSID puts only ACCF23000001 on the Wi-Fi and drops it from the list.
 */
package com.velrotro.airmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceSoftApTest {

	@Test
	public void listsTheAppliancesAccessPointsThenConfiguresOne() throws Exception {
		AppHost app = new AppHost();
		app.open("manualConfiguration");
		JSONArray points = new JSONArray(app.event("getSSIDList", "{}"));
		assertEquals(5, points.length());
		JSONObject first = points.getJSONObject(0);
		assertTrue(first.getString("ssid").startsWith("XPG-GAgent"));
		assertTrue(first.getInt("rssi") < 0);

		// An empty SSID answers 10; the did checks below show it joins nothing.
		assertEquals("10", app.event("configuration", "{\"ssid\":\"\",\"password\":\"wifipass\"}"));
		assertEquals("9", app.event("configuration",
				"{\"ssid\":\"HomeWifi\",\"password\":\"wifipass\"}"));
		// The whole configuration gives a did to ACCF23000001 and not to ACCF23000002, so one call
		// joins one appliance.
		assertNotNull(AppHost.did("ACCF23000001"));
		assertNull(AppHost.did("ACCF23000002"));
		// The joined appliance no longer offers its access point, which takes the list from 5 to
		// 4.
		assertEquals(4, new JSONArray(app.event("getSSIDList", "{}")).length());
	}
}
