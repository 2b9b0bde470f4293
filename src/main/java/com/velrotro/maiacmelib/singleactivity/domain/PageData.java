package com.velrotro.maiacmelib.singleactivity.domain;

/**
 * <p>
 * Description:
 * PageData page jump data types
 * </p>
 */
public class PageData {

	/** 页面动作模式: how a page is reached */
	public enum PageActionMode {
		Open, Return, ReturnForResult
	}

}
