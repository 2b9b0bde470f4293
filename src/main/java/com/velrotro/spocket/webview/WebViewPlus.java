/*
 * A WebView that enables JavaScript and installs two bridges: GlobalPageUtil as "XPG" and a
 * PageManager as "XPGPage". Every load and page start sets the PageManager's current page from the
 * URL's file name, and that page's events serve JavaScript calls. callJsFunction answers an event
 * by loading a javascript: URL that calls either the recorded callback or OSCallback.
 * BusWebViewClient keeps file URLs under /android_asset/ in the view and hands other links to
 * another app.
 */
package com.velrotro.spocket.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.webview.global.IPage;

public class WebViewPlus extends WebView {
	public static final String JS_GLOBAL_OBJECT_NAME = "XPG";
	public static final String JS_PAGE_OBJECT_NAME = "XPGPage";
	public static final String BACKPRESSED_CALLBACK_FUNCTION_NAME = "backPressedCallback";
	public static final String OS_CALLBACK_FUNCTION_NAME = "OSCallback";

	private PageManager pageManager;
	/**
	 * The Handler is bound to the thread that constructs the view, and every loadUrl is posted to
	 * it.
	 */
	private Handler handler;

	private String currentUrl;

	private OnPageFinishedListener onPageFinishedListener;
	private OnPageStartListener onPageStartListener;

	public void setOnPageFinishedListener(
			OnPageFinishedListener onPageFinishedListener) {
		this.onPageFinishedListener = onPageFinishedListener;
	}

	public void setOnPageStartListener(OnPageStartListener onPageStartListener) {
		this.onPageStartListener = onPageStartListener;
	}

	public WebViewPlus(Context context) {
		super(context);
		init();
	}

	public WebViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		pageManager = new PageManager();
		setWebViewClient(new BusWebViewClient());
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new GlobalPageUtil(this), JS_GLOBAL_OBJECT_NAME);
		addJavascriptInterface(pageManager, JS_PAGE_OBJECT_NAME);
		handler = new Handler();
	}

	public void loadJsInterface(String pageUrl) {
		// javascript: URLs run script in the current page, so they do not change which page
		// receives events.
		if (!pageUrl.contains("javascript")) {
			pageManager.setCurrentPageName(getFileName(pageUrl));
		}
	}

	@Override
	public void loadUrl(final String url) {
		// The current page is switched right away, before the posted load actually runs.
		loadJsInterface(url);
		// Posting lets callers on any thread load URLs, since the load then runs on the thread
		// that created the view.
		handler.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("ads:::"+url);
				WebViewPlus.super.loadUrl(url);
			}
		});
	}

	private String getFileName(String pathandname) {
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.indexOf(".", start + 1);
		return pathandname.substring(start + 1, end < 0 ? pathandname.length() : end);
	}

	// 转义数据，使其可安全放入单引号包裹的js字符串中
	private String escapeJsString(String data) {
		if (data == null) {
			return null;
		}
		return data.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	public void callJsFunction(String data, IEvent event) {
		// A callback name recorded for this event on the current page wins, giving e.g.
		// javascript:onData('x'); otherwise the global OSCallback function is called. A null data
		// value is written into the script as the text null.
		if(pageManager.getCallback(event)!=null){
			loadUrl("javascript:" + pageManager.getCallback(event) + "('" + escapeJsString(data) + "')");
		}else{
			loadUrl("javascript:" + OS_CALLBACK_FUNCTION_NAME + "('" + escapeJsString(data) + "')");
		}
	}

	public void addJavascriptInterface(IPage javascriptInterface) {
		pageManager.addPage(javascriptInterface);
	}

	@Override
	public void reload() {
		// Reloads the URL recorded at the most recent page start.
		loadUrl(currentUrl);
	}

	public void onBackPressed() {
		// The loaded page must define backPressedCallback for the back key to do anything.
		loadUrl("javascript:" + BACKPRESSED_CALLBACK_FUNCTION_NAME + "()");
	}

	public IPage getCurrentPage() {
		return pageManager.getCurrentPage();
	}

	/**
	 * webview client
	 */
	class BusWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (onPageFinishedListener != null) {
				onPageFinishedListener.onPageFinished(url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Recording the URL and updating the current page here also covers navigations that
			// did not go through loadUrl.
			currentUrl = url;
			loadJsInterface(url);
			if (onPageStartListener != null) {
				onPageStartListener.onPageStarted(url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the app's own views are loaded here, where the bridges are; other links go to
			// other apps.
			Uri uri = Uri.parse(url);
			// Returning true in both branches means the view never loads a clicked link by itself.
			// Asset links go through loadUrl so the current page is updated, and any path
			// containing ".." is sent outside.
			if ("file".equalsIgnoreCase(uri.getScheme()) && uri.getPath() != null
					&& uri.getPath().startsWith("/android_asset/") && !uri.getPath().contains("..")) {
				loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// When no installed app can handle the link, it is dropped without error.
				if (intent.resolveActivity(getContext().getPackageManager()) != null) {
					getContext().startActivity(intent);
				}
			}
			return true;
		}
	}

	public interface OnPageFinishedListener {
		public void onPageFinished(String url);
	}

	public interface OnPageStartListener {
		public void onPageStarted(String url);
	}

}
