/*
 * Shows four pages in a pager and switches among them from a bottom radio group, keeping the title
 * bar, a red packet button, first-use explanation overlays and analytics page tracking in step
 * with the selected tab. onAttach must run first, since it creates the HTTP helper, the bitmap
 * loader and the connectivity manager. initView then injects the views, and initData builds the
 * pages and checks the first tab. Checking the first tab starts a server check that can reveal the
 * red packet button, load its icon and start its pulse. Most clicks go through the shared onClick,
 * which tells views apart by id and opens the red packet web page, the posting popup or a login
 * prompt.
 */
package com.valritia.wuliuke.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.MainRedPackageActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.WebViewRedPackageActivity;
import com.valritia.wuliuke.activity.LoginActivity;
import com.valritia.wuliuke.activity.PostMsgActivity;
import com.valritia.wuliuke.activity.SearchActivity;
import com.valritia.wuliuke.activity.ShareActivity;
import com.valritia.wuliuke.adapter.ContentAdapter;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.domain.ReadPackage;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.page.AbilityPage;
import com.valritia.wuliuke.page.JiangHuPage;
import com.valritia.wuliuke.page.PersonalPage;
import com.valritia.wuliuke.page.StudyPage;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.ui.NoScrollViewPager;
import com.valritia.wuliuke.utils.PrefUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for rb_all, rb_my, iv_add, iv_redPacket and the popup's close, help
 * and complaint views, and as the pager callback that reports page switches to analytics.
 */
