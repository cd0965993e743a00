// Stand-in for UMeng's MobclickAgent, an outside analytics service: no network; it writes each event,
// page and session call to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onPageStart(String pageName) {
		Log.i(TAG, "page start " + pageName);
	}

	public static void onPageEnd(String pageName) {
		Log.i(TAG, "page end " + pageName);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}
}
