/*
 * Wraps one question-and-answer detail as info, together with a status flag and an integer total
 * count.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;

/**
 * 问题数据格式
 * 
 * 
 */
public class JianghuQuestionData implements Serializable {
	public String flag;// flag:成功|失败|异常
	public int count;// count:结果总数
	/* 一问一答里头的数据 */
	public JianghuAllData.JiangHuAllList info;// 详情
}
