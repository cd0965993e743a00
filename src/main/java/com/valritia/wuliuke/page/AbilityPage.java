/*
 * Builds the ability tab: a list whose header holds a pager of ability pages with a dot indicator,
 * followed by rows for the user's lessons. initView inflates the header and list layouts and
 * returns the list. initData either shows the login prompt or draws cached JSON and then fetches
 * fresh JSON for the logged-in user. processData parses that JSON into the shared abilityData
 * field, and initPageData rebuilds the pager pages and the lesson adapter from it. Tapping a row
 * fetches the lesson's video status before opening playback, and tapping its button opens the
 * questions screen.
 */
package com.valritia.wuliuke.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.activity.LoginActivity;
import com.valritia.wuliuke.activity.PlayActivity;
import com.valritia.wuliuke.activity.QuestionsActivity;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.domain.AbilityData;
import com.valritia.wuliuke.fragment.ContentFragment;
import com.valritia.wuliuke.global.Cheeses;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.ui.PullToRefreshListView;
import com.valritia.wuliuke.utils.CacheUtils;
import com.valritia.wuliuke.utils.PrefUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AbilityPage extends BasePage implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	@ViewInject(R.id.vp_menu_detail)
	public ViewPager mViewPager;
	@ViewInject(R.id.cpi_indicator)
	private CirclePageIndicator cpi_indicator;
	@ViewInject(R.id.fl_content)
	private FrameLayout fl_content;
	@ViewInject(R.id.tv_submit)// 立即登录
	private TextView tv_submit;
	@ViewInject(R.id.tv_tag)// 底部标签提示
	private TextView tv_tag;
	@ViewInject(R.id.fl_progress)
	private FrameLayout fl_progress;
	@ViewInject(R.id.lv_ability)// 可刷新的listview
	private PullToRefreshListView lv_ability;
	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;// 列表标题区域
	@ViewInject(R.id.tv_header)
	private TextView tv_header;// 列表标题
	@ViewInject(R.id.tv_prompt)
	private TextView tv_prompt;// 提醒

	/**
	 * Inner ListView of the pull-to-refresh wrapper; it carries headView, so position 0 is the
	 * header and lesson rows start at position 1.
	 */
	private ListView lv_son;// 内部的listview
	private AbilityData abilityData;// 解析服务器返回json生成的数据
	private View headView, pagerView, listLayout;
	private DetailAdapter detailAdapter;// 详情的adapter
	/**
	 * Raw list rebuilt by initPageData; TabAdapter casts each element to BasePage, so only
	 * BasePage subclasses may be added.
	 */
	public ArrayList mPagers;
	/**
	 * Badge backgrounds indexed by DetailAdapter's category switch: 0 vocational, 1 management, 2
	 * innovate, 3 job, 4 other.
	 */
	public int[] ability_icon = { R.drawable.professional, R.drawable.manager,
			R.drawable.icon_innovation, R.drawable.workplace, R.drawable.other };
	/**
	 * Stays true while the shown data came from the cache and turns false just before a network
	 * request is sent. initPageData copies it into the first pager, which only fills its arc when
	 * it is false.
	 */
	private boolean isCache = true;// 是否是缓存获取的数据
	/**
	 * Kept as a field so the close listener, created before the dialog exists, can dismiss it when
	 * clicked.
	 */
	AlertDialog dialog = null;

	public AbilityPage(Activity activity) {
		super(activity);
	}

	@Override
	public View initView() {
		// Injection runs on each inflated layout so that fields whose views live in either the
		// header or the list layout get bound.
		headView = View.inflate(mActivity, R.layout.page_ability, null);
		ViewUtils.inject(this, headView);

		listLayout = View.inflate(mActivity, R.layout.login_listview, null);
		ViewUtils.inject(this, listLayout);
		// The header is added here, before initPageData sets any adapter, which keeps it as row 0
		// above the lesson rows.
		lv_son = lv_ability.getRefreshableView();
		lv_son.addHeaderView(headView);
		lv_ability.setPullRefreshEnabled(false);// 不能下拉刷新
		lv_ability.setPullLoadEnabled(true);// 可以上拉加载
		// 滚动监听
		lv_son.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// firstVisibleItem counts the header: while it is on screen (index 0) the floating
				// list title stays hidden, and once it scrolls off (index 1 or more) the title
				// shows.
				if (firstVisibleItem < 1) {
					ll_title.setVisibility(View.GONE);
				} else {
					ll_title.setVisibility(View.VISIBLE);
				}
			}
		});
		return listLayout;
	}

	@Override
	public void initData() {

		// A non-null static token is the only login test here; AbilityPager uses the same test to
		// choose its content.
		if (MainActivity.token != null) {
			// 登录了能力值详情区域
			isCache = true;// 是缓存

			// 先读取缓存
			String cache = CacheUtils.getCache(mActivity, "abilityData", null);
			// Cached JSON is drawn first so the page fills at once; a successful request then
			// redraws it and overwrites the cache.
			if (!TextUtils.isEmpty(cache)) {
				processData(cache);
			}
			// The user id is substituted into the URL template with String.format.
			String url = String
					.format(GlobalConstants.ABILITY_PAGE_OTHER_URL,
							MainActivity.userId);
			getAbilityPageOther(url);
			tv_submit.setVisibility(View.GONE);

		} else {
			// 未登录能力值详情区域
			abilityData = null;
			initPageData();
			tv_submit.setVisibility(View.VISIBLE);// 如未登录则显示登录按钮
			tv_prompt.setVisibility(View.VISIBLE);
			tv_submit.setOnClickListener(this);
			// In the logged-out state both pull directions are off and the progress overlay is
			// hidden, because no request is made.
			lv_ability.setPullRefreshEnabled(false);// 不能下拉刷新
			lv_ability.setPullLoadEnabled(false);// 不能上拉加载
			fl_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示升级对话框
	 */

	private void showSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View view = View.inflate(mActivity, R.layout.upgrade_dialog, null);
		TextView tv_lev = (TextView) view.findViewById(R.id.tv_lev);
		TextView tv_total = (TextView) view.findViewById(R.id.tv_total);

		ImageView close = (ImageView) view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The field is assigned before show, so it is set by the time the close icon can be
		// tapped.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(view, 1, 1, 1, 1);
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			Intent intent = new Intent();
			intent.setClass(mActivity, LoginActivity.class);
			intent.putExtra("ability_value", "1");
			// The login result comes back through the hosting activity's onActivityResult with
			// request code 1.
			mActivity.startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Page count and titles come from Cheeses.MABILITY while the pages come from mPagers, so both
	 * must have the same length; initPageData adds one page per MABILITY entry.
	 */
	class TabAdapter extends PagerAdapter {

		// 标题
		@Override
		public CharSequence getPageTitle(int position) {

			return Cheeses.MABILITY[position];
		}

		@Override
		public int getCount() {
			return Cheeses.MABILITY.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 类似于BaseAdapter getView的方法 加载viewpager指定位置的view对象
		 * 
		 * @param container
		 *            viewpager自身
		 * @param position
		 *            要加载页面的索引
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The page's initData reruns every time the pager instantiates it, including when it
			// is recreated after destroyItem.
			BasePage pager = (BasePage) mPagers.get(position);

			container.addView(pager.mRootView);
			pager.initData();// 初始化数据

			return pager.mRootView;
		}

		/**
		 * 销毁对应位置上的Object
		 * 
		 * @param container
		 *            viewpager自身
		 * @param position
		 *            要加载页面的索引
		 * @param object
		 *            要销毁的对象
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached; the page object stays in mPagers and is reattached on the
			// next instantiateItem.
			container.removeView((View) object);
		}

	}

	private void getAbilityPageOther(String url) {
		WifiUtils wifiUtils = new WifiUtils(mActivity);
		// Offline, no request is sent, so isCache stays true and any cached data already drawn
		// remains.
		if (!wifiUtils.isConnected()) {
			Toast.makeText(mActivity, "亲，网络好像有些不给力吆,请稍后再试试", Toast.LENGTH_SHORT)
					.show();
		} else {
			isCache = false;// 是非缓存
			HttpUtils httpUtils = new HttpUtils();
			// The HttpUtils response cache expiry is set to 10 (milliseconds in xUtils), so
			// repeated GETs are not served from its cache.
			httpUtils.configCurrentHttpCacheExpiry(10);
			httpUtils.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							// The raw body is parsed first and then cached unchanged; processData
							// repeats its lesson rewriting every time the cache is read.
							processData(responseInfo.result);
							CacheUtils.setCache(mActivity, "abilityData",
									responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(mActivity, "亲，网络好像有些不给力吆,请稍后再试试", Toast.LENGTH_SHORT)
									.show();
						}
					});

		}
	}

	/**
	 * 一级列表进入显示能力值详情
	 */
	class DetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Covers both the logged-out case (abilityData null) and a response with no lesson
			// list.
			if (abilityData == null || abilityData.info.lesson == null) {
				return 0;// 没有数据时列表为空
			}
			return abilityData.info.lesson.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.listview_ability,
						null);
				vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vh.tv_quest = (TextView) convertView.findViewById(R.id.tv_quest);
				vh.rl_item = (RelativeLayout) convertView
						.findViewById(R.id.rl_item);
				vh.tv_position = (TextView) convertView
						.findViewById(R.id.tv_position);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Listeners are reattached on every bind because rows are recycled; each one captures
			// the current position, so a reused row acts on its new lesson.
			vh.tv_quest.setOnClickListener(new View.OnClickListener() {// 上交作业按钮监听
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mActivity,
									QuestionsActivity.class);

							// The questions screen receives the lesson id, the lesson object
							// itself and formAbility set to true; putExtra needs the lesson to be
							// Serializable or Parcelable.
							intent.putExtra("lessonId",
									abilityData.info.lesson.get(position).id);// 将对应上交作业的id传过去:
							intent.putExtra("lessons",abilityData.info.lesson.get(position));
							intent.putExtra("formAbility", true);// 用于标识来自能力模块
							mActivity.startActivity(intent);
						}
					});

			// 一级列表跳转监听::传id过去
			vh.rl_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getVideoUrl(abilityData.info.lesson.get(position).id,
							position);
				}
			});

			// Maps the category string to a badge from ability_icon and a label. An unmatched
			// category hits no case, so the row keeps whatever badge it showed before.
			switch (abilityData.info.lesson.get(position).category) {
			case "management":
				vh.tv_position.setBackgroundResource(ability_icon[1]);
				vh.tv_position.setText("管理");
				break;
			case "vocational":
				vh.tv_position.setBackgroundResource(ability_icon[0]);
				vh.tv_position.setText("专业");
				break;
			case "job":
				vh.tv_position.setBackgroundResource(ability_icon[3]);
				vh.tv_position.setText("职场");
				break;
			case "other":
				vh.tv_position.setBackgroundResource(ability_icon[4]);
				vh.tv_position.setText("其他");
				break;
			case "innovate":
				vh.tv_position.setBackgroundResource(ability_icon[2]);
				vh.tv_position.setText("创新");
				break;
			}

			vh.tv_title.setText(abilityData.info.lesson.get(position).title);

			return convertView;
		}

	}

	class ViewHolder {
		public TextView tv_title;
		public TextView tv_quest;
		public RelativeLayout rl_item;
		public TextView tv_position;
	}

	private void processData(String result) {
		// The progress overlay is hidden on every parse, cached data included.
		fl_progress.setVisibility(View.GONE);
		// The server may send lesson as an empty string instead of an array. Both spellings, with
		// and without a space after the colon, are rewritten so Gson can bind lesson as a list;
		// for example "lesson": "" becomes "lesson":[].
		String json = result.replaceAll("\"lesson\": \"\"",
				"\"lesson\":[]");
		json = json.replaceAll("\"lesson\":\"\"", "\"lesson\":[]");
		try {
			// Only flag "1" replaces abilityData. Any other flag keeps the previous data and
			// resets the lesson adapter, and initPageData then rebuilds everything. A missing flag
			// or malformed JSON throws JSONException, which is only logged.
			String flag = new JSONObject(json).getString("flag");
			Gson gson = new Gson();
			if ("1".equals(flag)) {
				abilityData = gson.fromJson(json, AbilityData.class);
			} else {

				detailAdapter = new DetailAdapter();
				lv_son.setAdapter(detailAdapter);
			}

			initPageData();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initPageData() {

		// Every page is recreated on each call. Index 0 becomes an AbilityPager carrying the
		// current isCache, and the rest become AbilityPager_pager; all share the same abilityData
		// reference.
		mPagers = new ArrayList();
		for (int i = 0; i < Cheeses.MABILITY.length; i++) {
			if (i == 0) {
				AbilityPager pager = new AbilityPager(mActivity, abilityData);
				pager.isCache = this.isCache;
				mPagers.add(pager);

			} else {
				AbilityPager_pager abilityPager_pager = new AbilityPager_pager(
						mActivity, abilityData);
				mPagers.add(abilityPager_pager);
			}
			// On each pass the pager layout is inflated and injected again, rebinding mViewPager
			// and cpi_indicator before a new adapter is attached, and the new layout replaces
			// fl_content's children.
			pagerView = View.inflate(mActivity, R.layout.ability_viewpager, null);
			ViewUtils.inject(this, pagerView);

			TabAdapter mAdapter = new TabAdapter();
			mViewPager.setAdapter(mAdapter);
			cpi_indicator.setViewPager(mViewPager);
			cpi_indicator.setSnap(true);// 圆点跳到页面而不跟随滑动
			cpi_indicator.onPageSelected(0);// 默认选中第一页
			cpi_indicator.setOnPageChangeListener(this); // 注册管理页面监听
			fl_content.removeAllViews();
			fl_content.addView(pagerView);

		}
		// When lessons exist, the list shows them and pull-to-load is enabled. Otherwise an empty
		// adapter is set, loading is disabled and the prompt asks the user to study. In the
		// logged-out path, initData makes tv_submit visible again after this returns.
		if (abilityData != null && abilityData.info.lesson != null
				&& abilityData.info.lesson.size() != 0) {// 登录了 并且观看有课程则显示
			detailAdapter = new DetailAdapter();// 制造成新的
			lv_son.setAdapter(detailAdapter);
			tv_submit.setVisibility(View.GONE);
			tv_prompt.setVisibility(View.GONE);
			lv_ability.setPullRefreshEnabled(false);// 不能下拉刷新
			lv_ability.setPullLoadEnabled(true);// 可以上拉加载
		} else {// 如果没登陆或者登陆了,看课程为空
			detailAdapter = new DetailAdapter();
			lv_son.setAdapter(detailAdapter);
			tv_submit.setVisibility(View.GONE);
			tv_prompt.setVisibility(View.VISIBLE);
			tv_prompt.setText("还没看课程?快去学习获取能力值吧！");
			lv_ability.setPullRefreshEnabled(false);// 不能下拉刷新
			lv_ability.setPullLoadEnabled(false);// 不能上拉加载
			detailAdapter = new DetailAdapter();
			lv_son.setAdapter(detailAdapter);
		}
	}

	/**
	 * Returns the shared field, which is null when logged out or before any response with flag
	 * "1".
	 */
	public AbilityData getAbilityData() {
		return abilityData;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		// Triggers only when the second page is selected and the explain_ability_other preference
		// is still false. The cast requires the hosting activity to be MainActivity.
		if (index == 1
				&& !PrefUtils.getBoolean(mActivity, "explain_ability_other", false)) {
			//第一次让他看详情gif 和配合动画
			MainActivity mainActivity=(MainActivity) mActivity;
			ContentFragment fragment=mainActivity.getContentFragment();
			fragment.setExplainAbilityOtherShow();		
		}
	}

	/**
	 * Requests the lesson's video details with the user id and token in the path. On flag "1" it
	 * opens PlayActivity with the lesson at groupPosition and whether it is already praised; any
	 * other flag or a network failure shows a toast.
	 */
	private void getVideoUrl(String lessonId, final int groupPosition) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(10);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"https://dev01.example/edu/index.php?r=api/auth/index/type/getvideourl/id/"
						+ lessonId + "/uid/" + MainActivity.userId + "/token/"
						+ MainActivity.token, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							boolean isPraise = false;
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String flag = jsonObject.getString("flag");
							if ("1".equals(flag)) {
								String praise_status = jsonObject
										.getJSONObject("info").getString(
												"praise_status");
								// praise_status is parsed as an integer; any value above zero, for
								// example "2", counts as praised, while "0" does not.
								if (Integer.parseInt(praise_status) > 0) {
									isPraise = true;
								}

								Intent intent = new Intent(mActivity,
										PlayActivity.class);
								// The lesson is read by the position captured at click time, so
								// abilityData must still hold the same list when the response
								// arrives.
								intent.putExtra("lessons",
										abilityData.info.lesson.get(groupPosition));
							
							intent.putExtra("isPraise", isPraise);// 是否赞了
							mActivity.startActivity(intent);
						} else {
							Toast.makeText(mActivity, "获取视频失败`", Toast.LENGTH_SHORT)
									.show();
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mActivity, "获取视频失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
}
