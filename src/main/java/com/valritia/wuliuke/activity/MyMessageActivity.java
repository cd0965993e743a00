/*
 * Shows the signed-in user's messages in a list and marks a message as read when it is opened.
 * initData builds MESSAGE_URL with MainActivity.token and requests it. processData parses a
 * successful response into messageData and attaches a new MsgAdapter, which shows read and unread
 * messages in different colours. An item click sends a mark-read request for that message and
 * opens MsgDetailsActivity with it; when the request succeeds, setReaderColor turns the tapped
 * row's text black. The adapter and the click listener share messageData, and getView and
 * setReaderColor share the holder field.
 */
package com.valritia.wuliuke.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.valritia.wuliuke.domain.MessageData;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.tools.WifiUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.lv_list)
	private ListView lv_list;
	/**
	 * Replaced with a new instance on each successful list load.
	 */
	private MsgAdapter listAdapter;
	//加载数据图标
	@ViewInject(R.id.fl_progress)
	private FrameLayout fl_progress;
	/**
	 * A shared scratch reference: getView and setReaderColor both overwrite it, so it only holds
	 * the row that one of them set last.
	 */
	private ViewHolder holder;
	/**
	 * Null until the first successful load; getCount, getView and the click listener all index
	 * into its info list.
	 */
	private MessageData messageData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ViewUtils.inject(this);
		// 初始化数据
		initData();
		//设置Item事件
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// The mark-read request is sent and the detail screen opened at once; opening the
				// details does not wait for the request to finish.
				getDataFromNet(String.format(GlobalConstants.MESSAGE_READED_URL, messageData.info.get(position).id, MainActivity.userId), view);
				Intent intent = new Intent(MyMessageActivity.this, MsgDetailsActivity.class);
				// Putting the item into the extra requires its class to be Serializable or
				// Parcelable.
				intent.putExtra("msg", messageData.info.get(position));
				startActivity(intent);
			}
		});
		
	}
	/**
	 * 设置已读消息为黑色
	 */
	private void setReaderColor(View view) {
		// The row view passed from onItemClick carries the ViewHolder that getView set as its tag.
		holder = (ViewHolder) view.getTag();
		holder.tv_msg.setTextColor(Color.BLACK);
		holder.tv_position.setTextColor(Color.BLACK);
		holder.tv_time.setTextColor(Color.BLACK);
	}
	/**
	 * 从网络获取消息列表
	 */
	private void initData() {
		// Passes type 0, the only case getDataFromNet(String, int) handles; for any other type no
		// request is sent.
		getDataFromNet(String.format(GlobalConstants.MESSAGE_URL, MainActivity.token),0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	/**
	 * 联网获取消息的数据
	 * @param type 0 表示推送消息
	 */
	private void getDataFromNet(String url, final int type) {
		//判断网络
		WifiUtils utils = new WifiUtils((getApplicationContext()));
		// Both guards return early with a toast; fl_progress then stays visible because only
		// the request's callbacks hide it.
		if (!utils.isConnected()) {
			Toast.makeText(getApplicationContext(), "亲，网络好像有些不给力呐,请稍后再试试", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(MainActivity.token)) {
			Toast.makeText(getApplicationContext(), "亲，您还没有登录呐;快去登录吧,有惊喜啊。", Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(10);
		switch (type) {
			case 0:
				/**
				 * 推送消息
				 */
				httpUtils.send(HttpRequest.HttpMethod.GET,
						url, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								processData(responseInfo.result,0);
								fl_progress.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								fl_progress.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), "亲，网络好像有些不给力呐,请稍后再试试", Toast.LENGTH_SHORT).show();
							}
						});
				break;
		}
	}
	/**
	 * Mark-read request: on success it recolours the given row, and a failure is ignored, so the
	 * row keeps its unread colours.
	 */
	private void getDataFromNet(String url, final View view) {
		//判断网络
		WifiUtils utils = new WifiUtils((getApplicationContext()));
		if (!utils.isConnected()) {
			Toast.makeText(getApplicationContext(), "亲，网络好像有些不给力呐,请稍后再试试", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(MainActivity.token)) {
			Toast.makeText(getApplicationContext(), "亲，您还没有登录呐;快去登录吧,有惊喜啊。", Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,
						url, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								//成功改变颜色
								setReaderColor(view);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
							}
						});
	}

	/**
	 * 解析网络获取的数据
	 * @param json
	 * @param mode 0将数据放入适配器中 1提示返回的信息
	 */
	private void processData(String json, int mode) {
		switch (mode) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(json);
					String msg_Status = jsonObject.getString("flag");
					// The list changes only when flag is "1" and info is non-empty; otherwise the
					// current list and adapter stay as they are.
					if ("1".equals(msg_Status)) {
						String info = jsonObject.getString("info");
						if (!TextUtils.isEmpty(info)) {
						Gson gson = new Gson();
						messageData = gson.fromJson(json, MessageData.class);
						
						if(messageData != null){
							//设置adapter
							listAdapter = new MsgAdapter(this);
							lv_list.setAdapter(listAdapter);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Shows the server's info text whatever the flag is.
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(json);
					String msg_Status = jsonObject.getString("flag");
					if ("1".equals(msg_Status)) {
						String info = jsonObject.getString("info");
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
					} else {
						String info = jsonObject.getString("info");
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				default:
					break;
		}
	}
	class MsgAdapter extends BaseAdapter{
		
		private Context context;
		BitmapUtils bitmapUtils = null;
		public MsgAdapter(Context context) {
			this.context = context;
			bitmapUtils = new BitmapUtils(context);
		}

		/**
		 * getViewTypeCount must cover every value getItemViewType returns, each in 0 to
		 * VIEW_TYPE-1, so that ListView keeps a separate recycling pool for each type.
		 */
		final int VIEW_TYPE = 2;  
        final int TYPE_1 = 0;  
        final int TYPE_2 = 1;
		@Override
		public int getCount() {
			return messageData.info.size();
		}

		@Override
		public int getItemViewType(int position) {    //已读的消息是TYPE_1，不然就是TYPE_2
            // Example: isread "1" gives TYPE_1 (the greys), while "0", null or any other value
            // gives TYPE_2 (the teal shades).
            return "1".equals(messageData.info.get(position).isread) ? TYPE_1 : TYPE_2; 
        }
		@Override
		public int getViewTypeCount() {    //这里就只有这两种类型，所以总数是2 
        return VIEW_TYPE;
		}
		@Override
		public Object getItem(int position) {
			return messageData.info.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//获取type类型
			int type = getItemViewType(position);
			// Recycled rows keep their old text and colours, so each bind below resets all three
			// texts and sets the colours for the current type.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.activity_item_message, null);
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
				holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_msg.setText(messageData.info.get(position).title);
			holder.tv_position.setText(messageData.info.get(position).description);
			holder.tv_time.setText(messageData.info.get(position).addTime);
			switch (type) {
			case TYPE_1:
				holder = (ViewHolder) convertView.getTag();
				holder.tv_msg.setTextColor(Color.parseColor("#333333"));
				holder.tv_position.setTextColor(Color.parseColor("#666666"));
				holder.tv_time.setTextColor(Color.parseColor("#888888"));
				break;
			case TYPE_2:
				holder = (ViewHolder) convertView.getTag();
				holder.tv_msg.setTextColor(Color.parseColor("#108495"));
				holder.tv_position.setTextColor(Color.parseColor("#3eafbf"));
				holder.tv_time.setTextColor(Color.parseColor("#3eafbf"));
				break;

			default:
				break;
			}
			
			return convertView;
		}
		
	}
	class ViewHolder{
        public ImageView iv_logo;
        public TextView tv_msg;
        public TextView tv_position;
        public TextView tv_time;
	}
	// 页面统计
	public void onResume() {
		super.onResume();
		// The page start and resume calls pair with the page end and pause calls in onPause, under
		// the same page name.
		MobclickAgent.onPageStart("我的消息页面");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的消息页面");
		MobclickAgent.onPause(this);
	}




}
