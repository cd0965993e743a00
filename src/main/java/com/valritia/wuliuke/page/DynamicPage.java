/*
 * Builds a pull-to-refresh list topped by a three-image header, fetches JSON from a fixed URL,
 * parses it with Gson and fills the header and the list rows. initView must run before initData,
 * because initData uses the views that initView injects. getDynamicData sends the request, and its
 * success callback hands the body to processData. processData stores the result in the shared
 * dynamicData field, installs or refreshes the adapter, then calls setHeaderData, which creates
 * the shared BitmapUtils. The adapter and every click handler read dynamicData as it stands when
 * they run.
 */
package com.valritia.wuliuke.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.activity.DynamicRankingActivity;
import com.valritia.wuliuke.activity.WebInformationActivity;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.domain.DynamicData;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.ui.PullToRefreshBase;
import com.valritia.wuliuke.ui.PullToRefreshListView;
import com.valritia.wuliuke.ui.RoundAngleImageView;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选
 */
public class DynamicPage extends BasePage implements View.OnClickListener {

	/**
	 * These fields are filled by ViewUtils.inject in initView; the three images and titles come
	 * from the separately inflated header layout.
	 */
	@ViewInject(R.id.lv_dynamic)
	private PullToRefreshListView lv_dynamic;// 下拉刷新列表
	@ViewInject(R.id.iv_one)
	private RoundAngleImageView iv_one;// 头布局图片
	@ViewInject(R.id.iv_two)
	private RoundAngleImageView iv_two;// 头布局图片
	@ViewInject(R.id.iv_three)
	private RoundAngleImageView iv_three;// 头布局图片
	@ViewInject(R.id.tv_titleone)
	private TextView tv_titleone;// 上层标题
	@ViewInject(R.id.tv_titletwo)
	private TextView tv_titletwo;// 上层标题
	@ViewInject(R.id.tv_titlethree)
	private TextView tv_titlethree;// 上层标题
	private ListView lv_listView;// 从PullToRefreshListView中的到ListView
	/**
	 * Created lazily in setHeaderData and then reused by the adapter's getView for every row
	 * image.
	 */
	private BitmapUtils utils;
	/**
	 * Set to true on the first pull-down and never reset in this class; processData reads it to
	 * choose between building a new adapter and refreshing the existing one.
	 */
	private boolean isPullDownRefresh;// 是否是下拉刷新
	/**
	 * Holds the latest response whose flag was "1"; a later successful load replaces it.
	 */
	private DynamicData dynamicData;
	private DynamicAdapter detailAdapter;// 精选数据适配器

