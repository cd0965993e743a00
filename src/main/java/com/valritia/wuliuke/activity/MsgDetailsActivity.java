/*
 * Shows one message passed in the intent under "msg" and lets the user delete it on the server.
 * onCreate fills the title, time and body from that object and keeps it in the msg field.
 * deleteMsg later reads the id from that field and sends a GET to DEL_MSG_URL with the id and
 * token in the path. The server's info text is toasted, and the screen closes only when flag is
 * "1".
 */
package com.valritia.wuliuke.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.MessageData;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.ui.TitleBarView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情：显示一条推送消息，可以删除
 */
public class MsgDetailsActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title_bar)
	private TitleBarView title_bar;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	// 删除
	@ViewInject(R.id.tv_delete)
	private TextView tv_delete;
	/**
	 * Kept for the life of the screen so deleteMsg can build the delete URL from its id.
	 */
	private MessageData.Message msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_details);
		ViewUtils.inject(this);
		title_bar.setTitleText("消息详情");
		msg = (MessageData.Message) getIntent().getSerializableExtra("msg");
		tv_title.setText(msg.title);
		tv_time.setText(msg.addTime);
		// 没有正文时显示摘要
		tv_content.setText(TextUtils.isEmpty(msg.content) ? msg.description : msg.content);
		tv_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_delete:
			deleteMsg();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除消息，成功后关闭
	 */
	private void deleteMsg() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(10);
		// The URL is plain concatenation, e.g. id 42 and token abc give DEL_MSG_URL +
		// "42/token/abc"; no body or query parameters are sent.
		httpUtils.send(HttpRequest.HttpMethod.GET, GlobalConstants.DEL_MSG_URL + msg.id + "/token/" + MainActivity.token,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String flag = jsonObject.getString("flag");
							// The toast comes before the flag check, so the server's reason is
							// shown even when deletion is refused.
							Toast.makeText(MsgDetailsActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
							if ("1".equals(flag)) {
								finish();
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or lacks flag or info, is only logged and
							// the screen stays open.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MsgDetailsActivity.this, "删除失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
