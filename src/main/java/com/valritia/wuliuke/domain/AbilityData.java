/*
 * Holds the parsed ability-model response: a status flag plus an AbilityList that groups six
 * Ability entries with a pass count, a percentile string and a lesson list that reuses
 * CurriculumData.Lessons. The nested classes are non-static inner classes, so each instance
 * belongs to an enclosing AbilityData.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 能力模型data
 * 
 */
public class AbilityData implements Serializable {
	public String flag;// flag:成功|失败|异常,
	public AbilityList info;

	/**
	 * 能力模型
	 *
	 */
	public class AbilityList implements Serializable {
		public Ability innovate;// :各种能力的java类(与接口返回的一致,+2个字段,一个是对应的category的id,另一个是表明当前的能力点),
		public Ability vocational;
		public Ability management;
		public Ability synthesize;
		public Ability job;
		public Ability other;
		public String pass_lesson_count;// :已通过课程数
		public String userpr;// :击败了xx%的人
		public List<CurriculumData.Lessons> lesson;// 课程列表
	}

	/**
	 * 能力模型分类
	 *
	 */
	public class Ability implements Serializable {
		public String category;// 能力(创新，综合，管理等)
		public String level;// 经验等级
		public String level_percent;// 升级百分比
		public String nextpoints;// 下级经验
		public String uid;// 用户id
		public String points;// 经验
	}
}
