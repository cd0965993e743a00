/*
 * Runs a two-step dialog for unbinding the bank card whose id arrives under BackCardNumID. On
 * start it fetches the user profile and shows the masked phone number a verification code went to.
 * The user types the code into a GridPasswordView and presses the single button. While
 * input_submit is "yanzhenma", that button posts the code for checking. A success flag switches
 * the mode to "tijiao", turns the layout into a done state and at once posts the unbind request;
 * pressing the button after that closes the dialog and opens BalanceOfAccountActivity.
 */
package com.valritia.wuliuke;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valritia.views.GridPasswordView;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.UserInfor;
import com.valritia.wuliuke.global.GlobalConstants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveBackDialogActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView personal_BackCancalImageView;
	private GridPasswordView gpv_customUi;
	private boolean isFirstTouch = false;
	private Button personal_input_YanZhengText;
	private RelativeLayout define_inforViewLayout;
	private TextView personal_DWphoneNum_Text;
	/**
	 * Button mode: "yanzhenma" sends the code and "tijiao" finishes. Only a verify response with
	 * flag "1" changes it, and nothing sets it back.
	 */
	private String input_submit = "yanzhenma";
	/**
	 * Set by the profile callback; null when the body does not parse as UserInfor.
	 */
	private UserInfor userInfor;
	private String backCardNumID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_width_draw_dialog);
		initView();
		viewListener();
	}

	private void initView() {
		backCardNumID = getIntent().getStringExtra("BackCardNumID");
		personal_BackCancalImageView = (ImageView) findViewById(R.id.personal_BackCancalImageView);
		define_inforViewLayout = (RelativeLayout) findViewById(R.id.define_inforViewLayout);
		personal_DWphoneNum_Text = (TextView) findViewById(R.id.personal_DWphoneNum_Text);
		// Touches outside the dialog-styled window do not close it.
		setFinishOnTouchOutside(false);
		gpv_customUi = (GridPasswordView) findViewById(R.id.gpv_customUi);
		gpv_customUi.togglePasswordVisibility();
		personal_input_YanZhengText = (Button) findViewById(R.id.personal_input_YanZhengText);
		// The profile request starts as soon as the views exist; the phone text changes when it
		// answers.
		getUsetInfor(GlobalConstants.USERINFOR_URL);
	}

	private void viewListener() {
		personal_input_YanZhengText.setOnClickListener(this);
		personal_BackCancalImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回的监听
		case R.id.personal_BackCancalImageView:
			finish();
			break;
		case R.id.personal_input_YanZhengText:
			// An empty code shows a toast and sends nothing; any non-empty entry is sent
			// unchanged, with no length check here.
			if ("yanzhenma".equals(input_submit)) {
				if (!TextUtils.isEmpty(gpv_customUi.getPassWord())) {
					verifyVcodeData(GlobalConstants.REMOVEBACKINFORVCODE_URL,
							gpv_customUi.getPassWord());
				} else {
					Toast.makeText(RemoveBackDialogActivity.this, "请填写正确的验证码！",
							Toast.LENGTH_SHORT).show();
				}
			} else if ("tijiao".equals(input_submit)) {
				// finish comes before startActivity, so this dialog leaves the back stack and
				// going back from the balance screen does not show it again.
				finish();
				Intent intent = new Intent(RemoveBackDialogActivity.this,
						BalanceOfAccountActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取用户的个人信息
	 */
	public void getUsetInfor(String url) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is expected to hold a mobile number of at least 3 characters; a
						// body that is not JSON or has no user (e.g. an expired token), or a shorter
						// number, shows the failure toast instead. For example
						// "13812345678" is shown as "138*****678".
						if (responseInfo != null) {
							try {
								userInfor = new Gson().fromJson(
										responseInfo.result, UserInfor.class);
							} catch (JsonSyntaxException e) {
								userInfor = null;
							}
							// Each link of the chain is null-checked, so a missing info object
							// yields null instead of an exception.
							String usetPhone = userInfor == null || userInfor.getInfo() == null ? null : userInfor.getInfo().getMobile();
							System.out.println("获得的手机号码：" + usetPhone);
							if (usetPhone == null || usetPhone.length() < 3) {
								Toast.makeText(RemoveBackDialogActivity.this,
										"获取用户信息失败！", Toast.LENGTH_SHORT).show();
								return;
							}
							// Exactly five stars replace the middle whatever the length. A
							// 3-character number such as "123" shows the same digits twice, as
							// "123*****123".
							String firstThreePhone = usetPhone.substring(0, 3);
							String lastThreePhone = usetPhone
									.substring(usetPhone.length() - 3,
											usetPhone.length());
							personal_DWphoneNum_Text.setText("已经往手机"
									+ firstThreePhone + "*****"
									+ lastThreePhone + "发送验证码");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RemoveBackDialogActivity.this,
								"获取用户信息失败！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 解除银行卡验证码
	 * 
	 * @param url
	 * @param vcode
	 */
	private void verifyVcodeData(String url, String vcode) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("vcode", vcode);
		params.addBodyParameter("uid", MainActivity.userId);
		System.out.println("MainActivity.userId" + MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							// Flag "0" shows the server's info text and leaves the button in code
							// mode, so the user can retry.
							if ("0".equals(json.getString("flag"))) {
								Toast.makeText(RemoveBackDialogActivity.this,
										json.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else if ("1".equals(json.getString("flag"))) {
								// The mode flips before the UI changes, so a tap on the new done
								// button finishes instead of resending the code. The unbind
								// request then fires with no further tap.
								input_submit = "tijiao";
								afterRemoveDialogOperation();
								sendRemoveBackInforRequest(
										GlobalConstants.REMOVE_URL,
										backCardNumID);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RemoveBackDialogActivity.this,
								"发送验证码失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 验证码提交后的一些界面变化
	 */
	private void afterRemoveDialogOperation() {
		// 首先将输入框布局隐藏，把返回按钮隐藏
		define_inforViewLayout.setVisibility(View.GONE);
		personal_DWphoneNum_Text.setText("已经提交解除申请，稍后将为您办理！");

		// The same id as in initView, so this finds the same button again.
		personal_input_YanZhengText = (Button) findViewById(R.id.personal_input_YanZhengText);
		personal_input_YanZhengText.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.addback_inforbutton_next2));
		personal_input_YanZhengText.setText("完成");
		personal_input_YanZhengText.setTextColor(Color.WHITE);
		// INVISIBLE hides the image and stops it taking clicks while keeping its space in the
		// layout.
		personal_BackCancalImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 点击解除
	 */
	private void sendRemoveBackInforRequest(String url, String backCardNumID) {
		// Posts the card id with uid and token. Both flag values just show the server's info text;
		// only a transport failure closes the dialog.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", backCardNumID);
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							// getString throws if flag is absent; that lands in the catch, and
							// nothing is shown.
							if (json.getString("flag").equals("0")) {
								Toast.makeText(RemoveBackDialogActivity.this,
										json.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else if (json.getString("flag").equals("1")) {
								Toast.makeText(RemoveBackDialogActivity.this,
										json.getString("info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RemoveBackDialogActivity.this, "解除失败！",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}
}
