/*
 * Shows the details of one payment record. It takes a list index from the "POSITION" extra,
 * fetches the user's whole record list again from PAYRECORDS_URL with uid and token, and on a flag
 * of "1" fills the views from the entry at that index. The network check and the login check come
 * first, and either one failing shows a toast and sends no request. The title bar text is set
 * directly, while the other text views are injected by ViewUtils.
 */
package com.valritia.wuliuke;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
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

public class PayDrawDetailActivity  extends Activity{
	@ViewInject(R.id.trade_OrderText)
	private TextView trade_OrderText;
	@ViewInject(R.id.widthdraw_type_Text)
	private TextView widthdraw_type_Text;
	@ViewInject(R.id.widthwidth_account)
	private TextView widthwidth_account;
	@ViewInject(R.id.operation_timeText)
	private TextView operation_timeText;
	@ViewInject(R.id.balanceAccount_Text)
	private TextView balanceAccount_Text;
	@ViewInject(R.id.BeiZhu_Text)
	private TextView BeiZhu_Text;
	/**
	 * The record list from the latest successful response; it is set just before setDataToView
	 * reads it.
	 */
	private List<PayRecords.InfoEntity> paylist;
	/**
	 * Index into the freshly fetched list; it is 0 when the extra is missing.
	 */
	private int position;
	private TitleBarView titleBarView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_draw_detail);
		titleBarView = (TitleBarView) findViewById(R.id.tbv);
		TextView textView =(TextView) titleBarView.getTitleTextView();
		textView.setText("交易明细");
		// Injection runs after setContentView so the annotated ids can be found in the inflated
		// layout.
		ViewUtils.inject(this);
		//接收位置
	 position = getIntent().getIntExtra("POSITION",0);
		
		getPayRecordData();
	}
	
	/**
	 * 请求接口获取交易记录数据
	 */
	private void getPayRecordData() {
		WifiUtils wifiUtils = new WifiUtils(this);
		if (!wifiUtils.isConnected()) {
			Toast.makeText(this, "亲，网络好像有些不给力吆,请稍后再试试",		Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(MainActivity.token)) {
			Toast.makeText(this, "亲，您还没有登录吆;快去登录吧,有惊喜啊。", Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils utils = new HttpUtils();
		utils.configCurrentHttpCacheExpiry(10L);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", MainActivity.userId);
		params.addBodyParameter("token", MainActivity.token);
		utils.send(HttpRequest.HttpMethod.POST, GlobalConstants.PAYRECORDS_URL,params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						JsonObject reply = gson.fromJson(responseInfo.result, JsonObject.class);
						// A flag other than "1" (e.g. an expired token) shows the server's info text,
						// and the fields keep their layout text.
						if (!"1".equals(reply.get("flag").getAsString())) {
							Toast.makeText(PayDrawDetailActivity.this, reply.get("info").getAsString(), Toast.LENGTH_SHORT).show();
							return;
						}
						// The same parsed JSON is mapped onto PayRecords, whose info array becomes
						// the list.
						PayRecords payRecords =gson.fromJson(reply, PayRecords.class);
						paylist	= payRecords.getInfo();
						setDataToView();
					}
					@Override
					public void onFailure(HttpException error,String msg) {
						
					}
				});
	
	}
	
	/**
	 * Fills the detail views from the entry at position. Known subtype codes become Chinese
	 * labels, and an unknown subtype leaves the type view's layout text. Gold, surplus and remark
	 * are shown as given.
	 */
	private void setDataToView(){
		
		PayRecords.InfoEntity infor =paylist.get(position);
		
		trade_OrderText.setText(infor.getOrderid());
		
//		提现：withdraw；
//		悬赏：reward；
//		充值：recharge；
//		退回：refund；
//		购买：buy；
		
		if("withdraw".equals(infor.getSubtype())){
			widthdraw_type_Text.setText("提现");
		}else if("reward".equals(infor.getSubtype())){
			widthdraw_type_Text.setText("悬赏");
		}else if("recharge".equals(infor.getSubtype())){
			widthdraw_type_Text.setText("充值");
		}else if("refund".equals(infor.getSubtype())){
			widthdraw_type_Text.setText("退回");
		}else if("buy".equals(infor.getSubtype())){
			widthdraw_type_Text.setText("购买");
		}
		
		
		widthwidth_account.setText(infor.getGold());
		
		String  time = paylist.get(position).getAddtime();
		// Keeps only the text before the first space, which drops the time of day when addtime
		// holds a date and a time separated by a space.
		time =time.substring(0, time.indexOf(" "));
		operation_timeText.setText(time);  
		
		balanceAccount_Text.setText(infor.getSurplus());
		BeiZhu_Text.setText(infor.getRemark());
	}

}
