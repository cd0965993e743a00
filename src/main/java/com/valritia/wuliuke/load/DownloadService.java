/*
 * Runs downloads in the background, turning each command intent into calls on one Downloader per
 * URL, where the URL is URL_PATH plus the file name. Downloaders live in the static downloaders
 * map and their page state in ListState.state, keyed by file name. Downloader threads call back
 * onProgress, onFinish and onError, which update that state and the database and send updateUI
 * broadcasts. The service stops itself when a delete or a finish leaves the map empty.
 */
package com.valritia.wuliuke.load;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载服务
 * 处理页面发来的命令(intent的"flag")：
 * startDownload 开始下载(fileName, VideoName)
 * setState 切换一个文件的下载/暂停(fileName)
 * setAllState 全部开始或全部暂停(fileName, isAllStart)
 * delete 取消下载并删除记录(fileName)
 * 下载进度通过"updateUI"广播发出，extra为"url"和"completeSize"(整个文件已完成的字节数)
 */
public class DownloadService extends Service {
	// 视频的下载地址，加上文件名就是完整地址，也是downloaders和数据库中的键
	public static final String URL_PATH = "http://dev01.wuliuke.com.cn//edu/uploads/uploadFile/Lesson/mediaId/";
	// 本地保存的目录
	public static final String LOCAL_PATH = "/mnt/sdcard/localDown";
	// 每个文件的下载线程数
	private static final int THREAD_COUNT = 3;

	// 存放各个下载器，键为下载地址
	public static Map<String, Downloader> downloaders = new ConcurrentHashMap<String, Downloader>();

	private Dao dao;

	@Override
	public void onCreate() {
		super.onCreate();
		dao = new Dao(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String flag = intent.getStringExtra("flag");
		String fileName = intent.getStringExtra("fileName");
		// Built for every command, since the URL is the key for downloaders and for the database
		// rows.
		String url = URL_PATH + fileName;
		if ("startDownload".equals(flag)) {
			// 保存视频标题，下载页面按地址显示
			dao.saveVideoName(url, intent.getStringExtra("VideoName"));
			start(fileName, url);
		} else if ("setState".equals(flag)) {
			Downloader downloader = downloaders.get(url);
			// Toggles: a running downloader is paused; no downloader, a paused one or a deleted
			// one leads to start.
			if (downloader != null && downloader.isDownloading()) {
				pause(fileName, downloader);
			} else {
				start(fileName, url);
			}
		} else if ("setAllState".equals(flag)) {
			// A missing extra counts as false, so the file is paused.
			if (intent.getBooleanExtra("isAllStart", false)) {
				start(fileName, url);
			} else {
				Downloader downloader = downloaders.get(url);
				if (downloader != null) {
					pause(fileName, downloader);
				}
			}
		} else if ("delete".equals(flag)) {
			delete(fileName, url);
		}
		// The system will not recreate this service by itself after killing it.
		return START_NOT_STICKY;
	}

	/**
	 * 开始或继续下载，没有下载器时新建一个(数据库中有分段的从分段继续)
	 */
	private void start(String fileName, String url) {
		Downloader downloader = downloaders.get(url);
		// A new downloader resumes from any segments already saved for this URL, because its
		// prepare step reads them first.
		if (downloader == null) {
			downloader = new Downloader(url, fileName, LOCAL_PATH + "/" + fileName,
					THREAD_COUNT, dao, this);
			downloaders.put(url, downloader);
		}
		// Set before download(), which returns at once when already running, so a repeated start
		// only rewrites this state.
		ListState.state.put(fileName, ListState.DOWNLOADING);
		downloader.download();
	}

	private void pause(String fileName, Downloader downloader) {
		downloader.pause();
		ListState.state.put(fileName, ListState.PAUSE);
	}

	/**
	 * 取消下载，删除分段和标题记录(本地文件由页面删除)
	 */
	private void delete(String fileName, String url) {
		// Removed first so a later start builds a fresh downloader; delete() then makes its
		// threads stop and blocks any finish callback.
		Downloader downloader = downloaders.remove(url);
		if (downloader != null) {
			downloader.delete();
		}
		ListState.state.put(fileName, ListState.PAUSE);
		dao.delete(url);
		dao.deleteVideoName(url);
		stopIfIdle();
	}

	/**
	 * 下载线程中调用：发送进度广播
	 */
	void onProgress(Downloader downloader, int completeSize) {
		// completeSize counts the whole file, not one segment.
		sendUpdate(downloader.getUrl(), completeSize);
	}

	/**
	 * 下载线程中调用：下载完成，分段记录换成完成记录，再通知页面
	 */
	void onFinish(Downloader downloader) {
		String url = downloader.getUrl();
		// Segment rows are dropped and one finished row saved, then a broadcast with completeSize
		// equal to the file size tells the page it is done.
		downloaders.remove(url);
		ListState.state.put(downloader.getFileName(), ListState.PAUSE);
		dao.delete(url);
		dao.saveFileState(new FileState(downloader.getFileName(), url,
				downloader.getFileSize()));
		sendUpdate(url, downloader.getFileSize());
		stopIfIdle();
	}

	/**
	 * 下载线程中调用：出错后下载器已暂停
	 */
	void onError(Downloader downloader) {
		ListState.state.put(downloader.getFileName(), ListState.PAUSE);
	}

	private void sendUpdate(String url, int completeSize) {
		Intent intent = new Intent("updateUI");
		intent.putExtra("url", url);
		intent.putExtra("completeSize", completeSize);
		sendBroadcast(intent);
	}

	/**
	 * 没有下载器时停止服务
	 */
	private void stopIfIdle() {
		if (downloaders.isEmpty()) {
			stopSelf();
		}
	}
}
