/*
 * ViewPager whose touch handlers both return false, so it neither takes nor handles touches and a
 * swipe cannot change the page, while its pages still get their events.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手滑动的ViewPager，只通过 setCurrentItem 切换页面（底部的RadioGroup）。
 * 触摸事件交给里面的页面处理。
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
