/*
 * Creates and hands out one SQLite helper for download.db, built on the application context so
 * that no activity is held. getInstance is synchronized, so concurrent first calls still create a
 * single instance.
 */
package com.valritia.wuliuke.load;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载数据库
 * download_info：正在下载的文件的分段进度
 * fulfill_file：已下载完成的文件
 * video_name：下载地址对应的视频标题
 * 全应用共用一个实例，下载线程和页面可以同时读写
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "download.db";
	private static final int VERSION = 1;

	private static DBHelper instance;

	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These tables are created only when the database file is first made; editing the
		// statements has no effect on an existing install while VERSION stays 1.
		db.execSQL("create table download_info(_id integer primary key autoincrement, thread_id integer, "
				+ "start_pos integer, end_pos integer, compelete_size integer, url text)");
		db.execSQL("create table fulfill_file(_id integer primary key autoincrement, file_name text, "
				+ "url text, file_size integer)");
		db.execSQL("create table video_name(_id integer primary key autoincrement, url text, video_name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
