/*
 * Shows one question and a paged, pull-to-refresh list of its replies, with following, per-reply
 * likes, sharing, inline media and a countdown. The question comes either as a serialized object
 * in the launching intent or, when a "requestID" extra is present, from a POST; either way
 * initHeader fills the header once the data is in hand. Reply pages come from getReplyData, and
 * processData either replaces dataList with a fresh adapter or appends to it, driven by the shared
 * page, pageCount and isPullUpRefresh fields. Like buttons act through zanMap, and styleChange
 * applies a like state reported from elsewhere to the row last opened, recorded in itemPosition.
 * The MediaPlayer and the countdown Handler are released in onDestroy, and the player also on
 * Back.
 */
package com.valritia.wuliuke.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.MyReplayDetailActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.domain.AllMyReplay;
import com.valritia.wuliuke.domain.JianghuAllData;
import com.valritia.wuliuke.domain.JianghuAllData.JiangHuAllList;
import com.valritia.wuliuke.domain.JianghuAllData.Media;
import com.valritia.wuliuke.domain.JianghuQuestionData;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.listener.JianghuZanListener;
import com.valritia.wuliuke.page.JiangHuPage;
import com.valritia.wuliuke.tools.WifiUtils;
import com.valritia.wuliuke.ui.CircleImageView;
import com.valritia.wuliuke.ui.PullToRefreshBase;
import com.valritia.wuliuke.ui.PullToRefreshBase.OnRefreshListener;
import com.valritia.wuliuke.ui.PullToRefreshListView;
import com.valritia.wuliuke.ui.TimerView;
import com.valritia.wuliuke.ui.TitleBarView;
import com.valritia.wuliuke.utils.ActivityTaskManager;
import com.valritia.wuliuke.utils.Utils;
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

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and for the share popup's buttons, and as the
 * list's refresh listener. It also receives like-state changes through
 * JianghuZanListener.styleChange.
 */
public class JianghuReplyActivity extends BaseActivity implements OnClickListener, JianghuZanListener, OnRefreshListener<ListView> {

	/**
	 * These views are bound by ViewUtils.inject in onCreate. Those that sit in the list header
	 * layout are bound by the second inject call, which is made on the inflated header view.
	 */
	@ViewInject(R.id.rl_title)
	public RelativeLayout rl_title;

	@ViewInject(R.id.ll_timer)
	public LinearLayout ll_timer;

	@ViewInject(R.id.tv_time_hour)
	public TimerView tv_time_hour;

	@ViewInject(R.id.tv_time_minute)
	public TimerView tv_time_minute;

	@ViewInject(R.id.tv_title)
	public TextView tv_title;

	@ViewInject(R.id.tv_attention)
	public TextView tv_attention;

	@ViewInject(R.id.ll_content)
	public LinearLayout ll_content;

	@ViewInject(R.id.iv_share)
	private ImageView iv_share;

	@ViewInject(R.id.tv_reply)
	public TextView tv_reply;

	@ViewInject(R.id.tv_addattention)
	public TextView tv_addattention;

	@ViewInject(R.id.tbv)
	public TitleBarView tbv;

	@ViewInject(R.id.lv_center)
	public PullToRefreshListView lv_center;

	@ViewInject(R.id.tv_gold)
	public TextView tv_gold;

	@ViewInject(R.id.tv_fee)
	public TextView tv_fee;

	/**
	 * Created by the first MyAdapter and shared by every later one, so the loading placeholder is
	 * configured on a single instance.
	 */
	private BitmapUtils utils;
	/**
	 * The question shown in the header. It is taken from the intent, or replaced by the "info" of
	 * the question response when the screen is opened by id.
	 */
	private JianghuAllData.JiangHuAllList data;

	/**
	 * One player at a time. It is set to null after stop, completion, Back and destroy, so
	 * playAudio creates a new one on the next play.
	 */
	private MediaPlayer mPlayer;

	/**
	 * Bounds for the audio bubble width, set in onCreate to 60% and 20% of the screen width.
	 */
	private int mMaxItemWith;
	private int mMinItemWith;
	/**
	 * The next id given to an inline image. addView hands out ids 0, 1, 2… in image order, and the
	 * id doubles as the index into the pager's URL list.
	 */
	private int imageViewid;

	/**
	 * The first four are scratch flags rewritten by getItemViewType on every call. isPlayAudio
	 * decides whether a tap on an audio bubble plays or stops.
	 */
	private boolean isText, isImg, isAudio, isVideo, isPlayAudio;

	private String questionid;
	/**
	 * Maps each list position to the like TextView last bound for it in getView. addZan, the like
	 * click handler and refreshItem all update the row through this map.
	 */
	private Map<Integer, TextView> zanMap;
	private AllMyReplay allMyReplay;
	/**
	 * Holds the loaded replies. A first-page load replaces the list, and a pull-up load appends to
	 * it.
	 */
	private List<JianghuAllData.JiangHuAllList> dataList;
	private MyAdapter adapter;
	/**
	 * True while a pull-up load is in flight. processData reads it to decide between append and
	 * replace, and it is cleared when the load ends, fails or is refused.
	 */
	private boolean isPullUpRefresh = false;
	/**
	 * Zero-based page index sent as "num". It is reset to 0 on pull-down and after a reply is
	 * posted, and rolled back when a pull-up fails.
	 */
	private int page;
	/**
	 * The page total from the server's "count". Pull-up stops once page reaches pageCount - 1.
	 */
	private int pageCount;

