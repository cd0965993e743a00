/*
 * Returns the current local time as a formatted string by delegating to DateFormat.
 */
package com.valritia.wuliuke.utils;

/**
 * 通用工具
 */
public class CommonUtil {

	/**
	 * 当前时间字符串(yyyy-MM-dd HH:mm:ss)，用作"最后更新"时间
	 */
	public static String getStringDate() {
		return DateFormat.getCurrentStringDate();
	}
}
