// Stand-in for UMeng's PushAgent, an outside push service: no network; it keeps whether push is enabled
// in the app's preferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {

	static final String PREFS = "umeng_push";

	private final SharedPreferences prefs;

	private PushAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * New agent per call; UMeng shares one.
	 */
	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	public void enable() {
		prefs.edit().putBoolean("enabled", true).commit();
	}

	public void disable() {
		prefs.edit().putBoolean("enabled", false).commit();
	}
}
