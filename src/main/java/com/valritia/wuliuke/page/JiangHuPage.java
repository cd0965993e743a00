/*
 * Shows a paged feed of posts in one of two modes and lets the user follow posts. initData swaps
 * in a pull-to-refresh list: it renders the cached first page, then POSTs uid and page number.
 * processData parses a reply whose flag is "1", then either replaces dataList or appends to it,
 * and JiangHuAllAdapter binds each row in one of four layouts chosen by its media types. myView
 * instead swaps in a three-tab ViewPager of MyJiangHuPage instances. Follow state changes through
 * addAttention's network reply, or through styleChange, which updates the row last opened for
 * replies (itemPosition).
 */
package com.valritia.wuliuke.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.valritia.wuliuke.activity.ImagePagerActivity;
import com.valritia.wuliuke.activity.JiangHuPlayActivity;
import com.valritia.wuliuke.activity.JianghuReplyActivity;
import com.valritia.wuliuke.activity.LoginActivity;
import com.valritia.wuliuke.activity.WebInformationActivity;
import com.valritia.wuliuke.adapter.NoScrollGridAdapter;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.domain.JianghuAllData;
import com.valritia.wuliuke.fragment.ContentFragment;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.listener.JianghuZanListener;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.ui.CircleImageView;
import com.valritia.wuliuke.ui.NoScrollGridView;
import com.valritia.wuliuke.ui.PullToRefreshBase;
import com.valritia.wuliuke.ui.PullToRefreshBase.OnRefreshListener;
import com.valritia.wuliuke.ui.PullToRefreshListView;
import com.valritia.wuliuke.utils.ActivityTaskManager;
import com.valritia.wuliuke.utils.PrefUtils;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the follow-change listener and the refresh listener for its own list, so the pull and
 * styleChange callbacks all land on this page's shared fields.
 */
