/*
 * Maps a news ranking response whose info holds a background string and an ordered list of
 * Information items with title, content, time, image, type, author, message and url.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯排行榜
 * 
 * 
 */
public class RankingInformationData implements Serializable {
	public String flag;// flag:成功|失败|异常,
	public Ranking info;

	public class Ranking implements Serializable {
		public String background;// :背景,
		public List<Information> list;
	}

	public class Information implements Serializable {
		public String id;// : id,
		public String title;// :标题,
		public String content;// :内容,
		public String date;// :时间,
		public String img;// : 图片,
		public String type;// :类型,
		public String author;// :作者,
		public String message;// : 消息 ,
		public String url;// : 跳转链接,
	}
}
