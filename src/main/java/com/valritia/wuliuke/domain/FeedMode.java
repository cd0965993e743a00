package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

public class FeedMode implements Serializable{
	/**
	 * action     string     发送消息
content     string     反馈内容
osVersion     string 系统版本
buildVersion     string     版本号
appVersion     string     当前app版本
brand     string     手机品牌
model     string     手机型号
 */

	public String flag;
	/**
	 * This can hold several feedback entries, each with its own reply state.
	 */
	public List<Info> info;

	/**
	 * 信息
	 *
	 */
	public class Info implements Serializable {

		public String id;
		public String uuid;
		public String userId;
		public String content;
		public String ua;
		public String app_version;
		public String os;
		public String os_version;
		public String ip;
		public String reply;
		public String isReplay;
		public String addTime;
		public String email;
		public String isDelete;
		public String brand;
		public String model;
		/**
		 * Leaves every other field null; this is for building a local entry that has only content.
		 */
		public Info(String content) {
			super();
			this.content = content;
		}
		public Info(String content, String addTime) {
			super();
			this.content = content;
			this.addTime = addTime;
		}
		@Override
		public String toString() {
			// Prints only content and addTime, so the other fields never show in logs.
			return "Info [content=" + content + ", addTime=" + addTime + "]";
		}
	}
}
