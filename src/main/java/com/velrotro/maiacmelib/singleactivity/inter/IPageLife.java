package com.velrotro.maiacmelib.singleactivity.inter;

import android.app.Activity;

import com.velrotro.maiacmelib.singleactivity.domain.PageData;

/**
 * <p>
 * Description:
 * IPageLife page life implement
 * </p>
 */
public interface IPageLife {

	/** 页面生命周期开始 */
	public void onCreate(Activity activity, Object backData);

	/** 返回绑定View的Class */
	public Class bindViewClass();

	/** 返回绑定View的ID */
	public int bindViewId();

	/** 页面返回数据 */
	public void returnResult(Object result);

	/** 页面结束 */
	public void onFinish();

	/** 页面暂停 */
	public void onPause();

	/** 页面重启 */
	public void onResume();
	
	/**
	 * 绑定页面动作模式
	 * 
	 * @param actionMode 页面动作模式
	 */
	public void bindActionMode(PageData.PageActionMode actionMode);

	/** 返回当前页面动作模式 */
	public PageData.PageActionMode getActionMode();

	/** 重写点击返回按钮事件 */
	public void onBackPressed();
}
