/*
 * Maps a user ranking: info pairs the caller's own entry, mypoints, with orderlist, an ordered
 * list of RankingUser rows that use the same fields.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 用户排行榜
 * 
 * 
 */
public class RankingUserData implements Serializable {
	public String flag;// flag:成功|失败|异常,
	public Ranking info;

	public class Ranking implements Serializable {
		public RankingUser mypoints;// 自己的排名
		public List<RankingUser> orderlist;// 有序的用户数据
	}

	public class RankingUser implements Serializable {
		public String uid;// : id,
		public String maxlevel;// :等级,
		public String points;// :经验,
		public String face;// : 头像,
		public String level;// :等级,
		/**
		 * Kept as a string; parse before computing, for example "37.5" to 37.5.
		 */
		public String percentum;// :升级百分百,
	}
}