public class JiangHuPage extends BasePage implements OnClickListener,
		JianghuZanListener, OnRefreshListener<ListView> {
	/**
	 * True from the moment a pull-up load starts until its reply is merged. processData appends
	 * while it is set and replaces while it is clear, and the scroll listener starts no new load
	 * while it is set.
	 */
	private boolean isPullUpRefresh = false;
	/**
	 * Titles for the three tabs. TabAdapter.getPageTitle indexes this array by position 0 to 2,
	 * matching its getCount of 3 and the three pagers built in myView.
	 */
	private String[] pageName = new String[] { "发布", "回复&关注", "收到" };
	/**
	 * The injected views are filled by ViewUtils.inject. vp_study and tpi_indicator are only bound
	 * after myView injects page_jianghu_my, and lv_dynamic only after initData injects
	 * jianghu_all.
	 */
	@ViewInject(R.id.vp_study)
	public ViewPager vp_study;
	@ViewInject(R.id.tpi_indicator)
	public TabPageIndicator tpi_indicator;
	@ViewInject(R.id.fl_jianghu)
	private FrameLayout fl_jianghu;
	@ViewInject(R.id.lv_dynamic)
	private PullToRefreshListView lv_dynamic;
	@ViewInject(R.id.fl_content)
	public FrameLayout flContent;
	/**
	 * The inner ListView taken from lv_dynamic. processData sets the adapter and the selection on
	 * it.
	 */
	private ListView lv_listView;
	/**
	 * The last parsed reply. getCount returns 0 while it is null.
	 */
	private JianghuAllData jiangHuAllData;
	/**
	 * Raw JSON of page 0, stored under the request URL as its key and read back at the start of
	 * initData.
	 */
	private String cache;
	private JiangHuAllAdapter detailAdapter;
	/**
	 * Raw list of MyJiangHuPage, indexed by tab position, which TabAdapter casts back on each
	 * instantiateItem.
	 */
	public ArrayList mPagers;
	/**
	 * A fresh instance is made on each getDynamicData call, and addAttention reuses whichever one
	 * exists.
	 */
	private HttpUtils httpUtils;
	/**
	 * Zero-based page index, sent as "num". onPullUpToRefresh only advances it while page <
	 * pageCount - 1.
	 */
	private int page;
	/**
	 * Page total taken from the reply's count field. For example, with 3 the loads stop after page
	 * 2.
	 */
	private int pageCount;
	/**
	 * Created once, in the first adapter constructor, and shared by every later adapter for avatar
	 * images.
	 */
	private BitmapUtils utils;
	/**
	 * These four flags are overwritten by each getItemViewType call and describe only the row it
	 * last classified.
	 */
	private boolean isImg;
	private boolean isAudio;
	private boolean isVideo;
	private boolean isText;
	/**
	 * One list of image URLs per row. The index matches dataList because the adapter's initData
	 * adds exactly one entry per row.
	 */
	private ArrayList<ArrayList<String>> imageUrlsList;
	/**
	 * Rows in display order. A fresh load replaces the list and a pull-up appends to it, and every
	 * per-row list is rebuilt from it.
	 */
	private ArrayList<JianghuAllData.JiangHuAllList> dataList;
	/**
	 * The audio and video URLs per row, index-aligned with dataList. The audio and video click
	 * handlers read them by position.
	 */
	private ArrayList<String> audioUrlsList;
	private ArrayList<String> videoUrlsList;
	/**
	 * Scratch list reused by the adapter's initData, one new instance per row.
	 */
	private ArrayList<String> imageUrls;
	/**
	 * Audio bubble width bounds: 60% and 20% of the screen width, computed in the constructor.
	 */
	private int mMaxItemWith;
	private int mMinItemWith;
	/**
	 * Set by playAudio and cleared by a second tap on an audio row. The tap handler uses it to
	 * choose between play and stop.
	 */
	private boolean isPlayAudio;
	/**
	 * Follow button per row index. getView writes it, and the click handler and refreshItem read
	 * it by position.
	 */
	private ArrayList<TextView> textViewList;
	/**
	 * Row last tapped to open the reply screen. refreshItem updates this row when styleChange
	 * arrives.
	 */
	private int itemPosition;
	/**
	 * A single player shared by all audio rows. It is null whenever no clip is loaded, so
	 * playAudio builds a new one.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Kept as a field so the dialog's button handlers, created before builder.create(), can
	 * dismiss it.
	 */
	private AlertDialog dialog = null;
	/**
	 * The holder most recently bound for each of the four row types. getView overwrites them on
	 * every call.
	 */
	ViewHolder holder_1;
	ViewHolder holder_2;
	ViewHolder holder_3;
	ViewHolder holder_4;

	/**
	 * Needs mActivity to be a MainActivity, because showRemind casts it. Registers this page with
	 * ActivityTaskManager under the key "JiangHuPage".
	 */
	public JiangHuPage(Activity activity) {
		super(activity);
		ActivityTaskManager.getInstance().putClass("JiangHuPage", this);
		WindowManager mWM = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		mWM.getDefaultDisplay().getMetrics(outMetrics);
		// Example: a 1080 px wide screen gives a max of 648 and a min of 216 pixels for the audio
		// bubble.
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.6f);
		mMinItemWith = (int) (outMetrics.widthPixels * 0.2f);
		// The preference defaults to false, so the hint shows until the flag has been stored as
		// true.
		boolean jianghuAllShow = PrefUtils.getBoolean(mActivity,
				"explain_jianghu_all_show", false);
		if (!jianghuAllShow) {
			showRemind();
		}
	}

	/**
	 * Inflates the outer layout and binds fl_jianghu and the other injected fields. initData and
	 * myView later swap content into fl_jianghu.
	 */
	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.page_jianghu, null);
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * Asks the content fragment to show the first-use hint for the full list. A non-MainActivity
	 * host would throw ClassCastException here.
	 */
	private void showRemind() {
		MainActivity activity = (MainActivity) mActivity;
		ContentFragment contentFragment = activity.getContentFragment();
		contentFragment.setJiangHuAllShow();
	}

	/**
	 * Resets to page 0 and replaces whatever fl_jianghu held, including myView's tabs, with the
	 * list layout. The cached copy is shown first, then the network fetch runs.
	 */
	@Override
	public void initData() {
		page = 0;
		fl_jianghu.removeAllViews();
		View view = View.inflate(mActivity, R.layout.jianghu_all, null);
		// Injection must run before lv_dynamic is read on the next line, or the field would still
		// refer to nothing from this layout.
		ViewUtils.inject(this, view);
		lv_listView = lv_dynamic.getRefreshableView();
		// 允许下拉刷新
		lv_dynamic.setPullRefreshEnabled(true);
		// 能否上拉
		lv_dynamic.setPullLoadEnabled(false);
		// A null or empty cache skips the early render. processData also ignores a cache whose
		// flag is not "1".
		cache = PrefUtils.getString(mActivity, GlobalConstants.JIANGHU_ALL_URL,
				null);
		if (!TextUtils.isEmpty(cache)) {
			processData(cache);
		}
		// Starts the request after the cached render. Its reply replaces the list, because
		// isPullUpRefresh is false here.
		getDynamicData(GlobalConstants.JIANGHU_ALL_URL, page);
		lv_dynamic.setOnRefreshListener(this);
		// Each call builds a new Utils just to get the formatted time for the refresh label.
		lv_dynamic.setLastUpdatedLabel(new Utils().getFormatDate());
		fl_jianghu.addView(view);
	}

	/**
	 * Replaces the list with three tabs and creates fresh MyJiangHuPage objects on each call. The
	 * selected tab is restored from the "PageID" preference and saved back on every change.
	 */
	public void myView() {
		fl_jianghu.removeAllViews();
		View view = View.inflate(mActivity, R.layout.page_jianghu_my, null);
		ViewUtils.inject(this, view);
		mPagers = new ArrayList();
		for (int i = 0; i < 3; i++) {
			MyJiangHuPage pager = new MyJiangHuPage(mActivity, i);
			mPagers.add(pager);
		}
		TabAdapter mAdapter = new TabAdapter();
		vp_study.setAdapter(mAdapter);
		tpi_indicator.setViewPager(vp_study);
		// Defaults to tab 0 when "PageID" has never been stored.
		tpi_indicator.setCurrentItem(PrefUtils.getInt(mActivity,
				"PageID", 0));

		// Shows the first tab's hint on entry, because selecting the restored tab here is not
		// guaranteed to fire onPageSelected.
		boolean jianghuMyFaBu = PrefUtils.getBoolean(mActivity,
				"explain_jianghu_my_fabu", false);
		if (!jianghuMyFaBu) {
			MainActivity activity = (MainActivity) mActivity;
			ContentFragment contentFragment = activity.getContentFragment();
			contentFragment.setJiangHuMyFaBuShow();
		}
		tpi_indicator.setOnPageChangeListener(new OnPageChangeListener() {

			// Stores the new tab index, then shows that tab's first-use hint when its preference
			// flag is still false. Positions outside 0 to 2 only store the index.
			@Override
			public void onPageSelected(int position) {
				PrefUtils.putInt(mActivity, "PageID", position);
				switch (position) {
				case 0:
					boolean jianghuMyFaBu = PrefUtils.getBoolean(mActivity,
							"explain_jianghu_my_fabu", false);
					if (!jianghuMyFaBu) {
						MainActivity activity = (MainActivity) mActivity;
						ContentFragment contentFragment = activity
								.getContentFragment();
						contentFragment.setJiangHuMyFaBuShow();
					}
					break;
				case 1:
					boolean jianghuMyReply = PrefUtils.getBoolean(mActivity,
							"explain_jianghu_my_replay", false);
					if (!jianghuMyReply) {
						MainActivity activity = (MainActivity) mActivity;
						ContentFragment contentFragment = activity
								.getContentFragment();
						contentFragment.setJiangHuMyReplayShow();
					}
					break;
				case 2:
					boolean jianghuMyRecevice = PrefUtils.getBoolean(mActivity,
							"explain_jianghu_my_receivey", false);
					if (!jianghuMyRecevice) {
						MainActivity activity = (MainActivity) mActivity;
						ContentFragment contentFragment = activity
								.getContentFragment();
						contentFragment.setJiangHuMyReceiveShow();
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		fl_jianghu.addView(view);
	}

	/**
	 * Opens WebInformationActivity for any view this page is registered on, whatever its id.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mActivity, WebInformationActivity.class);
		v.getId();
		mActivity.startActivity(intent);
	}

	/**
	 * Runs only when WifiUtils reports a connection, and otherwise shows a toast and sends
	 * nothing. The reply goes to processData, and both refresh indicators are completed on success
	 * and on failure.
	 */
	private void getDynamicData(final String url, final int page) {
		final WifiUtils wifiUtils = new WifiUtils(mActivity);
		if (!wifiUtils.isConnected()) {
			Toast.makeText(mActivity, "亲，网络好像有些不给力吆,请稍后再试试", Toast.LENGTH_SHORT)
					.show();
		} else {
			httpUtils = new HttpUtils();
			httpUtils.configCurrentHttpCacheExpiry(10);
			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
			// Reads the static userId from MainActivity, so the list is fetched for whichever user
			// is current at call time.
			params.addBodyParameter("uid", MainActivity.userId);
			params.addBodyParameter("num", page + "");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Only page 0 is cached, under the URL key, so the cache initData
							// reads always holds a single first page.
							if (page == 0) {
								PrefUtils.putString(mActivity, url,
										responseInfo.result);
							}
							processData(responseInfo.result);
							// Both completions are called because the same callback serves
							// pull-down and pull-up loads.
							lv_dynamic.onPullDownRefreshComplete();
							lv_dynamic.onPullUpRefreshComplete();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							lv_dynamic.onPullDownRefreshComplete();
							lv_dynamic.onPullUpRefreshComplete();
						}
					});
		}
	}

	/**
	 * Handles both the cached and the network JSON. The flag must be "1" or the reply is ignored.
	 * A JSONException, for example from a missing flag, is printed and the list stays as it was.
	 */
	private void processData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String flag = jsonObject.getString("flag");
			Gson gson = new Gson();
			if ("1".equals(flag)) {
				jiangHuAllData = gson.fromJson(result, JianghuAllData.class);
				if (jiangHuAllData != null) {
					if (!TextUtils.isEmpty(jiangHuAllData.count + "")) {
						// pageCount follows the latest reply, so a later page reporting a
						// different count changes when pull-up stops.
						pageCount = jiangHuAllData.count;
					}
				}
				// The replace-or-append decision and the reset of isPullUpRefresh happen together
				// under a lock on the class object.
				synchronized (JiangHuPage.class) {
					if (!isPullUpRefresh) {
						// dataList must be assigned before the adapter is built, because the
						// adapter constructor immediately walks dataList to build the URL lists.
						dataList = jiangHuAllData.info;
						detailAdapter = new JiangHuAllAdapter();
						lv_listView.setAdapter(detailAdapter);
					} else {
						dataList.addAll(jiangHuAllData.info);
						// Rebuilds the per-row URL lists over the full appended dataList, so the
						// indexes still line up before the list is redrawn.
						detailAdapter.initData();
						detailAdapter.notifyDataSetChanged();
						// Jumps to the first row of the new page. For example, page 2 selects row
						// 30.
						lv_listView.setSelection(page * 15);
						isPullUpRefresh = false;
					}
				}

				// Installed again after each successful parse. When scrolling stops with the last
				// row visible and no pull-up is pending, it starts the same load as a pull-up.
				lv_dynamic.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (!isPullUpRefresh
								&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
							// Example: with 30 rows, the load fires when the scroll stops at index
							// 29.
							if (view.getLastVisiblePosition() == view
									.getCount() - 1) {
								onPullUpToRefresh(lv_dynamic);
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Four row layouts (text, photo, audio, video) share one holder class. The constructor and
	 * initData derive the image, audio and video URL lists from dataList, and getView binds rows
	 * and wires their click handlers.
	 */
	class JiangHuAllAdapter extends BaseAdapter {

		private String audioUrl;

		private String videoUrl;

		private final int TYPE_1 = 0;
		private final int TYPE_2 = 1;
		private final int TYPE_3 = 2;
		private final int TYPE_4 = 3;
		private final int VIEW_TYPE = 4;

		/**
		 * Creates BitmapUtils only on first use and sets its loading placeholder. Then it starts
		 * fresh URL and button lists for this adapter and fills them from dataList.
		 */
		public JiangHuAllAdapter() {
			if (utils == null) {
				utils = new BitmapUtils(mActivity);
			}
			utils.configDefaultLoadingImage(R.drawable.bg);
			imageUrlsList = new ArrayList<ArrayList<String>>();
			audioUrlsList = new ArrayList<String>();
			videoUrlsList = new ArrayList<String>();
			textViewList = new ArrayList<TextView>();
			initData();
		}

		/**
		 * For each row it adds exactly one image list, one audio entry and one video entry. When a
		 * row has several audio or video items, the last one wins. The lists are cleared first so
		 * a second call after an append does not duplicate entries.
		 */
		public void initData() {
			imageUrlsList.clear();
			audioUrlsList.clear();
			videoUrlsList.clear();
			for (int i = 0; i < dataList.size(); i++) {
				imageUrls = new ArrayList<String>();
				if (dataList.get(i).media != null) {
					for (int j = 0; j < dataList.get(i).media.size(); j++) {
						if ("img".equals(dataList.get(i).media.get(j).mtype)) {
							imageUrls.add(dataList.get(i).media.get(j).url);
						}
					}
				}
				imageUrlsList.add(imageUrls);
				if (dataList.get(i).media != null) {
					for (int j = 0; j < dataList.get(i).media.size(); j++) {
						if ("audio".equals(dataList.get(i).media.get(j).mtype)) {
							audioUrl = dataList.get(i).media.get(j).url;
						}
					}
				}
				audioUrlsList.add(audioUrl);

				if (dataList.get(i).media != null) {
					for (int j = 0; j < dataList.get(i).media.size(); j++) {
						if ("video".equals(dataList.get(i).media.get(j).mtype)) {
							videoUrl = dataList.get(i).media.get(j).url;
						}
					}
				}
				videoUrlsList.add(videoUrl);
			}
		}

		/**
		 * Returns 0 until a reply has been parsed and dataList set.
		 */
		@Override
		public int getCount() {
			if (jiangHuAllData != null) {
				if (dataList != null) {
					return dataList.size();
				}
			}
			return 0;
		}

		/**
		 * Rows are read straight from dataList by position, so getItem and getItemId are not used
		 * for lookup here.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Classifies the row by scanning its media types. Precedence is image, then audio, then
		 * video, and text or null media give TYPE_1. Example: media [text, audio, img] gives
		 * TYPE_2. As a side effect it rewrites the four shared is* flags.
		 */
		@Override
		public int getItemViewType(int position) {
			int TYPE = TYPE_1;
			isText = false;
			isImg = false;
			isAudio = false;
			isVideo = false;
			if (jiangHuAllData != null && dataList != null
					&& dataList.get(position) != null
					&& dataList.get(position).media == null) {
				TYPE = TYPE_1;
			} else {
				if (jiangHuAllData != null && dataList != null
						&& dataList.get(position) != null
						&& dataList.get(position).media != null) {
					for (int i = 0; i < dataList.get(position).media.size(); i++) {
						if ("text"
								.equals(dataList.get(position).media.get(i).mtype)) {
							isText = true;
						} else if ("img"
								.equals(dataList.get(position).media.get(i).mtype)) {
							isImg = true;
						} else if ("audio"
								.equals(dataList.get(position).media.get(i).mtype)) {
							isAudio = true;
						} else if ("video"
								.equals(dataList.get(position).media.get(i).mtype)) {
							isVideo = true;
						}
					}
					// isText does not change the result. Both of its outcomes are TYPE_1, the same
					// as no match.
					TYPE = (isImg ? TYPE_2 : isAudio ? TYPE_3 : isVideo ? TYPE_4
							: (isText ? TYPE_1 : TYPE_1));

				}
			}

			return TYPE;

		}

		// 返回所有的layout的数量
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		/**
		 * Inflates the layout for the row's type, or takes the holder from a recycled view of the
		 * same type, then binds it. All types then get the follow button wiring and a row click
		 * that opens the reply screen.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Calling this again rewrites the shared is* flags for this position.
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case TYPE_1:
					holder_1 = new ViewHolder();
					convertView = View.inflate(mActivity,
							R.layout.list_jianghu_all_text, null);
					holder_1.tv_addattention = (TextView) convertView
							.findViewById(R.id.tv_addattention);
					holder_1.tv_reply = (TextView) convertView
							.findViewById(R.id.tv_reply);
					holder_1.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder_1.tv_username = (TextView) convertView
							.findViewById(R.id.tv_username);
					holder_1.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder_1.iv_label = (ImageView) convertView
							.findViewById(R.id.iv_label);
					holder_1.iv_label = (ImageView) convertView
							.findViewById(R.id.iv_label);
					holder_1.ll_fee = (LinearLayout) convertView
							.findViewById(R.id.ll_fee);
					holder_1.tv_fee = (TextView) convertView
							.findViewById(R.id.tv_fee);
					holder_1.tv_fee_describe = (TextView) convertView
							.findViewById(R.id.tv_fee_describe);
					holder_1.iv_head = (CircleImageView) convertView
							.findViewById(R.id.iv_head);
					convertView.setTag(holder_1);
					break;
				// The photo layout adds the image grid to the shared text fields.
				case TYPE_2:
					holder_2 = new ViewHolder();
					convertView = View.inflate(mActivity,
							R.layout.list_jianghu_all_photo, null);
					holder_2.nsg_photo = (NoScrollGridView) convertView
							.findViewById(R.id.nsg_photo);
					holder_2.tv_addattention = (TextView) convertView
							.findViewById(R.id.tv_addattention);
					holder_2.tv_reply = (TextView) convertView
							.findViewById(R.id.tv_reply);
					holder_2.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder_2.tv_username = (TextView) convertView
							.findViewById(R.id.tv_username);
					holder_2.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder_2.iv_label = (ImageView) convertView
							.findViewById(R.id.iv_label);
					holder_2.iv_label = (ImageView) convertView
							.findViewById(R.id.iv_label);
					holder_2.ll_fee = (LinearLayout) convertView
							.findViewById(R.id.ll_fee);
					holder_2.tv_fee = (TextView) convertView
							.findViewById(R.id.tv_fee);
					holder_2.tv_fee_describe = (TextView) convertView
							.findViewById(R.id.tv_fee_describe);
					holder_2.iv_head = (CircleImageView) convertView
							.findViewById(R.id.iv_head);
					convertView.setTag(holder_2);
					break;
				// The audio layout adds the length bubble, the time label and the animation view.
				case TYPE_3:
					holder_3 = new ViewHolder();
					convertView = View.inflate(mActivity,
							R.layout.list_jianghu_all_audio, null);
					holder_3.fl_audio_length = (FrameLayout) convertView
							.findViewById(R.id.fl_audio_length);
					holder_3.tv_audio_time = (TextView) convertView
							.findViewById(R.id.tv_audio_time);
					holder_3.view_audio_anim = convertView
							.findViewById(R.id.view_audio_anim);
					holder_3.tv_addattention = (TextView) convertView
							.findViewById(R.id.tv_addattention);
					holder_3.tv_reply = (TextView) convertView
							.findViewById(R.id.tv_reply);
					holder_3.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder_3.tv_username = (TextView) convertView
							.findViewById(R.id.tv_username);
					holder_3.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder_3.iv_label = (ImageView) convertView
							.findViewById(R.id.iv_label);
					holder_3.iv_label = (ImageView) convertView
							.findViewById(R.id.iv_label);
					holder_3.ll_fee = (LinearLayout) convertView
							.findViewById(R.id.ll_fee);
					holder_3.tv_fee = (TextView) convertView
							.findViewById(R.id.tv_fee);
					holder_3.tv_fee_describe = (TextView) convertView
							.findViewById(R.id.tv_fee_describe);
					holder_3.iv_head = (CircleImageView) convertView
							.findViewById(R.id.iv_head);
					convertView.setTag(holder_3);
					break;
				// The video layout adds the tappable video area.
				case TYPE_4:
					holder_4 = new ViewHolder();
					convertView = View.inflate(mActivity,
							R.layout.list_jianghu_all_video, null);
					holder_4.tv_addattention = (TextView) convertView
							.findViewById(R.id.tv_addattention);
					holder_4.tv_reply = (TextView) convertView
							.findViewById(R.id.tv_reply);
					holder_4.rl_video = (RelativeLayout) convertView
							.findViewById(R.id.rl_video);
					holder_4.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder_4.tv_username = (TextView) convertView
							.findViewById(R.id.tv_username);
					holder_4.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder_4.iv_label = (ImageView) convertView
							.findViewById(R.id.iv_label);
					holder_4.iv_label = (ImageView) convertView
							.findViewById(R.id.iv_label);
					holder_4.ll_fee = (LinearLayout) convertView
							.findViewById(R.id.ll_fee);
					holder_4.tv_fee = (TextView) convertView
							.findViewById(R.id.tv_fee);
					holder_4.tv_fee_describe = (TextView) convertView
							.findViewById(R.id.tv_fee_describe);
					holder_4.iv_head = (CircleImageView) convertView
							.findViewById(R.id.iv_head);
					convertView.setTag(holder_4);
					break;

				default:
					break;
				}

			} else {
				switch (type) {
				case TYPE_1:
					holder_1 = (ViewHolder) convertView.getTag();
					break;
				case TYPE_2:
					holder_2 = (ViewHolder) convertView.getTag();
					break;
				case TYPE_3:
					holder_3 = (ViewHolder) convertView.getTag();
					break;
				case TYPE_4:
					holder_4 = (ViewHolder) convertView.getTag();
					break;

				default:
					break;
				}
			}
			// Each type binds avatar, reply count, title, nickname, description and label the same
			// way. They differ in the media-specific part and in how the video row shows a settled
			// reward price.
			switch (type) {
			case TYPE_1:
				// An empty face URL leaves the avatar untouched instead of loading it.
				if (!TextUtils.isEmpty(dataList.get(position).face)) {
					utils.display(holder_1.iv_head, dataList.get(position).face);
				}

				if (!TextUtils.isEmpty(dataList.get(position).replynum)) {
					holder_1.tv_reply.setText(dataList.get(position).replynum
							+ "人回复");
				}
				textViewList.add(holder_1.tv_addattention);
				if (!TextUtils.isEmpty(dataList.get(position).title)) {
					holder_1.tv_title.setVisibility(View.VISIBLE);
					holder_1.tv_title.setText(dataList.get(position).title);
				} else {
					holder_1.tv_title.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(dataList.get(position).nickname)) {
					holder_1.tv_username
							.setText(dataList.get(position).nickname);
				}
				// The description comes only from the first media item, whatever its type.
				if (dataList.get(position).media != null
						&& !TextUtils.isEmpty(dataList.get(position).media.get(0).describe)) {
					holder_1.tv_content.setVisibility(View.VISIBLE);
					holder_1.tv_content.setText(dataList.get(position).media
							.get(0).describe);
				} else {
					holder_1.tv_content.setVisibility(View.GONE);
				}

				if (dataList.get(position) != null) {

					// The label and fee box are set by post type: "v0001" and "v0002" show a label
					// with the fee box hidden, "v0010" shows the price and a required praise
					// count, and "v0011" and "v0012" show the price with fixed text on the
					// completed background. Any other type leaves both as they were.
					if (!TextUtils.isEmpty(dataList.get(position).type)) {

						if ("v0001".equals(dataList.get(position).type)) {
							holder_1.iv_label
									.setBackgroundResource(R.drawable.jianghu_image_tu);
							// INVISIBLE keeps the fee box's space in the row, so rows keep the
							// same height.
							holder_1.ll_fee.setVisibility(View.INVISIBLE);
						} else if ("v0002".equals(dataList.get(position).type)) {
							holder_1.iv_label
									.setBackgroundResource(R.drawable.jianghu_image_help);
							holder_1.ll_fee.setVisibility(View.INVISIBLE);
						} else if ("v0010".equals(dataList.get(position).type)) {
							holder_1.iv_label
									.setBackgroundResource(R.drawable.list_my_reward);
							if (dataList.get(position).rewardorder != null) {
								if (!TextUtils.isEmpty(dataList.get(position).rewardorder.price)) {
									// The price is truncated to a whole number for display. For
									// example, "12.5" shows as "12".
									double parseDouble = Double
											.parseDouble(dataList.get(position).rewardorder.price);
									holder_1.tv_fee.setText((int) parseDouble
											+ "");
									// The format's %s is filled with the row's praisenum.
									holder_1.tv_fee_describe.setText(String
											.format("赢得悬赏需%s个赞",
													dataList.get(position).praisenum));
								}

								holder_1.ll_fee.setVisibility(View.VISIBLE);
								holder_1.ll_fee
										.setBackgroundResource(R.drawable.fee_bg);
							} else {
								// Without a rewardorder the fee box is hidden, even for reward
								// types.
								holder_1.ll_fee.setVisibility(View.INVISIBLE);
							}
						} else if ("v0011".equals(dataList.get(position).type)) {
							holder_1.iv_label
									.setBackgroundResource(R.drawable.list_my_reward);
							if (dataList.get(position).rewardorder != null) {
								if (!TextUtils.isEmpty(dataList.get(position).rewardorder.price)) {
									double parseDouble = Double
											.parseDouble(dataList.get(position).rewardorder.price);
									holder_1.tv_fee.setText((int) parseDouble
											+ "");
									holder_1.tv_fee_describe.setText("悬赏失败");
								}

								holder_1.ll_fee.setVisibility(View.VISIBLE);
								holder_1.ll_fee
										.setBackgroundResource(R.drawable.fee_bg_complete);
							} else {
								holder_1.ll_fee.setVisibility(View.INVISIBLE);
							}
						} else if ("v0012".equals(dataList.get(position).type)) {
							holder_1.iv_label
									.setBackgroundResource(R.drawable.list_my_reward);
							if (dataList.get(position).rewardorder != null) {
								if (!TextUtils.isEmpty(dataList.get(position).rewardorder.price)) {
									double parseDouble = Double
											.parseDouble(dataList.get(position).rewardorder.price);
									holder_1.tv_fee.setText((int) parseDouble
											+ "");
									holder_1.tv_fee_describe.setText("悬赏成功");
								}

								holder_1.ll_fee.setVisibility(View.VISIBLE);
								holder_1.ll_fee
										.setBackgroundResource(R.drawable.fee_bg_complete);
							} else {
								holder_1.ll_fee.setVisibility(View.INVISIBLE);
							}
						}

					}
				}

				break;
			case TYPE_2:
				textViewList.add(holder_2.tv_addattention);
				System.out.println(position + "=-=-=---------===="
						+ imageUrlsList.size() + "=-=-=---------===="
						+ imageUrlsList.get(position).size());
				// The grid gets this row's own URL list, which initData built at the same index.
				holder_2.nsg_photo.setAdapter(new NoScrollGridAdapter(
						mActivity, imageUrlsList.get(position)));
				// Tapping a cell opens ImagePagerActivity with the row's full URL list and the
				// tapped cell's index.
				holder_2.nsg_photo
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int mposition, long id) {

								Intent intent = new Intent(mActivity,
										ImagePagerActivity.class);

								intent.putExtra("image_urls",
										(Serializable) imageUrlsList
												.get(position));
								intent.putExtra("image_index", mposition);
								mActivity.startActivity(intent);
							}
						});

				if (!TextUtils.isEmpty(dataList.get(position).replynum)) {
					holder_2.tv_reply.setText(dataList.get(position).replynum
							+ "人回复");
				}
				if (!TextUtils.isEmpty(dataList.get(position).face)) {
					utils.display(holder_2.iv_head, dataList.get(position).face);
				}

				if (!TextUtils.isEmpty(dataList.get(position).title)) {
					holder_2.tv_title.setVisibility(View.VISIBLE);
					holder_2.tv_title.setText(dataList.get(position).title);
				} else {
					holder_2.tv_title.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(dataList.get(position).nickname)) {
					holder_2.tv_username.setText(dataList.get(position).nickname);
				}
				if (dataList.get(position).media != null
						&& !TextUtils.isEmpty(dataList.get(position).media.get(0).describe)) {
					holder_2.tv_content.setVisibility(View.VISIBLE);
					holder_2.tv_content.setText(dataList.get(position).media
							.get(0).describe);
				} else {
					holder_2.tv_content.setVisibility(View.GONE);
				}

				if (dataList.get(position) != null) {

					if (!TextUtils.isEmpty(dataList.get(position).type)) {

						if ("v0001".equals(dataList.get(position).type)) {
							holder_2.iv_label
									.setBackgroundResource(R.drawable.jianghu_image_tu);
							holder_2.ll_fee.setVisibility(View.INVISIBLE);
						} else if ("v0002".equals(dataList.get(position).type)) {
							holder_2.iv_label
									.setBackgroundResource(R.drawable.jianghu_image_help);
							holder_2.ll_fee.setVisibility(View.INVISIBLE);
						} else if ("v0010".equals(dataList.get(position).type)) {
							holder_2.iv_label
									.setBackgroundResource(R.drawable.list_my_reward);
							if (dataList.get(position).rewardorder != null) {
								if (!TextUtils.isEmpty(dataList.get(position).rewardorder.price)) {
									double parseDouble = Double
											.parseDouble(dataList.get(position).rewardorder.price);
									holder_2.tv_fee.setText((int) parseDouble
											+ "");
									holder_2.tv_fee_describe.setText(String
											.format("赢得悬赏需%s个赞",
													dataList.get(position).praisenum));
								}
								holder_2.ll_fee.setVisibility(View.VISIBLE);
								holder_2.ll_fee
										.setBackgroundResource(R.drawable.fee_bg);
							} else {
								holder_2.ll_fee.setVisibility(View.INVISIBLE);
							}
						} else if ("v0011".equals(dataList.get(position).type)) {
							holder_2.iv_label
									.setBackgroundResource(R.drawable.list_my_reward);
							if (dataList.get(position).rewardorder != null) {
								if (!TextUtils.isEmpty(dataList.get(position).rewardorder.price)) {
									double parseDouble = Double
											.parseDouble(dataList.get(position).rewardorder.price);
									holder_2.tv_fee.setText((int) parseDouble
											+ "");
									holder_2.tv_fee_describe.setText("悬赏失败");
								}
								holder_2.ll_fee.setVisibility(View.VISIBLE);
								holder_2.ll_fee
										.setBackgroundResource(R.drawable.fee_bg_complete);
							} else {
								holder_2.ll_fee.setVisibility(View.INVISIBLE);
							}
						} else if ("v0012".equals(dataList.get(position).type)) {
							holder_2.iv_label
									.setBackgroundResource(R.drawable.list_my_reward);
							if (dataList.get(position).rewardorder != null) {
								if (!TextUtils.isEmpty(dataList.get(position).rewardorder.price)) {
									double parseDouble = Double
											.parseDouble(dataList.get(position).rewardorder.price);
									holder_2.tv_fee.setText((int) parseDouble
											+ "");
									holder_2.tv_fee_describe.setText("悬赏成功");
								}
								holder_2.ll_fee.setVisibility(View.VISIBLE);
								holder_2.ll_fee
										.setBackgroundResource(R.drawable.fee_bg_complete);
							} else {
								holder_2.ll_fee.setVisibility(View.INVISIBLE);
							}
						}

					}
				}

				break;
			case TYPE_3:
				textViewList.add(holder_3.tv_addattention);
				// Uses the length of the last audio item that has a non-empty mlenth. The value is
				// parsed as a double and truncated to whole seconds.
				int audioTime = 0;
				if (dataList.get(position).media != null) {
					for (int i = 0; i < dataList.get(position).media.size(); i++) {
						if ("audio".equals(dataList.get(position).media.get(i).mtype)) {
							if (!TextUtils.isEmpty(dataList.get(position).media
									.get(i).mlenth)) {
								audioTime = (int) (Double
										.parseDouble(dataList.get(position).media
												.get(i).mlenth));
							}
						}
					}
					holder_3.tv_audio_time.setText(Math.round(audioTime) + "\"");
					ViewGroup.LayoutParams lParams = holder_3.fl_audio_length
							.getLayoutParams();
					// width = min + (max / 60) × seconds. On a 1080 px screen a 30 s clip gives
					// 216 + 10.8 × 30 = 540 px. The formula has no cap, so clips longer than 60 s
					// grow past min + max.
					lParams.width = (int) (mMinItemWith + (mMaxItemWith / 60f)
							* audioTime);
					holder_3.fl_audio_length.setLayoutParams(lParams);
					holder_3.fl_audio_length
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!isPlayAudio) {
										playAudio(holder_3.view_audio_anim,
												audioUrlsList.get(position));
									} else {
										holder_3.view_audio_anim
												.setBackgroundResource(R.drawable.adj);
										isPlayAudio = false;
										if (mPlayer != null) {
											mPlayer.stop();
											mPlayer.reset();
											mPlayer = null;
										}
									}
								}
							});
				}

				if (!TextUtils.isEmpty(dataList.get(position).replynum)) {
					holder_3.tv_reply.setText(dataList.get(position).replynum
							+ "人回复");
				}

				if (!TextUtils.isEmpty(dataList.get(position).face)) {
					utils.display(holder_3.iv_head, dataList.get(position).face);
				}

				if (!TextUtils.isEmpty(dataList.get(position).title)) {
					holder_3.tv_title.setVisibility(View.VISIBLE);
					holder_3.tv_title.setText(dataList.get(position).title);
				} else {
					holder_3.tv_title.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(dataList.get(position).nickname)) {
					holder_3.tv_username.setText(dataList.get(position).nickname);
				}
				if (dataList.get(position).media != null
						&& !TextUtils.isEmpty(dataList.get(position).media.get(0).describe)) {
					holder_3.tv_content.setVisibility(View.VISIBLE);
					holder_3.tv_content.setText(dataList.get(position).media
							.get(0).describe);
				} else {
					holder_3.tv_content.setVisibility(View.GONE);
				}

				if (dataList.get(position) != null) {

					if (!TextUtils.isEmpty(dataList.get(position).type)) {

						if ("v0001".equals(dataList.get(position).type)) {
							holder_3.iv_label
									.setBackgroundResource(R.drawable.jianghu_image_tu);
							holder_3.ll_fee.setVisibility(View.INVISIBLE);
						} else if ("v0002".equals(dataList.get(position).type)) {
							holder_3.iv_label
									.setBackgroundResource(R.drawable.jianghu_image_help);
							holder_3.ll_fee.setVisibility(View.INVISIBLE);
						} else if ("v0010".equals(dataList.get(position).type)) {
							holder_3.iv_label
									.setBackgroundResource(R.drawable.list_my_reward);
							if (dataList.get(position).rewardorder != null) {
								if (!TextUtils.isEmpty(dataList.get(position).rewardorder.price)) {
									double parseDouble = Double
											.parseDouble(dataList.get(position).rewardorder.price);
									holder_3.tv_fee.setText((int) parseDouble
											+ "");
									holder_3.tv_fee_describe.setText(String
											.format("赢得悬赏需%s个赞",
													dataList.get(position).praisenum));
								}
								holder_3.ll_fee.setVisibility(View.VISIBLE);
								holder_3.ll_fee
										.setBackgroundResource(R.drawable.fee_bg);
							} else {
								holder_3.ll_fee.setVisibility(View.INVISIBLE);
							}
						} else if ("v0011".equals(dataList.get(position).type)) {
							holder_3.iv_label
									.setBackgroundResource(R.drawable.list_my_reward);
							if (dataList.get(position).rewardorder != null) {
								if (!TextUtils.isEmpty(dataList.get(position).rewardorder.price)) {
									double parseDouble = Double
											.parseDouble(dataList.get(position).rewardorder.price);
									holder_3.tv_fee.setText((int) parseDouble
											+ "");
									holder_3.tv_fee_describe.setText("悬赏失败");
								}

								holder_3.ll_fee.setVisibility(View.VISIBLE);
								holder_3.ll_fee
										.setBackgroundResource(R.drawable.fee_bg_complete);
							} else {
								holder_3.ll_fee.setVisibility(View.INVISIBLE);
							}
						} else if ("v0012".equals(dataList.get(position).type)) {
							holder_3.iv_label
									.setBackgroundResource(R.drawable.list_my_reward);
							if (dataList.get(position).rewardorder != null) {
								if (!TextUtils.isEmpty(dataList.get(position).rewardorder.price)) {
									double parseDouble = Double
											.parseDouble(dataList.get(position).rewardorder.price);
									holder_3.tv_fee.setText((int) parseDouble
											+ "");
									holder_3.tv_fee_describe.setText("悬赏成功");
								}
								holder_3.ll_fee.setVisibility(View.VISIBLE);
								holder_3.ll_fee
										.setBackgroundResource(R.drawable.fee_bg_complete);
							} else {
								holder_3.ll_fee.setVisibility(View.INVISIBLE);
							}
						}

					}
				}
				break;
			case TYPE_4:
				textViewList.add(holder_4.tv_addattention);
				// Tapping the video area opens JiangHuPlayActivity with this row's video URL.
				holder_4.rl_video.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								JiangHuPlayActivity.class);
						intent.putExtra("url", videoUrlsList.get(position));
						mActivity.startActivity(intent);
					}
				});
				if (!TextUtils.isEmpty(dataList.get(position).replynum)) {
					holder_4.tv_reply.setText(dataList.get(position).replynum
							+ "人回复");
				}
				if (!TextUtils.isEmpty(dataList.get(position).face)) {
					utils.display(holder_4.iv_head, dataList.get(position).face);
				}

				if (!TextUtils.isEmpty(dataList.get(position).title)) {
					holder_4.tv_title.setVisibility(View.VISIBLE);
					holder_4.tv_title.setText(dataList.get(position).title);
				} else {
					holder_4.tv_title.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(dataList.get(position).nickname)) {
					holder_4.tv_username.setText(dataList.get(position).nickname);
				}
				if (dataList.get(position).media != null
						&& !TextUtils.isEmpty(dataList.get(position).media.get(0).describe)) {
					holder_4.tv_content.setVisibility(View.VISIBLE);
					holder_4.tv_content.setText(dataList.get(position).media
							.get(0).describe);
				} else {
					holder_4.tv_content.setVisibility(View.GONE);
				}

				if (dataList.get(position) != null) {

					if (!TextUtils.isEmpty(dataList.get(position).type)) {

						if ("v0001".equals(dataList.get(position).type)) {
							holder_4.iv_label
									.setBackgroundResource(R.drawable.jianghu_image_tu);
							holder_4.ll_fee.setVisibility(View.INVISIBLE);
						} else if ("v0002".equals(dataList.get(position).type)) {
							holder_4.iv_label
									.setBackgroundResource(R.drawable.jianghu_image_help);
							holder_4.ll_fee.setVisibility(View.INVISIBLE);
						} else if ("v0010".equals(dataList.get(position).type)) {
							holder_4.iv_label
									.setBackgroundResource(R.drawable.list_my_reward);
							if (dataList.get(position).rewardorder != null) {
								if (!TextUtils.isEmpty(dataList.get(position).rewardorder.price)) {
									double parseDouble = Double
											.parseDouble(dataList.get(position).rewardorder.price);
									holder_4.tv_fee.setText((int) parseDouble
											+ "");
									holder_4.tv_fee_describe.setText(String
											.format("赢得悬赏需%s个赞",
													dataList.get(position).praisenum));
								}
								holder_4.ll_fee.setVisibility(View.VISIBLE);
								holder_4.ll_fee
										.setBackgroundResource(R.drawable.fee_bg);
							} else {
								holder_4.ll_fee.setVisibility(View.INVISIBLE);
							}
						} else if ("v0011".equals(dataList.get(position).type)) {
							holder_4.iv_label
									.setBackgroundResource(R.drawable.list_my_reward);
							if (dataList.get(position).rewardorder != null) {
								if (!TextUtils.isEmpty(dataList.get(position).rewardorder.price)) {

									// Unlike the other row types, the video row shows the price
									// string as received, without truncation.
									holder_4.tv_fee
											.setText(dataList.get(position).rewardorder.price);
									holder_4.tv_fee_describe.setText("悬赏失败");
								}
								holder_4.ll_fee.setVisibility(View.VISIBLE);
								holder_4.ll_fee
										.setBackgroundResource(R.drawable.fee_bg_complete);
							} else {
								holder_4.ll_fee.setVisibility(View.INVISIBLE);
							}
						} else if ("v0012".equals(dataList.get(position).type)) {
							holder_4.iv_label
									.setBackgroundResource(R.drawable.list_my_reward);
							if (dataList.get(position).rewardorder != null) {
								if (!TextUtils.isEmpty(dataList.get(position).rewardorder.price)) {

									holder_4.tv_fee
											.setText(dataList.get(position).rewardorder.price);
									holder_4.tv_fee_describe.setText("悬赏成功");
								}
								holder_4.ll_fee.setVisibility(View.VISIBLE);
								holder_4.ll_fee
										.setBackgroundResource(R.drawable.fee_bg_complete);
							} else {
								holder_4.ll_fee.setVisibility(View.INVISIBLE);
							}
						}

					}
				}

				break;
			default:
				break;
			}
			// getView appends this row's own follow button to textViewList; it is moved to index
			// position, so the list keeps one entry per row and that entry gets the click handler and
			// icon. Clearing textViewList anywhere else would break this lookup and refreshItem.
			if (position < textViewList.size() - 1) {
				textViewList.set(position, textViewList.remove(textViewList.size() - 1));
			}
			// Without a token, the tap opens the login dialog. Otherwise it sends a follow toggle
			// for this row's id.
			textViewList.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(MainActivity.token)) {
						showLoginDialog();
					} else {

						addAttention(textViewList.get(position),
								dataList.get(position).id, position);
					}
				}
			});
			// attentioncount must parse as an int, or NumberFormatException is thrown. Status "0"
			// shows the normal icon and any other non-empty value shows the pressed one.
			if (!TextUtils.isEmpty(dataList.get(position).attentionstatus)) {
				if ("0".equals((dataList.get(position).attentionstatus))) {
					setDrawableLeft(textViewList.get(position),
							R.drawable.jianghu_addattention_normal, Integer
									.parseInt((dataList.get(position).attentioncount)));

				} else {
					setDrawableLeft(textViewList.get(position),
							R.drawable.jianghu_addattention_press, Integer
									.parseInt((dataList.get(position).attentioncount)));
				}
			}
			// Records the position before leaving, so a later styleChange from the reply screen
			// updates this row. The row object must really be Serializable at runtime, or the cast
			// throws.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemPosition = position;
					Intent intent = new Intent(mActivity,
							JianghuReplyActivity.class);
					intent.putExtra("JiangHuAllList", (Serializable) dataList.get(position));
					mActivity.startActivity(intent) ;
				}
			});
			return convertView;
		}

		/**
		 * For style "1" the row is marked followed and its count goes up by one. For "0" it is
		 * marked unfollowed and its count goes down by one. Other values do nothing. Example:
		 * attentioncount "4" with style "1" shows "5人" and stores "5".
		 */
		public void refreshItem(String style) {
			if ("1".equals(style)) {
				setDrawableLeft(textViewList.get(itemPosition),
						R.drawable.jianghu_addattention_press,
						Integer.parseInt(
								dataList.get(itemPosition).attentioncount) + 1);
				// Writing back to dataList keeps the new state when the row is rebound after
				// recycling.
				dataList.get(itemPosition).attentionstatus = "1";
				dataList.get(itemPosition).attentioncount = (Integer
						.parseInt(dataList.get(itemPosition).attentioncount) + 1)
						+ "";
			} else if ("0".equals(style)) {
				setDrawableLeft(textViewList.get(itemPosition),
						R.drawable.jianghu_addattention_normal,
						Integer.parseInt(
								dataList.get(itemPosition).attentioncount) - 1);
				dataList.get(itemPosition).attentionstatus = "0";
				dataList.get(itemPosition).attentioncount = (Integer
						.parseInt(dataList.get(itemPosition).attentioncount) - 1)
						+ "";

			}

		}

	}

	/**
	 * Sends a follow toggle. The reply's flag decides the direction: "1" means now followed, so
	 * the count goes up, and "0" means not followed, so it goes down. The updated status and count
	 * are written into dataList at position.
	 */
	private void addAttention(final TextView tv_addattention,
			final String questionid, final int position) {
		final WifiUtils wifiUtils = new WifiUtils(mActivity);
		if (!wifiUtils.isConnected()) {
			Toast.makeText(mActivity, "亲，网络好像有些不给力吆,请稍后再试试",
					Toast.LENGTH_SHORT).show();
		} else {

			// Reuses the client created by getDynamicData when there is one.
			if (httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			httpUtils.configCurrentHttpCacheExpiry(10);
			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
			params.addBodyParameter("questionid", questionid);
			params.addBodyParameter("uid", MainActivity.userId);
			params.addBodyParameter("token", MainActivity.token);
			httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.JIANGHU_ADDATTENTION_URL,
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								String flag = jsonObject.getString("flag");
								String str = tv_addattention.getText()
										.toString();
								// This parses the count back from the label written by
								// setDrawableLeft by dropping the last character. For example,
								// "12人" gives 12, so the label format and this parse must change
								// together.
								int count = Integer.parseInt(str.substring(0,
										str.length() - 1));
								if ("1".equals(flag)) {
									// Analytics is recorded only when the reply reports a follow,
									// not an unfollow.
									MobclickAgent.onEvent(mActivity,
											"JH_all_addFocus");
									setDrawableLeft(tv_addattention,
											R.drawable.jianghu_addattention_press,
											count + 1);
									dataList.get(position).attentionstatus = "1";
									dataList.get(position).attentioncount = (count + 1)
											+ "";
								} else if ("0".equals(flag)) {
									setDrawableLeft(tv_addattention,
											R.drawable.jianghu_addattention_normal,
											count - 1);
									dataList.get(position).attentionstatus = "0";
									dataList.get(position).attentioncount = (count - 1)
											+ "";
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure the message is only printed, and the label and dataList
							// stay unchanged.
							System.out.println("msg========" + msg);
						}
					});

		}
	}

	/**
	 * Puts the icon on the left and writes the label as count followed by "人". addAttention parses
	 * this exact format back.
	 */
	private void setDrawableLeft(TextView tv_addattention, int id, int count) {
		Drawable drawable = mActivity.getResources().getDrawable(id);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_addattention.setCompoundDrawables(drawable, null, null, null);
		tv_addattention.setText(count + "人");
	}

	/**
	 * One holder type serves all four layouts, and each type fills only the fields its layout has.
	 * The rest stay null, so binding code must only touch the fields of its own type.
	 */
	public class ViewHolder {

		public CircleImageView iv_head;
		public TextView tv_username;
		public TextView tv_addattention;
		public TextView tv_title;
		public TextView tv_content;
		public TextView tv_reply;
		public TextView tv_audio_time;
		public ImageView iv_label;
		public NoScrollGridView nsg_photo;
		public View view_audio_anim;
		public ImageView iv_videobg;
		public RelativeLayout rl_video;
		public TextView tv_fee;
		public TextView tv_fee_describe;
		public ImageView iv_play;
		public FrameLayout fl_audio_length;
		public LinearLayout ll_fee;
	}

	/**
	 * Backs the three tabs with the pagers in mPagers. instantiateItem attaches a pager's root
	 * view and calls its initData every time the ViewPager creates that page, so data reloads when
	 * a tab is recreated.
	 */
	class TabAdapter extends PagerAdapter {

		@Override
		public CharSequence getPageTitle(int position) {
			return pageName[position];
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The object returned by instantiateItem is the root view itself, so identity is the
			// match test.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MyJiangHuPage pager = (MyJiangHuPage) mPagers.get(position);
			container.addView(pager.mRootView);
			pager.initData();
			return pager.mRootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached, and the pager object stays in mPagers for reuse.
			container.removeView((View) object);
		}

	}

	/**
	 * Forwards a follow change to the adapter. detailAdapter exists only after a successful parse,
	 * so a call before then throws NullPointerException.
	 */
	@Override
	public void styleChange(String style) {
		detailAdapter.refreshItem(style);
	}

	/**
	 * Marks audio as playing and reuses the existing player after a reset, or builds one with an
	 * error handler that resets it. Playback starts asynchronously once preparation ends. The
	 * listeners are set after prepareAsync, but MediaPlayer posts its events through the calling
	 * thread's looper, so they are in place before they run.
	 */
	private void playAudio(final View view_audio_anim, String path) {
		isPlayAudio = true;
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false lets MediaPlayer also call the completion listener after the
					// error.
					mPlayer.reset();
					return false;
				}
			});
		} else {
			mPlayer.reset();
		}
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mPlayer.setDataSource(path);
			// prepareAsync() returns at once and onPrepared below starts the clip once the source is
			// ready. Errors here are only logged, and in that case the player is left without starting.
			mPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				player.getDuration();
				player.start();
			}
		});
		// On completion the icon is restored and the player is dropped, so the next play creates a
		// new one.
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				view_audio_anim.setBackgroundResource(R.drawable.adj);
				mPlayer.reset();
				mPlayer = null;
			}
		});
	}

	/**
	 * Builds a new dialog from look_dialog on each call and stores it in the field the buttons
	 * use. Confirming opens LoginActivity with onlyLogin set to true, and both buttons dismiss.
	 */
	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View loginView = View.inflate(mActivity, R.layout.look_dialog, null);
		TextView tv_cancel_btn = (TextView) loginView
				.findViewById(R.id.tv_cancel_btn);
		TextView tv_content = (TextView) loginView
				.findViewById(R.id.tv_content);
		tv_content.setText("亲，你还没有登录哦");
		TextView tv_ok_btn = (TextView) loginView.findViewById(R.id.tv_ok_btn);
		tv_cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("onlyLogin", true);
				mActivity.startActivity(intent);
				dialog.dismiss();
			}
		});

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// Zero spacing lets the custom view fill the dialog edge to edge.
		dialog.setView(loginView, 0, 0, 0, 0);
		dialog.show();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down always restarts from page 0, and the next successful reply replaces the
		// list, even after a pull-up whose page never came.
		isPullUpRefresh = false;
		page = 0;
		getDynamicData(GlobalConstants.JIANGHU_ALL_URL, page);
		// The label shows the time of this request, not of its reply.
		lv_dynamic.setLastUpdatedLabel(new Utils().getFormatDate());
	}

	/**
	 * Also called from the scroll listener in processData. It sets isPullUpRefresh before loading
	 * the next page, and loads only while page < pageCount - 1. Example: with pageCount 3, page 1
	 * requests page 2, and at page 2 it stops. With pageCount 0 or 1 it never loads.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		MobclickAgent.onEvent(mActivity, "JH_quanbu_ShuaXin");
		lv_dynamic.setLastUpdatedLabel(new Utils().getFormatDate());
		isPullUpRefresh = true;
		if (page < pageCount - 1) {
			page++;
			getDynamicData(GlobalConstants.JIANGHU_ALL_URL, page);
		} else {
			// No page is left, so it ends the pull-up indicator and clears the flag so the scroll
			// listener can fire again.
			lv_dynamic.onPullUpRefreshComplete();
			isPullUpRefresh = false;
			// From here on the pull-up gesture itself is turned on for lv_dynamic.
			lv_dynamic.setPullLoadEnabled(true);
		}

	}
}
