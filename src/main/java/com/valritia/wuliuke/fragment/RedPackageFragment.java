/*
 * Shows one red-packet event for a number of companies, counts down to its start, and lets the
 * user share the event or open its grab page. onCreateView picks one of eight layout builders by
 * company count, and each builder fills the shared view fields. setRedPackageTime then splits the
 * time to start into six digits and starts a one-second Handler tick. Each tick calls
 * updateEventState, which compares the event's start and end with now and swaps the countdown for
 * a started or ended banner, then steps the digits down by one second. The share button opens a
 * bottom popup whose buttons share through ShareSDK, and the grab buttons either ask the user to
 * log in or fetch the event URL and open it in a web view.
 */
package com.valritia.wuliuke.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.WebViewRedPackageActivity;
import com.valritia.wuliuke.activity.LoginActivity;
import com.valritia.wuliuke.adapter.GridNTRedPackageAdapter;
import com.valritia.wuliuke.adapter.GridRedPackageAdapter;
import com.valritia.wuliuke.adapter.GridSERedPackageAdapter;
import com.valritia.wuliuke.adapter.ListRedPackageAdapter;
import com.valritia.wuliuke.domain.ReadPackage;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.ui.CircleImageView;
import com.valritia.wuliuke.utils.DateFormat;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every clickable view from all eight layouts, the share popup included, and
 * tells them apart by view id.
 */
public class RedPackageFragment extends Fragment implements OnClickListener{

	/**
	 * Set in onAttach from the hosting activity; toasts, adapters, intents, the popup and the
	 * login dialog all use it.
	 */
	private Context context;
	/**
	 * Company count of the event; only 1 to 10 gets a layout. It is saved in the instance state so
	 * the same layout is chosen after recreation.
	 */
	private int enterpriseNum;
	/**
	 * Copied from the event info by setRedPackageTime and parsed on every tick with the pattern
	 * yyyy-MM-dd HH:mm:ss, so the server strings must match that pattern.
	 */
	private String starttime;
	private String endtime;
	/**
	 * Refreshed from DateFormat.getCurrentStringDate on every tick and parsed with the same
	 * pattern as the start and end times.
	 */
	private String currentTime;
	private String userName;
	/**
	 * Holds the countdown digits; startRedpackage_layout is the banner that replaces it once the
	 * event has started or ended.
	 */
	private PercentLinearLayout redPackageTimeLayout;
	private PercentLinearLayout startRedpackage_layout;
	/**
	 * Label of the grab button; updateEventState rewrites it for each of the three event states.
	 */
	private TextView goRedPackagePageText;
	private Platform platform;
	/**
	 * Built anew by showPopup each time the popup opens; the popup's platform buttons share
	 * whatever it holds then.
	 */
	private Platform.ShareParams sp;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	/**
	 * True when the device lacks a hardware back key or home key; showPopup then shows the popup's
	 * spacer view.
	 */
	private boolean hasSystemUi = false;
    /**
     * The event. Every use goes through getInfo(), and the info entity is all that the saved state
     * keeps.
     */
    private ReadPackage redPackage;
    /**
     * The open share popup, or null; set back to null on close so a later cancel or share finds
     * nothing to dismiss.
     */
    private PopupWindow window;
    private ImageView mainRedPackageShare;
    private ImageView mainRedPackageShare1;
    /**
     * The six digit views, in order: tens and units of hours (time0, time1), of minutes (time00,
     * time01) and of seconds (time000, time001).
     */
    private TextView redpackage_time0;
	private TextView redpackage_time1;
	private TextView redpackage_time00;
	private TextView redpackage_time01;
	private TextView redpackage_time000;
	private TextView redpackage_time001;
	/**
	 * Result of DateFormat.formatTime, read by setRedPackageTime as days, hours, minutes and
	 * seconds in elements 0 to 3.
	 */
	private long[] redPackageTime;
	private PercentRelativeLayout allDataBackgroundLayout;
	/**
	 * Totals taken from redPackageTime; the six digit counters below are what the handler
	 * decrements each second.
	 */
	private long hours,minutes,seconds;
	private long hours1,hours2,minutes1,minutes2,seconds1,seconds2;
	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	private AlertDialog dialog;
	/**
	 * Keeps the company count and, only when it is not null, the event; with a null event,
	 * redPackage stays unset while every builder reads redPackage.getInfo().
	 */
	public RedPackageFragment(Context context, int enterpriseNum,
			ReadPackage redPackage) {
		this.enterpriseNum = enterpriseNum;
		if(redPackage!=null){
			this.redPackage = redPackage;
		}
	}

	/**
	 * The framework makes the fragment again with this one after rotation or a process restore;
	 * onCreate then takes the count and the event back from the saved state.
	 */
	public RedPackageFragment() {
	}

