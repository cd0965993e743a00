/*
 * Shows one category's courses: a grid of top courses in a list header and a pull-up paged list
 * below it, each item opening CurriculumActivity with its course id. initView builds the views
 * once. initData, which StudyPage's adapter calls each time the tab is attached, shows the cached
 * first page, requests page 0 and sets the click and pull-up listeners. getCourseCatalogueData
 * fetches one page by number and hands the JSON to processCourseCatalogueData, which replaces the
 * list for page 0 and appends later pages. pageNum is the shared page counter: pull-up advances
 * it, a failed later page steps it back, and initData resets it.
 */
package com.valritia.wuliuke.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.activity.CurriculumActivity;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.domain.CourseCatalogueData;
import com.valritia.wuliuke.ui.MGridView;
import com.valritia.wuliuke.ui.PullToRefreshBase;
import com.valritia.wuliuke.ui.PullToRefreshListView;
import com.valritia.wuliuke.utils.CacheUtils;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tab_item pager
 */
public class TabDetailPage extends BasePage {

	/**
	 * Last reply with flag "1"; the grid adapter and the grid click handler read topcourse from
	 * it, and its count bounds the pull-up paging.
	 */
	private CourseCatalogueData catalogueData;
	/**
	 * Rows of the list, read directly by DetailAdapter; page 0 replaces the list, later pages are
	 * appended to it.
	 */
	private ArrayList<CourseCatalogueData.Course> mList;
	private DetailAdapter adapter;
	private ListView lv_center;
	private Intent intent;
	/**
	 * One BitmapUtils shared by both adapters, created by whichever adapter is built first.
	 */
	private BitmapUtils utils;
	private String cache;
	private PullToRefreshListView prlv_center;
	private MGridView mgv_head;
	/**
	 * Number of the last page requested, starting at 0; processCourseCatalogueData also reads it
	 * to choose between replacing and appending.
	 */
	private int pageNum = 0;
	private TextView tv_listheader;
	private String id;
	private View w_line;

