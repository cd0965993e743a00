package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 江湖问题列表
 */
public class JianghuAllData {
	/**
	 * count is the number of pages, not the number of entries in info.
	 */
	public int count;// 总页数
	public ArrayList<JiangHuAllList> info;

	/**
	 * 一条问题或回复
	 */
	public static class JiangHuAllList implements Serializable {
		/**
		 * Serializable so an entry can be put in an Intent. RewardOrder, Media and the runtime
		 * list type must stay serializable too, or writing it fails.
		 */
		private static final long serialVersionUID = 1L;
		public String id;
		public String type;// v0001吐槽, v0002求助, v0010悬赏中, v0011悬赏失败, v0012悬赏成功
		public String title;
		public String face;// 头像
		public String nickname;
		/**
		 * Counts and statuses stay as the strings the server sends, so the "0"/"1" flags are
		 * compared as text.
		 */
		public String replynum;// 回复数
		public String praisenum;// 点赞数
		public String attentioncount;// 关注数
		public String attentionstatus;// 我是否关注 "0"未关注 "1"已关注
		public String mypraisestatus;// 我是否点赞 "0"未点赞 "1"已点赞
		public String addtime;// yyyy-MM-dd HH:mm:ss
		public String reward;// 悬赏金币
		public String bestresult;// 获得悬赏的回复id
		public RewardOrder rewardorder;// 悬赏订单
		public List<Media> media;// 文字、图片、语音、视频

		public List<Media> getMedia() {
			return media;
		}

		public String getFace() {
			return face;
		}

		public String getNickname() {
			return nickname;
		}

		public String getPraisenum() {
			return praisenum;
		}
	}

	/**
	 * 问题或回复的一段内容
	 */
	public static class Media implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mtype;// text, img, audio, video
		public String describe;// 文字描述
		public String url;// 图片、语音、视频的地址
		public String mlenth;// 语音长度(秒)
		public String nickname;

		public String getMtype() {
			return mtype;
		}

		public String getDescribe() {
			return describe;
		}

		public String getNickname() {
			return nickname;
		}
	}

	/**
	 * 悬赏订单
	 */
	public static class RewardOrder implements Serializable {
		private static final long serialVersionUID = 1L;
		public String price;// 悬赏金额
	}
}
