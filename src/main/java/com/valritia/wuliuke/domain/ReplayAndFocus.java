/*
 * Holds one page of question and reply entries together with an integer count and a flag string,
 * as a plain bean filled through setters and read through getters. Nothing links count to the size
 * of info, so each can be set on its own and the two can disagree.
 */
package com.valritia.wuliuke.domain;

import java.util.List;

public class ReplayAndFocus {

	/**
	 * A primitive int, so it reads 0 when never set, unlike the String fields, which read null.
	 */
	private int count;
	private String flag;

	/**
	 * Null until setInfo runs. The setter stores the caller's list reference itself, so later
	 * changes to that list show through getInfo.
	 */
	private List<InfoEntity> info;

	public void setCount(int count) {
		this.count = count;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setInfo(List<InfoEntity> info) {
		this.info = info;
	}

	public int getCount() {
		return count;
	}

	public String getFlag() {
		return flag;
	}

	public List<InfoEntity> getInfo() {
		return info;
	}

	/**
	 * One entry. Every field, including praisenum, replynum and the ids, is a String, so any
	 * numeric use requires parsing and must handle null.
	 */
	public static class InfoEntity {
		private String addtime;
		private String bestresult;
		private String id;
		private String mytype;
		private String nickname;
		private String orderid;
		private String praisenum;
		private String qid;
		private String qtype;
		private String questionid;
		private String replynum;
		private String replytime;
		private String status;
		private String title;
		private String uid;
		private String parentid;

		/**
		 * The setters and getters below only store and return their field, with no validation or
		 * trimming.
		 */
		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}

		public void setBestresult(String bestresult) {
			this.bestresult = bestresult;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setMytype(String mytype) {
			this.mytype = mytype;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setOrderid(String orderid) {
			this.orderid = orderid;
		}

		public void setPraisenum(String praisenum) {
			this.praisenum = praisenum;
		}

		public void setQid(String qid) {
			this.qid = qid;
		}

		public void setQtype(String qtype) {
			this.qtype = qtype;
		}

		public void setQuestionid(String questionid) {
			this.questionid = questionid;
		}

		public void setReplynum(String replynum) {
			this.replynum = replynum;
		}

		public void setReplytime(String replytime) {
			this.replytime = replytime;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setParentid(String parentid) {
			this.parentid = parentid;
		}

		/**
		 * Each getter returns null for a field that was never set.
		 */
		public String getAddtime() {
			return addtime;
		}

		public String getBestresult() {
			return bestresult;
		}

		public String getId() {
			return id;
		}

		public String getMytype() {
			return mytype;
		}

		public String getNickname() {
			return nickname;
		}

		public String getOrderid() {
			return orderid;
		}

		public String getPraisenum() {
			return praisenum;
		}

		public String getQid() {
			return qid;
		}

		public String getQtype() {
			return qtype;
		}

		public String getQuestionid() {
			return questionid;
		}

		public String getReplynum() {
			return replynum;
		}

		public String getReplytime() {
			return replytime;
		}

		public String getStatus() {
			return status;
		}

		public String getTitle() {
			return title;
		}

		public String getUid() {
			return uid;
		}

		public String getParentid() {
			return parentid;
		}
	}
}
