/*
 * Refresh header that gives pull-down hints and adds a last-updated line under the hint.
 */
package com.valritia.wuliuke.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 下拉刷新的头部：提示文字和最后更新时间。
 */
public class HeaderLoadingLayout extends LoadingLayout {

	private TextView mLastUpdatedView;

	public HeaderLoadingLayout(Context context) {
		super(context);
		mLastUpdatedView = newTextView(12);
		// Kept GONE so it takes no height until a label is set; showing it makes the header
		// taller, which PullToRefreshBase.onMeasure picks up.
		mLastUpdatedView.setVisibility(View.GONE);
		mTextColumn.addView(mLastUpdatedView);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		// Visible from the first label on; later calls only change the text.
		mLastUpdatedView.setText("最后更新时间：" + label);
		mLastUpdatedView.setVisibility(View.VISIBLE);
	}

	@Override
	protected String getHintText(State state) {
		switch (state) {
		case RELEASE_TO_REFRESH:
			return "松开后刷新";
		case REFRESHING:
			return "正在刷新...";
		default:
			return "下拉可以刷新";
		}
	}
}
