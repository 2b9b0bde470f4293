/*
 * Runs the fast Air Link flow under Robolectric. A signed-in user on startSetDevice sends one
 * configuration event, which answers a JSON array of joined devices; its first entry's did must
 * equal what AppHost.did gives for its MAC. A configurationCb('5') callback must then arrive,
 * appliances ACCF230000001 to ACCF230000005 must all have dids, and deviceManager must list the
 * new device.
 */
package com.velrotro.airmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceAirLinkFastTest {

	@Test
	public void fastAirLinkJoinsTheWaitingAppliancesAndBindsTheNewDeviceToTheUser() throws Exception {
		AppHost app = new AppHost();
		app.signIn();
		app.open("startSetDevice");
		// URLs loaded before this mark are skipped by await, so an older configurationCb cannot
		// satisfy it.
		int mark = app.urls.size();
		JSONObject joined = new JSONArray(app.event("configuration", "{\"password\":\"wifipass\"}"))
				.getJSONObject(0);
		assertEquals(AppHost.did(joined.getString("mac")), joined.getString("did"));
		DeviceBindingTest.await(app, "configurationCb", "5", mark);
		for (int i = 1; i <= 5; i++) {
			assertNotNull(AppHost.did("ACCF2300000" + i));
		}
		app.open("deviceManager");
		assertTrue(app.event("getDeviceList", "{}").contains(joined.getString("did")));
	}
}
