package com.velrotro.airmate;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The WebView's getUrl() as a phone answers it: the URL of the page on show, which a loaded
 * javascript: URL does not change (Robolectric's own shadow answers the last URL loaded).
 * It also keeps every URL loaded, in order, repeats included. Registered for the tests and the
 * console in robolectric.properties.
 */
@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {
	final List<String> loaded = new ArrayList<String>();
	private String pageUrl;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		super.loadUrl(url, additionalHttpHeaders);
		loaded.add(url);
		if (!url.startsWith("javascript:")) {
			pageUrl = url;
		}
	}

	@Implementation
	@Override
	protected String getUrl() {
		return pageUrl;
	}
}
