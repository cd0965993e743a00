/*
 * Maps a message-list response: a flag and a list of Message items, each with title, content,
 * description, time and a read-state string.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 消息数据格式
 * 
 */
public class MessageData implements Serializable {
	public String flag;// flag:成功|失败|异常
	public List<Message> info;

	public class Message implements Serializable {
		public String id;
		public String title;
		public String content;
		public String description;
		public String addTime;
		public String isread;
	}

}
