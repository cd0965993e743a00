package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 课程排行榜
 * 
 * 
 */
public class RankingCourseData implements Serializable {
	public String flag;// flag:成功|失败|异常,
	public List<Course> info; // 用于存放课程的数据

	public class Course implements Serializable {
		public String id;// : 课程id,
		public String name;// :课程名称,
		public String date;// :日期
		public String face;// :课程的封面,
		public String teacher;// :老师,
		/**
		 * Holds a view count as a string.
		 */
		public String viewNum;// :课程的浏览量,
	}
}
