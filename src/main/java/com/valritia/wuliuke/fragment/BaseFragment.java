/*
 * Gives subclasses a fixed lifecycle order. mActivity is set in onCreate, and the view comes from
 * initView in onCreateView. initData runs in onActivityCreated, after both, so it can fill views
 * that already exist.
 */
package com.valritia.wuliuke.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {
	// Fragment所在的Activity
	public Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * 初始化布局
	 */
	public abstract View initView();

	/**
	 * 初始化数据
	 */
	public abstract void initData();
}
