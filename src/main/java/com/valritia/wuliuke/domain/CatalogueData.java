package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 目录格式
 * 
 */
public class CatalogueData implements Serializable {
	public String flag;// flag:成功|失败|异常,
	public int count;// LIST的总个数,
	/**
	 * This is an ArrayList, unlike the List used in the other response classes.
	 */
	public ArrayList<Catalogue> info;

	public class Catalogue implements Serializable {
		public String id; // :课程的id,
		/**
		 * Only the values fee and free are described for this field.
		 */
		public String type;// fee 为收费课程 free为免费课程
		public String addtime;// :课程添加日期,
		public String name;// :课程名称,
		public String teacher;// :老师姓名,
		public String face;// :老师的头像网址
	}

}
