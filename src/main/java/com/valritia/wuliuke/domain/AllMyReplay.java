/*
 * Carries a question-list response as a flag and a list of JianghuAllData.JiangHuAllList entries,
 * with plain getters and setters.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 全部提问和我的提问封装类
 * 
 * 
 */
public class AllMyReplay implements Serializable {
	private static final long serialVersionUID = 1L;
	/* 标志 */
	public String flag;
	public List<JianghuAllData.JiangHuAllList> info;

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setInfo(List<JianghuAllData.JiangHuAllList> info) {
		this.info = info;
	}

	public String getFlag() {
		return flag;
	}

	public List<JianghuAllData.JiangHuAllList> getInfo() {
		return info;
	}

	/**
	 * Unlike flag and info, count has no getter or setter and is read or written directly.
	 */
	public int count;
}
