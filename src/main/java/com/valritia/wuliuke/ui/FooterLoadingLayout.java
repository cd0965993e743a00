/*
 * Gives the load-more footer its hint per pull state; every state except release and refreshing
 * shows the pull-up hint.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;

/**
 * 上拉加载更多的底部。
 */
public class FooterLoadingLayout extends LoadingLayout {

	public FooterLoadingLayout(Context context) {
		super(context);
	}

	@Override
	protected String getHintText(State state) {
		switch (state) {
		case RELEASE_TO_REFRESH:
			return "松开后加载";
		case REFRESHING:
			return "正在加载...";
		default:
			return "上拉加载更多";
		}
	}
}
