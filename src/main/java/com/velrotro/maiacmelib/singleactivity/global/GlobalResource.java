/*
 * Holds two shared intent action strings, one for opening a single page and one for its page bar.
 */
package com.velrotro.maiacmelib.singleactivity.global;

public class GlobalResource {

	/** 当前Page要显示的页面唯一ID */
	public static String IntentAction_Page_Single_Open_Action = "com.tian.maiacmelib.page_single_open_action";
	/** 用于更新的PageBar的绑定ID */
	public static String IntentAction_Page_Single_Bar_Open_Action = "com.tian.maiacmelib.page_single_bar_open_action";

}
