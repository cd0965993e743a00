/*
 * Shows the signed-in user's play history from a server as one list, split into a "today" section
 * and an "earlier" section. onCreate injects the views, checks the network and the login token,
 * then posts uid and token; a response whose flag is "1" is parsed with Gson into playRecordData,
 * and a new adapter is set. The adapter lays out list positions as a today header, the today
 * records, an earlier header and the earlier records. The scroll listener uses the same offsets to
 * switch the top label, and it reads playRecordData, which is null until a successful parse.
 */
package com.valritia.wuliuke.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.PlayRecordData;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.tools.WifiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放记录界面
 */
public class PlayRecordActivity extends BaseActivity{

	/**
	 * Filled by ViewUtils.inject in onCreate and null before that call.
	 */
	@ViewInject(R.id.lv_play)
	private ListView lv_play;
	@ViewInject(R.id.fl_progress)
	private FrameLayout fl_progress;
	@ViewInject(R.id.tv_day)
	private TextView tv_day;
	@ViewInject(R.id.iv_day)
	private ImageView iv_day;
	/**
	 * Shared by the scroll listener and the adapter, and replaced on each successful response.
	 */
	private PlayRecordData playRecordData; 
	private PlayAdapter playadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_palyrecord);
		// Must follow setContentView so the annotated ids are found in the inflated layout.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		// 获取播放列表数据
		getPlayRecordData();
		//监听listview的滚动事件，在滚动过程中确定当前状态图标显示
		lv_play.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Scroll events can fire before any data has arrived.
				if(playRecordData!=null){
					// Positions 0 to today.size() hold the today header and the today rows: with 3
					// today records, first visible positions 0 to 3 show "today", and 4 (the
					// earlier header) onward shows "earlier".
					if(firstVisibleItem<playRecordData.info.today.size()+1){
						tv_day.setText("今天");
						iv_day.setImageResource(R.drawable.day);
					}else{
						tv_day.setText("更早");
						iv_day.setImageResource(R.drawable.earlier);
					}
					
				}
			}
		});
	}

	/**
	 * 获取播放列表数据
	 */
	private void getPlayRecordData() {
		// 判断网络是否可用
		WifiUtils wifiUtils = new WifiUtils(PlayRecordActivity.this);
		// When offline, only a toast is shown and no request is made, so the loading overlay is
		// not hidden here.
		if (!wifiUtils.isConnected()) {
			Toast.makeText(PlayRecordActivity.this, "亲，网络好像有些不给力吆,请稍后再试试",
					Toast.LENGTH_SHORT).show();
		} else {
			//判断用户是否登录
			if(TextUtils.isEmpty(MainActivity.token)){
				// A null or empty MainActivity.token counts as logged out, and no request is sent.
				Toast.makeText(PlayRecordActivity.this, "亲，您还没有登录吆;快去登录吧,有惊喜啊。", 
				Toast.LENGTH_SHORT).show();
			}else{
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configCurrentHttpCacheExpiry(10L);
				// 发送请求，携带请求参数
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", MainActivity.userId);
				params.addBodyParameter("token", MainActivity.token);
				// The callbacks change views directly and hide the loading overlay on both success
				// and failure.
				httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.PLAY_RECORD_URL,
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// processData runs first; if the flag is not "1", the overlay is
								// still hidden and the list gets no adapter.
								processData(responseInfo.result);
								// 隐藏加载界面
								fl_progress.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								fl_progress.setVisibility(View.GONE);
								Toast.makeText(PlayRecordActivity.this, "亲，网络好像有些不给力吆,请稍后再试试",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
			
		}

	}

	/**
	 * 解析和显示json数据
	 */
	private void processData(String result) {
		try {
			JSONObject object = new JSONObject(result); 
			// A missing flag throws JSONException, which is caught below, so no adapter is set.
			String flag = object.getString("flag");
			Gson gson = new Gson();
			// 解析json数据
			if ("1".equals(flag)) {
				// The same string is parsed a second time, this time into the typed model.
				playRecordData = gson.fromJson(result, PlayRecordData.class);
				// 设置适配器
				playadapter = new PlayAdapter(); 
				lv_play.setAdapter(playadapter);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置播放列表的适配器
	 * 
	 */
	class PlayAdapter extends BaseAdapter{
		/**
		 * There are three row kinds: the today header at position 0, the earlier header, and
		 * record rows.
		 */
		final int VIEW_TYPE = 3; 
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;
		final int TYPE_3 = 2;
		@Override
		public int getCount() { 
			// Two header rows are added to the records: 3 today plus 2 earlier records gives 7
			// rows.
			return playRecordData.info.lastday.size()+playRecordData.info.today.size()+2;
		}

		@Override
		public Object getItem(int position) {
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
		public int getItemViewType(int position) {
			if(position == 0){
				return TYPE_1;
			}else if(position == playRecordData.info.today.size()+1){
				return TYPE_2;
			}else{
				return TYPE_3;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			int type  = getItemViewType(position);
			// Header labels are set only when a row is inflated, because ListView recycles a row
			// only into a position of the same view type.
			if(convertView==null){
				switch (type) {
				case TYPE_1:
					view = View.inflate(PlayRecordActivity.this, R.layout.list_item_play, null);
					TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
					ImageView iv_day = (ImageView) view.findViewById(R.id.iv_day);
					tv_day.setText("今天");
					iv_day.setImageResource(R.drawable.day);
					break;
				case TYPE_2:
					view = View.inflate(PlayRecordActivity.this, R.layout.list_item_play, null);
					TextView tv_day2 = (TextView) view.findViewById(R.id.tv_day);
					ImageView iv_day2 = (ImageView) view.findViewById(R.id.iv_day);
					tv_day2.setText("更早");
					iv_day2.setImageResource(R.drawable.earlier);
					break;
				case TYPE_3:
					ViewHolder holder = new ViewHolder();
					view = View.inflate(PlayRecordActivity.this, R.layout.list_play_content, null);
					holder.tv_course = (TextView) view.findViewById(R.id.tv_course);
					holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
					view.setTag(holder);
					break;
				}
				
			}
			// Only record rows depend on position, so only they are rebound on every call.
			switch (type) {
			case TYPE_3:
				ViewHolder holder = (ViewHolder) view.getTag();
				// Today rows map to index position-1; later rows skip both headers, so with 3
				// today records, position 5 maps to lastday index 0.
				if((position-1)<playRecordData.info.today.size()){
					holder.tv_course.setText(playRecordData.info.today.get(position-1).message);
					holder.tv_time.setText(playRecordData.info.today.get(position-1).day);
				}else{
					holder.tv_course.setText(playRecordData.info.lastday.get(position-2-playRecordData.info.today.size()).message);
					holder.tv_time.setText(playRecordData.info.lastday.get(position-2-playRecordData.info.today.size()).day);
				}
				break;
			}
			return view;
		}
	}

	/**
	 * Cached on each record row through setTag, so findViewById runs only at inflation.
	 */
	class ViewHolder{
		private TextView tv_course;
		private TextView tv_time;
	}
	
	@Override
	public void onResume() {
	   super.onResume();
	   // The page name must match the onPageEnd call in onPause so that the page is counted.
	   MobclickAgent.onPageStart("播放记录页面"); //统计页面
	   MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
	   super.onPause();
	   MobclickAgent.onPageEnd("播放记录页面"); 
	   MobclickAgent.onPause(this);
	}
}
