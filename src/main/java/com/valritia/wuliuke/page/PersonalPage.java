package com.valritia.wuliuke.page;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valritia.wuliuke.BalanceOfAccountActivity;
import com.valritia.wuliuke.MainActivity;
import com.valritia.wuliuke.R;
import com.valritia.wuliuke.activity.DownloadActivity;
import com.valritia.wuliuke.activity.FeedbackActivity;
import com.valritia.wuliuke.activity.LoginActivity;
import com.valritia.wuliuke.activity.MyMessageActivity;
import com.valritia.wuliuke.activity.PerMsgActivity;
import com.valritia.wuliuke.activity.PlayRecordActivity;
import com.valritia.wuliuke.activity.SettingActivity;
import com.valritia.wuliuke.base.BasePage;
import com.valritia.wuliuke.domain.UserDataInfo;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.ui.CircleImageView;
import com.valritia.wuliuke.utils.CacheUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页面
 */
public class PersonalPage extends BasePage implements Serializable,
		View.OnClickListener {

	private static final long serialVersionUID = 1L;
	@ViewInject(R.id.lv_center)
	private ListView lv_center;
	// 用户头像
	@ViewInject(R.id.user_image)
	private CircleImageView user_image;
	@ViewInject(R.id.rl_login)
	private RelativeLayout rl_login;
	@ViewInject(R.id.tv_login)
	private TextView tv_login;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_company)
	private TextView tv_company;
	@ViewInject(R.id.tv_position)
	private TextView tv_position;
	@ViewInject(R.id.rb_setting)
	private RadioButton rb_setting;
	@ViewInject(R.id.ll_user)
	private LinearLayout ll_user;

	private View view;
	private CenterAdapter adapter;
	private UserDataInfo dataInfo;
	BitmapUtils utils = new BitmapUtils(mActivity);
	private Boolean mflag = true;

	public PersonalPage(Activity activity) {
		super(activity);
	}

	@Override
	public View initView() {
		// Labels and icons are parallel arrays of equal length. Their order fixes the row
		// positions that the click switch below and the badge on row 0 rely on.
		String[] arrString = { "我的消息", "离线缓存", "播放记录", "我的账户", "反馈" };
		int[] arrIcon = { R.drawable.image_msg, R.drawable.image_cach,
				R.drawable.image_play, R.drawable.image_pay,
				R.drawable.image_feek };
		view = View.inflate(mActivity, R.layout.page_personal, null);
		ViewUtils.inject(this, view);
		rb_setting.setOnClickListener(this);

		if (MainActivity.token != null) {
			getUserInfoData();
		}

		adapter = new CenterAdapter(arrString, arrIcon);
		lv_center.setAdapter(adapter);
		lv_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Rows 0 to 3 need a login: with an empty token a toast is shown and nothing
				// starts. Row 4 opens feedback for anyone. Only rows 0 and 2 record analytics
				// events.
				switch (position) {
				case 0:// 我的消息
					MobclickAgent.onEvent(mActivity, "GE_myMessage");// 自定义事件
					if (TextUtils.isEmpty(MainActivity.token)) {
						Toast.makeText(mActivity,
								"亲，您还没有登录吆;快去登录吧,有惊喜啊。", Toast.LENGTH_SHORT)
								.show();
						;
						return;
					} else {
						intent.setClass(mActivity, MyMessageActivity.class);
					}

					break;
				case 1:// 离线缓存
					if (TextUtils.isEmpty(MainActivity.token)) {
						Toast.makeText(mActivity,
								"亲，您还没有登录吆;快去登录吧,有惊喜啊。", Toast.LENGTH_SHORT)
								.show();
						;
						return;
					} else {
						intent.setClass(mActivity, DownloadActivity.class);
					}

					break;
				case 2:// 播放记录
					MobclickAgent.onEvent(mActivity, "GE_playRecords");// 自定义事件
					if (TextUtils.isEmpty(MainActivity.token)) {
						Toast.makeText(mActivity,
								"亲，您还没有登录吆;快去登录吧,有惊喜啊。", Toast.LENGTH_SHORT)
								.show();
						;
						return;
					} else {
						intent.setClass(mActivity, PlayRecordActivity.class);
					}
					break;
				case 3:// 我的账户
					if (TextUtils.isEmpty(MainActivity.token)) {
						Toast.makeText(mActivity,
								"亲，您还没有登录吆;快去登录吧,有惊喜啊。", Toast.LENGTH_SHORT)
								.show();
						;
						return;
					} else {
						intent.setClass(mActivity,
								BalanceOfAccountActivity.class);
					}

					break;
				case 4:// 反馈
					intent.setClass(mActivity, FeedbackActivity.class);
					break;

				}
				mActivity.startActivity(intent);
			}
		});

		return view;
	}

	/** 获取用户信息和未读消息数量 */
	private void getUserInfoData() {
		HttpUtils httpUtils = new HttpUtils();
		// 设置缓存过期时间
		httpUtils.configCurrentHttpCacheExpiry(10L);
		// Two independent GETs share one HttpUtils. Each reply goes to processData with its type,
		// 1 for the profile and 2 for the unread count, in whatever order they arrive. Failures
		// are ignored, so the screen keeps what it showed before.
		httpUtils.send(
				HttpRequest.HttpMethod.GET,
				"https://dev.eduhost.example/edu/index.php?r=api/auth/index/type/getuserinfo/uid/"
						+ MainActivity.userId + "/token/" + MainActivity.token,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String userinfo = responseInfo.result;
						// 将数据缓存起来
						CacheUtils.setCache(mActivity, "userinfo", userinfo);
						processData(userinfo, 1);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
		// 获取未读消息数量
		httpUtils.send(HttpRequest.HttpMethod.GET,
				String.format(GlobalConstants.MESSAGE_NUM_URL,
						MainActivity.token), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result, 2);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/** 对json数据进行解析... */
	private void processData(String json, int type) {
		// 对在网络得到的数据进行預处理，将srting数组为空的进行处理
		json = json
				.replaceAll("\"education\": \"\"", "\"education\":[]")
				.replaceAll("\"education\":\"\"", "\"education\":[]")
				.replaceAll("\"experience\": \"\"", "\"experience\":[]")
				.replaceAll("\"experience\":\"\"", "\"experience\":[]");
		// The rewrite above covers both spacings, "education": "" and "education":"", turning each
		// into [] before parsing. Only replies whose flag is "1" change the screen. Any other
		// flag, or a JSON error, leaves it as it was.
		try {
			JSONObject jsonObject = new JSONObject(json);
			String flag = jsonObject.getString("flag");
			Gson gson = new Gson();
			if ("1".equals(flag)) {
				switch (type) {
				case 1:
					mflag = true;
					dataInfo = gson.fromJson(json, UserDataInfo.class);
					// An empty face path falls back to the bundled bg image. Otherwise the path is
					// appended directly to the host prefix, so "/a.jpg" gives ".../edu/a.jpg".
					if (!TextUtils.isEmpty(dataInfo.info.face)) {
						utils.configDefaultCacheExpiry(10L);
						utils
								.display(
										user_image,
										"http://dev.eduhost.example/edu"
												+ dataInfo.info.face);
					} else {
						user_image.setImageResource(R.drawable.bg);
					}

					tv_name.setText(dataInfo.info.nickname);
					tv_company.setText(dataInfo.info.company);
					tv_position.setText(dataInfo.info.position);
					break;
				case 2:
					// The count is kept as a string. Refreshing the adapter redraws row 0 with the
					// new badge.
					msgNum = jsonObject.getJSONObject("info")
							.getString("number");
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
					break;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initData() {
		if (MainActivity.token != null) {
			getUserInfoData();
		}
		// Redrawing the list also hides the badge after logout, because getView checks the token.
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		
		// When logged out, tapping the header opens login for a result with request code 2. When
		// logged in, it opens PerMsgActivity.
		if (TextUtils.isEmpty(MainActivity.token)) {
			rl_login.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			ll_user.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					intent.putExtra("ability_value", "2");
					intent.putExtra("onlyLogin", false);
					mActivity.startActivityForResult(intent, 2);
				}
			});
		} else {
			rl_login.setVisibility(View.VISIBLE);
			tv_login.setVisibility(View.GONE);
			ll_user.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(mActivity, PerMsgActivity.class);
					mActivity.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Same header switch as initData, but logged-out taps start login without a result, and the
	 * avatar is reset to bg.
	 */
	public void whetherLogin() {
		if (TextUtils.isEmpty(MainActivity.token)) {
			rl_login.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			user_image.setImageResource(R.drawable.bg);
			ll_user.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, LoginActivity.class);
					mActivity.startActivity(intent);
				}
			});
		} else {
			rl_login.setVisibility(View.VISIBLE);
			tv_login.setVisibility(View.GONE);
			ll_user.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, PerMsgActivity.class);
					mActivity.startActivity(intent);
				}
			});
		}
	}

	/** 修改个人信息后实时刷新界面 */
	public void realTime() {
		if (MainActivity.token != null) {
			getUserInfoData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_setting:
			Intent intent1 = new Intent(mActivity, SettingActivity.class);
			mActivity.startActivity(intent1);
			break;
		}
	}

	private String msgNum;

	/** 适配器 */
	class CenterAdapter extends BaseAdapter {

		private String[] arrString;
		private int[] arrIcon;
		private ViewHolder holder;

		public CenterAdapter(String[] arrString, int[] arrIcon) {
			super();
			this.arrString = arrString;
			this.arrIcon = arrIcon;
		}

		@Override
		public int getCount() {
			return arrString.length;
		}

		@Override
		public Object getItem(int position) {
			return arrString[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once, and their views are kept in the tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.activity_center_item, null);
				holder.iv_log = (ImageView) convertView
						.findViewById(R.id.iv_log);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_drop = (TextView) convertView
						.findViewById(R.id.tv_drop);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv_log.setImageResource(arrIcon[position]);
			holder.tv_content.setText(arrString[position]);
			// The badge shows only on row 0, only while logged in, and only when the count is
			// neither empty nor "0". Every other case hides it, which recycled rows need so they
			// don't keep an old badge.
			if (!TextUtils.isEmpty(MainActivity.token)&&position == 0&&!TextUtils.isEmpty(msgNum)&&!"0".equals(msgNum)) {
					holder.tv_drop.setText(msgNum);
					holder.tv_drop.setVisibility(View.VISIBLE);
			}else{
				holder.tv_drop.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	class ViewHolder {
		private ImageView iv_log;
		private TextView tv_content;
		private TextView tv_drop;
	}
}
