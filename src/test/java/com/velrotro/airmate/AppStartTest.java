/*
 * Checks that the app starts the way its host shows it: the application class, the first view
 * loaded, the view bound after a link tap, and a registration followed by a login through the
 * bridge events, each answering "0".
 */
package com.velrotro.airmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrotro.airmate.ui.WApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStartTest {

	@Test
	public void startsWithTheStartPageAndItsPagesBound() {
		// Each test builds its own AppHost, which starts the backend stub and brings MainActivity
		// to visible before it returns.
		AppHost app = new AppHost();
		assertTrue(RuntimeEnvironment.getApplication() instanceof WApplication);
		assertEquals("file:///android_asset/views/startPage.html", app.urls.get(0));
		app.open("login");
		assertEquals("login", app.page.getCurrentPage().getPageBindName());
	}

	@Test
	public void registersByEmailThenLogsIn() {
		AppHost app = new AppHost();
		String email = "start" + System.nanoTime() + "@example.org";
		app.open("emailRegister");
		assertEquals("0", app.event("emailRegister",
				"{\"email\":\"" + email + "\",\"password\":\"secret1\"}"));
		app.open("login");
		assertEquals("0", app.event("login",
				"{\"username\":\"" + email + "\",\"password\":\"secret1\"}"));
	}
}
