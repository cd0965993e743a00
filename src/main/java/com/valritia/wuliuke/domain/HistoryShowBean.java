/*
 * A plain holder that pairs a keyword with a drawable, filled through setters and read by
 * SearchHistoryAdapter.
 */
package com.valritia.wuliuke.domain;

import android.graphics.drawable.Drawable;

/**
 * 搜索历史列表的一项
 */
public class HistoryShowBean {
	// 搜索关键字
	private String keyword;
	// 左边的图标
	private Drawable image;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}
}
