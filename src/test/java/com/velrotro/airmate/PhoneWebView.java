package com.velrotro.airmate;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The WebView's getUrl() as a phone answers it: the URL of the page on show, which a loaded
 * javascript: URL does not change (Robolectric's own shadow answers the last URL loaded).
 * Each such page is an entry of the history, which getUrl() reads, and goBack() shows the
 * entry before as a phone does. It also keeps every URL loaded, in order, repeats included.
 * Registered for the tests and the console in robolectric.properties.
 */
@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {
	final List<String> loaded = new ArrayList<String>();
	@RealObject
	private WebView view;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		super.loadUrl(url, additionalHttpHeaders);
		loaded.add(url);
		if (!url.startsWith("javascript:")) {
			pushEntryToHistory(url);
		}
	}

	/** The entry before is loaded again: the WebViewClient sees its page start and finish. */
	@Implementation
	@Override
	protected void goBack() {
		if (canGoBack()) {
			super.goBack();
			final String url = getUrl();
			loaded.add(url);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					getWebViewClient().onPageStarted(view, url, null);
					getWebViewClient().onPageFinished(view, url);
				}
			});
		}
	}

	@Implementation
	@Override
	protected String getUrl() {
		WebHistoryItem page = copyBackForwardList().getCurrentItem();
		return page == null ? null : page.getUrl();
	}
}
