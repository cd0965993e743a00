/*
 * Maps a course-catalogue response whose info holds two Course lists, listcourse and topcourse,
 * instead of one flat list, with flag and count at the top level.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 目录格式
 * 
 */
public class CourseCatalogueData implements Serializable {
	public String flag;// flag:成功|失败|异常,
	public int count;// LIST的总个数,
	public Catalogue info;

	public class Catalogue implements Serializable {
		public ArrayList<Course> listcourse;
		public ArrayList<Course> topcourse;
	}

	/**
	 * Every field is a String, so ids and dates must be parsed by the reader before any numeric or
	 * date use.
	 */
	public class Course implements Serializable {
		public String id;// :课程的id,
		public String type;// :课程类型，free 为免费课程，fee 为收费课程,
		public String addtime;// :课程添加日期,
		public String name;// :课程名称,
		public String categoryId;// :课程所属分类，请参考常量列表中的分类表,
		public String teacher;// :老师姓名,
		public String face;// :老师的头像网址,
	}

}
