/*
 * Starts password recovery from a phone number. A tap on tv_code stores the trimmed text of
 * et_phone in the phone field and checks it. If it passes, getCode POSTs a getcode request to
 * GlobalConstants.BASE_URL. processData then reads the reply's flag. With "1" it opens
 * RegistCodeActivity, passing the phone, a title and the boolean extra set to true. With "0" it
 * shows the server's info text.
 */
package com.valritia.wuliuke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.ui.TitleBarView;
import com.valritia.wuliuke.utils.ActivityTaskManager;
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
 * 找回密码：输入手机号获取验证码，验证码和新密码在RegistCodeActivity（找回密码模式）中完成
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title_bar)
	private TitleBarView title_bar;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	// 获取验证码
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	/**
	 * Overwritten on every tap of tv_code, valid or not. getCode reads it, and processData reads
	 * it later when the reply arrives.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		ViewUtils.inject(this);
		// 找回密码成功后随其他界面一起关闭
		ActivityTaskManager.getInstance().putActivity("ForgetPwdActivity", this);
		title_bar.setTitleText("找回密码");
		tv_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_code:
			// Trimming makes input of only spaces count as empty, e.g. "  " becomes "" and gets
			// the first toast.
			phone = et_phone.getText().toString().trim();
			if (phone.length() == 0) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (!phone.matches("^(1[3|4|5|7|8|][0-9]{9})")) {
				// Reached when matches() finds that the whole string does not fit the pattern: a
				// 1, one character from the class, then exactly nine digits. E.g. "13812345678"
				// passes, but "1381234567" (ten characters) fails.
				Toast.makeText(getApplicationContext(), "手机格式不对", Toast.LENGTH_SHORT).show();
				// Focus goes back to the field so the number can be corrected.
				et_phone.requestFocus();
			} else {
				Utils.closeKeyboard(this);
				getCode();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 向服务器发送手机号，获取找回密码的验证码
	 */
	private void getCode() {
		WifiUtils wifiUtils = new WifiUtils(this);
		// Without a connection no request is made and only a toast is shown.
		if (!wifiUtils.isConnected()) {
			Toast.makeText(this, "亲，网络好像有些不给力吆,请稍后再试试", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils utils = new HttpUtils();
			// A very short cache expiry (xUtils counts it in milliseconds), so a repeated tap
			// reaches the server instead of reusing a cached reply.
			utils.configCurrentHttpCacheExpiry(10);
			RequestParams params = new RequestParams();
			params.addBodyParameter("type", "getcode");
			params.addBodyParameter("mobile", phone);
			// uid and token are read from MainActivity's static fields at the moment of the
			// request.
			params.addBodyParameter("uid", MainActivity.userId);
			params.addBodyParameter("token", MainActivity.token);
			utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.BASE_URL, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// xUtils delivers this callback on the UI thread, so processData can show
					// toasts and start activities directly.
					processData(responseInfo.result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Any network or HTTP error ends here with a fixed toast, and the user can tap
					// tv_code again.
					Toast.makeText(ForgetPwdActivity.this, "获取验证码失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 验证码已发送时进入验证码和新密码界面
	 */
	private void processData(String result) {
		try {
			JSONObject jsonresult = new JSONObject(result);
			// getString throws JSONException when "flag" is missing. That lands in the catch, and
			// the user sees nothing.
			String flags = jsonresult.getString("flag");
			// Only "0" and "1" are handled; any other flag value leaves the screen unchanged.
			if (flags.equals("0")) {
				et_phone.requestFocus();
				Toast.makeText(getApplicationContext(), jsonresult.getString("info"), Toast.LENGTH_SHORT).show();
			} else if (flags.equals("1")) {
				Intent intent = new Intent(this, RegistCodeActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("name", "找回密码");
				// true时RegistCodeActivity为找回密码
				intent.putExtra("boolean", true);
				startActivity(intent);
			}
		} catch (JSONException e) {
			// A body that is not valid JSON is only logged, with no feedback on screen.
			e.printStackTrace();
		}
	}
}
