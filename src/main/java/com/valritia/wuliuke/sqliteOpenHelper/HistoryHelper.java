/*
 * Opens history.db for search history; the table is made on the first open, and onUpgrade does
 * nothing.
 */
package com.valritia.wuliuke.sqliteOpenHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索历史数据库
 */
public class HistoryHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "history.db";
	/**
	 * Raising this calls the empty onUpgrade, so the existing table stays as it is.
	 */
	private static final int VERSION = 1;

	public HistoryHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id自增，h_name为搜索关键字
		db.execSQL("create table history(_id integer primary key autoincrement, h_name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
