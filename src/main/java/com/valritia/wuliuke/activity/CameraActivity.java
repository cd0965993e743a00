/*
 * Photo capture: system camera action, pictures directory, ".jpg" suffix, and the path returned
 * under "mImagePath".
 */
package com.valritia.wuliuke.activity;

import android.os.Environment;
import android.provider.MediaStore;

/**
 * 拍照：返回图片路径"mImagePath"
 */
public class CameraActivity extends CaptureActivity {
	public CameraActivity() {
		super(MediaStore.ACTION_IMAGE_CAPTURE, Environment.DIRECTORY_PICTURES, ".jpg", "mImagePath");
	}
}
