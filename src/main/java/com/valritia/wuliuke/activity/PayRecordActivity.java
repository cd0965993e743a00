/*
 * Shows the signed-in user's payment records as a list grouped by year. On create it checks
 * connectivity and login, then POSTs the user id and token to the pay-record URL. A response whose
 * flag is "1" is parsed with Gson into PayRecordData and handed to an inner adapter. The adapter
 * flattens each year group into one header row followed by that year's record rows. While doing so
 * it fills activity fields that a scroll listener reads to set the year label above the list.
 */
package com.valritia.wuliuke.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.PayRecordData;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**支付记录页面*/
public class PayRecordActivity extends BaseActivity {
	/**
	 * Parsed response, set only when the flag is "1"; the adapter reads its info groups, each with
	 * a year and a data list of records.
	 */
	private PayRecordData payRecordData;
	private PayNowAdapter payadapter;

	@ViewInject(R.id.lv_Now)
	private ListView lv_Now;// 交易记录－ListView
	@ViewInject(R.id.tv_day)
	private TextView tv_day;// 当前分组的年份－TextView
	@ViewInject(R.id.fl_progress)
	private FrameLayout fl_progress;
	private List<String> headerYears;
	/**
	 * One entry per adapter position, true at year header rows; replaced by the adapter each time
	 * a view type is requested and read by position in onScroll.
	 */
	private List<Boolean> headerFlags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);// 设置布局文件
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		// The request is asynchronous, so the scroll listener below can fire before any data or
		// adapter exists; that is why both lists are null-checked there.
		getPayRecordData();
		lv_Now.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Over a header row, the label shows that row's year. Any other row falls back to
				// the first group's year, at index 0, when there is a group.
				if (headerFlags != null && headerFlags.get(firstVisibleItem)) {
					tv_day.setText(headerYears.get(firstVisibleItem));
				} else {
					if(headerYears!=null&&!headerYears.isEmpty())
					tv_day.setText(headerYears.get(0));
				}
			}
		});
	}

	private void getPayRecordData() {
		WifiUtils wifiUtils = new WifiUtils(this);
		if (!wifiUtils.isConnected()) {
			Toast.makeText(this, "亲，网络好像有些不给力吆,请稍后再试试",Toast.LENGTH_SHORT).show();
		} else {
			// In this branch and the offline branch no request is sent, and fl_progress is changed
			// only inside the request callbacks.
			if (TextUtils.isEmpty(MainActivity.token)) {
				Toast.makeText(this, "亲，您还没有登录吆;快去登录吧,有惊喜啊。",
						Toast.LENGTH_SHORT).show();
			} else {
				HttpUtils utils = new HttpUtils();
				utils.configCurrentHttpCacheExpiry(10);
				RequestParams params = new RequestParams();
				// Both values come from static MainActivity fields, and the token was just checked
				// to be non-empty.
				params.addBodyParameter("uid", MainActivity.userId);
				params.addBodyParameter("token", MainActivity.token);
				utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.PAY_RECORD_URL, params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// The progress overlay is hidden after a successful response has
								// been processed, or when the request fails.
								processData(responseInfo.result);
								fl_progress.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								fl_progress.setVisibility(View.GONE);
								Toast.makeText(PayRecordActivity.this, "亲，网络好像有些不给力吆,请稍后再试试",Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
	}

	/**
	 * Data reaches the list only when "flag" equals "1"; any other flag leaves the list as it was.
	 * Malformed JSON, or a missing "flag" key, throws JSONException from getString; it is printed
	 * and no adapter is set.
	 */
	private void processData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String flag = jsonObject.getString("flag");
			Gson gson = new Gson();
			if ("1".equals(flag)) {
				payRecordData = gson.fromJson(result, PayRecordData.class);
				payadapter = new PayNowAdapter();
				lv_Now.setAdapter(payadapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positions run header, records, header, records. For example, with two year groups of 2 and 3
	 * records, count ends at 5 and getCount is 2 + 5 = 7, with headers at positions 0 and 3.
	 */
	class PayNowAdapter extends BaseAdapter {
		final int VIEW_TYPE = 2; 
		final int TYPE_1 = 0;
		final int TYPE_2 = 1; 
		List<Integer> headerPositions;
		int count=0;
		List<PayRecordData.PayRecord> payList;

		public PayNowAdapter() {
			headerPositions = new ArrayList<Integer>();
			// headerYears is an activity field, so the scroll listener sees it only after this adapter
			// has been built. Until then it is null.
			headerYears = new ArrayList<String>();
			payList =new ArrayList<PayRecordData.PayRecord>();
			for (int i = 0; i < payRecordData.info.size(); i++) {
				// Each earlier header also takes a position, so i is added to count. Trace for
				// sizes 2 and 3: i=0 adds 0 and count becomes 2; i=1 adds 2+1=3 and count becomes
				// 5.
				headerPositions.add(count + i);
				count = count + payRecordData.info.get(i).data.size();
				// headerYears and payList are kept index-aligned with adapter positions. Header rows
				// hold the year in headerYears and null in payList, and record rows hold the reverse.
				headerYears.add(payRecordData.info.get(i).year);
				payList.add(null);
				for (int j = 0; j < payRecordData.info.get(i).data.size(); j++) {
					headerYears.add(null);
					payList.add(payRecordData.info.get(i).data.get(j));
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Every call rebuilds the flag list for all positions and stores it on the activity,
			// so headerFlags stays null until the list first asks for a view type.
			headerFlags = new ArrayList<Boolean>();
			// true marks a year header row
			for (int i = 0; i < payRecordData.info.size() + count; i++) {
				headerFlags.add(headerPositions.contains(i));
			}
			// The returned values 0 and 1 must stay below getViewTypeCount (2) so the ListView can
			// recycle views per type.
			return headerFlags.get(position) ? TYPE_1 : TYPE_2;
		}

		@Override
		public int getCount() {
			return payRecordData.info.size() + count;
		}

		@Override
		public Object getItem(int position) {
			// Rows are not looked up through getItem; getView reads headerYears and payList
			// directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HearedHolder hearedHolder = null;
			ViewHolder holder = null;
			int type = getItemViewType(position);
			// The ListView hands back only a recycled view of the same type, so the holder cast
			// from the tag in the second switch matches the layout.
			if (convertView == null) {		
				switch (type) {
				case TYPE_1:
					hearedHolder = new HearedHolder();
					convertView = View.inflate(PayRecordActivity.this,
							R.layout.activity_pay_header, null);
					hearedHolder.rl_item = (RelativeLayout) convertView
							.findViewById(R.id.rl_item);
					hearedHolder.tv_day = (TextView) convertView
							.findViewById(R.id.tv_day);
					convertView.setTag(hearedHolder);
					break;
				case TYPE_2:
					holder = new ViewHolder();
					convertView = View.inflate(PayRecordActivity.this, R.layout.activity_item_pay, null);
					holder.tv_course = (TextView) convertView.findViewById(R.id.tv_course);
					holder.tv_content= (TextView) convertView.findViewById(R.id.tv_content);
					holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
					holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
					convertView.setTag(holder);
					break;
				}
			}
		
			switch (type) {
			case TYPE_1:
				hearedHolder = (HearedHolder) convertView.getTag();
				hearedHolder.tv_day.setText(headerYears.get(position));
				break;
			case TYPE_2:
				holder = (ViewHolder) convertView.getTag();
				// payList is null at header positions, so this branch relies on the type check
				// above to reach only record rows.
				holder.tv_money.setText(payList.get(position).price);
				holder.tv_course.setText(payList.get(position).title);
				holder.tv_content.setText("订单号："+payList.get(position).tradeno);
				holder.tv_data.setText(Utils.getStrTime_ymd_hm(payList.get(position).paidtime));

				break;
			}
			return convertView;
		}
	}

	class HearedHolder {
		private RelativeLayout rl_item;
		private TextView tv_day;
	}

	class ViewHolder {
		private TextView tv_course;
		private TextView tv_content;
		private TextView tv_money;
		private TextView tv_data;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause for the analytics page
		// session to pair up.
		MobclickAgent.onPageStart("支付记录页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("支付记录页面");
		MobclickAgent.onPause(this);
	}
}