public class ContentFragment extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener {


	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.vp_content)
	private NoScrollViewPager vp_content;
	@ViewInject(R.id.rb_dynamic)
	private RadioButton rb_dynamic;
	@ViewInject(R.id.rg_group)
	private RadioGroup rg_group;
	@ViewInject(R.id.rb_personal)
	private RadioButton rb_personal;
	@ViewInject(R.id.rg_title)
	private RadioGroup rg_title;
	@ViewInject(R.id.rb_my)
	private RadioButton rb_my;
	@ViewInject(R.id.iv_add)
	private ImageView iv_add;
	@ViewInject(R.id.iv_search)
	private ImageView iv_search;
	@ViewInject(R.id.rb_ability)
	private RadioButton rb_ability;
	@ViewInject(R.id.iv_share)
	private ImageView iv_share;
	@ViewInject(R.id.iv_explain)
	private ImageView iv_explain;
	@ViewInject(R.id.rb_all)
	private RadioButton rb_all;
	
	/**
	 * The order is set in initData: 0 JiangHu, 1 study, 2 ability, 3 personal. The radio listener,
	 * onResume, the share button and setSelectPage all index into it by these fixed positions.
	 */
	public ArrayList<BasePage> mPagers;
	private ContentAdapter mAdapter;
	/**
	 * Index into pageNames of the page last reported to analytics, or -1 before the first.
	 */
	public int reportedPageIndex = -1 ;
	/**
	 * Holds the posting popup while it is open; closeWindow dismisses it and resets it to null, so
	 * a second close does nothing.
	 */
	public PopupWindow window;
	/**
	 * Reused for each PostMsgActivity launch from the popup's help and complaint items.
	 */
	private Intent intent;
	private ScaleAnimation scaleAnimation; //红包的闪烁动画
	/**
	 * Set to true by an rb_my click and to false by an rb_all click; onResume reads it to choose
	 * between rebuilding the "my" view and leaving the list as it is.
	 */
	private boolean isMyViewShown = false;
	/**
	 * Analytics page names, indexed by pager position and by reportedPageIndex.
	 */
	public String[] pageNames = new String[]{"江湖","学习","能力","个人"};
	private JiangHuPage jiangHuPage;
	private ImageView iv_redPacket;
	/**
	 * Copy of MainActivity.token taken when the red packet button is clicked, used only to decide
	 * whether to prompt for login.
	 */
	private String userToken;

	private String joinRedPackageURL;
	/**
	 * The attached activity, used for toasts and connectivity checks in the red packet flow.
	 */
	private Context context;
	/**
	 * Shared by both login dialogs; each cancel and OK handler dismisses whichever dialog was
	 * created most recently.
	 */
	private AlertDialog dialog = null;
	/**
	 * Only isConnected uses it.
	 */
	private ConnectivityManager manager;
	private BitmapUtils bitmapUtils;	//显示网络图片的工具
	private HttpUtils httpUtils;
	
	/**
	 * Everything created here must exist before initData checks the first tab, because that check
	 * runs judgeIsOpening, which uses httpUtils and context.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(activity);	
	}

	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.fragment_content, null);
		// iv_redPacket has no @ViewInject field, so it is looked up by hand here. Every other view
		// field stays null until ViewUtils.inject runs on the next line.
		iv_redPacket = (ImageView) view.findViewById(R.id.iv_redPacket);
		ViewUtils.inject(this, view); //注入view对象
		return view;
	}

	/**
	 * Asks the server whether the red packet feature is on. Only a reply whose flag is the string
	 * "1" and whose info is "开启" shows the button, starts the icon fetch and opens
	 * MainRedPackageActivity. Other replies, JSON errors and network failures leave the button as
	 * it was. Both checking the first tab and clicking rb_all call this, so each can open the
	 * cover activity again.
	 */
	private void judgeIsOpening() {
		/**
		 * 如果有网络，请求数据
		 */
		if (WifiUtils.hasActiveConnection(context)) {
			httpUtils.send(HttpRequest.HttpMethod.GET, GlobalConstants.RED_SWITCH_URL,  new RequestCallBack<String>() {



				// A failed request is ignored, and the button keeps its current visibility.
				@Override
				public void onFailure(HttpException arg0, String arg1) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo.result !=null){
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// json.get returns the raw value, so a numeric flag 1 fails this test;
							// only the string "1" passes. String.equals also tolerates a missing
							// value by returning false, but get itself throws when a key is
							// absent.
							if("1".equals(json.get("flag")) && "开启".equals(json.get("info"))){
							   iv_redPacket.setVisibility(View.VISIBLE);
							   getRedpackageButtonImage(GlobalConstants.REDPACKAGEDATA_URL);
								Intent redCoverIntent = new Intent(mActivity,MainRedPackageActivity.class);
								startActivity(redCoverIntent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			Toast.makeText(context, "网络连接不畅！！", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Returns true when either the mobile or the Wi-Fi network reports itself connected. The red
	 * packet check uses WifiUtils instead.
	 */
	public boolean isConnected(){
		NetworkInfo mobileInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		return mobileInfo.isConnected() || wifiInfo.isConnected();
	}

	/**
	 * Fetches the red packet data. When the flag is "1", it maps the whole reply with Gson and
	 * passes info.icon on to be shown. A null result, a JSON error or a failed request leaves the
	 * button without a new icon.
	 */
	private void getRedpackageButtonImage(String url){
		httpUtils.send(HttpRequest.HttpMethod.GET, url ,  new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String arg1) {


			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo.result != null ) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						if("1".equals(json.get("flag"))) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								if("1".equals(jsonObject.get("flag"))) {
									// The icon address comes from the info object of the same text
									// that was checked above.
									ReadPackage rp =  new Gson().fromJson(responseInfo.result, ReadPackage.class);
									String imageurl = rp.getInfo().getIcon();
									showRedPackageButtonImage(imageurl);
								}
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}


				}
			}
		});
	}

	/**
	 * BitmapUtils loads the icon asynchronously, and the pulse starts at once, even before the
	 * image arrives. If initView has not run, nothing happens.
	 */
	private void showRedPackageButtonImage(String imageUrl){
		if(iv_redPacket != null){
			bitmapUtils.display(iv_redPacket, imageUrl);
			createRedPackageAnimation();
		}
	}

	/**
	 * Only the tab that is checked is refreshed on return. Indices 2 and 3 must match the order
	 * pages are added in initData. isMyViewShown is true only after rb_my, so the "my" view of the
	 * first page is rebuilt instead of the full list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (rb_personal.isChecked()) {
			mPagers.get(3).initData();
		}
		if(rb_ability.isChecked()){
			mPagers.get(2).initData();
			// Shows the share button on return whenever a token is set, matching the rb_ability
			// case in the radio listener.
			if (MainActivity.token != null) {
				iv_share.setVisibility(View.VISIBLE);
			}
		}
		
		if(rb_dynamic.isChecked() && isMyViewShown){
			jiangHuPage.myView();
		}
	}

	/**
	 * The order matters here. The pages and adapter are set up before the listener, and the
	 * listener is registered before rb_dynamic is checked. That check fires the rb_dynamic case,
	 * which runs the red packet check and loads page 0.
	 */
	@Override
	public void initData() {
		// 填充页面数据
		mPagers = new ArrayList<BasePage>();
		jiangHuPage = new JiangHuPage(mActivity);
		mPagers.add(jiangHuPage);
		mPagers.add(new StudyPage(mActivity));
		mPagers.add(new AbilityPage(mActivity));
		mPagers.add(new PersonalPage(mActivity));
		mAdapter = new ContentAdapter(mPagers);
		vp_content.setAdapter(mAdapter);

		// 添加单选条目改变的监听
		rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// On the JiangHu tab the add button and the sub-tab group replace the title and
				// search. rb_all.setChecked changes only the check state; it does not fire
				// onClick, so isMyViewShown keeps its earlier value here.
				case R.id.rb_dynamic:
					iv_search.setVisibility(View.GONE);
					iv_share.setVisibility(View.GONE);
					iv_add.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.GONE);
					rg_title.setVisibility(View.VISIBLE);
					judgeIsOpening();
					vp_content.setCurrentItem(0, false); //不带动画
					rb_all.setChecked(true);
					mPagers.get(0).initData();// 获取当前页面，初始化数据
					break;
				case R.id.rb_study:
					// The study overlay shows each time this tab is chosen until the user taps it
					// once; that tap stores explain_studypage through the iv_explain listener
					// below.
					if(!PrefUtils.getBoolean(mActivity, "explain_studypage", false)) {
						iv_explain.setVisibility(View.VISIBLE);
						iv_explain.setBackgroundResource(R.drawable.explain_studypage);
					}
					// The pulse is cleared before the button is hidden. Only a later
					// judgeIsOpening success makes the button visible again.
					iv_redPacket.clearAnimation();
					iv_redPacket.invalidate();
					iv_redPacket.setVisibility(View.GONE);
					tv_title.setVisibility(View.VISIBLE);
					rg_title.setVisibility(View.GONE);
					iv_add.setVisibility(View.GONE);
					iv_add.setVisibility(View.GONE);
					iv_search.setVisibility(View.VISIBLE);
					iv_share.setVisibility(View.GONE);
					vp_content.setCurrentItem(1, false);
					mPagers.get(1).initData();
					tv_title.setText("学习");
					break;
				case R.id.rb_ability:
					// The ability overlay appears only for a logged-in user, meaning a non-empty
					// token, who has not yet dismissed it.
					if(!TextUtils.isEmpty(MainActivity.token) && !PrefUtils.getBoolean(mActivity, "explain_ability", false)) {
						//能力第一次使用的遮罩
						iv_explain.setVisibility(View.VISIBLE);
						iv_explain.setBackgroundResource(R.drawable.explain_ability);
					}
					iv_redPacket.clearAnimation();
					iv_redPacket.invalidate();
					iv_redPacket.setVisibility(View.GONE);
					iv_add.setVisibility(View.GONE);
					iv_add.setVisibility(View.GONE);
					tv_title.setVisibility(View.VISIBLE);
					rg_title.setVisibility(View.GONE);
					iv_search.setVisibility(View.GONE);
					// Sharing needs a token, because iv_share sends the ability page data to
					// ShareActivity.
					if(MainActivity.token != null){
						iv_share.setVisibility(View.VISIBLE);
					}else {
						iv_share.setVisibility(View.GONE);
					}

				vp_content.setCurrentItem(2, false);
					mPagers.get(2).initData();
					tv_title.setText("能力");
					break;
				case R.id.rb_personal:
					iv_redPacket.clearAnimation();
					iv_redPacket.invalidate();
					iv_redPacket.setVisibility(View.GONE);
					iv_add.setVisibility(View.GONE);
					tv_title.setVisibility(View.VISIBLE);
					rg_title.setVisibility(View.GONE);
					iv_search.setVisibility(View.GONE);
					iv_share.setVisibility(View.GONE);
					vp_content.setCurrentItem(3, false);
					mPagers.get(3).initData();
					tv_title.setText("个人中心");
					break;

				default:
					break;
				}
			}
		});
		// Fires the listener above synchronously. That is why the analytics start for page 0 is
		// reported on the next line without setting reportedPageIndex, so a later onPageSelected
		// will not end "江湖".
		rb_dynamic.setChecked(true);
		MobclickAgent.onPageStart(pageNames[0]);
		MobclickAgent.onResume(mActivity);
		//搜索按钮的监听
		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转搜索界面
				MobclickAgent.onEvent(mActivity, "XX_SouSuo");
				Intent intent = new Intent(mActivity, SearchActivity.class);
				startActivity(intent);

			}
		});
		
		//分享能力的监听
		iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(mActivity, "NL_FenXiangAbility");
				AbilityPage abilityPage = (AbilityPage) mPagers.get(2);
				Intent intent = new Intent(mActivity,ShareActivity.class);
				intent.putExtra("abilityData",abilityPage.getAbilityData());
				startActivity(intent);

			}
		});
		
		// Stores the dismissal flag only for the study and ability tabs; on other tabs the tap
		// just hides the overlay. The explanation methods further down replace this listener with
		// their own, so after one of them runs, taps no longer store these two flags.
		iv_explain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch(rg_group.getCheckedRadioButtonId()) {
					case R.id.rb_study:
						//第一次进入学习栏目布局显示
						PrefUtils.putBoolean(mActivity, "explain_studypage", true);
						break;
					case R.id.rb_ability:
						//第一次进入能力栏目布局显示
						PrefUtils.putBoolean(mActivity, "explain_ability", true);
						break;
				}
				iv_explain.setVisibility(View.GONE);
			}
		});

		
		// All four views route to this class's onClick, which tells them apart by id.
		rb_all.setOnClickListener(this);
		rb_my.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_redPacket.setOnClickListener(this);

	}
	
	/**
	 * Only position 2 is handled. Checking rb_ability fires the radio listener, which switches the
	 * pager and loads the ability page. Any other value is ignored.
	 */
	public void setSelectPage(int position){
		switch(position){
		case 2:
			rg_group.check(R.id.rb_ability);
			break;
		}
	}
	
	//其他用户进入能力
	public void setExplainAbilityOtherShow(){
		// Shown to logged-in users until the first tap, which stores explain_ability_other and
		// hides the overlay. The new listener replaces the tab-level one set in initData.
		if(!TextUtils.isEmpty(MainActivity.token) && !PrefUtils.getBoolean(mActivity, "explain_ability_other", false)) {
			//能力第一次使用的遮罩
			iv_explain.setVisibility(View.VISIBLE);
			iv_explain.setBackgroundResource(R.drawable.explain_ability_other);
			iv_explain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					PrefUtils.putBoolean(mActivity, "explain_ability_other", true);
					iv_explain.setVisibility(View.GONE);
				}
			});
		}
	}
	
	public void setJiangHuAllShow(){
		PrefUtils.putBoolean(mActivity, "explain_jianghu_all_show", true);
		if(!PrefUtils.getBoolean(mActivity, "explain_jianghu_all_show", false)){
			iv_explain.setVisibility(View.VISIBLE);
			iv_explain.setBackgroundResource(R.drawable.jianghu_openjianghu);
			iv_explain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iv_explain.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * This method and the two after it share one pattern: each "my" sub-view has its own
	 * preference key, so each overlay keeps showing until its own first tap stores that key.
	 */
	public void setJiangHuMyFaBuShow(){
		if(!PrefUtils.getBoolean(mActivity, "explain_jianghu_my_fabu", false)){
			iv_explain.setVisibility(View.VISIBLE);
			iv_explain.setBackgroundResource(R.drawable.jianghu_my_fabu);
			iv_explain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PrefUtils.putBoolean(mActivity, "explain_jianghu_my_fabu", true);
					iv_explain.setVisibility(View.GONE);
				}
			});
		}
	}
	
	public void setJiangHuMyReplayShow(){
		if(!PrefUtils.getBoolean(mActivity, "explain_jianghu_my_replay", false)){
			iv_explain.setVisibility(View.VISIBLE);
			iv_explain.setBackgroundResource(R.drawable.jianghu_my_replay);
			iv_explain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PrefUtils.putBoolean(mActivity, "explain_jianghu_my_replay", true);
					iv_explain.setVisibility(View.GONE);
				}
			});
		}
	}
	
	public void setJiangHuMyReceiveShow(){
		if(!PrefUtils.getBoolean(mActivity, "explain_jianghu_my_receive", false)){
			iv_explain.setVisibility(View.VISIBLE);
			iv_explain.setBackgroundResource(R.drawable.jianghu_my_receive);
			iv_explain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PrefUtils.putBoolean(mActivity, "explain_jianghu_my_receive", true);
					iv_explain.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Both scroll callbacks are left empty; only page selection matters for analytics.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionoffset, int positionoffsetpixels) {

	}

	/**
	 * reportedPageIndex indexes pageNames, whose order matches the pager order. -1 means no page has been
	 * started, so no end is reported. Every switch closes the previous page with onPageEnd and
	 * onPause before starting the new one. Example: going from page 1 to 3 ends "学习" and starts
	 * "个人".
	 */
	@Override
	public void onPageSelected(int position) {
		// Positions outside 0 to 3 leave the analytics state unchanged.
		switch(position){
		case 0:
			if(reportedPageIndex != -1){
				MobclickAgent.onPageEnd(pageNames[reportedPageIndex]);
				MobclickAgent.onPause(mActivity);
			}
			reportedPageIndex = 0;
			MobclickAgent.onPageStart(pageNames[0]);
			MobclickAgent.onResume(mActivity);	
			break;
		case 1:
			if(reportedPageIndex != -1){
				MobclickAgent.onPageEnd(pageNames[reportedPageIndex]);
				MobclickAgent.onPause(mActivity);
			}
			reportedPageIndex = 1;
			MobclickAgent.onPageStart(pageNames[1]);
			MobclickAgent.onResume(mActivity);	
			break;
		case 2:
			if(reportedPageIndex != -1){
				MobclickAgent.onPageEnd(pageNames[reportedPageIndex]);
				MobclickAgent.onPause(mActivity);
			}
			reportedPageIndex = 2;
			MobclickAgent.onPageStart(pageNames[2]);
			MobclickAgent.onResume(mActivity);	
			break;
		case 3:
			if(reportedPageIndex != -1){
				MobclickAgent.onPageEnd(pageNames[reportedPageIndex]);
				MobclickAgent.onPause(mActivity);
			}
			reportedPageIndex = 3;
			MobclickAgent.onPageStart(pageNames[3]);
			MobclickAgent.onResume(mActivity);	
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Runs the red packet check again, which may reopen the cover activity. It then resets
		// isMyViewShown so that onResume will not rebuild the "my" view, and reloads the full
		// JiangHu list.
		case R.id.rb_all:
			judgeIsOpening();
			MobclickAgent.onEvent(mActivity, "JH_quanbu");
			isMyViewShown = false;
			jiangHuPage.initData();
			break;
		// The red packet button is hidden on the "my" view, and it stays hidden until
		// judgeIsOpening succeeds again.
		case R.id.rb_my:
			iv_redPacket.clearAnimation();
			iv_redPacket.invalidate();
			iv_redPacket.setVisibility(View.GONE);
			MobclickAgent.onEvent(mActivity, "JH_wode");
			isMyViewShown = true;
			jiangHuPage.myView();
			break;
		// An empty or null token shows the login prompt. Otherwise the server is asked for the
		// user's red packet page.
		case R.id.iv_redPacket:
			userToken = MainActivity.token;
			if(TextUtils.isEmpty(userToken)){
				showRedPackageLoginDialog();
			}else{
                getRedPackageUrl();
			}
			
			break;
		case R.id.iv_add:
			showPostMsgPopup();
			break;
		// iv_close, tv_help and tv_tucao exist only in the popup, which registers this class as
		// their listener in showPostMsgPopup.
		case R.id.iv_close:
			closeWindow();
			break;
		// A logged-in user opens PostMsgActivity with subtype "help"; otherwise the user gets the
		// login prompt that expects no result.
		case R.id.tv_help:
			/**
			 * 求助的点击事件
			 */
			MobclickAgent.onEvent(mActivity, "fatie_qiuzhu");
			if(TextUtils.isEmpty(MainActivity.token)){
				showLoginDialog();
			}else {
				intent = new Intent(mActivity, PostMsgActivity.class);
				intent.putExtra("subtype", "help");
				mActivity.startActivity(intent);
			}
		
			break;
		// Same flow as help, but with subtype "v0001".
		case R.id.tv_tucao:
			/**
			 * 吐槽的点击事件
			 */
			MobclickAgent.onEvent(mActivity, "fatie_tucao");
			if(TextUtils.isEmpty(MainActivity.token)) {
				showLoginDialog();
			}else {
				intent = new Intent(mActivity, PostMsgActivity.class);
				intent.putExtra("subtype", "v0001");
				mActivity.startActivity(intent);

			}
			break;
		}

	}
	/**
	 * Posts the uid and token. When the flag is "1", the info string is passed as WEBVIEWURL to
	 * the web view activity, using the fragment's startActivityForResult with request code 0.
	 * getString runs before the flag check, so a reply without info ends in the catch with no
	 * toast.
	 */
	private void getRedPackageUrl(){
		RequestParams resultParams = new RequestParams();
		resultParams.addBodyParameter("uid", MainActivity.userId);
		resultParams.addBodyParameter("token", MainActivity.token);
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_USERREDPACKAGE_URL,resultParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mActivity, "请求网络失败，请重试！", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String info = jsonObject.getString("info");
					if("1".equals(jsonObject.get("flag"))){
                                Intent webViewintent = new Intent(mActivity,WebViewRedPackageActivity.class);
                                webViewintent.putExtra("WEBVIEWURL", info);
                                startActivityForResult(webViewintent,0); }
                    else {
                        Toast.makeText(mActivity, "请求错误，请重试！", Toast.LENGTH_SHORT).show();
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * The OK button calls the activity's startActivityForResult with request code 5 and
	 * ability_value "5", so the login result goes to the hosting activity rather than this
	 * fragment. onlyLogin is false here, unlike in showLoginDialog.
	 */
	private void showRedPackageLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.activity_dialog, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_cancel_btn = (TextView) view.findViewById(R.id.tv_cancel_btn);
		TextView tv_ok_btn = (TextView) view.findViewById(R.id.tv_ok_btn);

		tv_content.setText("亲，你还没有登录哦");
		tv_cancel_btn.setText("取消");
		tv_ok_btn.setText("确定");

		tv_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is assigned below before show, so it is set by the time any button can be
				// tapped.
				dialog.dismiss();
			}
		});

		tv_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gologinintent = new Intent(mActivity, LoginActivity.class);
				gologinintent.putExtra("ability_value", "5");
			    gologinintent.putExtra("onlyLogin", false);
				mActivity.startActivityForResult(gologinintent, 5);
				dialog.dismiss();
			}
		});

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Scales the button from 60% to full size around its centre, 400 ms per pass. The last
	 * setRepeatMode call wins, REVERSE, so the button grows and then shrinks. A repeat count of
	 * Integer.MAX_VALUE at 0.4 s each is about 859 million seconds, roughly 27 years, so in
	 * practice it never stops until cleared.
	 */
	private void createRedPackageAnimation(){
		scaleAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setRepeatMode(Animation.RESTART);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setDuration(400);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
		iv_redPacket.startAnimation(scaleAnimation);
	}


	/**
	 * 显示弹窗
	 */
	private void showPostMsgPopup() {
		// A full-screen popup whose close, help and complaint views all report to this class's
		// onClick.
		View view = View.inflate(mActivity, R.layout.postmsg_popup, null);
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);

		TextView tv_help = (TextView) view.findViewById(R.id.tv_help);
		TextView tv_tucao = (TextView) view.findViewById(R.id.tv_tucao);
		iv_close.setOnClickListener(this);
		tv_tucao.setOnClickListener(this);
		tv_help.setOnClickListener(this);
		
		// The vertical offset is the status bar height saved in preferences, or 0 if none was
		// saved.
		window.showAsDropDown(view, 0, PrefUtils.getInt(mActivity, "statusBarHeight", 0));

	}

	/**
	 * Public, so it can be called from outside this fragment; the null check makes repeated calls
	 * harmless.
	 */
	public void closeWindow() {
		if (window != null) {
			window.dismiss();
			window = null;
		}
	}

	/**
	 * 显示登录的确定框
	 */
	private void showLoginDialog() {
		// Uses the look_dialog layout, and its OK button starts LoginActivity with onlyLogin true,
		// without waiting for a result.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View view = View.inflate(mActivity, R.layout.look_dialog, null);

		TextView tv_cancel_btn = (TextView) view
				.findViewById(R.id.tv_cancel_btn);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_ok_btn = (TextView) view.findViewById(R.id.tv_ok_btn);

		tv_content.setText("亲，你还没有登录哦");

		tv_cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		tv_ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,LoginActivity.class);
				intent.putExtra("onlyLogin", true);
				mActivity.startActivity(intent);

				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Stops the endless pulse and cancels pending BitmapUtils image loads when the fragment is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(scaleAnimation != null){
			scaleAnimation.cancel();
		}

		if(bitmapUtils !=null){
			bitmapUtils.cancel();
		}
	}
}