	public TabDetailPage(Activity activity,String id) {
		super(activity);
		this.id = id;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.list_detail, null);
		prlv_center = (PullToRefreshListView) view
				.findViewById(R.id.prlv_center);
		lv_center = prlv_center.getRefreshableView();
		// Only pull-up loading is enabled; it drives paging through onPullUpToRefresh.
		prlv_center.setPullRefreshEnabled(false);
		prlv_center.setPullLoadEnabled(true);
		// add the header of the listview
		View viewHead = View.inflate(mActivity, R.layout.study_list_head, null);
		mgv_head = (MGridView) viewHead.findViewById(R.id.mgv_head);
		tv_listheader = (TextView) viewHead.findViewById(R.id.tv_listheader);
		w_line = viewHead.findViewById(R.id.w_line);
		lv_center.addHeaderView(viewHead);
		return view;
	}

	@Override
	public void initData() {
		// Each attach starts over at page 0, so the cached and the fresh first page replace
		// whatever list an earlier attach had built.
		pageNum = 0;
		cache = CacheUtils.getCache(mActivity,
				"http://dev.edu-portal.example/edu/index.php?r=api/public/index/type/getcourse/cid/"+id, "");
		if (!TextUtils.isEmpty(cache)) {
			processCourseCatalogueData(cache);
		}
		getCourseCatalogueData(pageNum+"");
		lv_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count the header view first; with one header, position 1 is mList
				// index 0, and the header itself gives -1.
				int index = position - lv_center.getHeaderViewsCount();
				// ignore clicks on the header
				if (index < 0 || index >= mList.size()) {
					return;
				}
				intent = new Intent(mActivity, CurriculumActivity.class);
				intent.putExtra(
						"catalogueId"
				,mList.get(index).id);
				mActivity.startActivity(intent);
			}
		});

		mgv_head.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				intent = new Intent(mActivity, CurriculumActivity.class);
				// The grid has no header, so its position indexes topcourse directly.
				intent.putExtra("catalogueId", catalogueData.info.topcourse.get(position).id);
				mActivity.startActivity(intent);

			}
		});

		prlv_center.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// do nothing here
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!Utils.isConnected(mActivity)) {
					Toast.makeText(mActivity, "\u4eb2\uff0c\u7f51\u7edc\u597d\u50cf\u6709\u4e9b\u4e0d\u7ed9\u529b\u5406,\u8bf7\u7a0d\u540e\u518d\u8bd5\u8bd5", Toast.LENGTH_SHORT).show();
					// Ends the loading state without advancing pageNum, so the next pull-up asks
					// for the same page.
					prlv_center.onPullUpRefreshComplete();
				} else {
					pageNum++;
					// count is treated as the number of pages: with count 3, pulls request pages 1
					// and 2, and the pull that reaches 3 only shows a toast; before any data has
					// arrived nothing is requested either.
					if (catalogueData!=null&&pageNum < catalogueData.count) {
						getCourseCatalogueData(pageNum + "");
					} else {
						Toast.makeText(mActivity, "没有数据了...", Toast.LENGTH_SHORT).show();
						prlv_center.onPullUpRefreshComplete();
					}
				}
			}
		});
	}

	/**
	 * get the catalogueData from the internet
	 * @param pageNum which page
	 */
	private void getCourseCatalogueData(final String pageNum) {
		// Offline, nothing is requested and only a toast is shown; initData calls this without
		// checking connectivity first.
		if (!Utils.isConnected(mActivity)) {
			Toast.makeText(mActivity, "\u4eb2\uff0c\u7f51\u7edc\u597d\u50cf\u6709\u4e9b\u4e0d\u7ed9\u529b\u5406,\u8bf7\u7a0d\u540e\u518d\u8bd5\u8bd5", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			// 设置当前请求的缓存有效期
			httpUtils.configCurrentHttpCacheExpiry(10*1);
			RequestParams params = new RequestParams();
			// The page number travels as the num parameter, while the category id is part of the
			// URL, which also serves as the cache key.
			params.addBodyParameter("num", pageNum);
			httpUtils
					.send(HttpRequest.HttpMethod.GET,
							"http://dev.edu-portal.example/edu/index.php?r=api/public/index/type/getcourse/cid/"+id, params,
							new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									Toast.makeText(mActivity, "\u4eb2\uff0c\u7f51\u7edc\u597d\u50cf\u6709\u4e9b\u4e0d\u7ed9\u529b\u5406,\u8bf7\u7a0d\u540e\u518d\u8bd5\u8bd5", Toast.LENGTH_SHORT).show();
									// A later page that did not come is asked for again by the next pull-up.
									if (!"0".equals(pageNum)) {
										// Steps back the field, not the final parameter: if a
										// pull-up made pageNum 2 and page "2" fails, pageNum
										// returns to 1 and the next pull-up asks for 2 again. Page
										// 0 is never stepped below zero.
										TabDetailPage.this.pageNum--;
									}
									prlv_center.onPullUpRefreshComplete();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									processCourseCatalogueData(responseInfo.result);
									// 只缓存第一页
									if ("0".equals(pageNum)) {
										CacheUtils
												.setCache(
														mActivity,
												"http://dev.edu-portal.example/edu/index.php?r=api/public/index/type/getcourse/cid/"+id,
														responseInfo.result);
									}
								// Called on success as on failure, so the pull-up footer does not
								// stay in its loading state after a reply.
								prlv_center.onPullUpRefreshComplete();
								}
							});
		}
	}

	/**
	 * 
	 * @param resultStr is the course catalogue data of the internet
	 */
	@SuppressWarnings("unchecked")
	private void processCourseCatalogueData(String resultStr) {
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			String flag = jsonObject.getString("flag");
			// Replies whose flag is not "1" change nothing, leaving the list and grid as they
			// were.
			if ("1".equals(flag)) {
				Gson gson = new Gson();
				catalogueData = gson.fromJson(resultStr,
						CourseCatalogueData.class);
				// the content of the mGridView
				if (catalogueData.info.topcourse != null) {
					HeadAdapter headAdapter = new HeadAdapter();
					mgv_head.setAdapter(headAdapter);
					// 去除GridView  黄色条
					mgv_head.setSelector(new ColorDrawable(Color.TRANSPARENT));
				}

				if (catalogueData.info.listcourse != null) {
					// A response for page 0 (the first, the cache, or after the tab is re-attached)
					// creates the adapter and takes its list directly, so a cached first page and the
					// same page from the network are not listed twice.
					if (adapter == null || pageNum == 0) {
						mList = catalogueData.info.listcourse;
						adapter = new DetailAdapter();
						lv_center.setAdapter(adapter);
					} else if (pageNum != 0) {
						// Later pages grow the very list the adapter reads, and
						// notifyDataSetChanged makes the ListView show the extra rows.
						mList.addAll(catalogueData.info.listcourse);
						adapter.notifyDataSetChanged();
					}
					if (utils != null) {
						//PauseOnScrollListener:快速滑动(fling)时暂停加载网络图片
						PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(utils, false, true);
						lv_center.setOnScrollListener(pauseOnScrollListener);
					}
				} else {
					//当listcourse为null时，listview加载不出数据。so自己new一个
					mList = new ArrayList<CourseCatalogueData.Course>();
					adapter = new DetailAdapter();
					lv_center.setAdapter(adapter);
					// With no rows, the header's list label and divider are hidden; the top-course
					// grid is not touched.
					tv_listheader.setVisibility(View.INVISIBLE);
					w_line.setVisibility(View.INVISIBLE);
				}
			}
		} catch (JSONException e) {
			// Unparseable JSON or a missing flag is only logged; nothing on screen changes.
			e.printStackTrace();
		}
	}

	class DetailAdapter extends BaseAdapter {
		public DetailAdapter(){
			// create the BitmapUtils only once
			if (utils == null) {
				utils = new BitmapUtils(mActivity);
			}
			// Each adapter construction sets, on the shared BitmapUtils, the placeholder image
			// shown while a picture loads.
			utils.configDefaultLoadingImage(R.drawable.bg);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in their tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.item_detail, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
				holder.iv_grid = (ImageView) convertView.findViewById(R.id.iv_grid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(mList.get(position).name);
			holder.tv_teacher.setText("主讲人："+mList.get(position).teacher);
			// Loads the face image asynchronously into the row's image view, showing the
			// placeholder until it arrives.
			utils.display(holder.iv_grid, mList.get(position).face);
			return convertView;
		}
	}

	class ViewHolder {
		public TextView tv_name;
		public TextView tv_teacher;
		public ImageView iv_grid;
		public TextView tv_grid;
	}

	class HeadAdapter extends BaseAdapter {
		public HeadAdapter(){
			// create the BitmapUtils only once
			if (utils == null) {
				utils = new BitmapUtils(mActivity);
			}
			utils.configDefaultLoadingImage(R.drawable.bg);
		}
		@Override
		public int getCount() {
			// Counts the topcourse of the current catalogueData, not of the reply this adapter was
			// created for.
			return catalogueData.info.topcourse.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeadViewHolder holder;
			// Same holder reuse as DetailAdapter's rows, over the item_detail_grid layout.
			if (convertView == null) {
				holder = new HeadViewHolder();
				convertView = View.inflate(mActivity, R.layout.item_detail_grid, null);
				holder.tv_grid = (TextView) convertView.findViewById(R.id.tv_grid);
				holder.iv_grid = (ImageView) convertView.findViewById(R.id.iv_grid);
				convertView.setTag(holder);
			} else {
				holder = (HeadViewHolder) convertView.getTag();
			}
			holder.tv_grid.setText(catalogueData.info.topcourse.get(position).name);
			utils.display(holder.iv_grid, catalogueData.info.topcourse.get(position).face);
			return convertView;
		}
	}
	class HeadViewHolder {
		public TextView tv_grid;
		public ImageView iv_grid;
	}

}
