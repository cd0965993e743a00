/*
 * Stateless helpers for network checks, dp conversion, the soft keyboard, video thumbnails, status
 * bar height, and conversions between second timestamps, date strings and play-time text. The
 * static methods take a Context or Activity; getFormatDate and stringForTime are instance methods
 * and need a Utils object.
 */
package com.valritia.wuliuke.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valritia.wuliuke.tools.WifiUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * 常用工具类
 */
public class Utils {

	/**
	 * 判断是否有网络连接（手机网络或wifi）
	 */
	public static boolean isConnected(Context context) {
		return new WifiUtils(context).isConnected();
	}

	/**
	 * dp转px
	 */
	public static int dip2px(int dip, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's window token stands for the whole window, so the keyboard is hidden
		// whichever view has focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
				.getWindowToken(), 0);
	}

	/**
	 * 打开软键盘，输入到当前获得焦点的控件
	 */
	public static void openKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			// Falls back to the decor view when nothing has focus, so the call still has a view to
			// target.
			view = activity.getWindow().getDecorView();
		}
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 取视频的第一帧作为缩略图
	 */
	public static Bitmap createVideoThumbnail(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// Called with no argument, getFrameAtTime returns a frame near the start; release runs
			// in finally even if setDataSource throws.
			return retriever.getFrameAtTime();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 状态栏高度(px)
	 */
	public static int getStatusHeight(Activity activity) {
		int resourceId = activity.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system dimension does not exist, and then 0 is
		// returned.
		if (resourceId > 0) {
			return activity.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * 时间戳(秒)转换成 年-月-日 时:分
	 */
	public static String getStrTime_ymd_hm(String timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Seconds are multiplied by 1000 for Date, so "60" becomes one minute after the epoch in
		// the device's time zone; a non-numeric string throws NumberFormatException.
		return sdf.format(new Date(Long.valueOf(timestamp) * 1000L));
	}

	/**
	 * 时间戳(秒)转换成 年-月-日
	 */
	public static String getStrTime_ymd2(String timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(Long.valueOf(timestamp) * 1000L));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转换成时间戳(秒)
	 */
	public static String getTime(String dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timestamp = null;
		try {
			Date d = sdf.parse(dateTime);
			// Dividing by 1000 drops the milliseconds; if parsing fails, null is returned.
			timestamp = String.valueOf(d.getTime() / 1000L);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timestamp;
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public String getFormatDate() {
		return DateFormat.getCurrentStringDate();
	}

	/**
	 * 毫秒转换成播放时间 00:00 或 0:00:00
	 */
	public String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		// Example: 3725000 ms is 3725 s, which gives 1:02:05; 65000 ms gives 01:05 because hours
		// is 0.
		int hours = totalSeconds / 3600;
		Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}
}
