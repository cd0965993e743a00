/*
 * Empties the app's internal and external cache directories but keeps the directories themselves.
 */
package com.valritia.wuliuke.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存
 * 只删除缓存目录(内部缓存和外部缓存)中的文件，登录信息、设置和数据库都保留
 */
public class DataCleanManager {

	/**
	 * 清除应用缓存，即设置页面显示大小的那部分数据
	 */
	public static void cleanApplicationData(Context context) {
		cleanInternalCache(context);
		cleanExternalCache(context);
	}

	/**
	 * 清除内部缓存 /data/data/包名/cache
	 */
	private static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除外部缓存 /mnt/sdcard/Android/data/包名/cache
	 */
	private static void cleanExternalCache(Context context) {
		// getExternalCacheDir can return null when external storage is unavailable; the null check
		// below then skips it.
		deleteFilesByDirectory(context.getExternalCacheDir());
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				// Subdirectories are emptied first because File.delete removes a directory only
				// once it is empty.
				if (item.isDirectory()) {
					deleteFilesByDirectory(item);
				}
				item.delete();
			}
		}
	}
}
