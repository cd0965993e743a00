/*
 * Wraps one question-detail response; info holds a single JiangHuAllList entry and, unlike flag,
 * has no accessors.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;

/**
 * 提问的详情封装类
 * 
 * 
 */
public class AllMyReplay2 implements Serializable {
	/* 标志 */
	public String flag;
	public JianghuAllData.JiangHuAllList info;

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFlag() {
		return flag;
	}
}
