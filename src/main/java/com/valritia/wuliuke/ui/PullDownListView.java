/*
 * A ListView with a pull-down header and a footer, each hidden by a negative top padding equal to
 * its measured height. During a drag the start point is reset once when the top or the bottom of
 * the list comes into view, so only the distance past that edge counts. Pulling down at the top
 * reveals the header by that distance. Lifting the finger hides both again.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valritia.wuliuke.R;

/**
 * 自定义的下拉刷新上拉加载更多
 */
public class PullDownListView extends ListView {

	private View mHeaderView;
	private View mFooterView;
	private int mHeaderHeight;
	private int mFooterHeight;
	private int startY = -1;//滑动起点的y坐标
	private boolean isFirst;//到达第一项时是否需要重写起点
	private boolean isLast;//到达最后一项时是否需要重写起点
	private int dy;

	public PullDownListView(Context context) {
		super(context);
		initHeaderView();
		initFooterView();
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
		initFooterView();
	}

	public PullDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeaderView();
		initFooterView();
	}

	/**
	 * initHeaderView:初始化头布局
	 */
	private void initHeaderView() {
		mHeaderView = View.inflate(getContext(), R.layout.pulldown_header, null);
		// 把头布局一开始就添加进去
		this.addHeaderView(mHeaderView);
		// 测量
		mHeaderView.measure(0, 0);
		// 获取高度
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// 设置内边距，隐藏
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
	}

	/**
	 * initFooterView:初始化脚布局
	 */
	private void initFooterView() {
		mFooterView = View.inflate(getContext(), R.layout.pulldown_header, null);
		// 把脚布局一开始就添加进去
		this.addFooterView(mFooterView);
		// 测量
		mFooterView.measure(0, 0);
		// 获取尺寸
		mFooterHeight = mFooterView.getMeasuredHeight();
		//隐藏脚布局
		mFooterView.setPadding(0, -mFooterHeight, 0, 0);
	}
	// 下拉刷新
	public static final int STATE_PULL_DOWN = 0;
	// 上拉加载
	public static final int STATE_PULL_UP = 1;
	// 释放刷新
	public static final int STATE_RELEASE_TO_REFRESH = 2;
	// 正在刷新
	public static final int STATE_REFRESHING = 3;
	private int mCurrentState = STATE_PULL_DOWN;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//按下时候记录初始的y坐标
			startY = (int) ev.getY();
			isFirst=true;
			isLast=true;
			break;
		case MotionEvent.ACTION_UP:
			startY = -1;
			//抬起的时候将内边距隐藏
			mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
			mFooterView.setPadding(0, -mFooterHeight, 0, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY == -1) {
				// 重写初始的y坐标
				startY = (int) ev.getY();
			}
			if (mCurrentState == STATE_REFRESHING) {
				break;
			}
			//得到当前第一个可见的item的索引
			int firstVisiblePosition =getFirstVisiblePosition();
			//得到当前最后一个可见的item的索引
			int lastVisiblePosition = getLastVisiblePosition();
			// The flags limit each reset to once per gesture; otherwise startY would follow the
			// finger and dy would stay near zero at the edges.
			if (firstVisiblePosition == 0&&isFirst) {
				//重写起点坐标，本次按下期间不再重写
				startY = (int) ev.getY();
				isFirst=false;
			}
			if (lastVisiblePosition == getCount() - 1&&isLast) {
				//重写起点坐标
				startY = (int) ev.getY();
				isLast=false;
			}
			int endY = (int) ev.getY();
			dy = endY - startY;
			if (dy>=0) {
				if (firstVisiblePosition == 0) {
					//按位移设置头布局的内边距
					int paddingTop = -mHeaderHeight+dy;
					mHeaderView.setPadding(0, paddingTop, 0, 0);
					// Consuming the move keeps the list from scrolling while the header is pulled.
					return true;	
					
				}	
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

}
