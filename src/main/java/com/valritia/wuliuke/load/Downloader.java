/*
 * Downloads one file in threadcount parallel segments with HTTP Range requests, writing each into
 * its place in a preallocated local file and saving each segment's progress through Dao so a
 * paused download resumes. download() raises a generation number and starts a thread that prepares
 * the segments, from the database or by fetching the length and splitting it, then starts one
 * DownloadThread per unfinished segment. Every thread checks state and generation, so pause,
 * delete or a newer download() make older threads exit. addProgress sums progress under this
 * object's lock, reports at most every NOTIFY_INTERVAL and calls onFinish once.
 */
package com.valritia.wuliuke.load;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个文件的多线程下载器
 * 文件分成若干段，每段一个线程用HTTP Range请求下载，写到本地文件的对应位置，
 * 每段的进度保存在数据库中，暂停后可以从保存的位置继续下载
 */
public class Downloader {
	private static final int DOWNLOADING = 1;
	private static final int PAUSE = 2;
	/**
	 * DELETE is final: download() only leaves PAUSE and pause() only leaves DOWNLOADING, so
	 * nothing moves out of it.
	 */
	private static final int DELETE = 3;
	// 进度广播的最小间隔(毫秒)
	private static final long NOTIFY_INTERVAL = 500;

	private String urlstr;// 下载地址
	private String fileName;// 文件名
	private String localfile;// 保存路径
	private int threadcount;// 线程数
	private Dao dao;
	private DownloadService service;

	/**
	 * Stays null until prepareInfos succeeds once; later resumes reuse this list instead of the
	 * database or network.
	 */
	private volatile List<DownloadInfo> infos;// 所有分段
	private int fileSize;// 文件大小
	private int completeSize;// 已完成的大小
	/**
	 * Set once the finish callback fires, so onFinish runs at most once even if more progress
	 * arrives.
	 */
	private boolean finished = false;
	private long lastNotify = 0;
	private volatile int state = PAUSE;
	// 每次开始下载加一，上一次开始的线程发现不同就退出
	private volatile int generation = 0;
	// 准备分段时用的锁，不占用this，暂停等操作不会被网络请求卡住
	private final Object prepareLock = new Object();

	public Downloader(String urlstr, String fileName, String localfile,
			int threadcount, Dao dao, DownloadService service) {
		this.urlstr = urlstr;
		this.fileName = fileName;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.dao = dao;
		this.service = service;
	}

