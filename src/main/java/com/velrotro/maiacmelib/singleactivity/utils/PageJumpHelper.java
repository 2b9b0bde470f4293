/*
 * Sends page navigation requests as broadcasts on one shared action. Each carries the action
 * mode's enum name under actionMode and, where needed, a view class name and a data string.
 * Nothing here waits for a receiver; each method only builds and sends the intent.
 */
package com.velrotro.maiacmelib.singleactivity.utils;

import android.content.Context;
import android.content.Intent;

import com.velrotro.maiacmelib.singleactivity.domain.PageData;
import com.velrotro.maiacmelib.singleactivity.global.GlobalResource;

/**
 * <p>
 * Description:
 * PageJumpHelper broadcasts page jumps on the page-open action
 * </p>
 */
public class PageJumpHelper {

	/** 动作模式 (PageData.PageActionMode 的名字) */
	public static final String EXTRA_ACTION_MODE = "actionMode";
	/** 要打开的View的类名 */
	public static final String EXTRA_VIEW_CLASS = "viewClass";
	/** 页面数据 */
	public static final String EXTRA_DATA = "data";

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private PageJumpHelper() {
	}

	/** 打开绑定View的页面 */
	public static void OpenPageJumpByViewId(Context context, Class viewClass, String data) {
		Intent intent = createIntent(PageData.PageActionMode.Open);
		// The class goes by its fully qualified name, so a view Foo in package a.b arrives as
		// "a.b.Foo"; a null viewClass throws here.
		intent.putExtra(EXTRA_VIEW_CLASS, viewClass.getName());
		intent.putExtra(EXTRA_DATA, data);
		context.sendBroadcast(intent);
	}

	/** 返回上一页面 */
	public static void ReturnPageJump(Context context) {
		context.sendBroadcast(createIntent(PageData.PageActionMode.Return));
	}

	/** 带数据返回上一页面 */
	public static void ReturnPageJumpForResult(Context context, String data) {
		Intent intent = createIntent(PageData.PageActionMode.ReturnForResult);
		intent.putExtra(EXTRA_DATA, data);
		context.sendBroadcast(intent);
	}

	private static Intent createIntent(PageData.PageActionMode mode) {
		Intent intent = new Intent(GlobalResource.IntentAction_Page_Single_Open_Action);
		// name() stores the constant's name, so Open travels as the string "Open" and can be
		// mapped back with PageActionMode.valueOf.
		intent.putExtra(EXTRA_ACTION_MODE, mode.name());
		return intent;
	}
}
