/*
 * Shows the red-packet page. onCreate fetches the red-packet JSON with a GET. If its flag is "1",
 * it parses the reply with Gson into ReadPackage and adds one RedPackageFragment that is given the
 * advertiser count. The close image finishes the page. A share click requests share info for
 * MainActivity.userId and, on flag "1", opens the one-key share panel. Both requests go through
 * the same httpUtils. A result code of 6 calls initData on the first pager of a new
 * ContentFragment and starts this page again.
 */
package com.valritia.wuliuke;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.ReadPackage;
import com.valritia.wuliuke.fragment.ContentFragment;
import com.valritia.wuliuke.fragment.RedPackageFragment;
import com.valritia.wuliuke.global.GlobalConstants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包页面
 * */
public class MainRedPackageActivity extends BaseActivity {
	private HttpUtils httpUtils;
	private ImageView redPackageCancal;//取消红包
	private ImageView mainRedPackageShare;//分享红包
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_red_package);
		// One HttpUtils instance, created here, serves both the list request below and the later
		// share-info request, so it must exist before any share click.
		httpUtils = new HttpUtils();
		//红包关闭按钮
		redPackageCancal = (ImageView) findViewById(R.id.mainRedPackageCancal);  
		//联网请求红包列表的json数据
		httpUtils.send(HttpRequest.HttpMethod.GET, GlobalConstants.REDPACKAGEDATA_URL,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(MainRedPackageActivity.this, "网络不太好，请重试！", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							// get returns the raw JSON value, so only a string "1" matches. A
							// reply of {"flag":"1"} goes on, while a numeric {"flag":1} yields an
							// Integer and falls to the error toast. A missing flag key throws
							// JSONException instead.
							Object flag = jsonObject.get("flag");
							if("1".equals(flag)){
								//使用Gson解析Json数据
								Gson gson= new Gson();
								// Gson parses the same response text again, this time into the
								// typed ReadPackage tree.
								ReadPackage readPackage = gson.fromJson(responseInfo.result, ReadPackage.class);
								//获取广告列表，判断是否为空
								List<ReadPackage.InfoEntity.AdvertiserEntity> advertiserList = readPackage.getInfo().getAdvertiser();
								// A null advertiser list adds no fragment and shows no message, so
								// the page stays empty; a page the user has closed gets none either.
								if(advertiserList!=null&&!isFinishing()){
									// With three advertisers the fragment gets a count of 3; an
									// empty list still adds a fragment, with a count of 0.
									int length = advertiserList.size();
									//有多少个广告，添加fragment个数
									addFragment(length,readPackage);
								}
							}else{
								Toast.makeText(MainRedPackageActivity.this, "请求错误，请重试！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Malformed JSON or a missing key ends here with only a stack trace;
							// the user sees no message.
							e.printStackTrace();
						}
				
					}
		});
		
			
	//对取消按钮的单击事件，点击取消，finish掉当前红包activity	
	finishActivity(redPackageCancal);
	}   
	/**
	 * 分享
	 * @param shareUrl 分享链接*/
	private void showShare(String shareUrl) {
         // The SDK is initialised on each call, before the share panel is built.
         ShareSDK.initSDK(this);
         OnekeyShare oks = new OnekeyShare();
         // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
         oks.setTitle("猴精猴精的物流人都在这里抢红包");
		 // 标题的超链接
		 oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.valritia.wuliuke");
		 // text是分享文本，所有平台都需要这个字段
		 oks.setText("企业大佬发福利，手快有手慢无");
         oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.valritia.wuliuke");
         oks.setImageUrl("http://redpacket-app.example/img/Icon120.png");
         // Opens the platform picker with the fixed title, text, link and image set above.
         oks.show(this);
	}
	
	
	/**
	 * 红包分享事件
	 */
	private void redPackageInfoShare(){
		// mainRedPackageShare must already refer to a view when this runs, or setOnClickListener
		// throws a NullPointerException.
		mainRedPackageShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getPreviewShareInforUrl();
			}
		});
	}
	/**
	 * 获取分享红包链接
	 */
	private void getPreviewShareInforUrl() {
		System.out.println("请求分享的url是："+GlobalConstants.GET_REDPACKAGEPREVIEWINFO_URL+ MainActivity.userId);
		
		// MainActivity.userId is appended as text straight after the base address, with no
		// separator added here.
		httpUtils.send(HttpRequest.HttpMethod.GET, GlobalConstants.GET_REDPACKAGEPREVIEWINFO_URL+ MainActivity.userId,
				new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	Toast.makeText(MainRedPackageActivity.this, "网络不太好，请重试！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
            	try {
            	JSONObject jsonObject=new JSONObject(arg0.result);
    			// Unlike the list request, getString converts any flag value to text, so both "1"
    			// and a numeric 1 pass the check.
    			String flag = jsonObject.getString("flag");
            	if("1".equals(flag)){
                	System.out.println("分享的url是："+jsonObject.getString("info"));
                	showShare(jsonObject.getString("info"));
            	}else{
            		Toast.makeText(MainRedPackageActivity.this, "分享失败，请重试！", Toast.LENGTH_SHORT).show();
            	}
            	} catch (JSONException e) {
            	e.printStackTrace();
            }

            }
        });
	}
	/**
	 * 取消按钮
	 */
	private void finishActivity(ImageView button) {
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * 创建RedPackageFragment的fragment传递参数
	 * @param advertiserCount 
	 * @param readPackage 
	 */
	private void addFragment(int advertiserCount, ReadPackage readPackage) {
		//创建RedPackageFragment，传值
		RedPackageFragment redPackageFragment = new RedPackageFragment(this,advertiserCount,readPackage);
		//获取管理者
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		//开启事务
		FragmentTransaction transaction = supportFragmentManager.beginTransaction();
		// add, not replace: each call puts another RedPackageFragment into redPackageLayout on top
		// of any already there.
		transaction.add(R.id.redPackageLayout, redPackageFragment);		
		// The reply may come while the page is in the background, after its state was saved.
		transaction.commitAllowingStateLoss();
	}

	
	/**
	 * Returns the default display's size in pixels as {width, height}, so index 0 is the width and
	 * index 1 the height.
	 */
	public int[] getScreenDispaly(Context context){  
        //获取分辨率  
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        int width = wm.getDefaultDisplay().getWidth();//手机屏幕的宽度  
        int height = wm.getDefaultDisplay().getHeight();//手机屏幕的高度
        int[] size= {width,height};
        return size;
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 6 triggers the refresh; any other code stops after the superclass call.
		if(resultCode==6){
			ContentFragment contentFragment = new  ContentFragment();
			contentFragment.mPagers.get(0).initData();
			
			// Starts a new instance of this page, which sends its own list request again.
			Intent intent = new Intent(MainRedPackageActivity.this, MainRedPackageActivity.class);
			startActivity(intent);
		}
	}
	
}