	public String getUrl() {
		return urlstr;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public boolean isDownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * 开始或继续下载
	 */
	public void download() {
		final int myGeneration;
		synchronized (this) {
			// Only a paused downloader starts: a running one ignores the call, a deleted one never
			// restarts.
			if (state != PAUSE) {
				return;
			}
			state = DOWNLOADING;
			// Threads holding an older number stop at their next check, so a quick pause then
			// resume does not leave two rounds writing.
			myGeneration = ++generation;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					prepare();
				} catch (IOException e) {
					e.printStackTrace();
					stopOnError(myGeneration);
					return;
				}
				// Checked again after prepare, since the network request may take long and a
				// pause, delete or newer download() can happen meanwhile.
				if (infos == null || state != DOWNLOADING || generation != myGeneration) {
					return;
				}
				boolean allDone = true;
				for (DownloadInfo info : infos) {
					// Example: segment 0 to 99 with 40 bytes done is unfinished and gets a thread
					// that resumes at byte 40.
					if (info.getCompeleteSize() < info.getEndPos() - info.getStartPos() + 1) {
						allDone = false;
						new DownloadThread(info, myGeneration).start();
					}
				}
				if (allDone) {
					// When every segment was already complete, adding zero still runs the
					// completeSize >= fileSize check and fires the finish.
					addProgress(0);
				}
			}
		}.start();
	}

	/**
	 * 暂停
	 */
	public synchronized void pause() {
		if (state == DOWNLOADING) {
			state = PAUSE;
		}
	}

	/**
	 * 取消下载，线程停止，不再保存进度
	 */
	public synchronized void delete() {
		state = DELETE;
	}

	/**
	 * 第一次下载时取得文件大小，创建本地文件并分段保存到数据库；
	 * 数据库中已有分段时从分段继续
	 */
	private void prepare() throws IOException {
		synchronized (prepareLock) {
			// The separate lock lets only one thread prepare while pause() and delete(), which
			// lock this, stay free during the request.
			if (infos == null) {
				prepareInfos();
			}
		}
	}

	private void prepareInfos() throws IOException {
		List<DownloadInfo> list = dao.getInfos(urlstr);
		if (list.isEmpty()) {
			HttpURLConnection connection = (HttpURLConnection) requestUrl().openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			int length;
			try {
				// This first GET only reads the length; the body is not read and the connection is
				// closed.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("download failed: " + connection.getResponseCode());
				}
				length = connection.getContentLength();
			} finally {
				connection.disconnect();
			}
			if (length <= 0) {
				throw new IOException("no content length: " + urlstr);
			}
			File file = new File(localfile);
			file.getParentFile().mkdirs();
			RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
			// Preallocates the full length so every segment thread can seek to its own start.
			accessFile.setLength(length);
			accessFile.close();
			// Example: length 10 and 3 threads give range 3 and segments 0-2, 3-5 and 6-9; the
			// last takes the remainder.
			int range = length / threadcount;
			for (int i = 0; i < threadcount; i++) {
				int startPos = i * range;
				int endPos = (i == threadcount - 1) ? length - 1 : (i + 1) * range - 1;
				list.add(new DownloadInfo(i, startPos, endPos, 0, urlstr));
			}
			// A delete during the request leaves nothing saved and infos null, so the check after
			// prepare ends the round.
			if (state == DELETE) {
				return;
			}
			dao.saveInfos(list);
		}
		// Totals come from the segments, so a resumed download gets its size and progress back
		// from the saved rows.
		int size = 0;
		int complete = 0;
		for (DownloadInfo info : list) {
			size += info.getEndPos() - info.getStartPos() + 1;
			complete += info.getCompeleteSize();
		}
		synchronized (this) {
			fileSize = size;
			completeSize = complete;
			infos = list;
		}
	}

	/**
	 * 请求用的地址：路径中连续的斜杠合并成一个(下载地址里有"//edu")，指向的还是同一个文件
	 */
	private URL requestUrl() throws IOException {
		URL url = new URL(urlstr);
		return new URL(url.getProtocol(), url.getHost(), url.getPort(),
				url.getFile().replaceAll("/{2,}", "/"));
	}

	/**
	 * 累加进度，定时通知服务；全部完成时通知服务一次
	 */
	private void addProgress(int length) {
		boolean done = false;
		boolean notify = false;
		int current;
		synchronized (this) {
			completeSize += length;
			current = completeSize;
			// A deleted download never finishes; progress is reported only while running.
			if (completeSize >= fileSize && !finished && state != DELETE) {
				finished = true;
				done = true;
			} else if (!finished && state == DOWNLOADING) {
				long now = System.currentTimeMillis();
				if (now - lastNotify >= NOTIFY_INTERVAL) {
					lastNotify = now;
					notify = true;
				}
			}
		}
		// Service callbacks run outside the lock, so database and broadcast work never hold it.
		if (done) {
			service.onFinish(this);
		} else if (notify) {
			service.onProgress(this, current);
		}
	}

	/**
	 * 出错时暂停，用户可以再点击继续
	 */
	private void stopOnError(int myGeneration) {
		synchronized (this) {
			// Errors from a paused, deleted or superseded round are ignored so they cannot pause a
			// newer round.
			if (state != DOWNLOADING || generation != myGeneration) {
				return;
			}
			state = PAUSE;
		}
		service.onError(this);
	}

	/**
	 * 下载一个分段的线程
	 * 同一分段同时只有一个线程在写，新开始的线程等上一次的线程退出后再继续
	 */
	private class DownloadThread extends Thread {
		private DownloadInfo info;
		private int myGeneration;

		public DownloadThread(DownloadInfo info, int myGeneration) {
			this.info = info;
			this.myGeneration = myGeneration;
		}

		private boolean isCurrent() {
			return state == DOWNLOADING && generation == myGeneration;
		}

		@Override
		public void run() {
			synchronized (info) {
				int endPos = info.getEndPos();
				// Resumes after what is done: start 100 with 40 bytes completed gives pos 140.
				int pos = info.getStartPos() + info.getCompeleteSize();
				if (pos > endPos || !isCurrent()) {
					return;
				}
				HttpURLConnection connection = null;
				RandomAccessFile randomAccessFile = null;
				InputStream is = null;
				try {
					connection = (HttpURLConnection) requestUrl().openConnection();
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");
					// 只请求这一段还没下载的部分
					connection.setRequestProperty("Range", "bytes=" + pos + "-" + endPos);
					// A 200 reply would send the file from byte 0 and put wrong bytes at pos, so
					// only 206 Partial Content is accepted.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						throw new IOException("range not served: " + connection.getResponseCode());
					}
					randomAccessFile = new RandomAccessFile(localfile, "rw");
					randomAccessFile.seek(pos);
					is = connection.getInputStream();
					byte[] buffer = new byte[32 * 1024];
					int length;
					while (pos <= endPos && isCurrent()
							&& (length = is.read(buffer, 0, Math.min(buffer.length, endPos - pos + 1))) != -1) {
						randomAccessFile.write(buffer, 0, length);
						pos += length;
						info.setCompeleteSize(info.getCompeleteSize() + length);
						// Each chunk is saved before it is counted, so a resume never skips bytes
						// that were not written.
						dao.updateInfos(info.getThreadId(), info.getCompeleteSize(), urlstr);
						addProgress(length);
					}
					// The stream ended before endPos while this round is still current, which
					// counts as an error and pauses the download.
					if (pos <= endPos && isCurrent()) {
						throw new IOException("connection closed early: " + urlstr);
					}
				} catch (IOException e) {
					e.printStackTrace();
					stopOnError(myGeneration);
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (randomAccessFile != null) {
							randomAccessFile.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}
	}
}
