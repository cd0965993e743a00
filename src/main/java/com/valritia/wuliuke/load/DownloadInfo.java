/*
 * Holds one segment of a file download as a row of download_info; the segment covers startPos
 * through endPos inclusive, so its length is endPos - startPos + 1, for example 100 bytes for 0 to
 * 99.
 */
package com.valritia.wuliuke.load;

/**
 * 一个下载分段的信息，对应数据库download_info表的一行
 * 分段包含startPos到endPos(含)的字节
 */
public class DownloadInfo {
	private int threadId;// 分段编号
	private int startPos;// 开始位置
	private int endPos;// 结束位置(含)
	/**
	 * The segment thread writes this while the thread run by download() reads it to skip finished
	 * segments, hence volatile.
	 */
	private volatile int compeleteSize;// 已完成的字节数
	private String url;// 下载地址

	public DownloadInfo(int threadId, int startPos, int endPos,
			int compeleteSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}

	public String getUrl() {
		return url;
	}
}
