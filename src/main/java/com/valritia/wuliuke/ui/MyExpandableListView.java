/*
 * An expandable list that snaps between its first three positions after a vertical drag. On each
 * touch it remeasures whichever known head view is the first visible child. Down records the start
 * point and the first visible position. Move updates dy and swallows the event once an upward drag
 * passes the head height plus the status bar height. Up chooses a selection from dy and may notify
 * the listener.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.utils.PrefUtils;

public class MyExpandableListView extends ExpandableListView {

	private int startY = -1;// 滑动起点的y坐标,
	private int firstVisiblePosition; // 当前第一个可见的item的位置
	private int dy;

	public MyExpandableListView(Context context) {
		super(context);
		// Read from stored preferences under the key statusBarHeight, with 0 if none was saved.
		statusBarHeight=PrefUtils.getInt(context, "statusBarHeight", 0);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		statusBarHeight=PrefUtils.getInt(context, "statusBarHeight", 0);
	}

	public MyExpandableListView(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
		statusBarHeight=PrefUtils.getInt(context, "statusBarHeight", 0);
	}
	

	private int statusBarHeight;

	
	LinearLayout head1 = null;
	RelativeLayout head2 = null;
	int measuredHeight = 0;
	int measuredHeight2 = 0;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no child attached (before the data loads, or an empty adapter) there is no head to measure.
		View view = getChildAt(0);
		// 计算第一项索引所对应的头部高度，当前不叠加
		if (view != null && view.getId() == R.id.ll_curriculum_head) {
			head1 = (LinearLayout) view;
			measuredHeight = head1.getMeasuredHeight();
		} else if (view != null && view.getId() == R.id.rl_curriculum_head2) {
			head2 = (RelativeLayout) view;
			measuredHeight2 = head2.getMeasuredHeight();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下时候记录初始的y坐标
			startY = (int) ev.getY();
			dy = 0;// 新的手势从零开始，不沿用上一次的滑动距离
			// 得到当前第一个可见的 item 的索引，初始位置
			firstVisiblePosition = getFirstVisiblePosition();
			break;
		case MotionEvent.ACTION_UP:
			startY = -1;
			// Thresholds are in pixels. From position 0, a dy of -250 selects 1, -120 snaps back
			// to 0, and -30 leaves the list alone.
			if (firstVisiblePosition == 0 && dy < -50) {
				// 第一个可见项为0时向上滑
				if (dy < -200) {
					// 滚动到索引1
					setSelection(1);
				} else {
					setSelection(0);
				}
				return true;
			}
			if (firstVisiblePosition == 1 && dy > 50) {
				// 第一个可见项为1时向下滑
				if (dy > 200) {
					// 滚动到索引0
					setSelection(0);
				} else {
					setSelection(1);
				}
			}
			if (firstVisiblePosition == 1 && dy < -50) {

				// 第一个可见项为1时向上滑

				if (dy < -200) {

					// 滚动到索引2

					setSelection(2);
					// The listener fires whenever this handler settles the list on position 2,
					// either by a long upward drag from 1 or by a short downward drag from 2.
					if (mListener != null) {
						mListener.selection();
					}
					

				} else {

					setSelection(1);

				}
				return true;

			}
			
			if (firstVisiblePosition == 2 && dy > 50) {
				// 第一个可见项为2时向下滑
				if (dy > 200) {
					// 滚动到索引1
					setSelection(1);
				} else {
					setSelection(2);
					if (mListener != null) {
						mListener.selection();
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY == -1) {
				// 重写初始的y坐标
				startY = (int) ev.getY();
			}

			int endY = (int) ev.getY();
			dy = endY - startY;

			if (firstVisiblePosition == 0) {
				// Example: with a 300 px head and a 60 px status bar, each move beyond 360 px
				// upward is consumed and not passed to the list for scrolling.
				if (-dy > measuredHeight + statusBarHeight) {
					return true;
				}
			} else if (firstVisiblePosition == 1) {
				if ((-dy) > measuredHeight2 + statusBarHeight) {
					return true;
				}
			}

			break;
		}
		// 最后尽量交给父类来处理，不要消费事件
		return super.onTouchEvent(ev);
	}

	public interface OnSelectionListener {
		void selection();
	}

	private OnSelectionListener mListener;

	public void setOnSelectionListener(OnSelectionListener mListener) {
		this.mListener = mListener;
	}

}
