/*
 * Carries a list of question and answer entries, each an InfoEntity with question ids, counts,
 * reward, poster details, praise state and attached media. Both classes are Serializable with a
 * fixed serialVersionUID, so stored copies stay readable while fields remain compatible. Fields
 * are public and also have getters and setters, so either access path reads the same value.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

public class MyObtain2 implements Serializable {
	/**
	 * Pinned to 1 so Java serialization accepts streams written before a compatible field change
	 * instead of rejecting them on a computed id mismatch.
	 */
	private static final long serialVersionUID = 1L;
	public String flag;
	public List<InfoEntity> info;

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setInfo(List<InfoEntity> info) {
		this.info = info;
	}

	public String getFlag() {
		return flag;
	}

	public List<InfoEntity> getInfo() {
		return info;
	}

	/**
	 * Non-static inner class: each instance keeps a hidden reference to its enclosing MyObtain2,
	 * which Java serialization writes as well, so the outer class must stay Serializable too.
	 */
	public class InfoEntity implements Serializable {

		private static final long serialVersionUID = 1L;
		public String parentid;
		public String nickname;
		public String face;
		/**
		 * Counts such as praisenum, attentioncount and replynum are strings; parse them, for
		 * example "12" to 12, before incrementing or comparing.
		 */
		public String praisenum;
		public String id;
		public String questionid;
		public String title;
		public String attentioncount;
		public String replynum;
		public String type;
		public String status;
		/**
		 * Parse before comparing amounts, since as text "9" sorts after "10".
		 */
		public String reward;
		public String addtime;
		public String uid;
		public String bestresult;
		public String orderid;
		public String mytype;
		public String mypraisestatus;// 我的点赞
		/**
		 * Typed as JianghuAllData.Media, the same nested type used by the other question data
		 * classes.
		 */
		public JianghuAllData.Media media;// 类似news
		/**
		 * Compare ids with equals rather than ==, since equal strings from deserialization are
		 * usually distinct objects.
		 */
		public String who;// （who=uid）代表提问者，否则是回答者

		public String getQuestionid() {
			return questionid;
		}

		public void setQuestionid(String questionid) {
			this.questionid = questionid;
		}

		public String getParentid() {
			return parentid;
		}

		public void setParentid(String parentid) {
			this.parentid = parentid;
		}

		public String getPraisenum() {
			return praisenum;
		}

		public void setPraisenum(String praisenum) {
			this.praisenum = praisenum;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getFace() {
			return face;
		}

		public void setFace(String face) {
			this.face = face;
		}

		public String getMypraisestatus() {
			return mypraisestatus;
		}

		public void setMypraisestatus(String mypraisestatus) {
			this.mypraisestatus = mypraisestatus;
		}

		public JianghuAllData.Media getMedia() {
			return media;
		}

		public void setMedia(JianghuAllData.Media media) {
			this.media = media;
		}

		public String getWho() {
			return who;
		}

		public void setWho(String who) {
			this.who = who;
		}

		/**
		 * These setters and the getters below only copy the reference with no checks, so null and
		 * empty strings pass through unchanged.
		 */
		public void setId(String id) {
			this.id = id;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setAttentioncount(String attentioncount) {
			this.attentioncount = attentioncount;
		}

		public void setReplynum(String replynum) {
			this.replynum = replynum;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setReward(String reward) {
			this.reward = reward;
		}

		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setBestresult(String bestresult) {
			this.bestresult = bestresult;
		}

		public void setOrderid(String orderid) {
			this.orderid = orderid;
		}

		public void setMytype(String mytype) {
			this.mytype = mytype;
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getAttentioncount() {
			return attentioncount;
		}

		public String getReplynum() {
			return replynum;
		}

		public String getType() {
			return type;
		}

		public String getStatus() {
			return status;
		}

		public String getReward() {
			return reward;
		}

		public String getAddtime() {
			return addtime;
		}

		public String getUid() {
			return uid;
		}

		public String getBestresult() {
			return bestresult;
		}

		public String getOrderid() {
			return orderid;
		}

		public String getMytype() {
			return mytype;
		}
	}
}
