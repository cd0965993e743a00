/*
 * Builds a horizontal row with a small spinner and a text column, and gets the hint for each State
 * from the subclass. setState changes the hint, shows the spinner only while refreshing and
 * restores full text alpha, while onPull fades the text in as the layout is pulled out.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新头部和上拉加载底部的共同部分：左边一个转圈的进度条，右边一列文字。
 * 子类给出每个状态的提示文字。
 */
public abstract class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private State mState = State.NONE;
	private ProgressBar mProgressBar;
	/** 文字列，子类可以在提示下面再加一行 */
	protected LinearLayout mTextColumn;
	private TextView mHintView;

	public LoadingLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// 12 dp turned into pixels: at density 2 this is 24 px.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, padding);

		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setVisibility(View.GONE);
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.rightMargin = padding;
		addView(mProgressBar, progressParams);

		mTextColumn = new LinearLayout(context);
		mTextColumn.setOrientation(VERTICAL);
		mTextColumn.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(mTextColumn);

		mHintView = newTextView(14);
		mTextColumn.addView(mHintView);
		// Runs before the subclass constructor, so getHintText must not depend on subclass fields.
		mHintView.setText(getHintText(mState));
	}

	protected TextView newTextView(int sp) {
		TextView textView = new TextView(getContext());
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		return textView;
	}

	/**
	 * @return 该状态下显示的提示文字
	 */
	protected abstract String getHintText(State state);

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void setState(State state) {
		// Repeated moves in one state do nothing, so the text is not reset on every touch event.
		if (mState == state) {
			return;
		}
		mState = state;
		mHintView.setText(getHintText(state));
		mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		// onPull may have faded the text; refreshing and reset bring it back to full alpha.
		if (state == State.REFRESHING || state == State.RESET) {
			mTextColumn.setAlpha(1f);
		}
	}

	@Override
	public int getContentSize() {
		// PullToRefreshBase hides the layout with negative padding of this height.
		return getMeasuredHeight();
	}

	/**
	 * 拉出的部分越多，文字越清楚
	 */
	@Override
	public void onPull(float scale) {
		// Example: scale 0 gives alpha 0.3, 0.5 gives 0.8, and 0.7 or more gives 1.
		mTextColumn.setAlpha(Math.min(1f, 0.3f + scale));
	}
}
