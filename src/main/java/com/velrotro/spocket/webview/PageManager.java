/*
 * Bridges JavaScript event calls to native IEvent handlers of the current IPage. Pages are
 * registered by bind name, and setCurrentPageName selects which one receives events. The
 * three-argument event also records, per page and event, the JavaScript callback name that
 * getCallback later returns to WebViewPlus. set and get share a static string store across pages.
 */
package com.velrotro.spocket.webview;

import android.webkit.JavascriptInterface;

import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.webview.global.IPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @description 事件及变量的统一管理
 * 
 */
public class PageManager {

	private IPage curPage;
	private Map<String, IPage> pageMap = new HashMap<String, IPage>();
	/**
	 * The store is static but is reassigned by every constructor, so building another PageManager
	 * discards values stored earlier through set.
	 */
	private static Map<String, String> pageValueMap;
	private Map<String, Map<String, String>> callbackMap;

	public PageManager() {
		pageValueMap = new HashMap<String, String>();
		callbackMap = new HashMap<String, Map<String, String>>();
	}
	
	public void addPage(IPage page) {
		// The first page registered under a bind name is kept; later pages with the same name are
		// ignored.
		if(!pageMap.containsKey(page.getPageBindName())){
			pageMap.put(page.getPageBindName(), page);
		}
	}

	/**
	 * 在javascript中调用，并记录当前页面该事件的回调函数名
	 *
	 * @param event
	 * @param data
	 * @param callbackName
	 * @return
	 */
	@JavascriptInterface
	public String event(String event, String data, String callbackName) {
		// The callback name is recorded only while a page is current, and a repeated call for the
		// same event replaces the earlier name.
		if (curPage != null) {
			Map<String, String> callbackList = callbackMap.get(curPage.getPageBindName());
			if(callbackList==null){
				callbackList = new HashMap<String, String>();
				callbackMap.put(curPage.getPageBindName(), callbackList);
			}
			callbackList.put(event, callbackName);
		}
		
		return event(event, data);
	}
	
	@JavascriptInterface
	public String event(String event, String data) {
		if (curPage != null) {
			List<IEvent> events = curPage.getPageEventList();
			if (events != null) {
				// The first event whose bind name matches handles the call; no current page, no
				// events or no match all give "".
				for (IEvent e : events) {
					if (e.getEventBindName().equals(event)) {
						return e.event(data);
					}
				}
			}
		}
		return "";
	}

	@JavascriptInterface
    public static void set(String key, String value) {
        pageValueMap.put(key, value);
    }

	@JavascriptInterface
	public static String get(String key) {
		return pageValueMap.get(key);
	}

	public String getCallback(IEvent event) {
		String callback = null;
		// The lookup uses the page current now, so a callback recorded while another page was
		// current is not found and null is returned.
		Map<String, String> callbackList = curPage == null ? null : callbackMap.get(curPage.getPageBindName());
		if(callbackList!=null&&event!=null){
			callback = callbackList.get(event.getEventBindName());
		}
		return callback;
	}

	public void setCurrentPageName(String name) {
		// An unknown name leaves no current page, which makes event return "" and getCallback
		// return null.
		this.curPage = pageMap.get(name);
		
	}

	public IPage getCurrentPage() {
		return curPage;
	}
}
