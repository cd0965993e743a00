/*
 * A GridView that, while hasScrollBar is true, measures to the full height of all its rows instead
 * of scrolling inside a bounded height.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MGridView extends GridView {
	
	public boolean hasScrollBar = true;
	
	
	public MGridView(Context context) {
		this(context, null);
	}

	public MGridView(Context context, AttributeSet attrs) {
	        super(context, attrs,0);
	}

	public MGridView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以AT_MOST和极大高度测量，使内容全部展开
		if (hasScrollBar) {
	        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
	        // bits, leaving 30 bits for the size.
	        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
	        super.onMeasure(widthMeasureSpec, expandSpec);
		}else {
			 super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
		}
	}
}
