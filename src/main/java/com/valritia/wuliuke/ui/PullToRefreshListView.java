/*
 * Wraps a ListView in the pull-to-refresh base and tells the base when the list sits at its top or
 * bottom edge, so that a pull may start. The constructor makes this view the list's scroll
 * listener. Every scroll callback therefore passes through onScrollStateChanged and onScroll
 * before it reaches the listener given to setOnScrollListener. When pull-loading is enabled,
 * coming to rest with the last item visible also starts a load.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView。开启上拉加载时，滑到最后一条停下也会加载更多。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	private OnScrollListener mScrollListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This takes the list's only scroll-listener slot, so callers must go through
		// setOnScrollListener instead of setting a listener on the list directly.
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// 不把attrs交给ListView，否则它会得到与本控件相同的id
		return new ListView(context);
	}

	/**
	 * 滚动监听交给ListView（经本控件转发）
	 */
	public void setOnScrollListener(OnScrollListener scrollListener) {
		mScrollListener = scrollListener;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		// An empty list, or one with no adapter, counts as being at the edge, so a pull can begin
		// on an empty screen.
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		// The list is at the top only when row 0 is shown and its top edge has not scrolled above
		// the top padding; a row partly scrolled off has a smaller top.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		int lastPosition = listView.getCount() - 1;
		if (listView.getLastVisiblePosition() < lastPosition) {
			return false;
		}
		// Converts the adapter position into a child index. With positions 10 to 14 visible and 15
		// items, the last item (14) is child 14 - 10 = 4.
		View lastChild = listView.getChildAt(lastPosition - listView.getFirstVisiblePosition());
		return lastChild != null && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires whenever scrolling stops with the final item at least partly visible, even if the
		// list was never pulled.
		if (isPullLoadEnabled() && scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			startLoading();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
