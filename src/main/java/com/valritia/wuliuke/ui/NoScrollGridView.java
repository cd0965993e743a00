/*
 * Adds only a constructor; all other behavior comes from MGridView.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在ListView条目里的GridView，显示全部行而不自己滚动（即 MGridView 的展开测量）。
 */
public class NoScrollGridView extends MGridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
