/*
 * Stores download data in the database shared through DBHelper. The download_info table holds one
 * row per file segment with its progress, fulfill_file holds finished files, and video_name holds
 * titles keyed by download URL. Downloader saves a file's segments once, reads them back to
 * resume, and updates one row after each chunk it writes. On completion the service swaps a file's
 * segment rows for one fulfill_file row. Multi-row writes run in transactions, and the database is
 * never closed here.
 */
package com.valritia.wuliuke.load;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载数据库的操作类
 * 数据库由DBHelper共用，这里不关闭它
 */
public class Dao {
	/**
	 * Comes from DBHelper.getInstance, so every Dao built from any Context works on the same
	 * database object.
	 */
	private DBHelper dbHelper;

	public Dao(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * 保存一个文件的所有分段
	 */
	public void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// One transaction for all segments: if any insert throws, none are kept, so a file never
		// has only some of its segments saved.
		database.beginTransaction();
		try {
			for (DownloadInfo info : infos) {
				database.execSQL(
						"insert into download_info(thread_id,start_pos,end_pos,compelete_size,url) values (?,?,?,?,?)",
						new Object[] { info.getThreadId(), info.getStartPos(),
								info.getEndPos(), info.getCompeleteSize(),
								info.getUrl() });
			}
			// Without this mark, endTransaction rolls every insert back.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 得到一个文件的所有分段
	 */
	public List<DownloadInfo> getInfos(String urlstr) {
		// Stays empty when the URL has no rows, which Downloader reads as a file not yet started.
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// Column order matches the DownloadInfo constructor arguments read below, and thread_id
		// order puts segment 0 first.
		Cursor cursor = database.rawQuery(
				"select thread_id, start_pos, end_pos, compelete_size, url from download_info where url=? order by thread_id",
				new String[] { urlstr });
		while (cursor.moveToNext()) {
			list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1),
					cursor.getInt(2), cursor.getInt(3), cursor.getString(4)));
		}
		cursor.close();
		return list;
	}

	/**
	 * 更新一个分段的已完成大小
	 */
	public void updateInfos(int threadId, int compeleteSize, String urlstr) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Changes only the row of one segment of one URL; if that row is gone, nothing changes and
		// no error is raised.
		database.execSQL(
				"update download_info set compelete_size=? where thread_id=? and url=?",
				new Object[] { compeleteSize, threadId, urlstr });
	}

	/**
	 * 所有正在下载(未完成)的文件地址
	 */
	public List<String> url() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// Each URL appears once, and order by min(_id) lists files in the order their first
		// segment was saved.
		Cursor cursor = database.rawQuery(
				"select url from download_info group by url order by min(_id)", null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除一个文件的所有分段
	 */
	public void delete(String url) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.delete("download_info", "url=?", new String[] { url });
	}

	/**
	 * 保存一个下载完成的文件，同名的旧记录被替换
	 */
	public void saveFileState(FileState fileState) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Delete then insert in one transaction keeps one row per file name from this method, and
		// a failure leaves the old row as it was.
		database.beginTransaction();
		try {
			database.delete("fulfill_file", "file_name=?",
					new String[] { fileState.getFileName() });
			database.execSQL(
					"insert into fulfill_file(file_name,url,file_size) values (?,?,?)",
					new Object[] { fileState.getFileName(), fileState.getUrl(),
							fileState.getFileSize() });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 所有下载完成的文件
	 */
	public List<FileState> fulfillFile() {
		List<FileState> list = new ArrayList<FileState>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				"select file_name, url, file_size from fulfill_file order by _id", null);
		// Uses the three-argument FileState, so each entry's completed size equals its file size.
		while (cursor.moveToNext()) {
			list.add(new FileState(cursor.getString(0), cursor.getString(1),
					cursor.getInt(2)));
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除一个下载完成的文件记录
	 */
	public void deleteFileState(String fileName) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.delete("fulfill_file", "file_name=?", new String[] { fileName });
	}

	/**
	 * 保存下载地址对应的视频标题，已有的被替换
	 */
	public void saveVideoName(String url, String videoName) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			// Same replace pattern as saveFileState: one title per URL, and the old one survives a
			// failed insert.
			database.delete("video_name", "url=?", new String[] { url });
			database.execSQL("insert into video_name(url,video_name) values (?,?)",
					new Object[] { url, videoName });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 所有视频标题，键为下载地址
	 */
	public Map<String, String> getVideoName() {
		// A HashMap, so iteration order has nothing to do with table order.
		Map<String, String> map = new HashMap<String, String>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select url, video_name from video_name", null);
		while (cursor.moveToNext()) {
			map.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return map;
	}

	/**
	 * 删除一个视频标题
	 */
	public void deleteVideoName(String url) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.delete("video_name", "url=?", new String[] { url });
	}
}
