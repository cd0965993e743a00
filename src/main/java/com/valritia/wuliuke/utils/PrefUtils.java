/*
 * Reads and writes single typed values in one private SharedPreferences file, which is opened on
 * each call. Writes use commit, which saves synchronously and blocks the calling thread until the
 * file is written.
 */
package com.valritia.wuliuke.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的工具类，所有数据保存在config文件中
 */
public class PrefUtils {

	/**
	 * Every key in the app shares this one file, so a different name would start with every value
	 * empty.
	 */
	private static final String PREF_NAME = "config";

	private static SharedPreferences getSp(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
		return getSp(ctx).getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		getSp(ctx).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context ctx, String key, int defaultValue) {
		return getSp(ctx).getInt(key, defaultValue);
	}

	public static void putInt(Context ctx, String key, int value) {
		getSp(ctx).edit().putInt(key, value).commit();
	}

	public static String getString(Context ctx, String key, String defaultValue) {
		return getSp(ctx).getString(key, defaultValue);
	}

	/**
	 * value为null时删除该键
	 */
	public static void putString(Context ctx, String key, String value) {
		getSp(ctx).edit().putString(key, value).commit();
	}
}
