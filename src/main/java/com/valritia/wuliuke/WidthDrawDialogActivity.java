/*
 * Runs the withdrawal confirmation dialog. On creation it takes the gold amount and parities from
 * the launching intent and posts the user id and token to fetch the profile, whose phone number is
 * shown masked. Pressing the button posts the typed code to the verify endpoint. A flag "1" reply
 * there starts the withdrawal post with the intent values, and a flag "1" reply to that flips
 * input_submit and reshapes the layout. All three requests read uid and token from MainActivity's
 * static fields.
 */
package com.valritia.wuliuke;

import android.content.Intent;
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
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-step dialog. The button first submits the typed code ("yanzhenma" mode). After the server
 * accepts it and then the withdrawal, the dialog switches to "tijiao" mode, and the same button
 * closes it and opens the balance screen.
 */
public class WidthDrawDialogActivity extends BaseActivity implements View.OnClickListener{
	private ImageView personal_BackCancalImageView;
	private RelativeLayout define_inforViewLayout;
	private UserInfor userInfor;
	private TextView personal_DWphoneNum_Text;
	private Button personal_input_YanZhengText;
	/**
	 * Starts in code-entry mode. Only applyGoldMoneyData changes it, and only when the server returns
	 * flag "1".
	 */
	private String input_submit="yanzhenma";
	private boolean isFirstTouch=false;
	private GridPasswordView gpv_customUi;
	private String inputGoldNums;
	private String parities;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_width_draw_dialog);
		// Either extra is null when the caller omits it, and it is passed unchanged into the
		// withdrawal request.
		inputGoldNums = getIntent().getStringExtra("inputGoldNums");
		parities = getIntent().getStringExtra("parities");
		// initView must run first, because the two listener methods after it dereference the views
		// it looks up.
		this.initView();
		this.viewListener();
		this.defineViewListener();
	}
	
	private void defineViewListener(){
		// Tapping the code grid opens the keyboard through Utils, so typing goes into this view.
		gpv_customUi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//自定义键盘
				Utils.openKeyboard(WidthDrawDialogActivity.this);
			}
		});
	}
	
	private void initView(){
		personal_BackCancalImageView=(ImageView) findViewById(R.id.personal_BackCancalImageView);
		define_inforViewLayout = (RelativeLayout) findViewById(R.id.define_inforViewLayout);
		personal_DWphoneNum_Text = (TextView) findViewById(R.id.personal_DWphoneNum_Text);
		//点击空白处Activity不能关闭
		this.setFinishOnTouchOutside(false);
		
		gpv_customUi = (GridPasswordView)findViewById(R.id.gpv_customUi);
		gpv_customUi.togglePasswordVisibility();
		personal_input_YanZhengText = (Button) findViewById(R.id.personal_input_YanZhengText);
		
		//获取用户信息，并发送验证码
		getUsetInfor(GlobalConstants.USERINFOR_URL);
	}
	
	private void viewListener(){
		personal_input_YanZhengText.setOnClickListener(this);
		personal_BackCancalImageView.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.personal_BackCancalImageView:
			this.finish();
			break;
		case R.id.personal_input_YanZhengText:
			// Each press is routed by input_submit. Any other value would make the press do
			// nothing.
			if("yanzhenma".equals(input_submit)){
				// Only emptiness is checked. A partly filled code is still sent, and the server
				// decides if it is valid.
				if(!TextUtils.isEmpty(gpv_customUi.getPassWord())){
					verifyVcodeData(GlobalConstants.VERIFY_URL,gpv_customUi.getPassWord());
				}else{
					Toast.makeText(WidthDrawDialogActivity.this, "请填写正确的验证码！", Toast.LENGTH_SHORT).show();
				}
			}else if("tijiao".equals(input_submit)){
				// finish() only schedules the close, so startActivity below still runs and the
				// balance screen replaces this dialog.
				this.finish();
				Intent intent = new Intent(WidthDrawDialogActivity.this, BalanceOfAccountActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Hides the input area and turns the button into "完成". Hiding the back image leaves the button
	 * as the only way out once the withdrawal is accepted.
	 */
	private void afterVerifyDialogOperation(){
		define_inforViewLayout.setVisibility(View.GONE);
		personal_DWphoneNum_Text.setText("现金将于5个工作日内转入您的银行卡中。");
		personal_input_YanZhengText = (Button) findViewById(R.id.personal_input_YanZhengText);
		personal_input_YanZhengText.setBackgroundDrawable(
				getResources().getDrawable(R.drawable.addback_inforbutton_next2));
		personal_input_YanZhengText.setText("完成");
		personal_BackCancalImageView.setVisibility(View.INVISIBLE);
	}
	
	//获取用户的信息
	public void getUsetInfor(String url){ 
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null response shows nothing. The failure toast appears only for bad content or
				// a transport error.
				if(responseInfo!=null){
					Gson gson = new Gson();
					try {
						userInfor = gson.fromJson(responseInfo.result, UserInfor.class);
					} catch (JsonSyntaxException e) {
						userInfor = null;
					}
					String usetPhone = userInfor == null || userInfor.getInfo() == null ? null : userInfor.getInfo().getMobile();
					// Masks the middle of the number. For "13812345678" it shows "138*****678". A
					// reply that is not JSON or has no user (e.g. an expired token), or a mobile
					// string shorter than 3 characters, shows the failure toast instead.
					if (usetPhone == null || usetPhone.length() < 3) {
						Toast.makeText(WidthDrawDialogActivity.this, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
						return;
					}
					String start = usetPhone.substring(0, 3);
					String end = usetPhone.substring(usetPhone.length() -3, usetPhone.length());
					personal_DWphoneNum_Text.setText("已经往手机"+start+"*****"+end+"发送验证码");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(WidthDrawDialogActivity.this, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//校验验证码，通过后提交提现申请
	private void verifyVcodeData(String url,String vcode){
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("vcode",vcode);
		params.addBodyParameter("uid",MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		// The code is checked first, and the withdrawal request is sent only from this success
		// path, so an unverified code never triggers it.
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// flag "0" shows the server's info text. Any other flag value changes nothing
					// and shows nothing.
					if("0".equals(json.getString("flag"))){
						Toast.makeText(WidthDrawDialogActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
					}else if("1".equals(json.getString("flag"))){
						// The mode switches to "完成" only once the withdrawal request has
						// succeeded; a refused one shows the server's message.
						applyGoldMoneyData(GlobalConstants.WIDTHDROW_URL,inputGoldNums,parities);
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON, or that lacks "flag", leaves the dialog in
					// code-entry mode with no message.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(WidthDrawDialogActivity.this, "发送验证码失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//提交提现申请
	private void applyGoldMoneyData(String url,String goldNums,String parities){
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The gold amount and parities come from the intent read in onCreate, not from anything
		// typed here.
		params.addBodyParameter("parities",parities);
		params.addBodyParameter("gold",goldNums);
		params.addBodyParameter("uid",MainActivity.userId);
		params.addBodyParameter("token",MainActivity.token);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if("0".equals(json.getString("flag"))){
						Toast.makeText(WidthDrawDialogActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
					}else if("1".equals(json.getString("flag"))){
						// The mode is set before the layout changes, so a press after this point
						// closes the dialog instead of re-verifying.
						input_submit="tijiao";
						afterVerifyDialogOperation();
						json.getJSONObject("info");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(WidthDrawDialogActivity.this, "发送验证码失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
