/*
 * Logs a user in by phone number and password, then confirms the account with a second request.
 * Text watchers keep phone and psw current and change the submit button's background once both
 * pass length checks. onClick validates the input, and checkSubmit calls accessNetWork(false).
 * processLogin(json, 1) stores the login response in preferences and in MainActivity's static
 * token and userId, then calls accessNetWork(true). Its answer goes to processLogin(json, 0),
 * which opens BasicinfoActivity, returns a result code chosen from ability_value, or opens
 * MainActivity.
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
import com.umeng.common.message.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	// 注册手机号
	@ViewInject(R.id.et_phone)
	private EditText	et_phone;
	// 密码
	@ViewInject(R.id.et_pwd)
	private EditText	et_pwd;
	// 登陆
	@ViewInject(R.id.tv_submit)
	private TextView	tv_submit;
	// 立即注册
	@ViewInject(R.id.tv_registered)
	private TextView	tv_registered;
	// 忘记密码
	@ViewInject(R.id.tv_forgetPassword)
	private TextView	tv_forgetPassword;
	@ViewInject(R.id.rl_login)
	private LinearLayout	rl_login;
	/**
	 * The text watchers keep this up to date, and checkSubmit reads it again; initData first fills
	 * it from whatever the field holds then.
	 */
	private String		phone;
	private String		psw;
	private Intent		intent;
	/**
	 * Extra from the starting intent; it is null when absent, and processLogin then treats it like
	 * any unmatched value.
	 */
	private String		ability_value	= "";
	private WifiUtils	wifiUtils;
	private Map<String, String>	map		= new HashMap<String, String>();
	private Intent		startIntent;
	/**
	 * When true, a successful check only finishes this activity, without setting a result or
	 * opening MainActivity.
	 */
	private Boolean		onlyLogin;
	/**
	 * Device id read from preferences; it is null if never stored, and is sent as the uuid login
	 * parameter as it is.
	 */
	private String		uuid;
	/**
	 * Last parsed login response; its info.token and info.userinfo values feed the stored
	 * preferences.
	 */
	private UserData	data;
	/**
	 * The watchers set these: flagPhone when the trimmed phone is exactly 11 characters, flagPwd
	 * when the password is 6 to 12 characters.
	 */
	private boolean		flagPhone;
	private boolean		flagPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		// Registers this activity with ActivityTaskManager under "LoginActivity", so the
		// closeAllActivity calls in processLogin can reach it.
		ActivityTaskManager.getInstance().putActivity("LoginActivity",this);
		ActivityTaskManager.getInstance().putClass("LoginActivity",this);
		initData();
	}

	private void initData() {
		// 接收意图对象
		startIntent = getIntent();
		// 获取能力模块的值
		ability_value = startIntent.getStringExtra("ability_value");
		onlyLogin = startIntent.getBooleanExtra("onlyLogin", false);
		uuid = PrefUtils.getString(this, "uuid", null);
		// 给控件设置点击事件
		tv_submit.setOnClickListener(this);
		tv_registered.setOnClickListener(this);
		tv_forgetPassword.setOnClickListener(this);
		rl_login.setOnClickListener(this);

		// The values captured here are usually empty; the watchers and checkSubmit refresh them
		// later.
		phone = et_phone.getText().toString().trim();
		psw = et_pwd.getText().toString().trim();
		intent = new Intent();
		wifiUtils = new WifiUtils(this);

		chackRegistColour();
	}
	
	/**
	 * Both watchers recompute the button state on every edit. The background is only a visual cue,
	 * because onClick never reads flagPhone or flagPwd.
	 */
	private void chackRegistColour() {
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				phone = et_phone.getText().toString().trim();
				if (phone.length() == 11) {
					flagPhone = true;
				}else {
					flagPhone = false;
				}
				if (flagPhone && flagPwd) {
					tv_submit.setBackgroundResource(R.drawable.bg_login_select);
				}else {
					tv_submit.setBackgroundResource(R.drawable.bg_login_normal);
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
		
		et_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				psw = et_pwd.getText().toString().trim();
				// Example: "abc12" (5 characters) leaves flagPwd false, "abc123" (6) sets it, and
				// a 13-character password clears it again.
				if (psw.length() > 5 && psw.length() < 13) {
					flagPwd = true;
				}else {
					flagPwd = false;
				}
				if (flagPhone && flagPwd) {
					tv_submit.setBackgroundResource(R.drawable.bg_login_select);
				}else {
					tv_submit.setBackgroundResource(R.drawable.bg_login_normal);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the layout outside the fields just hides the keyboard.
			case R.id.rl_login:
				Utils.closeKeyboard(LoginActivity.this);
				break;
			case R.id.tv_submit:
				Utils.closeKeyboard(LoginActivity.this);
				// Only empty input is rejected here; checkPhoneNmb and checkSubmit check the phone
				// format and the password characters.
				if (phone.length() == 0) {
					Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}else if (psw.length() == 0) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					checkPhoneNmb(phone);
					checkSubmit();
				}
				break;
			case R.id.tv_forgetPassword:
				Utils.closeKeyboard(LoginActivity.this);
				intent.setClass(this, ForgetPwdActivity.class);
				startActivity(intent);
				break;
	
			case R.id.tv_registered:
				Utils.closeKeyboard(LoginActivity.this);
				intent.setClass(this, RegistActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private void checkSubmit() {
		// Read again from the fields so the request uses the text as it is at submit time.
		phone = et_phone.getText().toString().trim();
		psw = et_pwd.getText().toString().trim();
		if (wifiUtils.isConnected()) {
			// With String.matches the whole password must be ASCII letters or digits: "abc123"
			// passes, while "abc_12" or one with a space shows the format toast.
			String fomat = "^[A-Za-z0-9]+";
			if (psw.matches(fomat)) {
				accessNetWork(false);
			} else {
				Toast.makeText(getApplicationContext(), "密码格式不正确", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "亲，网络好像有些不给力呐,请稍后再试试", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 联网提交数据
	 * 
	 * @param checkuserinfo
	 *            true:检查用户信息
	 * @param checkuserinfo
	 *            false:登陆
	 */
	private void accessNetWork(boolean checkuserinfo) {
		HttpUtils utils = new HttpUtils();
		utils.configCurrentHttpCacheExpiry(10);
		RequestParams params = new RequestParams();
		// The checkuserinfo request authenticates with MainActivity.userId and token, so it
		// depends on processLogin case 1 having set them first.
		if (checkuserinfo) {
			params.addBodyParameter("uid", MainActivity.userId);
			params.addBodyParameter("token", MainActivity.token);
			utils.send(HttpRequest.HttpMethod.POST,
					"https://api.host.example/edu/index.php?r=api/auth/index/type/checkuserinfo",
					params, new RequestCallBack<String>() {
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							processLogin(responseInfo.result, 0);
							// The check response is cached under the same "userinfo" key as the
							// login response, and because it arrives later it replaces that one.
							CacheUtils.setCache(LoginActivity.this, "userinfo", responseInfo.result);
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "亲，网络好像有些不给力呐,请稍后再试试", Toast.LENGTH_SHORT).show();
						}
					});
			
		} else {
			params.addBodyParameter("type", "login");
			params.addBodyParameter("mobile", phone);
			params.addBodyParameter("pwd", psw);
			// Sent as the decimal string "518400000".
			params.addBodyParameter("exp", 518400000 + "");
			params.addBodyParameter("uuid", uuid);
			utils.send(HttpRequest.HttpMethod.POST,
					"https://api.host.example/edu/index.php?r=api/public/index",
					params, new RequestCallBack<String>() {
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							processLogin(responseInfo.result, 1);
							CacheUtils.setCache(LoginActivity.this, "userinfo", responseInfo.result);
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "亲，网络好像有些不给力呐,请稍后再试试", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param what
	 *            0:检查用户信息的结果 1:登陆的结果
	 */
	protected void processLogin(String json, int what) {
		// A flag other than "0" or "1", or a JSONException, leaves the screen as it is and shows
		// the user nothing.
		switch (what) {
			case 0:
				// flag为1：已经被授权
				try {
					JSONObject obj = new JSONObject(json);
					String code = obj.getString("flag");
					// On the check, flag "0" leads to BasicinfoActivity, with the registered
					// activities and this one closed around the start.
					if (code.equals("0")) {
						Intent intent = new Intent();
						// 没有完善信息
						intent.setClass(this, BasicinfoActivity.class);
						
						// 关闭所有Acticity
						ActivityTaskManager.getInstance().closeAllActivity();
						startActivity(intent);
						ActivityTaskManager.getInstance().closeAllActivity();
						finish();
					} else if (code.equals("1")) {
						
						// 主页
						// 进行登录
						Log.e("TAG", "获得的ability_value：" + ability_value);
						// Result codes for the caller: ability_value "1" gives 2, "2" gives 3, and
						// "4" to "6" give their own number. Any other value, including "3" or
						// null, opens MainActivity instead.
						if (!onlyLogin) {
							if ("1".equals(ability_value)) {
								setResult(2);
							} else if ("2".equals(ability_value)) {
								setResult(3);
							} else if ("4".equals(ability_value)) {
								setResult(4);
							} else if ("5".equals(ability_value)) {
								setResult(5);
							} else if ("6".equals(ability_value)) {
								setResult(6);
							} else {
								// 如果执行到此说明授权成功
								Intent intent = new Intent(this, MainActivity.class);
								startActivity(intent);
								// 关闭所有Acticity
								ActivityTaskManager.getInstance().closeAllActivity();
							}
						}
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// flag为1：登陆成功
				try {
					JSONObject obj = new JSONObject(json);
					String code = obj.getString("flag");
					// On a failed login the server's info text is shown and focus returns to the
					// phone field.
					if (code.equals("0")) {
						String info = obj.getString("info");
						Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
						et_phone.requestFocus();
					}else if (code.equals("1")) {
						// 登录成功
						// 直接传json好了
						Gson gson = new Gson();
						// Gson maps the whole response into UserData. Its info.token and
						// info.userinfo values are copied into preferences and MainActivity's
						// statics before the check request is sent.
						data = gson.fromJson(json, UserData.class);
						String nicheng = data.info.userinfo.nickname;
						// 把token保存到本地
						PrefUtils.putString(LoginActivity.this, "token", data.info.token.access_token);
						PrefUtils.putString(LoginActivity.this, "userId", data.info.userinfo.id);
						PrefUtils.putString(LoginActivity.this, "nickname", nicheng);
						PrefUtils.putString(LoginActivity.this, "name", data.info.userinfo.name);
						PrefUtils.putString(LoginActivity.this, "company", data.info.userinfo.company);
						PrefUtils.putString(LoginActivity.this, "position", data.info.userinfo.position);
						PrefUtils.putString(LoginActivity.this, "face", data.info.userinfo.face);
						MainActivity.token = data.info.token.access_token;
						MainActivity.userId = data.info.userinfo.id;
						//联网验证用户信息
						accessNetWork(true);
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
	 * 判断手机格式是否正确
	 * 
	 * @param phone
	 */
	private void checkPhoneNmb(String phone) {
		// 第1位为数字1，第2位为3、4、5、7、8中的一个，后面是9位0～9的数字
		String telRegex = "^(1[3|4|5|7|8|][0-9]{9})";
		// Example: "13812345678" matches, while "12812345678" or a 10-digit number shows the
		// toast. The check only warns and moves focus; it returns nothing to onClick.
		if (!phone.matches(telRegex)) {
			Toast.makeText(getApplicationContext(), "手机格式不对", Toast.LENGTH_SHORT).show();
			et_phone.requestFocus();
		}
	}

	// 页面统计
	public void onResume() {
		super.onResume();
		// The page start and resume calls pair with the page end and pause calls in onPause, under
		// the same page name.
		MobclickAgent.onPageStart("登陆页面");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登陆页面");
		MobclickAgent.onPause(this);
	}



}
