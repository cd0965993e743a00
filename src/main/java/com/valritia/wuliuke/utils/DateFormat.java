/*
 * Formats the current time, and splits the difference between two timestamps of the same pattern
 * into days, hours, minutes and seconds.
 */
package com.valritia.wuliuke.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具：当前时间字符串，两个时间之差
 */
public class DateFormat {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentStringDate() {
		SimpleDateFormat format = new SimpleDateFormat(PATTERN);
		return format.format(new Date());
	}

	/**
	 * 计算 start - now 的时间差
	 *
	 * @return {天, 小时, 分, 秒}
	 */
	public static long[] formatTime(String start, String now) {
		SimpleDateFormat format = new SimpleDateFormat(PATTERN);
		long diff = 0;
		try {
			// If either string fails to parse, diff stays 0 and every part of the result is zero;
			// a now later than start gives negative parts.
			diff = format.parse(start).getTime() - format.parse(now).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Example: a gap of 1 day, 2 h, 3 min and 4 s is 93784000 ms, which gives {1, 2, 3, 4}.
		long days = diff / (1000 * 60 * 60 * 24);
		long hours = (diff / (1000 * 60 * 60)) % 24;
		long minutes = (diff / (1000 * 60)) % 60;
		long seconds = (diff / 1000) % 60;
		return new long[] { days, hours, minutes, seconds };
	}
}
