/*
 * Static, mutable slots holding one record's id and descriptive fields, shared process-wide and
 * overwritten by whichever code assigns them last.
 */
package com.valritia.wuliuke.domain;

public class ImportContance {

	public static String ID;
	public static String MINGCHENG;
	public static String SHIJIAN;
	public static String DIZHI;
	public static String MENPIAO;
	public static String LEIXING;
	public static String JIESHAO;
	public static String JIJIE;
	public static String JIANYI;


}
