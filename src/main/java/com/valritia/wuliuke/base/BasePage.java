/*
 * Holds a page's activity and root view. The constructor calls the subclass's initView before any
 * subclass field initializers run, so initView must not rely on them.
 */
package com.valritia.wuliuke.base;

import android.app.Activity;
import android.view.View;

/**
 * 页面基类
 * 构造时只创建视图，数据由使用者在需要时调用initData()加载
 */
public abstract class BasePage {
	// 页面所在的Activity
	public Activity mActivity;
	// 页面的根布局
	public View mRootView;

	public BasePage(Activity activity) {
		mActivity = activity;
		mRootView = initView();
	}

	/**
	 * 初始化布局
	 */
	public abstract View initView();

	/**
	 * 初始化数据
	 */
	public void initData() {
	}
}
