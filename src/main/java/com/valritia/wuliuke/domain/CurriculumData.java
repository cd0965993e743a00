/*
 * Describes a single-course response: info carries the course's lesson videos and a Courseinfo
 * block with its tags and teachers. Lessons is also reused by AbilityData for its lesson list.
 * Every value arrives as a string, so numeric fields such as mediaTime, weight or price must be
 * parsed before use.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程列表格式
 * 
 */
public class CurriculumData implements Serializable {
	public String flag;// flag:成功|失败|异常,
	public Curriculum info;

	/**
	 * 课程列表
	 * 
	 * 
	 */
	public class Curriculum implements Serializable {
		public ArrayList<Lessons> lessons;
		public Courseinfo courseinfo;
	}

	public class Courseinfo implements Serializable {
		public String id;
		public String introduction;
		public String face;
		public String type;
		public String period;
		public String fee;
		public String name;
		public ArrayList<Tag> tags;
		public ArrayList<Teacher> teachers;
	}

	/**
	 * Pairs a tag label with its background colour string exactly as sent by the server.
	 */
	public class Tag implements Serializable {
		public String tagName;
		public String bgcolor;
	}

	public class Teacher implements Serializable {
		public String teacher;
		public String face;
		public String teacherInfo;
	}

	/**
	 * 视频列表
	 * 
	 * 
	 */
	public class Lessons implements Serializable {
		public String addtime;// : 课程添加的时间,
		public String category;// : 分类，取值分类id，参考分类表,
		public String courseId;// :课程id,
		public String face;// :课程封面,
		/**
		 * Because this and buy_status are filled only for online requests, code reading them must
		 * allow null.
		 */
		public String pass_status;// :(取值已通过，未通过)
											// 此字段为判明,此课程是否通过，只有当SingleCourse接口的参数online为true时才会返回此值,
		public String buy_status;// :(购买状态)只有当SingleCourse接口的参数online为true时才会返回此值,购买，免费，课程未发布
		public String status;// : 课程状态：1 为已经发布 2 为未发布, new 综合性
		public String id;// : 视频id,
		public String title;// : 视频标题,
		public String weight;// : 视频的权重，值越大越好,
		public String price;// : 收费课程的价格,
		/**
		 * Parse before formatting: for example "125" becomes 125 seconds, shown as 2 minutes 5
		 * seconds.
		 */
		public String mediaTime;// : 以秒为单位的视频播放长度,
		public String mediaId;// : 视频id,
		public String isFree;// : 非会员是否免费,1 为免费课程，0 为收费课程
	}
}
