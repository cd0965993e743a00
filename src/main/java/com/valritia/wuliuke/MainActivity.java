/*
 * Hosts the app's content fragment and keeps the token, user id and face uri in static fields that
 * other screens, such as the withdrawal screen, read when they build requests. onCreate registers
 * the activity with the task manager, stores the status bar height and enables push. It then loads
 * the token and user id from preferences before installing the fragment. Result codes reload one
 * pager of the fragment. The back key first closes the fragment's popup, then needs two presses
 * within two seconds to finish.
 */
package com.valritia.wuliuke;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.fragment.ContentFragment;
import com.valritia.wuliuke.utils.ActivityTaskManager;
import com.valritia.wuliuke.utils.PrefUtils;
import com.valritia.wuliuke.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class MainActivity extends BaseActivity {
	public static String token;
	public static String userId;
	public static String faceUri;
	private long mExitTime;
	@ViewInject(R.id.ll_main)
	private LinearLayout ll_main;

	private static final String TAG_CONTENT = "TAG_CONTENT";
	private ContentFragment contentFragment;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		ActivityTaskManager.getInstance().putActivity("MainActivity", MainActivity.this);
		//保存状态栏高度到SharedPreferences
		PrefUtils.putInt(MainActivity.this, "statusBarHeight", Utils.getStatusHeight(MainActivity.this));

		PushAgent mPushAgent = PushAgent.getInstance(MainActivity.this);
		mPushAgent.enable();
		UmengRegistrar.getRegistrationId(MainActivity.this);
		initData();
		initFragment();//页码布局的fragment设置
	}

	/**
	 * The result code picks the pager to reload: 2 and 3 reload pagers 2 and 3, and 4 and 5 both
	 * reload pager 0. Other codes do nothing, and the request code is ignored.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 2){
			contentFragment.mPagers.get(2).initData();
		}else if(resultCode == 3){
			contentFragment.mPagers.get(3).initData();
		}else if(resultCode == 4){
			contentFragment.mPagers.get(0).initData();
		}else if(resultCode == 5){
			contentFragment.mPagers.get(0).initData();
		}
	}

	private void initData() {
		// Passes null as the default, so these statics are whatever PrefUtils returns for that
		// default when nothing was stored.
		token = PrefUtils.getString(MainActivity.this,"token", null);
		userId = PrefUtils.getString(MainActivity.this,"userId", null);
	}

	/**
	 * The fragment is kept in contentFragment and also tagged TAG_CONTENT, so getContentFragment
	 * can find it through the fragment manager.
	 */
	private void initFragment() {
		contentFragment = new ContentFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.ll_main,contentFragment, TAG_CONTENT);
		ft.commit();
	}

	public ContentFragment getContentFragment() {
		return (ContentFragment) getSupportFragmentManager().findFragmentByTag(TAG_CONTENT);
	}


	public void setSelectPage(int page){
		contentFragment.setSelectPage(page);
	}

	/**
	 * 再按一次退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open popup consumes this press: it is dismissed and cleared, and the exit timer
			// is left alone.
			if(getContentFragment().window != null && getContentFragment().window.isShowing()){
				getContentFragment().window.dismiss();
				getContentFragment().window = null;
				return false;
			}
			// mExitTime starts at 0, so the first press always shows the prompt and records the
			// time. A second press within 2000 ms finishes the activity, and a later one restarts
			// the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(MainActivity.this, "在按一次退出应用", Toast.LENGTH_SHORT)
					 .show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
