/*
 * Shows the user's coin balance and opens the withdraw and income/expense screens. onCreate
 * injects the annotated views and wires the two entry clicks. It then posts the user id and token
 * held in MainActivity's static fields. The success callback writes info.num from the reply into
 * the balance text, and a failed request shows a toast.
 */
package com.valritia.wuliuke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.ui.TitleBarView;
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
 * 我的账户：显示金币余额，进入提现和收支明细
 */
public class BalanceOfAccountActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title_bar)
	private TitleBarView title_bar;
	// 金币余额
	@ViewInject(R.id.tv_balance)
	private TextView tv_balance;
	// 提现
	@ViewInject(R.id.tv_drawmoney)
	private TextView tv_drawmoney;
	// 收支明细
	@ViewInject(R.id.tv_payrecords)
	private TextView tv_payrecords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_of_account);
		ViewUtils.inject(this);
		title_bar.setTitleText("我的账户");
		tv_drawmoney.setOnClickListener(this);
		tv_payrecords.setOnClickListener(this);
		getUserGold();
	}

	/**
	 * 获取用户的金币
	 */
	private void getUserGold() {
		HttpUtils utils = new HttpUtils();
		// A 10 ms cache expiry means a later identical request is effectively not answered from
		// the xUtils cache.
		utils.configCurrentHttpCacheExpiry(10);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.USERGOLD_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// If the reply is not JSON or lacks info or num, the error is only logged and
					// the balance text keeps whatever it showed before.
					JSONObject info = new JSONObject(responseInfo.result).getJSONObject("info");
					tv_balance.setText(info.getString("num"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(BalanceOfAccountActivity.this, "获取金币余额失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Any other view id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.tv_drawmoney:
			startActivity(new Intent(this, DrawMoneyActivity.class));
			break;
		case R.id.tv_payrecords:
			startActivity(new Intent(this, PayRecardsActivity.class));
			break;
		default:
			break;
		}
	}
}