	public DynamicPage(Activity activity) {
		super(activity);
	}

	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.dynamic_xml, null);
		View header_view = View.inflate(mActivity, R.layout.dynamic_header,
				null);
		// Injection runs once per inflated root, because the header views are not inside the main
		// layout.
		ViewUtils.inject(this, view);// 将view注入给xutils
		ViewUtils.inject(this, header_view);// 将header_view注入给xutils

		lv_listView = lv_dynamic.getRefreshableView();// 从lv_dynamic中得到lv_listView
		// The header is added here, before processData calls setAdapter; older ListView versions
		// reject addHeaderView once an adapter is set.
		lv_listView.addHeaderView(header_view);// 给lv_listView添加一个头布局

		lv_dynamic.setPullRefreshEnabled(true);// 设置可以下拉刷新
		lv_dynamic.setPullLoadEnabled(true);// 设置可以上拉刷新
		return view;
	}

	@Override
	public void initData() {
		// The first load runs while isPullDownRefresh is still false, so its response installs a
		// fresh adapter.
		getDynamicData(GlobalConstants.DYNAMIC_URL);// 得到精选数据

		// 设置下拉刷新的回掉接口
		lv_dynamic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 得到精选数据
				getDynamicData(GlobalConstants.DYNAMIC_URL);
				// 设置下拉刷新下面的时间
				lv_dynamic.setLastUpdatedLabel(new Utils().getFormatDate());
				// The flag is set after the request is sent; processData reads it only when the
				// response arrives.
				isPullDownRefresh = true;// 设置下拉刷新

			}

			// No further page is requested, so a pull-up is closed straight away.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 没有更多数据可加载，收起上拉
				lv_dynamic.onPullUpRefreshComplete();
			}

		});

		// 设置下拉刷新下面的时间
		lv_dynamic.setLastUpdatedLabel(new Utils().getFormatDate());
		// 给头布局中加个click监听器
		iv_one.setOnClickListener(this);
		iv_two.setOnClickListener(this);
		iv_three.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until a response with flag "1" has been parsed.
		if (dynamicData == null) {
			return;// 数据还没加载成功，头布局图片还没有内容
		}
		Intent intent = new Intent(mActivity, WebInformationActivity.class);
		// The images map to the recommend entries in the same order as setHeaderData: iv_one to
		// left, iv_two to rup, iv_three to rdown.
		switch (v.getId()) {
		case R.id.iv_one:
			intent.putExtra("url", dynamicData.info.recommend.left.url);
			intent.putExtra("title", dynamicData.info.recommend.left.title);
			intent.putExtra("id", dynamicData.info.recommend.left.id);
			break;

		case R.id.iv_two:
			intent.putExtra("url", dynamicData.info.recommend.rup.url);
			intent.putExtra("title", dynamicData.info.recommend.rup.title);
			intent.putExtra("id", dynamicData.info.recommend.rup.id);
			break;

		case R.id.iv_three:
			intent.putExtra("url", dynamicData.info.recommend.rdown.url);
			intent.putExtra("title", dynamicData.info.recommend.rdown.title);
			intent.putExtra("id", dynamicData.info.recommend.rdown.id);
			break;
		}
		mActivity.startActivity(intent);
	}

	/**
	 * 得到精选数据
	 */
	private void getDynamicData(String url) {

		// 判断网络是否存在
		WifiUtils wifiUtils = new WifiUtils(mActivity);

		// With no connection, no request is sent: a toast is shown and the pull-down is closed.
		if (!wifiUtils.isConnected()) {

			Toast.makeText(mActivity, "亲，网络好像有些不给力吆,请稍后再试试", Toast.LENGTH_SHORT)
					.show();
			lv_dynamic.onPullDownRefreshComplete();// 关闭下拉刷新

		} else {
			// A new HttpUtils is built for each call, so the cache setting below applies only to
			// this request.
			HttpUtils utils = new HttpUtils();

			utils.configCurrentHttpCacheExpiry(10L);// 设置缓存
			utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 解析json
					processData(responseInfo.result);

					// The refresh indicator closes after parsing, even when processData rejected
					// the body.
					lv_dynamic.onPullDownRefreshComplete();// 关闭下拉刷新

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed request shows no message; it only closes the refresh indicator and
					// keeps the old data on screen.
					lv_dynamic.onPullDownRefreshComplete();// 关闭下拉刷新

				}
			});

		}
	}

	/**
	 * 解析json
	 */
	private void processData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString throws when "flag" is absent, and that case ends in the catch below; any
			// flag other than "1" leaves the page unchanged.
			String flag = jsonObject.getString("flag");
			Gson gson = new Gson();
			if ("1".equals(flag)) {
				dynamicData = gson.fromJson(result, DynamicData.class);

				// A new adapter is built when this is not a pull-down or no adapter exists yet.
				// Example: the first load has the flag false, so it builds one. A pull-down after
				// a successful load has the flag true and an adapter, so it only notifies. A
				// pull-down before any success finds a null adapter and builds one.
				if (!isPullDownRefresh || detailAdapter == null) {
					detailAdapter = new DynamicAdapter();
					lv_listView.setAdapter(detailAdapter);

					// The scroll listener is attached only when a BitmapUtils already exists from
					// an earlier setHeaderData call.
					if (utils != null) {
						lv_listView.setOnScrollListener(new PauseOnScrollListener(
								utils, false, true));
					}
				} else {
					detailAdapter.notifyDataSetChanged();
				}

				// The header is refreshed for every accepted response.
				setHeaderData();

			}

		} catch (JSONException e) {
			// Malformed JSON is only logged; dynamicData and the list keep their previous
			// contents.
			e.printStackTrace();
		}

	}

	/**
	 * 设置头布局的数据
	 */
	private void setHeaderData() {

		if (utils == null) {
			utils = new BitmapUtils(mActivity);// 得到数据图片
		}

		// The placeholder is shown in each image while its download is in progress.
		utils.configDefaultLoadingImage(R.drawable.bg);

		utils.display(iv_one, dynamicData.info.recommend.left.img);
		utils.display(iv_two, dynamicData.info.recommend.rup.img);
		utils.display(iv_three, dynamicData.info.recommend.rdown.img);

		tv_titleone.setText(dynamicData.info.recommend.left.title);
		tv_titletwo.setText(dynamicData.info.recommend.rup.title);
		tv_titlethree.setText(dynamicData.info.recommend.rdown.title);

	}

	/**
	 * 适配器
	 */
	class DynamicAdapter extends BaseAdapter {
		/**
		 * View types must lie in the range 0 to getViewTypeCount() - 1, so the two types are 0 and
		 * 1 and the count is 2.
		 */
		private final int TYPE_1 = 0;// 当前图片类型
		private final int TYPE_2 = 1;// 文字
		private final int VIEW_TYPE = 2;// view的数量
		private Intent intent;

		@Override
		public int getCount() {
			// dynamicData is never null here, because processData creates the adapter only after
			// assigning it.
			return dynamicData.info.other.size();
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
		public int getItemViewType(int position) {
			// Only a position value of exactly "img" gives an image row; any other value,
			// including null, gives a text row.
			return "img".equals(dynamicData.info.other.get(position).position) ? TYPE_1
					: TYPE_2;

		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		/**
		 * ListView passes back only a recycled view of the same type, so casting the tag to that
		 * type's holder is valid.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			int type = getItemViewType(position);
			switch (type) {
			case TYPE_1:
				ViewHolder holder_1;
				if (convertView == null) {
					holder_1 = new ViewHolder();
					convertView = View
							.inflate(mActivity, R.layout.listview_item,
									null);
					holder_1.iv_itemicon = (ImageView) convertView
							.findViewById(R.id.iv_itemicon);
					convertView.setTag(holder_1);
				} else {
					holder_1 = (ViewHolder) convertView.getTag();
				}

				utils.display(holder_1.iv_itemicon,
						dynamicData.info.other.get(position).img);
				// The listener is replaced on every bind, so a recycled view opens the entry at
				// its current position.
				holder_1.iv_itemicon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						intent = new Intent(mActivity,DynamicRankingActivity.class);
						// aid "1" opens the ranking screen with INFORMATION, "2" with USER, and
						// any other value, including null, with COURSE.
						if("1".equals(dynamicData.info.other.get(position).aid)){
							intent.putExtra("mFlag", "INFORMATION");
						}else if("2".equals(dynamicData.info.other.get(position).aid)){
							intent.putExtra("mFlag", "USER");
						}else{
							intent.putExtra("mFlag", "COURSE");
						}
						mActivity.startActivity(intent);
					}
				});

				break;
			case TYPE_2:
				ViewHolder2 holder_2;
				if (convertView == null) {
					holder_2 = new ViewHolder2();

					convertView = View.inflate(mActivity,
							R.layout.dynamic_listview, null);

					holder_2.rl_all = (RelativeLayout) convertView
							.findViewById(R.id.rl_all);
					holder_2.iv_dynamicon = (RoundAngleImageView) convertView
							.findViewById(R.id.iv_dynamicon);
					holder_2.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					holder_2.tv_sort = (TextView) convertView
							.findViewById(R.id.tv_sort);
					holder_2.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					convertView.setTag(holder_2);
				} else {
					holder_2 = (ViewHolder2) convertView.getTag();
				}
				holder_2.tv_name
						.setText(dynamicData.info.other.get(position).title);
				holder_2.tv_sort
						.setText(dynamicData.info.other.get(position).type);
				holder_2.tv_content
						.setText(dynamicData.info.other.get(position).abstracts);

				utils.display(holder_2.iv_dynamicon,
						dynamicData.info.other.get(position).img);

				// Tapping anywhere in the row opens the entry's page and passes its share link
				// together with the url, title and id.
				holder_2.rl_all.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mActivity,
								WebInformationActivity.class);
						intent.putExtra("url",
								dynamicData.info.other.get(position).url);
						intent.putExtra("shareUrl",
								dynamicData.info.other.get(position).shareurl);
						intent.putExtra("title",
								dynamicData.info.other.get(position).title);
						intent.putExtra("id",
								dynamicData.info.other.get(position).id);

						mActivity.startActivity(intent);

					}
				});
				break;

			}

			return convertView;
		}

		/**
		 * Caches the single image view of an image row so findViewById runs only when the row is
		 * inflated.
		 */
		class ViewHolder {
			public ImageView iv_itemicon;
		}

		/**
		 * Caches the views of a text row; they are looked up once, when the row is inflated.
		 */
		class ViewHolder2 {
			public TextView tv_contentone;
			public RelativeLayout rl_all;
			public RoundAngleImageView iv_dynamicon;
			public TextView tv_name;
			public TextView tv_sort;
			public TextView tv_content;
		}
	}
}
