/*
 * Shared string keys, each holding a lowercase word; the fields are static but not final, so a key
 * can be reassigned at runtime and every reader sees the new value.
 */
package com.valritia.wuliuke.domain;

/** 常量static */
public class ContanceKey {

	public static String KEY_MINGCHENG = "mingcheng";

	public static String KEY_JIESHAO = "jieshao";

	public static String KEY_LEIXING = "leixing";

	public static String KEY_JIJIE = "jijie";

	public static String KEY_JIANYI = "jianyi";

	public static String KEY_MENPIAO = "menpiao";

	public static String KEY_SHIJIAN = "shijian";

	public static String KEY_DIZHI = "dizhi";

}
