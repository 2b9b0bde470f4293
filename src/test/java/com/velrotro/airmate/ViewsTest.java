/*
 * Reads, through reflection, the pages registered in the app's PageManager and checks that each
 * has an HTML asset at views/<bind name>.html which calls XPGPage.event for every one of that
 * page's events.
 */
package com.velrotro.airmate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrotro.spocket.webview.PageManager;
import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.webview.global.IPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ViewsTest {

	@Test
	public void everyRegisteredPageHasAViewCallingEachOfItsEvents() throws Exception {
		AppHost app = new AppHost();
		Field field = PageManager.class.getDeclaredField("pageMap");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, IPage> pages = (Map<String, IPage>) field.get(app.page);
		// An empty map fails here, so the loop below cannot pass without checking anything.
		assertFalse(pages.isEmpty());
		for (IPage page : pages.values()) {
			String name = "views/" + page.getPageBindName() + ".html";
			String html;
			// A missing asset makes open throw, which fails the test rather than skipping the
			// page.
			try (InputStream in = app.activity.getAssets().open(name)) {
				html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			assertTrue(name + " is no HTML", html.contains("<html"));
			for (IEvent event : page.getPageEventList()) {
				// A plain substring check: an event bound as save needs the text
				// XPGPage.event('save' somewhere in the view.
				assertTrue(name + " does not call " + event.getEventBindName(),
						html.contains("XPGPage.event('" + event.getEventBindName() + "'"));
			}
		}
	}
}
