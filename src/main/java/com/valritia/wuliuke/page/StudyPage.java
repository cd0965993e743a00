/*
 * Shows one tab per course category, loaded from a cache and then from the network. initView first
 * builds the tabs from the cached category JSON. It then requests fresh JSON whenever a cache
 * exists or the device is online, and otherwise puts a tap-to-retry view into flContent.
 * processStudyClassifyData is the one place that builds tabs: for a reply whose flag is "1" it
 * parses it with Gson, creates one TabDetailPage per category and swaps a new page_study view into
 * flContent. TabAdapter then serves those pages to the ViewPager, reading titles and count from
 * classifyData.
 */
package com.valritia.wuliuke.page;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.domain.StudyClassifyData;
import com.valritia.wuliuke.utils.CacheUtils;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * study page with one tab per course category
 */
public class StudyPage extends BasePage {
	@ViewInject(R.id.vp_study)
	public ViewPager vp_study;
	@ViewInject(R.id.tpi_indicator)
	public TabPageIndicator tpi_indicator;
	/**
	 * Holds the TabDetailPage of each category in the order of classifyData.info; TabAdapter looks
	 * pages up here by position, so it is rebuilt together with classifyData.
	 */
	public ArrayList mPagers;
	private String cache;
	/**
	 * Last successfully parsed category list; only a reply with flag "1" assigns a new object
	 * here, which onSuccess relies on.
	 */
	private StudyClassifyData classifyData;
	@ViewInject(R.id.fl_content)
	public FrameLayout flContent;

	public StudyPage(Activity activity) {
		super(activity);
	}

	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.base_page, null);
		// Binds the @ViewInject fields found in base_page, among them flContent, which every later
		// step puts its content into.
		ViewUtils.inject(this, view);

		// read the local cache
		cache = CacheUtils
				.getCache(
						mActivity,
						"http://dev.edu-portal.example/edu/index.php?r=api/public/index/type/getcategroy",
						"");
		if (!TextUtils.isEmpty(cache)) {
			processStudyClassifyData(cache);
		}
		// With a cache the tabs may already be up, and a failed refresh leaves them in place; with
		// neither cache nor network the retry view is shown instead.
		if (!TextUtils.isEmpty(cache)||Utils.isConnected(mActivity)) {
			getStudyClassifyData();
		} else {
			View view1 = View.inflate(mActivity, R.layout.refresh, null);
			flContent.addView(view1);
			// The retry view has just been added under flContent, which lies inside view, so
			// looking up through view finds its label.
			TextView tv_refresh = (TextView) view.findViewById(R.id.tv_refresh);
			tv_refresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(Utils.isConnected(mActivity)){
						// Clears the retry view first so that onFailure sees an empty flContent
						// and puts it back if this load fails too.
						flContent.removeAllViews();
						getStudyClassifyData();
					}else{
						Toast.makeText(mActivity, "\u4eb2\uff0c\u7f51\u7edc\u597d\u50cf\u6709\u4e9b\u4e0d\u7ed9\u529b\u5406,\u8bf7\u7a0d\u540e\u518d\u8bd5\u8bd5", Toast.LENGTH_SHORT).show();
					}
				}
			});
			Toast.makeText(mActivity, "\u4eb2\uff0c\u7f51\u7edc\u597d\u50cf\u6709\u4e9b\u4e0d\u7ed9\u529b\u5406,\u8bf7\u7a0d\u540e\u518d\u8bd5\u8bd5", Toast.LENGTH_SHORT).show();
		}

		return view;
	}

	@Override
	public void initData() {
	}

	/**
	 * get the classify data from the internet
	 */
	private void getStudyClassifyData() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(
				HttpRequest.HttpMethod.GET,
				"http://dev.edu-portal.example/edu/index.php?r=api/public/index/type/getcategroy",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(mActivity, "\u4eb2\uff0c\u7f51\u7edc\u597d\u50cf\u6709\u4e9b\u4e0d\u7ed9\u529b\u5406,\u8bf7\u7a0d\u540e\u518d\u8bd5\u8bd5", Toast.LENGTH_SHORT).show();
						// Nothing shown (no cache, or the refresh view was cleared for this load): the
						// refresh view again, so that the user can retry.
						if (flContent.getChildCount() == 0) {
							View view1 = View.inflate(mActivity, R.layout.refresh, null);
							flContent.addView(view1);
							view1.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									flContent.removeAllViews();
									getStudyClassifyData();
								}
							});
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// processStudyClassifyData replaces classifyData only for flag "1", so
						// comparing references after the call tells whether this reply built the
						// tabs; a reply with flag "0" leaves the same object and the check below
						// fails.
						StudyClassifyData shown = classifyData;
						processStudyClassifyData(responseInfo.result);
						// set the cache: only a response that built the tabs (flag "1") replaces it
						if (classifyData != shown) {
							CacheUtils
									.setCache(
											mActivity,
											"http://dev.edu-portal.example/edu/index.php?r=api/public/index/type/getcategroy",
											responseInfo.result);
						}
					}
				});
	}

	/**
	 * parse the classify data and build the tab pages
	 * @param json the classify data as json
	 */
	private void processStudyClassifyData(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String flag = jsonObject.getString("flag");
			if ("1".equals(flag)) {
				Gson gson = new Gson();
				classifyData = gson
						.fromJson(json, StudyClassifyData.class);
				View view = View.inflate(mActivity, R.layout.page_study, null);
				// Re-binds vp_study and tpi_indicator to the children of this fresh page_study
				// view, so each rebuild gets a new pager and indicator.
				ViewUtils.inject(this, view);
				// One page per category, each given its category id; e.g. three entries in info
				// give three TabDetailPage objects at positions 0 to 2.
				mPagers = new ArrayList();
				for (int i = 0; i < classifyData.info.size(); i++) {
					TabDetailPage pager = new TabDetailPage(mActivity,
							classifyData.info.get(i).id);
					mPagers.add(pager);
				}
				// 设置viewpager的adapter
				TabAdapter mAdapter = new TabAdapter();
				vp_study.setAdapter(mAdapter);
				// 建立关联
				tpi_indicator.setViewPager(vp_study);
				// Drops whatever was shown before, the retry view or older tabs, so flContent
				// holds a single child after a successful parse.
				flContent.removeAllViews();
				flContent.addView(view);
			}

		} catch (JSONException e) {
			// Malformed JSON or a missing flag is only logged; the current view and classifyData
			// stay as they were.
			e.printStackTrace();
		}
	}

	/**
	 * tabPagerIndicator的Adapter
	 * 
	 */
	class TabAdapter extends PagerAdapter {
		@Override
		public CharSequence getPageTitle(int position) {
			return classifyData.info.get(position).name;
		}

		@Override
		public int getCount() {
			return classifyData.info.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Items are the pages' root views themselves, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The TabDetailPage objects outlive their views: destroyItem only detaches mRootView,
			// so bringing a tab back re-adds the same view and calls initData again, which reloads
			// page 0 of that category.
			TabDetailPage pager = (TabDetailPage) mPagers.get(position);
			// 通过回调形式初始化页面数据
			container.addView(pager.mRootView);
			pager.initData();
			return pager.mRootView;
		}

		@Override
		/** 回收销毁 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
