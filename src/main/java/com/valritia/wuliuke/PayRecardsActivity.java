/*
 * Shows the signed-in user's income and expense records in a list. onCreate injects the annotated
 * views, sets the title and calls getPayRecordData. That method checks connectivity and the shared
 * login token, then posts uid and token to the records endpoint. On a success flag, Gson maps the
 * body into PayRecords, and its info list backs a PayRecordAdapter on the list view. Only after
 * that is the item-click listener attached, so tapping a row opens PayDrawDetailActivity with that
 * row's position.
 */
package com.valritia.wuliuke;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.adapter.PayRecordAdapter;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.PayRecords;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.ui.TitleBarView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收支明细
 */
public class PayRecardsActivity extends BaseActivity{
	@ViewInject(R.id.tv_day)
	private TextView tv_day;
	@ViewInject(R.id.fl_progress)
	private FrameLayout fl_progress;
	@ViewInject(R.id.lv_Now)
	private ListView lv_Now;
	/**
	 * Records from the last successful response; null until one arrives.
	 */
	private List<PayRecords.InfoEntity> paylist;
	private TitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_recards);

		// Must follow setContentView, because injection looks the annotated ids up in the inflated
		// layout.
		ViewUtils.inject(this);
		titleBarView = (TitleBarView) findViewById(R.id.tbv);
		((TextView) titleBarView.getTitleTextView()).setText("收支明细");
		getPayRecordData();
	}

	/**
	 * 收支明细的接口请求
	 */
	private void getPayRecordData() {
		WifiUtils wifiUtils = new WifiUtils(this);
		// When offline or logged out, the method only shows a toast: no request is sent and the
		// progress frame is left as it is.
		if (!wifiUtils.isConnected()) {
			Toast.makeText(this, "\u4eb2\uff0c\u7f51\u7edc\u597d\u50cf\u6709\u4e9b\u4e0d\u7ed9\u529b\u5406,\u8bf7\u7a0d\u540e\u518d\u8bd5\u8bd5", Toast.LENGTH_SHORT).show();
		} else {
			// MainActivity.token is a static login token shared across screens; a null or empty
			// value counts as not logged in.
			if (TextUtils.isEmpty(MainActivity.token)) {
				Toast.makeText(this, "\u4eb2\uff0c\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\u5406;\u5feb\u53bb\u767b\u5f55\u5427,\u6709\u60ca\u559c\u554a\u3002", Toast.LENGTH_SHORT)
						.show();
			} else {
				HttpUtils utils = new HttpUtils();
				// 设置缓存过期时间
				utils.configCurrentHttpCacheExpiry(10);
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", MainActivity.userId);
				params.addBodyParameter("token", MainActivity.token);
				utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.PAYRECORDS_URL,
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// Hidden before parsing, so it disappears whatever the flag holds
								// or whether parsing fails.
								fl_progress.setVisibility(View.GONE);
								JSONObject json;
								try {
									json = new JSONObject(responseInfo.result);
									// Flag "0" means info carries a server message to show, and
									// flag "1" means info holds the record list. Any other flag
									// leaves the list unset with no message.
									if ("0".equals(json.getString("flag"))) {
										Toast.makeText(PayRecardsActivity.this,
												json.getString("info"),
												Toast.LENGTH_SHORT).show();
									} else if ("1".equals(json
											.getString("flag"))) {
										// The whole body is parsed a second time, into the
										// PayRecords model; the JSONObject above was used only to
										// read the flag.
										PayRecords payrecord = new Gson()
												.fromJson(responseInfo.result,
														PayRecords.class);
										paylist = payrecord.getInfo();
										PayRecordAdapter adapter = new PayRecordAdapter(
												PayRecardsActivity.this,
												paylist);
										lv_Now.setAdapter(adapter);
										// Rows become clickable only after a successful load has
										// set the adapter.
										listViewListener(lv_Now);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
							}
						});

			}
		}

	}

	private void listViewListener(ListView lv_Now) {
		lv_Now.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent detailIntent = new Intent(PayRecardsActivity.this, PayDrawDetailActivity.class);
				// Only the row index is passed under POSITION; the record itself is not put in the
				// intent.
				detailIntent.putExtra("POSITION", position);
				startActivityForResult(detailIntent, 0);
				
			}
		});
	}
}
