/*
 * Shared map from file name to DOWNLOADING or PAUSE that DownloadService writes, also from
 * download threads.
 */
package com.valritia.wuliuke.load;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个文件的下载状态，键为文件名
 * 1 下载中，2 已暂停
 */
public class ListState {
	public static final int DOWNLOADING = 1;
	public static final int PAUSE = 2;

	public static Map<String, Integer> state = new ConcurrentHashMap<String, Integer>();
}
