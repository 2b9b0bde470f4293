/*
 * Exposes page navigation to JavaScript running in a WebView. A static stack of page paths, shared
 * by every instance, records asset-page jumps. A static map holds the Activity intents registered
 * per path, and a per-instance map caches asset page contents. goPage returns page content and
 * pushes its path. getGoBackPage and the goBackView variants pop the stack and return the new top.
 * goActivity and goView launch native screens.
 */
package com.velrotro.spocket.webview;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velrotro.maiacmelib.singleactivity.utils.PageJumpHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 
 * 全局页面切换
 * */
public class GlobalPageUtil {
	private WebView webview;

	public GlobalPageUtil(WebView webview) {
		this.webview = webview;
	}

	// 存放所有页面的栈结构,对于register过的Activity无效
	private static Stack<String> pageStack = new Stack<String>();

	// 存放注册的Activity
	private static Map<String, Intent> activityIntents = new HashMap<String, Intent>();

	// 缓存已读取的页面内容
	private Map<String, String> pageCache = new HashMap<String, String>();

	/**
	 * 注册Activity
	 * 
	 * @param pagePath
	 *            页面路径名字，对应js中Activity方法中的名字
	 * @param intent
	 *            启动Activity的intent
	 * 
	 */
	public static void registerActivity(String pagePath, Intent intent) {
		// The launch is made from the WebView's context, so NEW_TASK lets it start even when that
		// context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activityIntents.put(pagePath, intent);
	}

	/**
	 * 回退页面，其中之后页面有多级跳转，则回退最近一次跳转
	 */
	@JavascriptInterface
	public void goBack() {
		// JavaScript interface calls arrive off the WebView's thread, so the navigation is posted
		// to the view instead of being run directly.
		webview.post(new Runnable() {
			@Override
			public void run() {
				webview.goBack();
			}
		});
	}

	/**
	 * 页面跳转，通过页面路径启动注册过的Activity
	 * 
	 * @param pagePath
	 *            注册时使用的页面路径名字
	 * 
	 */
	@JavascriptInterface
	public void goActivity(String pagePath) {
		Intent intent = activityIntents.get(pagePath);
		webview.getContext().startActivity(intent);
	}

	@JavascriptInterface
	public void goActivity(String pagePath, String data) {
		Intent intent = activityIntents.get(pagePath);
		// The extra is written onto the registered intent itself, so it stays there for later
		// goActivity calls with the same path.
		intent.putExtra("XPGData", data);
		webview.getContext().startActivity(intent);
	}

	/**
	 * 页面跳转，返回页面内容
	 * 
	 * @param pagePath
	 *            assets中的页面路径
	 * @param isGoBack
	 *            跳转方式，0为清除所有js页面在跳转。1为向下跳转，可以回退。
	 * 
	 */
	@JavascriptInterface
	public String goPage(String pagePath, int isGoBack) {
		// Only the first request per path reads assets; a failed read caches "error" and returns
		// it again on later calls.
		String pageContent = pageCache.get(pagePath);
		if (pageContent == null) {
			pageContent = readPageInfo(pagePath);
			pageCache.put(pagePath, pageContent);
		}
		// 0为清除所有js页面在跳转。1为向下跳转，可以回退。
		if (isGoBack == 0) {
			pageStack.clear();
		}
		pageStack.add(pagePath);

		return pageContent;
	}

	@JavascriptInterface
	public static String getCurrPage() {
		// Throws EmptyStackException if no page has been pushed yet.
		return pageStack.peek();
	}

	@JavascriptInterface
	public String getGoBackPage() {

		// With fewer than two entries there is no earlier page, so the stack is left as is and ""
		// is returned. With [a, b], b is popped and a is returned.
		if (pageStack.size() < 2)
			return "";
		pageStack.pop();
		return pageStack.peek();
	}

	@JavascriptInterface
	public void goView(String classPath) {
		// Passes null as the parameters.
		goViewWithParams(classPath, null);
	}

	/**
	 * 带参数的跳转
	 * 
	 * @param classPath
	 * @param params
	 */
	@JavascriptInterface
	public void goViewWithParams(String classPath, String params) {
		try {
			// The class is found by its full name; an unknown name is only logged and no screen
			// opens.
			Class<?> classType = Class.forName(classPath);
			PageJumpHelper.OpenPageJumpByViewId(webview.getContext(),
					classType, params);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public String goBackView() {
		// Same stack rule as getGoBackPage, with the native return jump made after the pop.
		if (pageStack.size() < 2)
			return "";

		pageStack.pop();
		PageJumpHelper.ReturnPageJump(webview.getContext());
		return pageStack.peek();
	}

	/**
	 * 带参数返回上一页面
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String goBackView(String data) {
		// Same as goBackView(), but the native return also carries data back to the previous
		// screen.
		if (pageStack.size() < 2)
			return "";

		pageStack.pop();
		PageJumpHelper.ReturnPageJumpForResult(webview.getContext(), data);
		return pageStack.peek();
	}

	private boolean isHtmlFile(String pagePath) {
		if (pagePath.endsWith(".html")) {
			return true;
		}
		return false;
	}

	/**
	 * 从assets读取页面内容，失败时返回"error"
	 * 
	 * @param pagePath
	 * @return
	 * 
	 */
	private String readPageInfo(String pagePath) {
		// Lines are joined with "\n", so the result always ends in a newline even if the file does
		// not; any IOException returns "error".
		try {
			InputStreamReader inputReader = new InputStreamReader(webview
					.getContext().getAssets().open(pagePath));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line + "\n";
			bufReader.close();
			return Result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "error";
	}

}
