/*
 * Shows the installed version name, opens three help pages in their own activities, and checks a
 * server for a newer build. Update data (important, url, number) is first read from preferences
 * and then replaced and saved when the network reply arrives. The "new" badge and the update
 * button both compare number with the installed versionName as plain strings. Updating runs a
 * confirm dialog, then a progress dialog that downloads the APK. The file is installed only when
 * its package name and signer set match this app. The single dialog field is reassigned by each
 * dialog and read by the callbacks when they fire.
 */
package com.valritia.wuliuke.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.wuliuke.R;
import com.valritia.wuliuke.base.BaseActivity;
import com.valritia.wuliuke.global.GlobalConstants;
import com.valritia.wuliuke.utils.PrefUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.rb_contact)
	private RadioButton rb_contact;
	@ViewInject(R.id.rb_problem)
	private RadioButton rb_problem;
	@ViewInject(R.id.rb_law)
	private RadioButton rb_law;
	@ViewInject(R.id.rb_updata)
	private RadioButton rb_updata;
	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	@ViewInject(R.id.tv_newVersion)
	private TextView tv_newVersion;

	/**
	 * Holds "1" when the server marks the update as mandatory. It is used only to block the back
	 * key on the progress dialog.
	 */
	private String important;
	private String number;
	/**
	 * Download address of the APK, taken from preferences or from the latest update reply.
	 */
	private String url;
	/**
	 * Shared by the confirm and progress dialogs. Callbacks read it when they fire, so they act on
	 * whichever dialog was created last.
	 */
	AlertDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);

		initData();
	}

	private void initData() {
		// The request is async, so the preference reads below give the cached values first. The
		// reply later overwrites them.
		checkUpdate();
		rb_contact.setOnClickListener(this);
		rb_problem.setOnClickListener(this);
		rb_law.setOnClickListener(this);
		rb_updata.setOnClickListener(this);
		// getVersionCode returns versionName, so a build named "2.1" shows "V2.1".
		tv_version.setText("V" + getVersionCode());
		important = PrefUtils.getString(getApplicationContext(), "UPDATE_important", null);
		url = PrefUtils.getString(getApplicationContext(), "UPDATE_url", null);
		number = PrefUtils.getString(getApplicationContext(), "UPDATE_number", null);
		// Hides the badge when nothing is cached or the cached number equals the installed name.
		if (TextUtils.isEmpty(number) || getVersionName().equals(number)) {
			tv_newVersion.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取最新版本信息，保存后显示新版本标记
	 */
	private void checkUpdate() {
		HttpUtils utils = new HttpUtils();
		// xUtils counts this expiry in milliseconds, so a cached reply is almost never reused and
		// each visit refetches.
		utils.configCurrentHttpCacheExpiry(10);
		utils.send(HttpRequest.HttpMethod.GET, GlobalConstants.UPDATE, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Only flag "1" updates the fields and preferences. Other flags keep the
					// cached data.
					if ("1".equals(jsonObject.getString("flag"))) {
						JSONObject info = jsonObject.getJSONObject("info");
						important = info.getString("important");
						url = info.getString("url");
						number = info.getString("number");
						PrefUtils.putString(getApplicationContext(), "UPDATE_important", important);
						PrefUtils.putString(getApplicationContext(), "UPDATE_url", url);
						PrefUtils.putString(getApplicationContext(), "UPDATE_number", number);
						if (TextUtils.isEmpty(number) || getVersionName().equals(number)) {
							tv_newVersion.setVisibility(View.GONE);
						} else {
							tv_newVersion.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// On failure the cached preference values stay in use.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * Returns the installed versionName, or "" if the package lookup fails.
	 */
	private String getVersionCode() {
		PackageManager pm = getPackageManager();
		String versionName = "";
		try {
			PackageInfo packInfo = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		Intent intent =  new Intent();
		switch (v.getId()) {
		case R.id.rb_contact:
			intent.setClass(this, ContactActivity.class);
			intent.putExtra("url", "http://dev01.app.example/edu/html/ContactUs.html");
			startActivity(intent);
			break;
		case R.id.rb_problem:
			intent.setClass(this, ProblemActivity.class);
			intent.putExtra("url", "http://dev01.app.example/edu/html/CommonProblem.html");
			startActivity(intent);
			break;
		case R.id.rb_law:
			intent.setClass(this, LawActivity.class);
			intent.putExtra("url", "http://dev01.app.example/edu/html/LegalProtocol.html");
			startActivity(intent);
			break;
		case R.id.rb_updata:
			// The check is string inequality, not ordering. With "1.2" installed, a server number
			// of "1.1" still opens the update dialog.
			if (!TextUtils.isEmpty(number) && !getVersionName().equals(number)) {
				showSelectDialog(0);
			} else {
				Toast.makeText(getApplicationContext(), "没有新版本", Toast.LENGTH_SHORT).show();
				// Hides the badge as well, since there is nothing to install.
				tv_newVersion.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 获取版本名称
	 */
	private String getVersionName() {
		PackageManager pm = getPackageManager();
		String versionName = "";
		try {
			PackageInfo packInfo = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Only flag 0 builds a dialog. Any other value returns without showing anything.
	 */
	private void showSelectDialog(int flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (flag) {
		case 0:
			View view = View.inflate(this, R.layout.update_dialog, null);
			final TextView tv_cancel_btn = (TextView) view.findViewById(R.id.tv_cancel_btn);
			final TextView tv_ok_btn = (TextView) view.findViewById(R.id.tv_ok_btn);
			tv_cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dialog is assigned further down, but the click handler reads the field at
					// click time, so it dismisses this dialog.
					dialog.dismiss();
				}
			});
			tv_ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					showUpdataDialog();

				}
			});

			// Created after the buttons are wired but before any click can happen.
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setView(view, 0, 0, 0, 0);
			dialog.show();
			break;
		}

	}

	private void showUpdataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_update_progess, null);
		final ProgressBar pb_progress = (ProgressBar)view.findViewById(R.id.pb_progress);
		final TextView tv_progress = (TextView)view.findViewById(R.id.tv_progress);
		// The download target is on external storage, so nothing is fetched unless it is mounted.
		// Otherwise only the toast shows, and no progress dialog opens.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			
			 // The download starts before the progress dialog exists. The callbacks rely on dialog
			 // being reassigned below before they run.
			 HttpUtils http = new HttpUtils();
		        http.download(url, 
		        		Environment.getExternalStorageDirectory().getAbsolutePath() + "/WuLiuke.apk", 
		        		new RequestCallBack<File>() {
		                    @Override
		                    public void onSuccess(ResponseInfo<File> responseInfo) {
		                        // Closes the progress dialog first. The file is then either handed
		                        // to the installer or deleted.
		                        dialog.dismiss();
		                        if (isSignedAsThisApp(responseInfo.result)) {
		                            installAPK(responseInfo.result);
		                        } else {
		                            responseInfo.result.delete();
		                            Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
		                        }
		                    }

		                    @Override
		                    public void onLoading(long total, long current, boolean isUploading) {
		                    	super.onLoading(total, current, isUploading);
		                    	// The math stays in long until the cast, so large files do not
		                    	// overflow. For example, current 512000 and total 2048000 give 25.
		                    	int progress = (int)(100 * current / total);
		                    	tv_progress.setText(progress+"%");
		                    	pb_progress.setProgress(progress);
		                    	
		                    }
		                    @Override
		                    public void onFailure(HttpException arg0, String arg1) {
		                    	Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
		                    	dialog.dismiss();
		                    }
		                });  
		} else {
			Toast.makeText(this, "sd卡不可用", Toast.LENGTH_SHORT).show();
			// Returns before building the progress dialog, so dialog still refers to the dismissed
			// confirm dialog.
			return;
		}
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if ("1".equals(important)) {
						flag = true;
					} else {
						Toast.makeText(AboutActivity.this, "后台更新...", Toast.LENGTH_SHORT).show();
						AboutActivity.this.dialog.dismiss();
					}
				}
				return flag;
			}
		});
		
	}
	/**
	 * A null file, an unreadable archive, a package name other than this app's, or an empty signer
	 * list on either side all return false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		if (apk == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			// The signers are compared as sets, so order does not matter. The archive must carry
			// exactly the same certificates as the running app, no more and no fewer.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 安装应用
	 */
	private void installAPK(File apk) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Hands the file URI to the system installer using the standard APK MIME type.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
		dialog.dismiss();
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the two calls pair
		// up.
		MobclickAgent.onPageStart("关于物留客页面");
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于物留客页面");
		MobclickAgent.onPause(this);// 统计时长
	}
}
