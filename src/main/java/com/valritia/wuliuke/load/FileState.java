/*
 * Carries a file's name, URL, completed bytes and size; the three-argument constructor, used for
 * finished files, sets the completed bytes to the size.
 */
package com.valritia.wuliuke.load;

/**
 * 一个下载文件的状态：文件名、下载地址、已完成大小、文件大小
 */
public class FileState {
	private String fileName;
	private String url;
	private int completeSize;
	private int fileSize;

	/**
	 * 正在下载的文件
	 */
	public FileState(String fileName, String url, int completeSize,
			int fileSize) {
		this.fileName = fileName;
		this.url = url;
		this.completeSize = completeSize;
		this.fileSize = fileSize;
	}

	/**
	 * 已下载完成的文件，已完成大小就是文件大小
	 */
	public FileState(String fileName, String url, int fileSize) {
		this(fileName, url, fileSize, fileSize);
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public int getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(int completeSize) {
		this.completeSize = completeSize;
	}

	public int getFileSize() {
		return fileSize;
	}
}
