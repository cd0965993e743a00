/*
 * Submits feedback text with device and app version details, and lists the user's past feedback
 * with replies. onCreate loads the list. Submitting non-empty trimmed text posts it and shows the
 * server's info message; on flag "1" it clears the box and loads the list again. The list request
 * is skipped without a token. A reply with flag "1" is parsed into feedMode, which the adapter
 * reads.
 */
package com.valritia.wuliuke.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.FeedMode;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.ui.TitleBarView;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈：提交反馈，显示以前的反馈和回复
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title_bar)
	private TitleBarView title_bar;
	// 反馈内容
	@ViewInject(R.id.et_content)
	private EditText et_content;
	// 提交
	@ViewInject(R.id.tv_submit)
	private TextView tv_submit;
	// 以前的反馈
	@ViewInject(R.id.lv_list)
	private ListView lv_list;
	/**
	 * Replaced by each successful list reply, and a new FeedAdapter is attached each time.
	 */
	private FeedMode feedMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ViewUtils.inject(this);
		title_bar.setTitleText("意见反馈");
		tv_submit.setOnClickListener(this);
		getFeedbackList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			Utils.closeKeyboard(this);
			String content = et_content.getText().toString().trim();
			// Input made only of whitespace counts as empty after trim.
			if (content.length() == 0) {
				Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				sendFeedback(content);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交反馈
	 */
	private void sendFeedback(String content) {
		// If the package lookup fails, packInfo stays null and both version fields are sent as
		// empty strings.
		PackageInfo packInfo = null;
		try {
			packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		HttpUtils utils = new HttpUtils();
		utils.configCurrentHttpCacheExpiry(10);
		RequestParams params = new RequestParams();
		// The fixed value "send" goes in the body alongside the content.
		params.addBodyParameter("action", "send");
		params.addBodyParameter("content", content);
		params.addBodyParameter("osVersion", Build.VERSION.RELEASE);
		// versionCode is the integer build number; versionName is the display string.
		params.addBodyParameter("buildVersion", packInfo == null ? "" : String.valueOf(packInfo.versionCode));
		params.addBodyParameter("appVersion", packInfo == null ? "" : packInfo.versionName);
		params.addBodyParameter("brand", Build.BRAND);
		params.addBodyParameter("model", Build.MODEL);
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.FEEDBACK_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String flag = jsonObject.getString("flag");
					// The server's info message is shown for success and failure alike.
					Toast.makeText(FeedbackActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
					if ("1".equals(flag)) {
						et_content.setText("");
						// Reloads the list so the new entry appears.
						getFeedbackList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(FeedbackActivity.this, "亲，网络好像有些不给力呐,请稍后再试试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取以前的反馈，需要登录
	 */
	private void getFeedbackList() {
		// Not logged in: no request is made and no adapter is set, so the list stays empty.
		if (TextUtils.isEmpty(MainActivity.token)) {
			return;
		}
		HttpUtils utils = new HttpUtils();
		utils.configCurrentHttpCacheExpiry(10);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.FEEDBACK_CONTENT, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String flag = new JSONObject(responseInfo.result).getString("flag");
					// Other flags leave the previous list and adapter in place.
					if ("1".equals(flag)) {
						feedMode = new Gson().fromJson(responseInfo.result, FeedMode.class);
						lv_list.setAdapter(new FeedAdapter());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(FeedbackActivity.this, "获取反馈记录失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	class FeedAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return feedMode.info.size();
		}

		@Override
		public Object getItem(int position) {
			return feedMode.info.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; the child views are looked up again each
			// time.
			if (convertView == null) {
				convertView = View.inflate(FeedbackActivity.this, R.layout.activity_feedback_item, null);
			}
			FeedMode.Info info = feedMode.info.get(position);
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			tv_content.setText(info.content);
			tv_time.setText(info.addTime);
			// Rows without a reply hide the reply line. Otherwise it is set back to VISIBLE,
			// because a recycled row may have been hidden.
			if (TextUtils.isEmpty(info.reply)) {
				tv_reply.setVisibility(View.GONE);
			} else {
				tv_reply.setVisibility(View.VISIBLE);
				tv_reply.setText("回复：" + info.reply);
			}
			return convertView;
		}
	}
}
