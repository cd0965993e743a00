/*
 * Shows the settings screen. Three switches take their state from preferences, and each toggle
 * writes the new state back. The push switch also turns the push agent on or off. The cache-size
 * label is filled in later: a reflective call to the package manager reports the cache size, the
 * callback stores it in size, and a message to mHandler puts the text on the label. Confirming the
 * clean dialog clears the caches and asks for the size again. The about row opens AboutActivity
 * and the share row opens the one-key share panel. onResume and onPause bracket the page for
 * analytics under one page name.
 */
package com.valritia.wuliuke.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.ui.SwitchButton;
import com.valritia.wuliuke.utils.DataCleanManager;
import com.valritia.wuliuke.utils.PrefUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 设置Activity
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.sb_play)
	private SwitchButton sb_play;
	@ViewInject(R.id.sb_download)
	private SwitchButton sb_download;
	@ViewInject(R.id.sb_push)
	private SwitchButton sb_push;
	@ViewInject(R.id.rl_clean)
	private RelativeLayout rl_clean;
	@ViewInject(R.id.tv_size)
	private TextView tv_size;
	@ViewInject(R.id.rb_about)
	private RadioButton rb_about;
	@ViewInject(R.id.rb_share)
	private RadioButton rb_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Injection has to follow setContentView so that the @ViewInject fields resolve against
		// the inflated layout, and initData reads those fields right away.
		ViewUtils.inject(this);
		initData();

	}

	/**
	 * 初始化控件数据
	 */
	private void initData() {
		// A key that was never stored reads as false. Each listener below writes to the same key,
		// so the switch shows its last state on the next visit.
		sb_play.setChecked(PrefUtils.getBoolean(this, "sb_play", false));
		sb_download.setChecked(PrefUtils.getBoolean(this, "sb_download", false));
		sb_push.setChecked(PrefUtils.getBoolean(this, "sb_push", false));
		sb_play.setOnChangeListener(new SwitchButton.OnSwitchChangedListener() {

			@Override
			public void onSwitchChange(SwitchButton switchView, boolean isChecked) {
				if (isChecked) {
					PrefUtils.putBoolean(SettingActivity.this, "sb_play", true);
				} else {
					PrefUtils.putBoolean(SettingActivity.this, "sb_play", false);
				}
			}
		});
		sb_download.setOnChangeListener(new SwitchButton.OnSwitchChangedListener() {

			@Override
			public void onSwitchChange(SwitchButton switchView, boolean isChecked) {
				if (isChecked) {
					PrefUtils.putBoolean(SettingActivity.this, "sb_download",
							true);
				} else {
					PrefUtils.putBoolean(SettingActivity.this, "sb_download",
							false);
				}
			}
		});
		sb_push.setOnChangeListener(new SwitchButton.OnSwitchChangedListener() {

			@Override
			public void onSwitchChange(SwitchButton switchView, boolean isChecked) {
				// The stored flag only restores how the switch looks at the next start. The enable
				// and disable calls on the push agent are what change push delivery.
				PushAgent mPushAgent = PushAgent.getInstance(SettingActivity.this);
				if (isChecked) {
					mPushAgent.enable();
					PrefUtils.putBoolean(SettingActivity.this, "sb_push", true);
				} else {
					mPushAgent.disable();
					PrefUtils.putBoolean(SettingActivity.this, "sb_push", false);
				}
			}
		});
		// getPkgSize returns before the size is known. tv_size keeps its layout text until the
		// handler runs, and stays that way if reflection fails, because each failure is only
		// printed.
		try {
			getPkgSize(this, getPackageName());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		rl_clean.setOnClickListener(this);
		rb_about.setOnClickListener(this);
		rb_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_clean:
			showSelectDialog();
			break;
		case R.id.rb_share:
			MobclickAgent.onEvent(SettingActivity.this, "GR_ShareToFriend");
			showShare();
			break;
		case R.id.rb_about:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is kept in a field because the button listeners are created before
	 * builder.create() and must dismiss whichever dialog is showing. Each call to showSelectDialog
	 * replaces it.
	 */
	private AlertDialog dialog = null;

	private void showSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_cache, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_cancel_btn = (TextView) view
				.findViewById(R.id.tv_cancel_btn);
		TextView tv_ok_btn = (TextView) view.findViewById(R.id.tv_ok_btn);
		tv_cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The in-memory bitmap cache and the application data are cleared first. The size
				// is queried after that so the label shows the cache as it is after cleaning.
				BitmapUtils utils = new BitmapUtils(SettingActivity.this);
				utils.clearMemoryCache();
				DataCleanManager.cleanApplicationData(SettingActivity.this);
				try {
					getPkgSize(SettingActivity.this, getPackageName());
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// Zero spacing lets the custom layout fill the dialog with no default padding around it.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	private void getPkgSize(Context context, String pkgName)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		// The method is found at run time by name and by the (String, IPackageStatsObserver)
		// signature. If a device lacks it, NoSuchMethodException reaches the caller.
		Method method = PackageManager.class.getMethod("getPackageSizeInfo",
				String.class, IPackageStatsObserver.class);
		method.invoke(context.getPackageManager(), pkgName,
				new IPackageStatsObserver.Stub() {

					@Override
					public void onGetStatsCompleted(PackageStats pStats,
							boolean succeeded) throws RemoteException {
						// The observer can be called on a binder thread, so it does not touch the
						// view. It stores the formatted cache size and signals the main-thread
						// handler.
						size = Formatter
								.formatFileSize(context, pStats.cacheSize);
						mHandler.sendEmptyMessage(1);
					}
				});

	}

	private String size;
	/**
	 * msg.what is never checked: any message copies the latest size string into tv_size.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			tv_size.setText(size);
		};
	};

	private PopupWindow popupWindow;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 弹窗显示时，按键先关闭弹窗
		if (popupWindow != null && popupWindow.isShowing()) {
			// While a popup is showing, a key press only dismisses it and drops the reference. It
			// returns false, so the activity's default key handling does not run for that press.
			popupWindow.dismiss();
			popupWindow = null;
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showShare() {
		// The SDK is initialized before the share panel is configured and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
		oks.setTitle("物留客");
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.valritia.wuliuke");
		oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.valritia.wuliuke");
		oks.setText("物流人的升值助手");
		oks.setImageUrl("http://share-images.example/img/Icon120.png");

		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Start and resume calls here are matched by the end and pause calls in onPause, under the
		// same page name.
		MobclickAgent.onPageStart("设置页面"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置页面");
		MobclickAgent.onPause(this);
	}
}
