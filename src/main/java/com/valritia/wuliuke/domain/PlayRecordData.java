/*
 * Maps play history grouped into two lists, today and lastday, of PlayRecord entries that each
 * hold a user id, a time-of-day string and a message.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 播放记录数据
 * 
 * 
 */
public class PlayRecordData implements Serializable {
	/**
	 * flag:成功|失败|异常,
	 */
	public String flag;
	public Day info;

	/**
	 * 最近两天播放记录
	 * 
	 * 
	 */
	public class Day implements Serializable {
		public List<PlayRecord> today; // 今天的播放记录
		public List<PlayRecord> lastday; // 前一天的播放记录
	}

	/**
	 * 播放记录的其他数据
	 * 
	 */
	public class PlayRecord implements Serializable {
		public String userId;// :用户id,
		/**
		 * Holds no date, so which day a record belongs to comes only from the list that contains
		 * it.
		 */
		public String day;// :观看时间，示例（23:45:32）
		public String message;// : 播放信息，示例（播放出--我国目录）
	}

}
