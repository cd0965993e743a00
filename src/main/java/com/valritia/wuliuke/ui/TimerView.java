/*
 * A two-cell digit display built on GridPasswordView; with the key listener removed it can be read
 * but not edited.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.valritia.views.GridPasswordView;

/**
 * 倒计时的两位数字格子（小时或分钟），用 setPassword("07") 显示，不能输入。
 */
public class TimerView extends GridPasswordView {

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs, 2);
		// 只显示，不能编辑
		setKeyListener(null);
	}
}
