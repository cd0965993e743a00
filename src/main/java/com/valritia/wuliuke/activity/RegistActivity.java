/*
 * First step of signup: collects a phone number, checks its format locally, then asks the server
 * to send a registration code. A text watcher keeps the phone field mirrored in a field and
 * recolours the code button at 11 characters. The button's click runs the format check, then a
 * network check, then a POST. Only a server flag of "1" opens the code screen and passes the
 * number on; flag "0" shows the server's message. The screen registers itself with the task
 * manager so the code screen can close it once registration succeeds.
 */
package com.valritia.wuliuke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.tools.WifiUtils;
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
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	@ViewInject(R.id.rl_registered)
	private LinearLayout rl_registered;
	@ViewInject(R.id.rl_registeredtitle)
	private LinearLayout rl_registeredtitle;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.tv_agreement)
	private TextView tv_agreement;
	/**
	 * Trimmed copy of the phone field, kept current by the watcher in initData; click handling
	 * reads this field rather than the widget.
	 */
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		ViewUtils.inject(this);
		// Stored under the class's simple name both ways; RegistCodeActivity fetches this instance
		// by that key and calls mFinish on it after a successful registration.
		ActivityTaskManager.getInstance().putActivity(RegistActivity.class.getSimpleName(), this);
		ActivityTaskManager.getInstance().putClass(RegistActivity.class.getSimpleName(), this);
		initData();
	}
	private void initData() {
		tv_code.setOnClickListener(this);
		rl_registered.setOnClickListener(this);
		rl_registeredtitle.setOnClickListener(this);
		// Empty at creation, so pressing the code button before typing anything gives the
		// empty-number toast.
		phone = et_phone.getText().toString().trim();
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
	//监听输入手机号长度,变色
					int count) {
				phone = et_phone.getText().toString().trim();
				// 11 is the length the regex in checkPhoneNmb requires; the colour is only a hint,
				// and shorter input can still be submitted.
				if (phone.length()==11) {
					tv_code.setBackgroundResource(R.drawable.title_tab_bg);
				}else{
					tv_code.setBackgroundResource(R.drawable.image_nologin);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_registered:
			Utils.closeKeyboard(this);
			break;
		case R.id.tv_code:
			// Only empty input stops here; anything else, even a partial number, goes on to the
			// regex check.
			if (phone.length()==0) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			}else{
				checkPhoneNmb(phone);
			}
			break;
		case R.id.rl_registeredtitle:
			Intent intent=new Intent();
			intent.setClass(this, ServerActivity.class);
			intent.putExtra("url", "http://dev01.appserver.example/edu/html/UseAgree.html");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * 手机号码验证
	 * <p>
	 */
	private void checkPhoneNmb(String phone) {
		// matches() must cover the whole string, so a number passes only as exactly 11 characters:
		// a leading 1, one character from the bracketed set, then nine digits. For example
		// 13912345678 passes, 12912345678 fails on the second digit and 1391234567 fails on
		// length.
		String telRegex = "^(1[3|4|5|7|8|][0-9]{9})";

		if (!phone.matches(telRegex)) {
			Toast.makeText(getApplicationContext(), "手机格式不对",
					Toast.LENGTH_SHORT).show();
			et_phone.requestFocus();
		} else {
			// 发送验证码
			getCode();
			Utils.closeKeyboard(this);
		}
	}
	/**
	 * 向服务器发送手机号
	 */
	private void getCode() {
		WifiUtils wifiUtils=new WifiUtils(this);
		// When offline no request is made; the user only sees a toast.
		if (!wifiUtils.isConnected()) {
			Toast.makeText(this, "亲，网络好像有些不给力吆,请稍后再试试", Toast.LENGTH_SHORT).show();
		}else {
			HttpUtils utils=new HttpUtils();
			// A very short cache expiry makes repeated taps send fresh requests rather than reuse
			// a cached reply.
			utils.configCurrentHttpCacheExpiry(10);
			RequestParams params=new RequestParams();
			params.addBodyParameter("type", "getregistercode");
			params.addBodyParameter("mobile", phone);		
			utils.send(HttpRequest.HttpMethod.POST, "http://dev01.appserver.example/edu/index.php?r=api/public/index", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					processData(responseInfo.result);
				}
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}
	/**
	 * 处理返回的验证码信息
	 * 
	 */
	protected void processData(String result) {
		try {
			JSONObject jsonresult=new JSONObject(result);
			//不成功
			String flags=jsonresult.getString("flag");
			// The server answers with a string flag: "0" means refused with a reason in info, "1"
			// means the code was sent. Any other flag, or a body that throws JSONException, leaves
			// the screen unchanged.
			if (flags.equals("0")) {
				//电话号码获取焦点
				et_phone.requestFocus();
				String infoPhone=jsonresult.getString("info");
				Toast.makeText(getApplicationContext(), infoPhone, Toast.LENGTH_SHORT).show();
			}else if (flags.equals("1")) {
				// No "boolean" extra is passed, so the next screen runs in registration mode;
				// "name" becomes its title.
				Intent intent=new Intent(this,RegistCodeActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("name", "注册");
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Public so that another screen holding this instance through the task manager can close it.
	 */
	public void mFinish() {
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls in onResume and onPause time how long this page is visible; the
		// page names must match.
		MobclickAgent.onPageStart("注册页面"); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册页面");
		MobclickAgent.onPause(this);
	}
}
