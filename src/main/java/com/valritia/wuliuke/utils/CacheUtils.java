package com.valritia.wuliuke.utils;

import android.content.Context;

/**
 * 缓存工具
 *
 */
public class CacheUtils {

	/**
	 * 设置缓存
	 *
	 * @param ctx
	 * @param url
	 * @param value
	 */
	public static void setCache(Context ctx, String url, String value){
		// The request URL is used as the preference key, so each URL keeps one cached value and a
		// later call overwrites it.
		PrefUtils.putString(ctx, url, value);
	}

	/**
	 * 获取缓存
	 *
	 * @param ctx
	 * @param url
	 */
	public static String getCache(Context ctx, String url, String defValue) {
		return PrefUtils.getString(ctx, url, defValue);
	}
}
