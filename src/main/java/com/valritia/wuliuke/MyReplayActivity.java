/*
 * Shows a list of replies fetched for one request id. onCreate sets the layout, injects the
 * annotated ListView, and reads the TITLE and REQUESTID extras in initView. It then sends a GET to
 * REPLAYLIST_URL with requestID appended. A reply whose flag is "1" is parsed by Gson into
 * AllMyReplay; its list feeds a MyReplaiesAdapter and the title bar shows the count. Tapping a row
 * starts MyReplayDetailActivity for a result and passes that row's item.
 */
package com.valritia.wuliuke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.adapter.MyReplaiesAdapter;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.AllMyReplay;
import com.valritia.wuliuke.domain.JianghuAllData;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.ui.TitleBarView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReplayActivity extends BaseActivity {

	private HttpUtils httpUtils;
	@ViewInject(R.id.myReplaiesListView)
	private ListView myReplaiesListView;
	private TitleBarView titleBarView;
	private TextView titleText;
	private String title;
	private String requestID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_replay);
		//xUtils必须添加此方法
		ViewUtils.inject(this);
		initView();
		// Runs after initView, which creates httpUtils and reads the requestID that the request
		// uses.
		setDataToFaBuPager();
		
	}

	private void setallReplayDataToList(final List<JianghuAllData.JiangHuAllList> allReplayList, String title) {
			MyReplaiesAdapter myReplayAdapter = new MyReplaiesAdapter(this,allReplayList,title,requestID);
			myReplaiesListView.setAdapter(myReplayAdapter);
			//对ListView添加单机事件
			myReplaiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(MyReplayActivity.this,MyReplayDetailActivity.class);
				    // The list element is cast to Serializable for the extra, so its class must
				    // implement that interface or the cast throws ClassCastException.
				    intent.putExtra("InfoEntity", (Serializable)allReplayList.get(position));
					startActivityForResult(intent, 0);
				}
			});
	}
	private void initView() {
		httpUtils = new HttpUtils();
		// Both extras are null when the starting Intent omits them; a null requestID becomes the
		// text "null" at the end of the request address.
		title = getIntent().getStringExtra("TITLE");
		requestID = getIntent().getStringExtra("REQUESTID");
		titleBarView =  (TitleBarView) findViewById(R.id.tbv);
		titleText = (TextView) titleBarView.getTitleTextView();
		
	}
	/**
	 * 设置发布列表的数据
	 */
	private  void setDataToFaBuPager() {
		//用xUtils请求网络
		String my_fabu_url = GlobalConstants.REPLAYLIST_URL+requestID;
		httpUtils.send(HttpRequest.HttpMethod.GET, my_fabu_url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
											JSONObject jsonObject;
											try {
												jsonObject = new JSONObject(responseInfo.result);
												
												// Flag "0" shows the server's info text. A flag
												// other than "0" or "1" does nothing, and a missing
												// flag throws JSONException, which is caught below.
												if("0".equals(jsonObject.getString("flag"))){
													Toast.makeText(MyReplayActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
												}else if("1".equals(jsonObject.getString("flag"))){
													//使用Gson解析Json数据
													Gson gson = new Gson();
													//解析成Bean对象
													AllMyReplay allMyReplay = gson.fromJson(responseInfo.result, AllMyReplay.class);
													List<JianghuAllData.JiangHuAllList> allReplayList = allMyReplay.getInfo();
													// The adapter is set even when the list is null, but
													// the title only changes when there is a list: four
													// replies give "4个回复".
													setallReplayDataToList(allReplayList,title);
													if(allReplayList!=null){
														titleText.setText(allReplayList.size()+"个回复");
													}
									 			}
											} catch (JSONException e) {
												e.printStackTrace();
											}
									}
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(MyReplayActivity.this,"可能网络不太好，请求数据失败", Toast.LENGTH_SHORT).show();													
				}
		});
	}


}