	private ListView lv_listView;
	private Handler mHandler;

	/**
	 * The countdown digits. The Handler in sendMsg changes them and setTimer shows them.
	 */
	private int minuteTime;
	private int hourTime;
	/**
	 * Id of the reply marked with the reward badge. getView compares each reply id against it.
	 */
	private String bestresult;

	private Platform platform;
	/**
	 * Built fresh by showPopup and read by the share-target clicks, which can only arrive while
	 * that popup is open.
	 */
	private ShareParams sp;

	/**
	 * The share popup. It is set back to null whenever it is dismissed, so the cancel, share and
	 * Back paths test for null before touching it.
	 */
	private PopupWindow window;
	private String name;

	/**
	 * Position of the row last tapped. It is recorded in getView so that a later styleChange
	 * updates that row.
	 */
	private int itemPosition;
	private HttpUtils httpUtils;

	/**
	 * Set by checkSystemUi before any popup can be shown. When true, the share popup shows an
	 * extra view.
	 */
	private boolean hasSystemUi = false;
	/**
	 * Kept as a field so the dialog's own button listeners can dismiss the instance that
	 * showLoginDialog creates.
	 */
	private AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jianghureply);
		ViewUtils.inject(this);
		// The header layout is inflated separately and added to the list at the end of onCreate,
		// so its views scroll with the replies.
		View viewHead = View.inflate(this, R.layout.activity_jianghureply_header, null);
		ViewUtils.inject(this, viewHead);

		// Registers this screen under a name in ActivityTaskManager, where other screens can look
		// it up.
		ActivityTaskManager.getInstance().putActivity("JianghuReplyActivity", this);
		checkSystemUi();

		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(outMetrics);
		// On a 1080-pixel-wide screen this gives mMaxItemWith 648 and mMinItemWith 216.
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.6f);
		mMinItemWith = (int) (outMetrics.widthPixels * 0.2f);

		Intent intent = getIntent();
		data = (JiangHuAllList) intent.getSerializableExtra("JiangHuAllList");
		String requestID = intent.getStringExtra("requestID");
		// With no "requestID" extra, the "JiangHuAllList" extra must carry the question, because
		// its fields are read straight away. Otherwise the header waits for getQuestionData.
		if (TextUtils.isEmpty(requestID)) {
			questionid = data.id;
			bestresult = data.bestresult;
			initHeader();
		} else {
			questionid = requestID;
			getQuestionData(GlobalConstants.REQUEST_QUESTION_URL + questionid);
		}
		// The first page is requested with page still 0. The response arrives through an
		// asynchronous callback, after the lines below have set lv_listView.
		getReplyData(GlobalConstants.REPLAYLIST_URL + questionid, page);
		initData();

		lv_listView = lv_center.getRefreshableView();
		lv_center.setPullRefreshEnabled(true);
		lv_center.setPullLoadEnabled(false);
		// The header is added to the list after the refreshable ListView is obtained.
		lv_listView.addHeaderView(viewHead);
	}

	private void initData() {
		iv_share.setOnClickListener(this);
		tv_reply.setOnClickListener(this);
		tv_addattention.setOnClickListener(this);
		lv_center.setOnRefreshListener(this);
	}

	private void initHeader() {
		// Types "v0001" and "v0002" hide the reward title row and the timer. Any other non-empty
		// type shows the row, and also starts the countdown when addtime is present.
		if (!TextUtils.isEmpty(data.type)) {
			if ("v0001".equals(data.type) || "v0002".equals(data.type)) {
				rl_title.setVisibility(View.GONE);
				ll_timer.setVisibility(View.INVISIBLE);
			} else {
				rl_title.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(data.addtime)) {
					Utils utils = new Utils();
					String formatDate = utils.getFormatDate();
					formatTime(formatDate, data.addtime);
					tv_time_hour.togglePasswordVisibility();
					tv_time_minute.togglePasswordVisibility();
				}

			}
		}

		// "0" shows the follow prompt. Any other non-empty status shows the followed state.
		if (!TextUtils.isEmpty(data.attentionstatus)) {
			if ("0".equals(data.attentionstatus)) {
				setDrawableLeft(tv_addattention, R.drawable.jianghu_attention);
				tv_addattention.setText("加关注");
			} else {
				setDrawableLeft(tv_addattention, R.drawable.jianghu_attention_already);
				tv_addattention.setText("已关注");
			}
		}
		if (!TextUtils.isEmpty(data.replynum)) {
			tbv.setTitleText(data.replynum + "个回复");
		}

		if (!TextUtils.isEmpty(data.attentioncount)) {
			tv_attention.setText(data.attentioncount + "人关注");
		}

		if (!TextUtils.isEmpty(data.title)) {
			tv_title.setText(data.title);
		}

		if (!TextUtils.isEmpty(data.reward)) {
			tv_gold.setText(data.reward);
		}

		// Builds the question body from data.media in list order. Without media the body stays
		// empty.
		if (data.media != null) {
			addView();
		}
	}

	private void setDrawableLeft(TextView tv_addattention, int id) {
		Drawable drawable = getResources().getDrawable(id);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
		// to the drawable's own minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_addattention.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Loads one page of replies. The page index is sent as "num". Without a connection a toast is
	 * shown, and the refresh indicators are not reset. A pull-up that fails, offline or on the
	 * network, gives its page back, so the next pull-up asks for it again.
	 */
	private void getReplyData(String url, int page) {
		WifiUtils wifiUtils = new WifiUtils(this);
		if (!wifiUtils.isConnected()) {
			Toast.makeText(this, "亲，网络好像有些不给力咦,请稍后再试试", Toast.LENGTH_SHORT).show();
			// Gives back the page that onPullUpToRefresh already advanced, so the next pull-up
			// asks for the same page again.
			if (isPullUpRefresh) {
				isPullUpRefresh = false;
				this.page--;
			}
		} else {
			if (httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			// xUtils takes this expiry in milliseconds, so cached responses are kept for only 10
			// ms.
			httpUtils.configCurrentHttpCacheExpiry(10 * 1);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MainActivity.userId);
			params.addBodyParameter("num", page + "");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The list is updated before both refresh indicators are ended, whichever
					// gesture started the load.
					processData(responseInfo.result);
					lv_center.onPullDownRefreshComplete();
					lv_center.onPullUpRefreshComplete();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					lv_center.onPullDownRefreshComplete();
					lv_center.onPullUpRefreshComplete();
					// Same rollback as the offline branch, e.g. a failed load of page 2 returns
					// page to 1.
					if (isPullUpRefresh) {
						isPullUpRefresh = false;
						JianghuReplyActivity.this.page--;
					}
				}
			});
		}
	}

	private void processData(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String flag = object.getString("flag");
			Gson gson = new Gson();
			if ("1".equals(flag)) {
				// Replies are parsed only when "flag" is "1". pageCount is copied from "count"
				// whenever the parsed object is not null.
				allMyReplay = gson.fromJson(result, AllMyReplay.class);
				if(allMyReplay != null){
					if (!TextUtils.isEmpty(allMyReplay.count + "")) {
						pageCount = allMyReplay.count;
					}
				}
				// A first-page load replaces the list, attaches a new adapter and sets the title
				// to the number of replies on that page.
				if (!isPullUpRefresh) {
					dataList = allMyReplay.info;
					tbv.setTitleText(dataList.size() + "个回复");
					adapter = new MyAdapter();
					lv_listView.setAdapter(adapter);
				} else {
					dataList.addAll(allMyReplay.info);
					adapter.notifyDataSetChanged();
					// A pull-up load appends the new replies and jumps the list to position page *
					// 20, e.g. position 40 after page 2 arrives.
					lv_listView.setSelection(page * 20);
					isPullUpRefresh = false;
				}
			}else{
				adapter = new MyAdapter();
				lv_listView.setAdapter(adapter);
			}

			// Installed again after every response. When scrolling stops with the last row visible
			// and no pull-up is running, it starts the next page as if the user had pulled up.
			lv_center.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (!isPullUpRefresh && scrollState == SCROLL_STATE_IDLE) {
						// The count includes the header view, so "last" means the last reply row.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							onPullUpToRefresh(lv_center);
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up a 24-hour countdown from addtime (time2) to now (time1). Both values use the
	 * "yyyy-MM-dd HH:mm:ss" pattern. A parse failure is caught and leaves the timer views as they
	 * were.
	 */
	private void formatTime(String time1, String time2) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = df.parse(time1);
			Date d2 = df.parse(time2);
			long diff = d1.getTime() - d2.getTime();
			// Splits the difference into whole days, then the leftover hours, then the leftover
			// minutes, each truncated.
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
			// Example: added 10:00, now 13:15. The difference is 3 h 15 min, so hourTime = 23 - 3
			// = 20 and minuteTime = 59 - 15 = 44, and the display shows 20:44.
			if (days < 1) {
				hourTime = 23 - (int) hours;
				minuteTime = 59 - (int) minutes;

				setTimer(minuteTime, hourTime);
				sendMsg();
			} else {
				ll_timer.setVisibility(View.INVISIBLE);
				tv_fee.setVisibility(View.VISIBLE);
				if ("v0011".equals(data.type)) {
					tv_fee.setText("悬赏失败");
				} else if ("v0012".equals(data.type)) {
					tv_fee.setText("悬赏被领取");
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Ticks the countdown once a minute through a Handler on the main thread. The Handler is
	 * created once and reused. The first tick is scheduled unless both hours and minutes are 0.
	 */
	private void sendMsg() {
		if (mHandler == null) {
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					// While minutes remain, the next tick is queued and one minute is taken off.
					// Example: 20:05 becomes 20:04.
					if (minuteTime > 0) {
						mHandler.sendEmptyMessageDelayed(1, 60 * 1000);
						minuteTime--;
						setTimer(minuteTime, hourTime);
					} else {
						// The minute wrap takes an hour off. With no hour left, minutes are shown
						// as 00 and no further tick is scheduled.
						minuteTime = 59;
						if (hourTime != 0) {
							hourTime--;
							mHandler.sendEmptyMessageDelayed(1, 60 * 1000);
						} else {
							minuteTime = 0;
						}
						setTimer(minuteTime, hourTime);
					}
				};
			};
		}
		// The field is decremented as this first tick is queued. The handler then decrements again
		// before each value it shows.
		if (hourTime != 0 || minuteTime != 0) {
			mHandler.sendEmptyMessageDelayed(1, 60 * 1000);
			minuteTime--;
		}
	}

	/**
	 * Each value is zero-padded to two digits, e.g. hour 7 and minute 3 show as "07" and "03".
	 * Note that the minutes come first in the argument list.
	 */
	private void setTimer(int minuteTime, int hourTime) {
		if (hourTime < 10) {
			tv_time_hour.setPassword("0" + hourTime);
		} else {
			tv_time_hour.setPassword(hourTime + "");
		}
		if (minuteTime < 10) {
			tv_time_minute.setPassword("0" + minuteTime);
		} else {
			tv_time_minute.setPassword(minuteTime + "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			if (window != null && window.isShowing()) {
				window.dismiss();
				window = null;
			}
			break;
		case R.id.iv_share:
			MobclickAgent.onEvent(this, "JH_TieZiShare");
			// Picks the share link and text. The link uses questionid when it is present, and the
			// title is used as the text when it is present. Otherwise a fixed link and app name
			// are used.
			if (!TextUtils.isEmpty(data.title) && !TextUtils.isEmpty(questionid)) {
				showPopup(GlobalConstants.JIANGHU_SHARE_URL + questionid, data.title);
			} else if (TextUtils.isEmpty(data.title) && !TextUtils.isEmpty(questionid)) {
				showPopup(GlobalConstants.JIANGHU_SHARE_URL + questionid, "示例应用");
			} else if (!TextUtils.isEmpty(data.title) && TextUtils.isEmpty(questionid)) {
				showPopup("http://share.example", data.title);
			} else {
				showPopup("http://share.example", "示例应用");
			}
			break;
		case R.id.tv_addattention://关注
			MobclickAgent.onEvent(this, "JH_TieZiReplay");
			// An empty token means no login, so the login dialog is shown instead of sending the
			// request. The same check guards replying and liking.
			if (TextUtils.isEmpty(MainActivity.token)) {
				showLoginDialog();
			} else {
				addAttention(tv_addattention,questionid);
			}
			break;
		case R.id.tv_reply:
			MobclickAgent.onEvent(this, "JH_XiangQing_Focus");
			if (TextUtils.isEmpty(MainActivity.token)) {
				showLoginDialog();
			} else {
				Intent intent = new Intent(this, PostMsgActivity.class);
				intent.putExtra("isReply", true);
				intent.putExtra("questionid", questionid);
				// Request code 0 is what onActivityResult reacts to, by reloading the first page.
				startActivityForResult(intent, 0);
			}
			break;

		case R.id.tv_wechat:
			// WeChat keeps the fixed title set in showPopup, and QQ also keeps it. Only WeChat
			// Moments replaces the title with the question text.
			sp.setShareType(Platform.SHARE_WEBPAGE);
			platform = ShareSDK.getPlatform(Wechat.NAME);
			platform.share(sp);
			callBack(platform);
			break;
		case R.id.tv_wechatmoments:
			// Moments gets the question text as its title.
			sp.setTitle(name);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			platform = ShareSDK.getPlatform(WechatMoments.NAME);
			platform.share(sp);
			callBack(platform);
			break;
		case R.id.tv_qq:
			platform = ShareSDK.getPlatform(QQ.NAME);
			platform.share(sp);
			callBack(platform);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The reload runs for any result code, including when the reply screen was cancelled.
		switch (requestCode) {
		case 0:
			// Reloads from the first page and replaces the list, as a pull-down does.
			page = 0;
			getReplyData(GlobalConstants.REPLAYLIST_URL + questionid, page);
			break;
		}

	}

	/**
	 * The server's "flag" decides the new state. "1" means now followed and "0" means now
	 * unfollowed, and the local count moves by one to match. No local toggle is assumed.
	 */
	private void addAttention(TextView tv_addattention, String questionid) {
		WifiUtils wifiUtils = new WifiUtils(this);
		if (!wifiUtils.isConnected()) {
			Toast.makeText(this, "亲，网络好像有些不给力咦,请稍后再试试", Toast.LENGTH_SHORT).show();
		} else {
			if (httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			httpUtils.configCurrentHttpCacheExpiry(10 * 1);
			RequestParams params = new RequestParams();
			params.addBodyParameter("questionid", questionid);
			params.addBodyParameter("uid", MainActivity.userId);
			params.addBodyParameter("token", MainActivity.token);
			httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.JIANGHU_ADDATTENTION_URL, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						String flag = object.getString("flag");
						// The count is stored back into data as a string, so later updates keep
						// counting from the new value, e.g. "12" becomes "13".
						if ("1".equals(flag)) {
							setDrawableLeft(tv_addattention, R.drawable.jianghu_attention_already);
							tv_addattention.setText("已关注");
							if (!TextUtils.isEmpty(data.attentioncount)) {
								data.attentioncount = (Integer.parseInt(data.attentioncount) + 1) + "";
								tv_attention.setText(data.attentioncount + "人关注");
							}
						} else if ("0".equals(flag)) {
							setDrawableLeft(tv_addattention, R.drawable.jianghu_attention);
							tv_addattention.setText("加关注");
							if (!TextUtils.isEmpty(data.attentioncount)) {
								data.attentioncount = (Integer.parseInt(data.attentioncount) - 1) + "";
								tv_attention.setText(data.attentioncount + "人关注");
							}
						}
						// Passes the same flag to the JiangHuPage instance registered in
						// ActivityTaskManager, for that page's own display.
						JiangHuPage jiangHuPage = (JiangHuPage) ActivityTaskManager.getInstance().getClass("JiangHuPage");
						jiangHuPage.styleChange(flag);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println("msg========" + msg);
				}
			});
		}
	}

	/**
	 * Adds one view per media entry to ll_content, in list order. Entries with an empty mtype are
	 * skipped. A text, image, audio or video item is followed by its describe text when it has
	 * one.
	 */
	private void addView() {
		BitmapUtils utils = new BitmapUtils(this);

		for (int i = 0; i < data.media.size(); i++) {
			if (!TextUtils.isEmpty(data.media.get(i).mtype)) {
				if ("text".equals(data.media.get(i).mtype)) {
					if (!TextUtils.isEmpty(data.media.get(i).describe)) {
						TextView textView = new TextView(this);
						textView.setText(data.media.get(i).describe);
						textView.setTextColor(Color.parseColor("#606060"));
						textView.setTextSize(15);
						textView.setLineSpacing(0, 1.2f);
						textView.setPadding(0, 10, 0, 10);
						ll_content.addView(textView);
					}
				}

				if ("img".equals(data.media.get(i).mtype)) {
					// Every image tap opens the pager with the URLs of all "img" entries in the
					// question, not just this one.
					final ArrayList<String> imageUrls = new ArrayList<String>();
					if (data.media != null) {
						for (int j = 0; j < data.media.size(); j++) {
							if ("img".equals(data.media.get(j).mtype)) {
								imageUrls.add(data.media.get(j).url);
							}
						}
					}
					if (!TextUtils.isEmpty(data.media.get(i).url)) {
						final ImageView imageView = new ImageView(this);
						// The view id is this image's index among the displayed images. Example:
						// media [text, img A, audio, img B] gives A id 0 and B id 1, with the URL
						// list [A, B], so tapping B opens the pager at index 1.
						imageView.setId(imageViewid);
						imageViewid += 1;
						String url = data.media.get(i).url;
						utils.display(imageView, url);
						LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						p.setMargins(0, 10, 0, 0);
						ll_content.addView(imageView, p);
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(JianghuReplyActivity.this, ImagePagerActivity.class);
								intent.putExtra("image_urls", imageUrls);
								intent.putExtra("image_index", imageView.getId());
								startActivity(intent);
							}
						});
					}
					if (!TextUtils.isEmpty(data.media.get(i).describe)) {
						TextView textView = new TextView(this);
						textView.setText(data.media.get(i).describe);
						textView.setTextColor(Color.parseColor("#606060"));
						textView.setTextSize(15);
						textView.setPadding(0, 10, 0, 10);
						ll_content.addView(textView);
					}
				}

				if ("audio".equals(data.media.get(i).mtype)) {
					if (!TextUtils.isEmpty(data.media.get(i).url)) {
						// The audio bubble needs both the URL and mlenth, which addAudioLayout
						// parses as a number.
						ll_content.addView(addAudioLayout(data.media.get(i)));
					}
					if (!TextUtils.isEmpty(data.media.get(i).describe)) {
						TextView textView = new TextView(this);
						textView.setText(data.media.get(i).describe);
						textView.setTextColor(Color.parseColor("#606060"));
						textView.setTextSize(15);
						textView.setPadding(0, 10, 0, 10);
						ll_content.addView(textView);
					}
				}

				if ("video".equals(data.media.get(i).mtype)) {
					if (!TextUtils.isEmpty(data.media.get(i).url)) {
						ll_content.addView(addVideoLayout(data.media.get(i).url));
					}
					if (!TextUtils.isEmpty(data.media.get(i).describe)) {
						TextView textView = new TextView(this);
						textView.setText(data.media.get(i).describe);
						textView.setTextColor(Color.parseColor("#606060"));
						textView.setTextSize(15);
						textView.setPadding(0, 10, 0, 10);
						ll_content.addView(textView);
					}
				}
			}
		}
	}

	private View addVideoLayout(final String url) {
		View view = View.inflate(this, R.layout.jianghu_video_showlayout, null);
		ImageView iv_begin = (ImageView) view.findViewById(R.id.iv_begin);

		iv_begin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JianghuReplyActivity.this, JiangHuPlayActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});

		return view;
	}

	private View addAudioLayout(final Media media) {
		View view = View.inflate(this, R.layout.jianghu_audio_showlayout, null);
		final FrameLayout fl_audio_length = (FrameLayout) view.findViewById(R.id.fl_audio_length);
		TextView tv_audio_time = (TextView) view.findViewById(R.id.tv_audio_time);
		final View view_audio_anim = view.findViewById(R.id.view_audio_anim);

		// The duration is truncated to whole seconds, and the width grows by mMaxItemWith / 60 per
		// second on top of mMinItemWith. Example with 1080 px: 216 + 10.8 × 30 = 540 px for 30
		// seconds.
		int length = (int) Double.parseDouble(media.mlenth);
		tv_audio_time.setText(length + "\"");
		ViewGroup.LayoutParams lParams = fl_audio_length.getLayoutParams();
		lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f * length);
		fl_audio_length.setLayoutParams(lParams);

		fl_audio_length.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A single isPlayAudio flag is shared by every bubble. While any clip is marked as
				// playing, a tap on any bubble stops playback instead of starting a clip.
				if (!isPlayAudio) {
					playAudio(view_audio_anim, media.url);
				} else {
					isPlayAudio = false;
					view_audio_anim.setBackgroundResource(R.drawable.adj);
					if (mPlayer != null) {
						mPlayer.stop();
						mPlayer.reset();
						mPlayer = null;
					}
				}
			}
		});

		return view;
	}

	/**
	 * Reuses one MediaPlayer for all clips, resetting it before each new source. prepareAsync()
	 * returns at once; the prepared listener, set right after it on this thread, starts the clip
	 * once it is ready.
	 */
	private void playAudio(final View view_audio_anim, final String path) {
		isPlayAudio = true;
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			// Returning false from onError makes MediaPlayer call the OnCompletionListener
			// afterwards, which resets the animation view and drops the player.
			mPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mPlayer.reset();
					return false;
				}
			});
		} else {
			mPlayer.reset();
		}
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.getDuration();
				mp.start();
			}
		});
		// On completion the player is reset and set to null rather than released.
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				view_audio_anim.setBackgroundResource(R.drawable.adj);
				mPlayer.reset();
				mPlayer = null;
			}
		});
	}

	/**
	 * As with following, the server's "flag" sets the result. "1" counts this user's like and "0"
	 * removes it, updating both the visible count and the reply in dataList so that rebinding the
	 * row shows the same numbers.
	 */
	private void addZan(final TextView tv_zan, final String id, final int position) {
		WifiUtils wifiUtils = new WifiUtils(this);
		if (!wifiUtils.isConnected()) {
			Toast.makeText(this, "亲，网络好像有些不给力咦,请稍后再试试", Toast.LENGTH_SHORT).show();
		} else {
			if (httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			httpUtils.configCurrentHttpCacheExpiry(10 * 1);
			RequestParams params = new RequestParams();
			params.addBodyParameter("replyid", id);
			params.addBodyParameter("uid", MainActivity.userId);
			params.addBodyParameter("token", MainActivity.token);
			httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.JIANGHU_REPLY_ZAN_URL, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						String flag = object.getString("flag");
						// The visible number is read back from the TextView and parsed, so the
						// view must hold a plain integer.
						if ("1".equals(flag)) {
							tv_zan.setSelected(true);
							tv_zan.setText((Integer.parseInt(tv_zan.getText().toString()) + 1) + "");
							dataList.get(position).praisenum = (Integer.parseInt(dataList.get(position).praisenum) + 1) + "";
							dataList.get(position).mypraisestatus = "1";
						} else if ("0".equals(flag)) {
							tv_zan.setSelected(false);
							tv_zan.setText((Integer.parseInt(tv_zan.getText().toString()) - 1) + "");
							dataList.get(position).praisenum = (Integer.parseInt(dataList.get(position).praisenum) - 1) + "";
							dataList.get(position).mypraisestatus = "0";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		}
	}

	/**
	 * Back always stops and releases any playing audio.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			// If the share popup is open, Back only closes it. Returning without calling super
			// keeps the screen open.
			if (window != null && window.isShowing()) {
				window.dismiss();
				window = null;
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// However the screen is left, the countdown's pending tick and any audio go with it.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void styleChange(String style) {
		// Called with "1" or "0" to mark or unmark a like on the row last tapped. It relies on the
		// adapter having been created by an earlier reply load.
		adapter.refreshItem(style);
	}

	/**
	 * Every row uses the same layout. The view type only decides which placeholder text appears
	 * when a reply has no description.
	 */
	class MyAdapter extends BaseAdapter {

		private final int TYPE_1 = 0;// 文本
		private final int TYPE_2 = 1;// 图片
		private final int TYPE_3 = 2;// 音频
		private final int TYPE_4 = 3;// 视频
		private final int VIEW_TYPE = 4;// 总共几种

		/**
		 * Each new adapter starts a new zanMap, so rows bound by an earlier adapter are no longer
		 * reachable through it.
		 */
		public MyAdapter() {
			if (utils == null) {
				utils = new BitmapUtils(JianghuReplyActivity.this);
			}
			utils.configDefaultLoadingImage(R.drawable.bg);

			zanMap = new TreeMap<Integer, TextView>();
		}

		@Override
		public int getCount() {
			// Until a "1" response has been parsed, allMyReplay is null and the list shows no
			// rows.
			if (allMyReplay != null) {
				if (dataList != null) {
					return dataList.size();
				}
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// The flags are cleared first because they are activity fields reused for every
			// position.
			isText = false;
			isImg = false;
			isAudio = false;
			isVideo = false;
			if (allMyReplay != null) {
				if (dataList != null) {
					if (dataList.get(position) != null) {
						if (dataList.get(position).media == null) {
							return TYPE_1;
						}
					}
				}
			}

			if (allMyReplay != null) {
				if (dataList != null) {
					if (dataList.get(position) != null) {
						if (dataList.get(position).media != null) {
							for (int i = 0; i < dataList.get(position).media.size(); i++) {
								if ("text".equals(dataList.get(position).media.get(i).mtype)) {
									isText = true;
								} else if ("img".equals(dataList.get(position).media.get(i).mtype)) {
									isImg = true;
								} else if ("audio".equals(dataList.get(position).media.get(i).mtype)) {
									isAudio = true;
								} else if ("video".equals(dataList.get(position).media.get(i).mtype)) {
									isVideo = true;
								}
							}
							// Type priority is image, then audio, then video, then text. Example:
							// media [text, audio] gives TYPE_3, and [audio, img] gives TYPE_2.
							if (isImg) {
								return TYPE_2;
							}

							if (isAudio) {
								return TYPE_3;
							}

							if (isVideo) {
								return TYPE_4;
							}

							if (isText) {
								return TYPE_1;
							}
						}
					}
				}
			}
			return TYPE_1;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		ViewHolder holder;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The holder lives in an adapter field and is reassigned each call. It always refers
			// to the row being bound now.
			int type = getItemViewType(position);

			// A new row is inflated only when there is no recycled view, and its child views are
			// cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(JianghuReplyActivity.this, R.layout.list_jianghu_reply_text, null);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				holder.iv_head = (CircleImageView) convertView.findViewById(R.id.iv_head);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
				holder.iv_getreward = (ImageView) convertView.findViewById(R.id.iv_getreward);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 头像
			if (!TextUtils.isEmpty(dataList.get(position).face)) {
				utils.display(holder.iv_head, dataList.get(position).face);
			}

			// 昵称
			if (!TextUtils.isEmpty(dataList.get(position).nickname)) {
				holder.tv_username.setText(dataList.get(position).nickname);
			}
			// 内容
			if (dataList.get(position).media != null && !TextUtils.isEmpty(dataList.get(position).media.get(0).describe)) {
				holder.tv_content.setText(dataList.get(position).media.get(0).describe);// 描述
			} else {
				switch (type) {
				case TYPE_1:
					if (dataList.get(position).media != null && !TextUtils.isEmpty(dataList.get(position).media.get(0).describe)) {
						holder.tv_content.setText(dataList.get(position).media.get(0).describe);
					} else {
						holder.tv_content.setText("");
					}
					break;

				case TYPE_2:
					holder.tv_content.setText("「图片」");
					break;

				case TYPE_3:
					holder.tv_content.setText("「音频」");
					break;

				case TYPE_4:
					holder.tv_content.setText("「视频」");
					break;
				}
			}

			// A recycled row's like view is stored again under the position it now shows.
			zanMap.put(position, holder.tv_zan);
			if (!TextUtils.isEmpty(dataList.get(position).mypraisestatus)) {
				if ("0".equals(dataList.get(position).mypraisestatus)) {
					zanMap.get(position).setSelected(false);
				} else {
					zanMap.get(position).setSelected(true);
				}
			}

			if (!TextUtils.isEmpty(dataList.get(position).praisenum)) {
				zanMap.get(position).setText(dataList.get(position).praisenum);
			}

			// The listener looks up zanMap and dataList when clicked, so it uses whatever those
			// hold at that moment.
			zanMap.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(JianghuReplyActivity.this, "JH_ReplayDetails");
					if (TextUtils.isEmpty(MainActivity.token)) {
						showLoginDialog();
					} else {
						addZan(zanMap.get(position), dataList.get(position).id, position);
					}

				}
			});

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(JianghuReplyActivity.this, "JH_ReplayPraise");
					// Remembered so that a styleChange coming back from the detail screen updates
					// this row.
					itemPosition = position;
					Intent intent = new Intent(JianghuReplyActivity.this, MyReplayDetailActivity.class);
					intent.putExtra("InfoEntity", (Serializable) dataList.get(position));
					startActivity(intent);
				}
			});

			// The badge is shown only on the reply whose id equals bestresult. Rows with an empty
			// id keep the visibility their recycled view already had.
			if (!TextUtils.isEmpty(dataList.get(position).id)) {
				if (dataList.get(position).id.equals(bestresult)) {
					holder.iv_getreward.setVisibility(View.VISIBLE);
				} else {
					holder.iv_getreward.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

		/**
		 * Same bookkeeping as addZan's success path, applied to itemPosition, with the count
		 * parsed from the row's TextView.
		 */
		public void refreshItem(String style) {
			if ("1".equals(style)) {
				zanMap.get(itemPosition).setSelected(true);
				zanMap.get(itemPosition).setText((Integer.parseInt(zanMap.get(itemPosition).getText().toString()) + 1) + "");
				dataList.get(itemPosition).praisenum = (Integer.parseInt(dataList.get(itemPosition).praisenum) + 1) + "";
				dataList.get(itemPosition).mypraisestatus = "1";
			} else if ("0".equals(style)) {
				zanMap.get(itemPosition).setSelected(false);
				zanMap.get(itemPosition).setText((Integer.parseInt(zanMap.get(itemPosition).getText().toString()) - 1) + "");
				dataList.get(itemPosition).praisenum = (Integer.parseInt(dataList.get(itemPosition).praisenum) - 1) + "";
				dataList.get(itemPosition).mypraisestatus = "0";
			}

		}
	}

	class ViewHolder {
		public CircleImageView iv_head;
		public TextView tv_username;
		public TextView tv_content;
		public TextView tv_zan;
		public ImageView iv_getreward;
	}

	/**
	 * Both buttons dismiss the dialog. OK first opens the login screen with "onlyLogin" set.
	 */
	private void showLoginDialog() {
		Builder builder = new Builder(JianghuReplyActivity.this);
		View view = View.inflate(this, R.layout.look_dialog, null);
		TextView tv_cancel_btn = (TextView) view.findViewById(R.id.tv_cancel_btn);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText("亲，你还没有登录哦");
		TextView tv_ok_btn = (TextView) view.findViewById(R.id.tv_ok_btn);
		tv_cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		tv_ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(JianghuReplyActivity.this, LoginActivity.class);
				intent.putExtra("onlyLogin", true);
				startActivity(intent);
				dialog.dismiss();
			}

		});
		// The dialog is stored before it is shown, so the button listeners, which read the field,
		// dismiss this instance.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Runs only when the screen was opened by id. On a "1" flag it replaces data, takes bestresult
	 * and builds the header. A failure leaves the header unfilled.
	 */
	private void getQuestionData(String url) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();

		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject object = new JSONObject(responseInfo.result);
					String flag = object.getString("flag");
					if ("1".equals(flag)) {
						Gson gson = new Gson();
						JianghuQuestionData questionData = gson.fromJson(responseInfo.result, JianghuQuestionData.class);
						data = questionData.info;
						bestresult = data.bestresult;
						initHeader();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	private void showPopup(String url, String name) {
		this.name = name;
		// Each call builds new share parameters and a new popup. The name field keeps the text for
		// the Moments title.
		ShareSDK.initSDK(this);
		sp = new ShareParams();
		sp.setTitle("示例应用");
		sp.setText(name);
		sp.setTitleUrl(url);// 网友点进链接后，可以看到分享的详情
		sp.setUrl(url);
		sp.setImageUrl("http://share.example/img/Icon120.png");
		View view = View.inflate(this, R.layout.popup_share, null);
		// Decided once in onCreate by checkSystemUi.
		if (hasSystemUi) {
			view.findViewById(R.id.view).setVisibility(View.VISIBLE);
		}
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_qq = (TextView) view.findViewById(R.id.tv_qq);
		TextView tv_wechat = (TextView) view.findViewById(R.id.tv_wechat);
		TextView tv_wechatmoments = (TextView) view.findViewById(R.id.tv_wechatmoments);
		tv_cancel.setOnClickListener(this);
		tv_qq.setOnClickListener(this);
		tv_wechat.setOnClickListener(this);
		tv_wechatmoments.setOnClickListener(this);
		window.setContentView(view);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.AnimBottom);
		window.showAtLocation(iv_share, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Closes the share popup right after share() is called. The platform argument is not used.
	 */
	private void callBack(Platform platform) {
		if (window != null && window.isShowing()) {
			window.dismiss();
			window = null;
		}

	}

	/**
	 * hasSystemUi becomes false only when the device reports both a hardware Back key and a
	 * hardware Home key.
	 */
	private void checkSystemUi() {
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		if (hasBackKey && hasHomeKey) {
			hasSystemUi = false;
		} else {
			hasSystemUi = true;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down always reloads page 0. processData then replaces the list, because
		// isPullUpRefresh is false.
		page = 0;
		getReplyData(GlobalConstants.REPLAYLIST_URL + questionid, page);
		lv_center.setLastUpdatedLabel(new Utils().getFormatDate());

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		lv_center.setLastUpdatedLabel(new Utils().getFormatDate());
		isPullUpRefresh = true;
		// Pages run from 0 to pageCount - 1. Example: with pageCount 3, pull-ups load pages 1 and
		// 2, and after that no request is sent.
		if (page < (pageCount - 1)) {
			page += 1;
			getReplyData(GlobalConstants.REPLAYLIST_URL + questionid, page);
		} else {
			// With no page left, the refresh is ended at once and the flag cleared, without a
			// network call.
			lv_center.setPullLoadEnabled(true);
			lv_center.onPullUpRefreshComplete();
			isPullUpRefresh = false;
		}

	}
}