	/**
	 * The keys read here are the ones onSaveInstanceState writes. A fresh ReadPackage wraps only
	 * the restored info entity, which is enough because every use goes through getInfo(). Without
	 * a bundle the constructor's values stand.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			enterpriseNum = savedInstanceState.getInt("enterpriseNum");
			redPackage = new ReadPackage();
			redPackage.setInfo((ReadPackage.InfoEntity) savedInstanceState.getParcelable("info"));
		}
	}

	/**
	 * The info entity goes into the bundle as a Parcelable under the key that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("enterpriseNum", enterpriseNum);
		outState.putParcelable("info", redPackage.getInfo());
	}

	
	/**
	 * Context and the two xUtils helpers are set here, before onCreateView builds any view with
	 * them; a new attach replaces all three.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		bitmapUtils = new BitmapUtils(activity);
		httpUtils = new HttpUtils();
	}
    
	/**
	 * 判断是否存在虚拟按键
	 */
	private void checkSystemUi() {
		// Both hardware keys present is taken to mean the device has no on-screen navigation bar;
		// missing either one sets hasSystemUi.
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		if (hasBackKey && hasHomeKey) {
			hasSystemUi = false;
		} else {
			hasSystemUi = true;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// enterpriseNum picks the layout. Each builder must assign the countdown views, both state
		// layouts, the background layout and goRedPackagePageText, because setRedPackageTime and
		// the handler use them with no checks. A value outside 1 to 10 only shows a toast and
		// returns a null view.
		if(enterpriseNum==1){  //一家企业
			view = oneEnterpriseInitView(inflater, container);	
		}else if(enterpriseNum==2){  //两家
			view = twoInitView(inflater, container);
		}else if(enterpriseNum==3){ //三家
			view = threeEnterpriseInitView(inflater, container);
		}else if(enterpriseNum==4){  //四家
			view = fourEnterpriseInitView(inflater, container);
		}else if(enterpriseNum==5){  //五家
			view = fiveEnterpriseInitView(inflater, container);
		}else if(enterpriseNum==6){
			view = gridsixInitView(inflater,container);
		}else if(enterpriseNum==7||enterpriseNum==8){
			view = gridSeven_EightInitView(inflater, container);
		}else if(enterpriseNum==9||enterpriseNum==10){
			view = gridNine_TenInitView(inflater, container);
		}else {
			Toast.makeText(context, "出错啦，请检查网络！", Toast.LENGTH_SHORT).show();
			return null;
		}
		setRedPackageTime();  //设置红包开始倒计时
		// Loads the event's background image URL into the root layout that the chosen builder
		// assigned to allDataBackgroundLayout.
		bitmapUtils.display(allDataBackgroundLayout, redPackage.getInfo().getBgimg());
	    // Runs on every view build, before any share popup can open, so showPopup reads a current
	    // value.
	    checkSystemUi(); 
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The tick stops with the view it draws on; onCreateView starts it again.
		handler.removeMessages(250);
	}


	/**
	 * 获取红包链接网址
	 */
	private void getRedPackageUrl() {
		// Posts the user id and token kept in MainActivity; the JSON reply carries a flag and, in
		// info, the page URL.
		RequestParams resultParams =new RequestParams();
		resultParams.addBodyParameter("uid", MainActivity.userId);
		resultParams.addBodyParameter("token", MainActivity.token);
		httpUtils.send(HttpMethod.POST, GlobalConstants.GET_USERREDPACKAGE_URL, resultParams
				, new RequestCallBack<String>() {
                    @Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, "请求网络失败，请重试！", Toast.LENGTH_SHORT).show();
					
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							// info is read before the flag is checked, so a reply without info
							// throws JSONException, which is only printed, with no toast.
							String info = json.getString("info");
							// json.get returns the stored value, and "1".equals matches only the
							// string "1"; a numeric flag of 1 falls through to the error toast.
							if("1".equals(json.get("flag"))){
								Intent webViewintent = new Intent(context,WebViewRedPackageActivity.class);
								webViewintent.putExtra("WEBVIEWURL", info);
								// Started for a result with request code 0, the same code used for
								// the login screen, unless the user has left the screen meanwhile.
								if(isAdded()){
									startActivityForResult(webViewintent, 0);
								}
							}else{
								Toast.makeText(context, "请求错误，请重试！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
		});
				
	}

	/**
	 * 设置时间
	 */
	private void setRedPackageTime() {
		starttime = redPackage.getInfo().getStarttime();
		endtime = redPackage.getInfo().getEndtime();
		currentTime = DateFormat.getCurrentStringDate();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The difference is taken from the start time only. The end time matters only in
		// updateEventState, which decides when the countdown is replaced.
		redPackageTime = DateFormat.formatTime(starttime, currentTime);
		// Days are folded into hours, so the hour pair can pass 99. Example: {1, 3, 25, 7} gives
		// hours 27 (digits 2 and 7), minutes 25 (2, 5) and seconds 7 (0, 7), shown as 27:25:07.
		hours = redPackageTime[0]*24+redPackageTime[1];
		minutes = redPackageTime[2];
		seconds = redPackageTime[3];
		hours1 = hours/10;
		hours2 = hours%10;
		minutes1 = minutes/10;
		minutes2 = minutes%10;
		seconds1 = seconds/10;
		seconds2 = seconds%10;
		setTextTime(hours1, hours2, minutes1, minutes2, seconds1, seconds2);
		// The first tick comes one second after the digits are drawn; each view build posts one
		// more message.
		handler.sendEmptyMessageDelayed(250, 1000);
	}
	
    private long millisToStart,millisToEnd;
    int n = 0;
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * the fragment, where the digit TextViews are also updated.
	 */
	private Handler handler = new Handler(){
		
        @Override
		public void handleMessage(Message msg) {
			handleTimer(msg);
		}

		// At most one branch fires per tick. It lowers the lowest nonzero digit and resets the
		// digits below it to their highest value: 5 for a tens digit of minutes or seconds, 9 for
		// a units digit. Example: 01:00:00 fails the four lower tests, so the hours-units branch
		// gives 00:59:59. At 00:00:00 no branch fires, the display stays, and the tick keeps
		// running so the state is still checked.
		private void handleTimer(Message msg) {
			switch (msg.what) {
			// 250 is the only message code posted for the countdown. setRedPackageTime, this
			// case and onDestroyView all use it, so they must stay in step.
			case 250:
				updateEventState();
				// Seconds tens only take 0 to 5, so seconds1<=9 holds every time and this branch
				// depends on seconds2 alone.
				if(seconds2>0&&seconds1<=9){
					seconds2--;
					redpackage_time001.setText(new StringBuilder().append(seconds2).toString());
				}else if(seconds2<=0&&seconds1>0){
					seconds1--;
					seconds2=9;
					redpackage_time000.setText(new StringBuilder().append(seconds1).toString());
					redpackage_time001.setText(new StringBuilder().append(seconds2).toString());
				}else if(seconds1<=0&&minutes2>0){
					minutes2--;
					seconds1=5;
					seconds2=9;
					redpackage_time01.setText(new StringBuilder().append(minutes2).toString());
					redpackage_time000.setText(new StringBuilder().append(seconds1).toString());
					redpackage_time001.setText(new StringBuilder().append(seconds2).toString());
				}else if(minutes2<=0&&minutes1>0){
					minutes1--;
					minutes2=9;
					seconds1=5;
					seconds2=9;
					redpackage_time00.setText(new StringBuilder().append(minutes1).toString());
					redpackage_time01.setText(new StringBuilder().append(minutes2).toString());
					redpackage_time000.setText(new StringBuilder().append(seconds1).toString());
					redpackage_time001.setText(new StringBuilder().append(seconds2).toString());
				}else if(minutes1<=0&&hours2>0){
					hours2--;
					minutes1=5;
					minutes2=9;
					seconds1=5;
					seconds2=9;
					redpackage_time1.setText(new StringBuilder().append(hours2).toString());
					redpackage_time00.setText(new StringBuilder().append(minutes1).toString());
					redpackage_time01.setText(new StringBuilder().append(minutes2).toString());
					redpackage_time000.setText(new StringBuilder().append(seconds1).toString());
					redpackage_time001.setText(new StringBuilder().append(seconds2).toString());
				}else if(hours2<=0&&hours1>0){
					hours1--;
					hours2=9;
					minutes1=5;
					minutes2=9;
					seconds1=5;
					seconds2=9;
					redpackage_time0.setText(new StringBuilder().append(hours1).toString());
					redpackage_time1.setText(new StringBuilder().append(hours2).toString());
					redpackage_time00.setText(new StringBuilder().append(minutes1).toString());
					redpackage_time01.setText(new StringBuilder().append(minutes2).toString());
					redpackage_time000.setText(new StringBuilder().append(seconds1).toString());
					redpackage_time001.setText(new StringBuilder().append(seconds2).toString());
				}
				// Re-posting here keeps the one-second tick going for as long as the handler
				// receives messages. onDestroyView removes the pending message.
				handler.sendEmptyMessageDelayed(250, 1000);
			break;

			}
		}	
	};
	/**
	 * 设置时间
	 */
	private void setTextTime(long hours1,long hours2,long minutes1,long minutes2,long seconds1,long seconds2){
		redpackage_time0.setText(new StringBuilder().append(hours1).toString());
		redpackage_time1.setText(new StringBuilder().append(hours2).toString());
		redpackage_time00.setText(new StringBuilder().append(minutes1).toString());
		redpackage_time01.setText(new StringBuilder().append(minutes2).toString());
		redpackage_time000.setText(new StringBuilder().append(seconds1).toString());
		redpackage_time001.setText(new StringBuilder().append(seconds2).toString());
	}
	/**
	 * 处理红包时间
	 */
	private void updateEventState() {
		// Shown at the start of every tick. The before-start branch leaves it visible, and the
		// other two branches hide it again in the same call.
		redPackageTimeLayout.setVisibility(View.VISIBLE);
		currentTime = DateFormat.getCurrentStringDate();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		try {
			Date startDate = df.parse(starttime);
			Date endDate = df.parse(endtime);
			Date nowDate = df.parse(currentTime);
			// Both differences are milliseconds relative to now. A positive millisToStart means the
			// start is still ahead, and a positive millisToEnd means the end is still ahead. If
			// parsing fails, the values from the previous tick are kept. They start at 0, which
			// selects the ended state.
			millisToStart = (startDate.getTime()-nowDate.getTime());  
            millisToEnd = (endDate.getTime() - nowDate.getTime());  
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Example: start 10:00:00, end 12:00:00, now 11:00:00 gives millisToStart -3,600,000 and
		// millisToEnd 3,600,000, so the started branch runs.
		if(millisToStart>0){
			goRedPackagePageText.setText("红包秘籍");
		}else if(millisToStart<=0&&millisToEnd>0){
			redPackageTimeLayout.setVisibility(View.GONE);
			startRedpackage_layout.setVisibility(View.VISIBLE);
			goRedPackagePageText.setText(" 抢红包");
			// The banner choice uses the size of the advertiser list, not enterpriseNum, so the
			// two can disagree.
			if(redPackage.getInfo().getAdvertiser().size()==1){
				startRedpackage_layout.setBackgroundResource(R.drawable.oneexpertredpackageisraoping);
			}else{
				startRedpackage_layout.setBackgroundResource(R.drawable.redpackage_isgrabing);
		    }
		}else if(millisToEnd<=0){
			goRedPackagePageText.setText("查看红包");
			redPackageTimeLayout.setVisibility(View.GONE);
			startRedpackage_layout.setVisibility(View.VISIBLE);
			if(redPackage.getInfo().getAdvertiser().size()==1){
				startRedpackage_layout.setBackgroundResource(R.drawable.oneredpackage_end);
			}else{
				startRedpackage_layout.setBackgroundResource(R.drawable.otherredpackage_end);
		    }
		}
	}
	/**
	 * 加载9/10家布局
	 */
	private View gridNine_TenInitView(LayoutInflater inflater, ViewGroup container) {
		// Inflated without attaching to the container, as onCreateView must return a view that the
		// fragment manager then adds; the same holds for every builder.
		View view = inflater.inflate(R.layout.nine_tenenterpise_layout, container, false);
		mainRedPackageShare = (ImageView) view.findViewById(R.id.mainRedPackageShare);
		mainRedPackageShare.setOnClickListener(this);
		allDataBackgroundLayout = (PercentRelativeLayout) view.findViewById(R.id.nine_tenAllDataBackroundLayout);
		redPackageTimeLayout = (PercentLinearLayout) view.findViewById(R.id.nine_tenredpackage_timelayout);
		startRedpackage_layout = (PercentLinearLayout) view.findViewById(R.id.nine_tenStartRedpackage_layout);
		redpackage_time0 = (TextView) view.findViewById(R.id.redpackage_time0);
		redpackage_time1 = (TextView) view.findViewById(R.id.redpackage_time1);
		redpackage_time00 = (TextView) view.findViewById(R.id.redpackage_time00);
		redpackage_time01 = (TextView) view.findViewById(R.id.redpackage_time01);
		redpackage_time000 = (TextView) view.findViewById(R.id.redpackage_time000);
		redpackage_time001 = (TextView) view.findViewById(R.id.redpackage_time001);
		// redPackageTimeLayout is looked up again with the same id as above, so it ends with the
		// same view.
		redPackageTimeLayout = (PercentLinearLayout) view.findViewById(R.id.nine_tenredpackage_timelayout);
		GridView gridnine_tenViewEnterpriseInfo = (GridView) view.findViewById(R.id.gridnine_tenViewEnterpriseInfo);
		PercentLinearLayout nine_tenGoRedPackagePageLayout = (PercentLinearLayout) view.findViewById(R.id.nine_tenGoRedPackagePageLayout);
		goRedPackagePageText = (TextView) view.findViewById(R.id.nine_tenGoRedPackagePageText);
		nine_tenGoRedPackagePageLayout.setOnClickListener(this);
		//允许点击
		List<ReadPackage.InfoEntity.AdvertiserEntity> listgridAdvertiser = redPackage.getInfo().getAdvertiser();
		GridNTRedPackageAdapter ntgridAdapter = new GridNTRedPackageAdapter(context, listgridAdvertiser);
		gridnine_tenViewEnterpriseInfo.setAdapter(ntgridAdapter);
		return view;
	}
	
	/**
	 * 加载7/8家布局
	 */
	private View gridSeven_EightInitView(LayoutInflater inflater, ViewGroup container) {
		// Same wiring as the nine/ten builder, but with the seven/eight layout ids and
		// GridSERedPackageAdapter.
		View view = inflater.inflate(R.layout.sevenenterpise_layout, container, false);
		mainRedPackageShare = (ImageView) view.findViewById(R.id.mainRedPackageShare);
		mainRedPackageShare.setOnClickListener(this);
		redpackage_time0 = (TextView) view.findViewById(R.id.redpackage_time0);
		redpackage_time1 = (TextView) view.findViewById(R.id.redpackage_time1);
		redpackage_time00 = (TextView) view.findViewById(R.id.redpackage_time00);
		redpackage_time01 = (TextView) view.findViewById(R.id.redpackage_time01);
		redpackage_time000 = (TextView) view.findViewById(R.id.redpackage_time000);
		redpackage_time001 = (TextView) view.findViewById(R.id.redpackage_time001);
		allDataBackgroundLayout = (PercentRelativeLayout) view.findViewById(R.id.seven_eightAllDataBackroundLayout);
		redPackageTimeLayout = (PercentLinearLayout) view.findViewById(R.id.sevenredpackage_timelayout);
		startRedpackage_layout = (PercentLinearLayout) view.findViewById(R.id.seven_eightStartRedpackage_layout);
		GridView gridViewEnterpriseInfo = (GridView) view.findViewById(R.id.gridSevenViewEnterpriseInfo);
		PercentLinearLayout sevenGoRedPackagePageLayout = (PercentLinearLayout) view.findViewById(R.id.sevenGoRedPackagePageLayout);
		goRedPackagePageText = (TextView) view.findViewById(R.id.sevenGoRedPackagePageText);
		sevenGoRedPackagePageLayout.setOnClickListener(this);
		//允许点击
		List<ReadPackage.InfoEntity.AdvertiserEntity> listgridAdvertiser = redPackage.getInfo().getAdvertiser();
		GridSERedPackageAdapter segridAdapter = new GridSERedPackageAdapter(context, listgridAdvertiser);
		gridViewEnterpriseInfo.setAdapter(segridAdapter);
		return view;
	}
	
	/**
	 * 加载6家布局
	 */
	private View gridsixInitView(LayoutInflater inflater, ViewGroup container) {
		// Same wiring again, with the six-company ids and GridRedPackageAdapter.
		View view = inflater.inflate(R.layout.sixenterpise_layout, container, false);
		mainRedPackageShare = (ImageView) view.findViewById(R.id.mainRedPackageShare);
		mainRedPackageShare.setOnClickListener(this);
		redpackage_time0 = (TextView) view.findViewById(R.id.redpackage_time0);
		redpackage_time1 = (TextView) view.findViewById(R.id.redpackage_time1);
		redpackage_time00 = (TextView) view.findViewById(R.id.redpackage_time00);
		redpackage_time01 = (TextView) view.findViewById(R.id.redpackage_time01);
		redpackage_time000 = (TextView) view.findViewById(R.id.redpackage_time000);
		redpackage_time001 = (TextView) view.findViewById(R.id.redpackage_time001);
		allDataBackgroundLayout = (PercentRelativeLayout) view.findViewById(R.id.sixAllDataBackroundLayout);
		redPackageTimeLayout = (PercentLinearLayout) view.findViewById(R.id.sixredpackage_timelayout);
		startRedpackage_layout = (PercentLinearLayout) view.findViewById(R.id.sixStartRedpackage_layout);
		GridView gridViewEnterpriseInfo = (GridView) view.findViewById(R.id.gridViewEnterpriseInfo);
		PercentLinearLayout sixGoRedPackagePageLayout = (PercentLinearLayout) view.findViewById(R.id.sixGoRedPackagePageLayout);
		goRedPackagePageText = (TextView) view.findViewById(R.id.sixGoRedPackagePageText);
		sixGoRedPackagePageLayout.setOnClickListener(this);
		//允许点击
		List<ReadPackage.InfoEntity.AdvertiserEntity> listgridAdvertiser = redPackage.getInfo().getAdvertiser();
		GridRedPackageAdapter sixgridAdapter = new GridRedPackageAdapter(context, listgridAdvertiser);
		gridViewEnterpriseInfo.setAdapter(sixgridAdapter);
		return view;
	}

	/**
	 * 加载三家布局
	 */
	private View threeEnterpriseInitView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.threeenterpise_layout, container, false);
		mainRedPackageShare = (ImageView) view.findViewById(R.id.mainRedPackageShare);
		mainRedPackageShare.setOnClickListener(this);
		allDataBackgroundLayout = (PercentRelativeLayout) view.findViewById(R.id.threeAllDataBackroundLayout);
		redPackageTimeLayout = (PercentLinearLayout) view.findViewById(R.id.three_tenredpackage_timelayout);
		startRedpackage_layout = (PercentLinearLayout) view.findViewById(R.id.threeStartRedpackage_layout);
		redpackage_time0 = (TextView) view.findViewById(R.id.redpackage_time0);
		redpackage_time1 = (TextView) view.findViewById(R.id.redpackage_time1);
		redpackage_time00 = (TextView) view.findViewById(R.id.redpackage_time00);
		redpackage_time01 = (TextView) view.findViewById(R.id.redpackage_time01);
		redpackage_time000 = (TextView) view.findViewById(R.id.redpackage_time000);
		redpackage_time001 = (TextView) view.findViewById(R.id.redpackage_time001);
		CircleImageView three1EnterpriseImage = (CircleImageView) view.findViewById(R.id.three1EnterpriseImage);
		CircleImageView three2EnterpriseImage = (CircleImageView) view.findViewById(R.id.three2EnterpriseImage);
		CircleImageView three3EnterpriseImage = (CircleImageView) view.findViewById(R.id.three3EnterpriseImage);
		TextView three1redpackageEnterpriseName = (TextView) view.findViewById(R.id.three1redpackageEnterpriseName);
		TextView three2redpackageEnterpriseName = (TextView) view.findViewById(R.id.three2redpackageEnterpriseName);
		TextView three3redpackageEnterpriseName = (TextView) view.findViewById(R.id.three3redpackageEnterpriseName);
		PercentLinearLayout threeGoRedPackagePageLayout = (PercentLinearLayout) view.findViewById(R.id.threeGoRedPackagePageLayout);
		goRedPackagePageText = (TextView) view.findViewById(R.id.threeGoRedPackagePageText);
		threeGoRedPackagePageLayout.setOnClickListener(this);
		// The three fixed logo and name slots are filled only when the list holds exactly three
		// entries; otherwise they keep the layout's defaults while the countdown still runs.
		if(redPackage.getInfo().getAdvertiser().size()==3){
			bitmapUtils.display(three1EnterpriseImage, redPackage.getInfo().getAdvertiser().get(0).getLogo());
		    bitmapUtils.display(three2EnterpriseImage, redPackage.getInfo().getAdvertiser().get(1).getLogo());
		    bitmapUtils.display(three3EnterpriseImage, redPackage.getInfo().getAdvertiser().get(2).getLogo());
			three1redpackageEnterpriseName.setText(redPackage.getInfo().getAdvertiser().get(0).getShortname());
	    	three2redpackageEnterpriseName.setText(redPackage.getInfo().getAdvertiser().get(1).getShortname());
	    	three3redpackageEnterpriseName.setText(redPackage.getInfo().getAdvertiser().get(2).getShortname());
		}
		return view;
	}

	/**
	 * 加载两家布局
	 */
	private View twoInitView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.twoenterpise_layout, container, false);
		mainRedPackageShare = (ImageView) view.findViewById(R.id.mainRedPackageShare);
		mainRedPackageShare.setOnClickListener(this);
		allDataBackgroundLayout = (PercentRelativeLayout) view.findViewById(R.id.twoAllDataBackroundLayout);
		redPackageTimeLayout = (PercentLinearLayout) view.findViewById(R.id.tworedpackage_timelayout);
		startRedpackage_layout = (PercentLinearLayout) view.findViewById(R.id.twoStartRedpackage_layout);
		redpackage_time0 = (TextView) view.findViewById(R.id.redpackage_time0);
		redpackage_time1 = (TextView) view.findViewById(R.id.redpackage_time1);
		redpackage_time00 = (TextView) view.findViewById(R.id.redpackage_time00);
		redpackage_time01 = (TextView) view.findViewById(R.id.redpackage_time01);
		redpackage_time000 = (TextView) view.findViewById(R.id.redpackage_time000);
		redpackage_time001 = (TextView) view.findViewById(R.id.redpackage_time001);
		CircleImageView two1EnterpriseImage = (CircleImageView) view.findViewById(R.id.two1EnterpriseImage);
		CircleImageView two2EnterpriseImage = (CircleImageView) view.findViewById(R.id.two2EnterpriseImage);
		TextView two1redpackageEnterpriseName = (TextView) view.findViewById(R.id.two1redpackageEnterpriseName);
		TextView two2redpackageEnterpriseName = (TextView) view.findViewById(R.id.two2redpackageEnterpriseName);
		PercentLinearLayout twoGoRedPackagePageLayout = (PercentLinearLayout) view.findViewById(R.id.twoGoRedPackagePageLayout);
		goRedPackagePageText = (TextView) view.findViewById(R.id.twoGoRedPackagePageText);
		twoGoRedPackagePageLayout.setOnClickListener(this);
		// The two slots are filled only for exactly two advertisers, for the same reason as the
		// three-company builder.
		if(redPackage.getInfo().getAdvertiser().size()==2){
			bitmapUtils.display(two1EnterpriseImage, redPackage.getInfo().getAdvertiser().get(0).getLogo());
		    bitmapUtils.display(two2EnterpriseImage, redPackage.getInfo().getAdvertiser().get(1).getLogo());
			two1redpackageEnterpriseName.setText(redPackage.getInfo().getAdvertiser().get(0).getShortname());
	    	two2redpackageEnterpriseName.setText(redPackage.getInfo().getAdvertiser().get(1).getShortname());
		}
		return view;
	}

	/**
	 * 四家企业界面布局
	 */
	private View fourEnterpriseInitView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.foursenterpise_layout, container, false);	
		mainRedPackageShare = (ImageView) view.findViewById(R.id.mainRedPackageShare);
		mainRedPackageShare.setOnClickListener(this);
		allDataBackgroundLayout = (PercentRelativeLayout) view.findViewById(R.id.fourAllDataBackroundLayout);
		redPackageTimeLayout = (PercentLinearLayout) view.findViewById(R.id.fourredpackage_timelayout);
		startRedpackage_layout = (PercentLinearLayout) view.findViewById(R.id.fourStartRedpackage_layout);
		ListView listEnterpriseInfo = (ListView) view.findViewById(R.id.listEnterpriseInfo);
		PercentLinearLayout fourGoRedPackagePageLayout = (PercentLinearLayout) view.findViewById(R.id.fourGoRedPackagePageLayout);
		goRedPackagePageText = (TextView) view.findViewById(R.id.fourGoRedPackagePageText);
		redpackage_time0 = (TextView) view.findViewById(R.id.redpackage_time0);
		redpackage_time1 = (TextView) view.findViewById(R.id.redpackage_time1);
		redpackage_time00 = (TextView) view.findViewById(R.id.redpackage_time00);
		redpackage_time01 = (TextView) view.findViewById(R.id.redpackage_time01);
		redpackage_time000 = (TextView) view.findViewById(R.id.redpackage_time000);
		redpackage_time001 = (TextView) view.findViewById(R.id.redpackage_time001);
		// Four and five companies use the same ListRedPackageAdapter with the full advertiser
		// list, each in its own ListView.
		List<ReadPackage.InfoEntity.AdvertiserEntity> advertiser = redPackage.getInfo().getAdvertiser();
		ListRedPackageAdapter listAdapter = new ListRedPackageAdapter(context, advertiser);
		listEnterpriseInfo.setAdapter(listAdapter);
		fourGoRedPackagePageLayout.setOnClickListener(this);
		return view;
	}
	
	/**
	 * 五家企业界面布局
	 */
	private View fiveEnterpriseInitView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.fiveenterpise_layout, container, false);	
		mainRedPackageShare = (ImageView) view.findViewById(R.id.mainRedPackageShare);
		mainRedPackageShare.setOnClickListener(this);
		allDataBackgroundLayout = (PercentRelativeLayout) view.findViewById(R.id.fiveAllDataBackroundLayout);
		startRedpackage_layout = (PercentLinearLayout) view.findViewById(R.id.fiveStartRedpackage_layout);
		redPackageTimeLayout = (PercentLinearLayout) view.findViewById(R.id.fiveredpackage_timelayout);
		ListView listEnterpriseInfo = (ListView) view.findViewById(R.id.listfiveEnterpriseInfo);
		PercentLinearLayout fiveGoRedPackagePageLayout = (PercentLinearLayout) view.findViewById(R.id.fiveGoRedPackagePageLayout);
		redpackage_time0 = (TextView) view.findViewById(R.id.redpackage_time0);
		redpackage_time1 = (TextView) view.findViewById(R.id.redpackage_time1);
		redpackage_time00 = (TextView) view.findViewById(R.id.redpackage_time00);
		redpackage_time01 = (TextView) view.findViewById(R.id.redpackage_time01);
		redpackage_time000 = (TextView) view.findViewById(R.id.redpackage_time000);
		redpackage_time001 = (TextView) view.findViewById(R.id.redpackage_time001);
		List<ReadPackage.InfoEntity.AdvertiserEntity> advertiser = redPackage.getInfo().getAdvertiser();
		ListRedPackageAdapter listAdapter = new ListRedPackageAdapter(context, advertiser);
		listEnterpriseInfo.setAdapter(listAdapter);
		fiveGoRedPackagePageLayout.setOnClickListener(this);
		// The label is looked up under goRedPackagePageText, the same id the one-company layout
		// uses, while the click target has the five-company id.
		goRedPackagePageText = (TextView) view.findViewById(R.id.goRedPackagePageText);
		return view;
	}


	/**
	 * 一家企业界面布局
	 */
	private View oneEnterpriseInitView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.oneenterpise_layout, container, false);
		mainRedPackageShare = (ImageView) view.findViewById(R.id.mainRedPackageShare);
		mainRedPackageShare.setOnClickListener(this);
		allDataBackgroundLayout = (PercentRelativeLayout) view.findViewById(R.id.oneAllDataBackroundLayout);
		redPackageTimeLayout = (PercentLinearLayout) view.findViewById(R.id.oneRedPackageTimeLauout);
		startRedpackage_layout = (PercentLinearLayout) view.findViewById(R.id.oneStartRedpackage_layout);
		ImageView oneEnterpriseImage = (ImageView) view.findViewById(R.id.oneEnterpriseImage);
		TextView redpackageEnterpriseName = (TextView) view.findViewById(R.id.redpackageEnterpriseName);
		redpackage_time0 = (TextView) view.findViewById(R.id.redpackage_time0);
		redpackage_time1 = (TextView) view.findViewById(R.id.redpackage_time1);
		redpackage_time00 = (TextView) view.findViewById(R.id.redpackage_time00);
		redpackage_time01 = (TextView) view.findViewById(R.id.redpackage_time01);
		redpackage_time000 = (TextView) view.findViewById(R.id.redpackage_time000);
		redpackage_time001 = (TextView) view.findViewById(R.id.redpackage_time001);
		goRedPackagePageText = (TextView) view.findViewById(R.id.goRedPackagePageText);
		PercentLinearLayout goRedPackagePageLayout = (PercentLinearLayout) view.findViewById(R.id.goRedPackagePageLayout);
		goRedPackagePageLayout.setOnClickListener(this);
		// The single logo and short name are set only when the list holds exactly one advertiser.
		if(redPackage.getInfo().getAdvertiser().size()==1){
			bitmapUtils.display(oneEnterpriseImage,redPackage.getInfo().getAdvertiser().get(0).getLogo());
			redpackageEnterpriseName.setText(redPackage.getInfo().getAdvertiser().get(0).getShortname());
		}
		return view;
	}


	@Override
	public void onClick(View v) {
		// The eight grab-button ids, one per layout, all lead to goRedPackageScene; the remaining
		// cases belong to the share button and the popup's buttons.
		switch (v.getId()) {
		// Cancel closes the popup and clears window, so showPopup builds a fresh one next time.
		case R.id.tv_cancel:  //关闭弹窗
				if(window!=null&&window.isShowing()){
					window.dismiss();
					window=null;
				}
			break;
			case R.id.fiveGoRedPackagePageLayout:  //去抢红包
				goRedPackageScene(userName);
				break;
			case R.id.mainRedPackageShare:  //分享
				showPopup(redPackage.getInfo().getActivityurl());
				break;
			case R.id.fourGoRedPackagePageLayout:  //去抢红包
				goRedPackageScene(userName);
				break;
			case R.id.nine_tenGoRedPackagePageLayout:
				goRedPackageScene(userName);
				break;
			case R.id.goRedPackagePageLayout:  //去抢红包
				goRedPackageScene(userName);
				break;
			case R.id.tv_wechat:  //微信
				// The WeChat and Moments cases set the web-page share type first, while the QQ
				// case shares sp without setting a share type.
				sp.setShareType(Platform.SHARE_WEBPAGE);
				platform = ShareSDK.getPlatform(Wechat.NAME);
				platform.share(sp);
				// Runs directly after share() returns rather than on a share result, so the popup
				// closes whether or not the share goes through.
				callBack(platform);
				break;
			case R.id.tv_wechatmoments:  //朋友圈
				sp.setShareType(Platform.SHARE_WEBPAGE);
				platform = ShareSDK.getPlatform(WechatMoments.NAME);
				platform.share(sp);
				callBack(platform);
				break;
			case R.id.tv_qq:  //QQ
				platform = ShareSDK.getPlatform(QQ.NAME);
				platform.share(sp);
				callBack(platform);
				break;
			case R.id.sevenGoRedPackagePageLayout:
				goRedPackageScene(userName);
				break;
			case R.id.sixGoRedPackagePageLayout:
				goRedPackageScene(userName);
				break;
			case R.id.threeGoRedPackagePageLayout:
				goRedPackageScene(userName);
				break;
			case R.id.twoGoRedPackagePageLayout:
				goRedPackageScene(userName);
				break;

			default:
				break;
			}
	}
	
	/**
		 * 显示popupwindow
		 */
		private void showPopup(String shareUrl) {
				// ShareSDK is set up each time the popup opens, before any platform is looked up
				// in onClick.
				ShareSDK.initSDK(context);
				sp= new Platform.ShareParams();
				sp.setTitle("猴精猴精的物流人都在这里抢红包");
				sp.setText("企业大佬发福利，手快有手慢无");
				// The same event URL serves both as the title link and as the shared page link.
				sp.setTitleUrl(shareUrl);
				sp.setUrl(shareUrl);
				sp.setImageUrl("http://share.example/edu/activity/img/share_red.png");
				View view = View.inflate(context, R.layout.popup_share, null);
		        if (hasSystemUi) { // 有虚拟按键
					view.findViewById(R.id.view).setVisibility(View.VISIBLE);
				}
				// Created full-size here, then set to full width and content height before it is
				// shown.
				window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				TextView tv_qq = (TextView) view.findViewById(R.id.tv_qq);
				TextView tv_wechat = (TextView) view.findViewById(R.id.tv_wechat);
				TextView tv_wechatmoments = (TextView) view.findViewById(R.id.tv_wechatmoments);
				// The popup's buttons report to this fragment's onClick, where their ids pick the
				// share platform or cancel.
				tv_cancel.setOnClickListener(this);
				tv_qq.setOnClickListener(this);
				tv_wechat.setOnClickListener(this);
				tv_wechatmoments.setOnClickListener(this);
				window.setContentView(view);
				window.setWidth(LayoutParams.MATCH_PARENT);
				window.setHeight(LayoutParams.WRAP_CONTENT);
				window.setFocusable(true); // 设置弹出窗体可点击
				window.setAnimationStyle(R.style.AnimBottom);
				// Anchored to the fragment's root view at the bottom edge; the share button lives
				// in that view, so it exists whenever the popup can open.
				window.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
			}
		
		/**
		 * 分享后关闭弹窗
		 */
		private void callBack(Platform platform) {
			// Same closing steps as the cancel case in onClick.
			if(window!=null&&window.isShowing()){
				window.dismiss();
				window=null;
			}
		}
	/**
	 * 去抢红包场景
	 */
	private void goRedPackageScene(String userLoginname) {
		// TextUtils.isEmpty treats a null token as empty, so a user who has never logged in also
		// gets the login dialog.
		if(TextUtils.isEmpty(MainActivity.token)){
			setDialog();
		}else{
			getRedPackageUrl();
		}		
	}
	
	/**
	 * 登录对话框
	 */
	private void setDialog() {
		// The dialog is built from the activity_dialog layout; its two text buttons carry the
		// actions.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.activity_dialog, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_cancel_btn = (TextView) view.findViewById(R.id.tv_cancel_btn);
		TextView tv_ok_btn = (TextView) view.findViewById(R.id.tv_ok_btn);
		tv_content.setText("亲，你还没有登录哦");
		tv_cancel_btn.setText("取消");
		tv_ok_btn.setText("确定");
		
		tv_cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		tv_ok_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens login with request code 0, the same code the web page uses, along with the
				// two extras the login screen reads.
				Intent gologinintent = new Intent(context,LoginActivity.class);
				gologinintent.putExtra("ability_value", "5");
				gologinintent.putExtra("onlyLogin", false);
				startActivityForResult(gologinintent,0);
				dialog.dismiss();				
			}
		});
		// The dialog field is assigned before show(), so it is set by the time either button
		// listener can run.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// The custom view is placed with zero spacing on every side.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

}
