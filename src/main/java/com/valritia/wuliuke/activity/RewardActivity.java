/*
 * A CaptureActivity given the video-capture intent action, the movies directory, a .mp4 suffix and
 * the "mRecordFilePath" key.
 */
package com.valritia.wuliuke.activity;

import android.os.Environment;
import android.provider.MediaStore;

/**
 * 拍摄视频：返回视频路径"mRecordFilePath"
 */
public class RewardActivity extends CaptureActivity {
	public RewardActivity() {
		super(MediaStore.ACTION_VIDEO_CAPTURE, Environment.DIRECTORY_MOVIES, ".mp4", "mRecordFilePath");
	}
}
