/*
 * Pages a ViewPager over a list of BasePage objects by attaching and detaching each page's
 * prebuilt mRootView. No page is created or refreshed here.
 */
package com.valritia.wuliuke.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valritia.wuliuke.base.BasePage;

import java.util.ArrayList;

/**
 * 首页四个页面（江湖、学习、能力、个人）的PagerAdapter。
 * 只放入页面的根布局，数据由ContentFragment在切换页面时加载。
 */
public class ContentAdapter extends PagerAdapter {

	private ArrayList<BasePage> mPagers;

	public ContentAdapter(ArrayList<BasePage> pagers) {
		this.mPagers = pagers;
	}

	@Override
	public int getCount() {
		return mPagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same root view is attached every time this page returns. destroyItem must have
		// removed it beforehand, because a view cannot be added while it still has a parent.
		View view = mPagers.get(position).mRootView;
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
