/*
 * Vertical container of header, refreshable view and footer that hides the header and footer with
 * negative padding and shows them by scrolling itself. A move past the touch slop in an allowed
 * direction starts a drag; onTouchEvent then scrolls by the finger distance over OFFSET_RATIO and
 * marks the pulled layout ready once it is fully shown. On release when ready, the listener is
 * called if one is set and the layout stays shown until the matching complete method scrolls back;
 * otherwise the view scrolls back to 0.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.valritia.wuliuke.ui.ILoadingLayout.State;

/**
 * 下拉刷新、上拉加载的容器：竖直排列的头部、可刷新的View和底部。
 * 头部和底部用负的padding藏在控件外面，拉动时滚动整个控件把它们露出来。
 * 
 * @param <T> 可刷新的View
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 刷新的回调
	 */
	public interface OnRefreshListener<V extends View> {
		/**
		 * 下拉松手后刷新
		 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/**
		 * 上拉松手后（或滑到底部时）加载更多
		 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与控件滚动距离之比，拉起来有阻力 */
	private static final float OFFSET_RATIO = 2.5f;
	/**
	 * Milliseconds for each Scroller animation.
	 */
	private static final int SCROLL_DURATION = 200;

	private T mRefreshableView;
	private HeaderLoadingLayout mHeaderLayout;
	private FooterLoadingLayout mFooterLayout;
	/**
	 * Last measured heights, also used as the negative padding and as the pull distance that arms
	 * a refresh.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;

	private Scroller mScroller;
	private int mTouchSlop;
	private float mLastMotionY;
	/** 正在拉动本控件（而不是滚动里面的View） */
	private boolean mIsBeingDragged;
	/** true: 向下拉头部；false: 向上拉底部 */
	private boolean mPullingDown;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = new HeaderLoadingLayout(context);
		mFooterLayout = new FooterLoadingLayout(context);
		// Called inside the constructor, so a subclass cannot use its own fields here.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 高度为0、权重为1：扣除负的padding后正好与本控件一样高
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// INVISIBLE instead of GONE keeps a disabled header or footer measured, so the padding
		// math stays the same.
		setPullRefreshEnabled(mPullRefreshEnabled);
		setPullLoadEnabled(mPullLoadEnabled);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 头部或底部的高度变了（第一次测量、显示了更新时间）时，用负的padding把它们藏到控件外面再量一次
		if (mHeaderHeight != mHeaderLayout.getContentSize() || mFooterHeight != mFooterLayout.getContentSize()) {
			mHeaderHeight = mHeaderLayout.getContentSize();
			mFooterHeight = mFooterLayout.getContentSize();
			// Example: a 60 px header gives top padding -60, which puts it just above the top edge
			// at scroll 0.
			setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), -mFooterHeight);
			// Measured again so children are laid out with the new padding.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 创建可刷新的View
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * @return 内容已在顶部，可以下拉
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * @return 内容已在底部，可以上拉
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
		mHeaderLayout.setVisibility(pullRefreshEnabled ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
		mFooterLayout.setVisibility(pullLoadEnabled ? View.VISIBLE : View.INVISIBLE);
	}

	protected boolean isPullLoadEnabled() {
		return mPullLoadEnabled;
	}

	/**
	 * 设置头部的最后更新时间
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/**
	 * 下拉刷新结束：收起头部
	 */
	public void onPullDownRefreshComplete() {
		// Does nothing unless refreshing, so extra calls are harmless.
		if (mHeaderLayout.getState() == State.REFRESHING) {
			mHeaderLayout.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	/**
	 * 上拉加载结束：收起底部
	 */
	public void onPullUpRefreshComplete() {
		if (mFooterLayout.getState() == State.REFRESHING) {
			mFooterLayout.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	private boolean isRefreshing() {
		return mHeaderLayout.getState() == State.REFRESHING
				|| mFooterLayout.getState() == State.REFRESHING;
	}

	/**
	 * 露出头部并回调 onPullDownToRefresh
	 */
	protected void startRefreshing() {
		// Only one refresh at a time, and none without a listener.
		if (isRefreshing() || mRefreshListener == null) {
			return;
		}
		mHeaderLayout.setState(State.REFRESHING);
		// Scrolling to minus the header height shows the whole header.
		smoothScrollTo(-mHeaderHeight);
		mRefreshListener.onPullDownToRefresh(this);
	}

	/**
	 * 露出底部并回调 onPullUpToRefresh
	 */
	protected void startLoading() {
		if (isRefreshing() || mRefreshListener == null) {
			return;
		}
		mFooterLayout.setState(State.REFRESHING);
		smoothScrollTo(mFooterHeight);
		mRefreshListener.onPullUpToRefresh(this);
	}

	private void smoothScrollTo(int y) {
		mScroller.forceFinished(true);
		// Animates from the current scroll to y; computeScroll moves the view frame by frame.
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Keeps asking for frames until the Scroller reports it is done.
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 手指移动了 deltaY 后，是否开始拉动本控件
	 */
	private boolean startDragIfReady(float deltaY) {
		// Moves within the slop and any move during a refresh never start a drag.
		if (isRefreshing() || Math.abs(deltaY) <= mTouchSlop) {
			return false;
		}
		// A positive deltaY means the finger moved down, which pulls the header.
		if (deltaY > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
			mPullingDown = true;
			mIsBeingDragged = true;
		} else if (deltaY < 0 && mPullLoadEnabled && isReadyForPullUp()) {
			mPullingDown = false;
			mIsBeingDragged = true;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && startDragIfReady(event.getY() - mLastMotionY)) {
				// The start point moves to where the drag began, so the slop distance is not
				// scrolled.
				mLastMotionY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true takes the gesture from the child, and later events go to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			// Claims the gesture when no child took the down event, so moves still arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				if (startDragIfReady(event.getY() - mLastMotionY)) {
					mLastMotionY = event.getY();
				}
				return true;
			}
			float deltaY = event.getY() - mLastMotionY;
			mLastMotionY = event.getY();
			// Example: a 50 px finger move down changes the scroll by -20.
			int scrollY = (int) (getScrollY() - deltaY / OFFSET_RATIO);
			if (mPullingDown) {
				// Pulling down is clamped at 0, so it cannot scroll toward the footer.
				scrollY = Math.min(0, scrollY);
				scrollTo(0, scrollY);
				// Fraction of the header shown: scroll -30 with a 60 px header gives 0.5.
				mHeaderLayout.onPull(-scrollY / (float) mHeaderHeight);
				mHeaderLayout.setState(-scrollY > mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			} else {
				scrollY = Math.max(0, scrollY);
				scrollTo(0, scrollY);
				mFooterLayout.onPull(scrollY / (float) mFooterHeight);
				mFooterLayout.setState(scrollY > mFooterHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				LoadingLayout pulled = mPullingDown ? mHeaderLayout : mFooterLayout;
				// Read before the reset below clears the state.
				boolean release = pulled.getState() == State.RELEASE_TO_REFRESH;
				pulled.setState(State.RESET);
				if (release && mPullingDown) {
					startRefreshing();
				} else if (release) {
					startLoading();
				}
				// 没有触发刷新时收回
				if (pulled.getState() != State.REFRESHING) {
					smoothScrollTo(0);
				}
			}
			return true;
		}
		return false;
	}
}
