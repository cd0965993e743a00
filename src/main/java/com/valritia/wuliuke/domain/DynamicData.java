package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 动态格式
 * 
 */
public class DynamicData implements Serializable {
	public String flag;// flag:成功|失败|异常, 以下数据类型均为String
	public Info info;

	public class Info implements Serializable {
		/**
		 * other holds the lower list, and recommend holds the fixed top slots.
		 */
		public List<Dynamic> other;
		public HeaderDynamic recommend;
	}

	public class HeaderDynamic implements Serializable {
		/**
		 * left, rup and rdown name the three positions of the recommended header block.
		 */
		public Dynamic left;
		public Dynamic rup;
		public Dynamic rdown;
	}

	public class Dynamic implements Serializable {
		public String aid;// : 文章iid,
		/**
		 * This value tells which block the article belongs to: recommend or other.
		 */
		public String list;// : 文章所属的模块(recommend：上部四个推荐模块，other：下部的模块),
		public String iid;// :文章所属的板块,
		public String position;// : 排名,
		public String did;// : 动态所属的父级(一级),
		public String pid;// :动态所属父级,
		public String type;// : 文章类型(news：圈子动态，brother_bees：兄弟成长),
		public String title;// :文章标题,
		public String abstracts;// : 文章摘要,
		public String img;// : 文章图片,
		public String author;// :文章作者,
		public String release;// : 文章发布时间,
		public String addtime;// : 文章添加时间,
		public String addpeo;// : 添加文章的管理员id,
		public String status;// : 文章的状态(draft:草稿，review：待审核，reviewed：已审核，published：已发布),
		/**
		 * 0 means the title image does not use the standard ratio.
		 */
		public String imgstatus;// ：标题图片是否正确(如果为0,题图为非正式比例图片),
		/**
		 * 0 means no summary was entered, so the content is shown instead.
		 */
		public String restatus;// : 简述是否已修改 (如果为0，该项未填则默认显示内容。)
		public String share;// : 是否允许分享,
		public String shareurl;// :修改后的分享链接,
		public String content;// : 文章主题内容,
		public String url;// : 分享的网址,
		public String look ;// 浏览量,
		public String good;// : ...,
		public String bigarea;// : 大区,
		public String id;// : i_id,

	}
}
