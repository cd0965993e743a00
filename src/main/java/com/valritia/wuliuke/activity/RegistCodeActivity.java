/*
 * Second step of signup or password reset: takes the phone number, a title and a mode flag from
 * the intent, runs a 60-second resend countdown, and submits the code together with a new
 * password. Two watchers keep flagCode and flagPsw current to recolour the submit button, and a
 * third asks the server to check the code once it is 6 characters long. Submission passes local
 * checks, then POSTs a request of type reg or FindPwd. Every reply goes through processData with
 * an integer naming its request: 0 resend, 1 registration, 2 code check, 3 password reset.
 */
package com.valritia.wuliuke.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.UserData;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.utils.ActivityTaskManager;
import com.valritia.wuliuke.utils.CacheUtils;
import com.valritia.wuliuke.utils.PrefUtils;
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

public class RegistCodeActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_regist)
	private TextView tv_regist;
	@ViewInject(R.id.tv_getcode)
	private TextView tv_getcode;
	@ViewInject(R.id.cb_showpsw)
	private CheckBox cb_showpsw;
	@ViewInject(R.id.tv_registered)
	private TextView tv_registered;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.rl_registered_code)
	private RelativeLayout rl_registered_code;
	private String code;
	private String psw;
	/**
	 * Seconds left on the resend countdown; sendMsg and its handler lower it once per tick, and
	 * onClick resets it to 60 before each resend.
	 */
	private int time=60;
	/**
	 * Set only when the countdown reaches zero; until then the resend button does nothing.
	 */
	private boolean isTimeOut;
	/**
	 * flagCode and flagPsw are written by separate watchers but read together, so a change to
	 * either field can switch the submit background.
	 */
	private boolean flagCode;
	private boolean flagPsw;
	private String phone;
	private String name;
	/**
	 * Created on the first sendMsg call and reused afterwards, so every tick goes through one
	 * handler.
	 */
	private Handler mHandler;
	//true时为找回密码,false时为注册
	private boolean isFindPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_code);
		ViewUtils.inject(this);
		Intent intent=getIntent();
		phone = intent.getStringExtra("phone");
		name = intent.getStringExtra("name");
		// Registration mode unless the caller passes true under "boolean"; RegistActivity passes
		// no such extra.
		isFindPwd = intent.getBooleanExtra("boolean", false);
		// RegistActivity opens this screen only after the server reports that a code was sent, so
		// the countdown below starts at once without a new request.
		ActivityTaskManager.getInstance().putActivity(RegistActivity.class.getSimpleName(), this);
		// 发送验证码
		sendMsg();
		// 初始化数据
		initData();
	}
	private void initData() {
		// setChecked does not run the click listener, so the eye icon and the password masking
		// change only when the user clicks.
		cb_showpsw.setChecked(true);
		iv_back.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_getcode.setOnClickListener(this);
		cb_showpsw.setOnClickListener(this);
		rl_registered_code.setOnClickListener(this);
		tv_phone.setText(phone);
		tv_registered.setText(name);
		if (isFindPwd) {
			tv_regist.setText("提交");
		}
		chackRegistColour();
	}
	private void chackRegistColour() {
		et_pwd.addTextChangedListener(new TextWatcher() {
			// 监听输入密码长度
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//字符长度
				int length=et_pwd.getText().toString().length();
				// Lengths 6 to 12 count as valid, the same range the submit regex allows: 5
				// characters keeps the inactive background, 6 turns it active if the code is also
				// complete.
				if (length>5&&length<13) {
					flagPsw = true;
				}else{
					flagPsw = false;
				}
				if (flagCode&&flagPsw) {
					tv_regist.setBackgroundResource(R.drawable.title_tab_bg);
				}else{
					tv_regist.setBackgroundResource(R.drawable.image_nologin);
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
			
		//监听输入验证码长度
		et_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//验证码字符长度
				int lengthCode=et_code.getText().toString().length();
				// Only an exact 6-character code sets the flag; 5 or 7 characters clear it.
				if (lengthCode==6) {
					//验证码长度
					flagCode = true;
				}else{
					flagCode = false;
				}
				if (flagCode&&flagPsw) {
					tv_regist.setBackgroundResource(R.drawable.title_tab_bg);
				}else{
					tv_regist.setBackgroundResource(R.drawable.image_nologin);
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
		//监听验证码长度,验证验证码是否正确
		et_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit; verifyCode ignores anything but exactly 6 characters, so a
				// request goes out each time the code becomes 6 long.
				verifyCode(s,isFindPwd);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				s.toString();
			}
			
		});
	}
	/**
	 * <p>验证验证码是否正确
	 * 
	 * @param s
	 */
	private void verifyCode(CharSequence s, boolean isFindPwd) {
		// Empty or partial codes return before any request is built.
		if (TextUtils.isEmpty(s)||s.length()!=6) {
			return;
		}
		HttpUtils utils = new HttpUtils();
		utils.configCurrentHttpCacheExpiry(10);
		RequestParams params = new RequestParams();
		// The request type depends on the mode: checkcodenow for reset, checkregistercode for
		// registration. The reply is only shown as a toast through processData type 2 and does not
		// change flagCode.
		if (isFindPwd) {
			if (!TextUtils.isEmpty(s)&&s.toString().length()==6) {
				params.addBodyParameter("type", "checkcodenow");
				params.addBodyParameter("mobile", phone);
				params.addBodyParameter("code", s.toString());
			}		
		}else{
			if (!TextUtils.isEmpty(s)&&s.toString().length()==6) {
				params.addBodyParameter("type", "checkregistercode");
				params.addBodyParameter("mobile", phone);
				params.addBodyParameter("code", s.toString());
			}			
		}
		utils.send(HttpRequest.HttpMethod.POST, "https://dev01.appserver.example/edu/index.php?r=api/public/index", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processData(responseInfo.result,2);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// 网络连接失败
			}
		});
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_registered_code:
			Utils.closeKeyboard(this);
			break;
			// 重新获取验证码
		case R.id.tv_getcode:
			// Resend is allowed only after the countdown ends. time is reset before the request so
			// a successful reply restarts sendMsg from a full 60; if the request fails, isTimeOut
			// stays true and the button stays usable.
			if (isTimeOut) {
				time=60;
				getCode(isFindPwd);
			}
			break;
		// 显示密码
		case R.id.cb_showpsw:
			// The checkbox has already toggled when onClick runs, so checked means show the
			// password as plain text with the open-eye icon.
			if (cb_showpsw.isChecked()) {
				//设置为文本
				et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				Drawable drawable=getResources().getDrawable(R.drawable.image_open);
				// setCompoundDrawables uses the drawable's bounds as given, so they are set to its
				// natural size first; without bounds the icon would not show.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				cb_showpsw.setCompoundDrawables(drawable, null, null, null);
			}else{
				//设置为密码
				et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				Drawable drawable=getResources().getDrawable(R.drawable.image_close);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				cb_showpsw.setCompoundDrawables(drawable, null, null, null);
			}
			break;
		// 注册
		case R.id.tv_regist:
			Utils.closeKeyboard(this);
			// Both values are trimmed and kept in fields because checkCodeAndPsw and registered
			// read them from there.
			psw = et_pwd.getText().toString().trim();
			code = et_code.getText().toString().trim();
			if (code.length()==0) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				et_code.requestFocus();
			}else if (psw.length()==0) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				et_pwd.requestFocus();
			}else{
				checkCodeAndPsw(isFindPwd);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <访问网络获取验证码 >
	 * 
	 * @param isFindPwd
	 */
	private void getCode(boolean isFindPwd) {
		WifiUtils wifiUtils=new WifiUtils(this);
		if (!wifiUtils.isConnected()) {
			Toast.makeText(this, "亲，网络好像有些不给力吆,请稍后再试试", Toast.LENGTH_SHORT).show();
		}else {
			HttpUtils utils=new HttpUtils();
			utils.configCurrentHttpCacheExpiry(10);
			RequestParams params=new RequestParams();
			// Reset mode also sends the signed-in user's uid and token from MainActivity's static
			// fields; registration sends only the number.
			if (isFindPwd) {
				params.addBodyParameter("type", "getcode");
				params.addBodyParameter("mobile", phone);
				params.addBodyParameter("uid", MainActivity.userId);
				params.addBodyParameter("token", MainActivity.token);
			} else {
				params.addBodyParameter("type", "getregistercode");
				params.addBodyParameter("mobile", phone);
			}
			utils.send(HttpRequest.HttpMethod.POST, "https://dev01.appserver.example/edu/index.php?r=api/public/index", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					processData(responseInfo.result,0);
				}
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}
	/**
	 * 密码验证
	 * <p>
	 */
	private void checkCodeAndPsw(boolean isFindPwd) {
		WifiUtils wifiUtils=new WifiUtils(this);//网络连接
		if (wifiUtils.isConnected()) {
			// A whole-string match of 6 to 12 ASCII letters or digits: "abc123" passes, "abc12" is
			// too short and "abc_123" fails on the underscore.
			String pswRegex = "^[A-Za-z0-9]{6,12}$";//验证密码
			if (psw.matches(pswRegex)) {
				// Checked after the password, so a bad password is reported first.
				if (code.length()==6) {
					//向服务器发送信息
					registered(isFindPwd);
				}else {
					Toast.makeText(this, "验证码必须为6位", Toast.LENGTH_SHORT).show();
					et_code.requestFocus();
				}
			} else {
				Toast.makeText(this, "密码格式错误", Toast.LENGTH_SHORT).show();
				et_pwd.requestFocus();
			}
		} else {
			Toast.makeText(getApplicationContext(), "亲，网络好像有些不给力吆,请稍后再试试",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * <往服务器发送注册信息>
	 */
	private void registered(boolean isFindPwd) {
		HttpUtils utils=new HttpUtils();
		utils.configCurrentHttpCacheExpiry(10);
		RequestParams params=new RequestParams();
		// Device uuid stored earlier in preferences, or null if none was stored; only the
		// registration branch sends it.
		String uuid=PrefUtils.getString(this, "uuid", null);
		if (isFindPwd) {
			// The reset request names its fields password and code, while the registration request
			// uses pwd and vcode.
			params.addBodyParameter("type", "FindPwd");
			params.addBodyParameter("mobile", phone);
			params.addBodyParameter("password", psw);
			params.addBodyParameter("code", code);	
			params.addBodyParameter("uid", MainActivity.userId);
			params.addBodyParameter("token", MainActivity.token);	
			utils.send(HttpRequest.HttpMethod.POST, "https://dev01.appserver.example/edu/index.php?r=api/public/index", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					processData(responseInfo.result,3);
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// 网络连接失败
				}
			});
		}else{
			params.addBodyParameter("type", "reg");
			params.addBodyParameter("mobile", phone);
			params.addBodyParameter("pwd", psw);
			params.addBodyParameter("vcode", code);
			params.addBodyParameter("uuid", uuid);
			utils.send(HttpRequest.HttpMethod.POST, "https://dev01.appserver.example/edu/index.php?r=api/public/index", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					processData(responseInfo.result,1);
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// 网络连接失败
				}
			});
		}		
	}
	/**
	 * <处理向服务器返回的注册信息>
	 * 
	 * @param result
	 */
	protected void processData(String result, int type) {
		// type names the request that produced the reply. In every case a flag of "0" or "1"
		// decides the outcome, other flags change nothing, and a JSONException is only printed.
		switch (type) {
		case 0:
			try {
				JSONObject jsonresult=new JSONObject(result);
				//获取验证码是否成功
				String flags=jsonresult.getString("flag");
				// On a resend, flag "1" restarts the countdown; time was already reset to 60 in
				// onClick.
				if (flags.equals("0")) {
					String infoPhone=jsonresult.getString("info");
					Toast.makeText(getApplicationContext(), infoPhone, Toast.LENGTH_SHORT).show();
				}else if (flags.equals("1")) {
					//发送成功,60秒倒计时
					sendMsg();
					jsonresult.getString("info");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				JSONObject jsonObject=new JSONObject(result);
				String flString=jsonObject.getString("flag");
				if (flString.equals("0")) {
					String info=jsonObject.getString("info");
					Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
				}else if (flString.equals("1")) {
					//注册成功
					//1.返回用户信息
					Gson gson=new Gson();
					// Gson maps the whole reply into UserData; the user id comes from
					// info.userinfo and the access token from info.token.
					UserData data=gson.fromJson(result, UserData.class);
					//2.注册成功的user_id,token存储到内存中
					String id=data.info.userinfo.id;
					String token1=data.info.token.access_token;
					//3.给一个全局的变量,保存UserId,Token
					MainActivity.token=token1;
					MainActivity.userId=id;
					//4.使用了SharedPreferences和注册信息json的存储和获取
					PrefUtils.putString(this, "token", token1); 
					PrefUtils.putString(this, "userId", id);					
					CacheUtils.setCache(this, "userinfo", result);
					Toast.makeText(getApplicationContext(), "注册成功",Toast.LENGTH_SHORT).show();
					//注册成功后.进入基本信息界面
					Intent intent=new Intent(this, BasicinfoActivity.class);
					startActivity(intent);
					//关闭注册相关的Activity
					((RegistActivity) ActivityTaskManager.getInstance().getClass(RegistActivity.class.getSimpleName())).mFinish();
					((RegistActivity) ActivityTaskManager.getInstance().getClass(RegistActivity.class.getSimpleName())).mFinish();
					// The registration screens tracked by the task manager are closed and this one
					// finishes, leaving the basic-info screen that was just started.
					ActivityTaskManager.getInstance().closeAllActivity();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				JSONObject jsonObject=new JSONObject(result);
				//不成功
				String flString=jsonObject.getString("flag");
				if (flString.equals("0")) {
					// Only a toast: submission still sends the code with the password for the
					// server to judge.
					Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
				}else if (flString.equals("1")) {
					Toast.makeText(this, "验证码正确", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case 3:
			try {
				JSONObject jsonObject=new JSONObject(result);
				//不成功
				String flString=jsonObject.getString("flag");
				if (flString.equals("0")) {
					String info=jsonObject.getString("info");
					Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
				}else if (flString.equals("1")) {
					// A successful reset sends the user to the login screen and closes the other
					// tracked screens.
					Intent intent=new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					ActivityTaskManager.getInstance().closeAllActivity();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Starts or restarts the countdown by disabling resend and scheduling one tick per second.
	 * Each tick reposts itself while time is above zero and lowers it, so from 60 the label shows
	 * 59 at once and reaches 0 about 59 seconds later; the next tick shows the retry label, makes
	 * the button clickable and sets isTimeOut.
	 */
	private void sendMsg() {
		isTimeOut = false;
		tv_getcode.setClickable(false);
		if (mHandler == null) {
			// Built without a looper argument, so it runs on the thread that first calls sendMsg,
			// here the UI thread from onCreate.
			mHandler = new Handler() {
				@Override
				public void handleMessage(final Message msg) {
					if (time > 0) {
						mHandler.sendEmptyMessageDelayed(1, 1000);
						time--;
						tv_getcode.setText("获取验证码" + "\r\n(" + time + "秒)");
					} else {
						tv_getcode.setText("重取验证码" + "\r\n(60秒)");
						tv_getcode.setClickable(true);
						isTimeOut = true;
					}
				}
			};
		}
		if (time > 0) {
			mHandler.sendEmptyMessageDelayed(1, 1000);
			time--;
			tv_getcode.setText("获取验证码" + "\r\n(" + time + "秒)");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause under the same page name.
		MobclickAgent.onPageStart("获取验证码页面"); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("获取验证码页面");
		MobclickAgent.onPause(this);
	}
}
