/*
 * Starts a system capture intent that writes into a new file under the app's external files
 * directory, then returns that file's path to the caller. The path is saved in the instance state.
 * If the activity is recreated while the capture app is open, onCreate restores the path instead
 * of launching again, and onActivityResult can still report it.
 */
package com.valritia.wuliuke.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.valritia.wuliuke.base.BaseActivity;

import java.io.File;

/**
 * 交给系统相机拍摄，文件存在应用的外部文件目录，拍好后把路径返回给调用者；拍照和录像共用
 */
abstract class CaptureActivity extends BaseActivity {
	// MediaStore的拍摄动作
	private final String action;
	// 外部文件目录下的子目录
	private final String dirType;
	// 文件扩展名
	private final String suffix;
	// 返回路径用的extra名
	private final String pathExtra;
	// 拍摄文件的路径
	private String path;

	/**
	 * The extra key is used both for the result intent and for the saved instance state.
	 */
	CaptureActivity(String action, String dirType, String suffix, String pathExtra) {
		this.action = action;
		this.dirType = dirType;
		this.suffix = suffix;
		this.pathExtra = pathExtra;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 重建时相机已经打开过
			path = savedInstanceState.getString(pathExtra);
			return;
		}
		// The file name is the current time in milliseconds plus the suffix.
		File file = new File(getExternalFilesDir(dirType), System.currentTimeMillis() + suffix);
		path = file.getAbsolutePath();
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// The request code is not checked in onActivityResult, since this is the only request this
		// screen starts.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(pathExtra, path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra(pathExtra, path);
			setResult(RESULT_OK, intent);
		} else {
			// 取消时不带数据，调用者只在有数据时读取路径
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
