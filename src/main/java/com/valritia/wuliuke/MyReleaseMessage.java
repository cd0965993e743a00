/*
 * Plain data holder for a JSON reply made of a flag string and an info array of posted items, each
 * carrying one nested reply. Fields are private, with matching getters and setters and no logic. A
 * reflective mapper such as Gson fills them by field name, so renaming a field breaks the mapping
 * of its JSON key. The nested classes are static, so they can be created without an outer instance
 * while parsing.
 */
package com.valritia.wuliuke;

import java.util.List;

public class MyReleaseMessage {

	/**
	 * flag : 1
	 * info : [{"id":"43","title":"我地","attentioncount":"0","replynum":"2","type":"1","status":"1","reward":"0","addtime":"1446435883","uid":"36","bestresult":"","orderid":"","reply":{"id":"110","questionid":"43","parentid":"","uid":"42","status":"2","praisenum":"3","addtime":"1446431813","orderid":"","nickname":""}},{"id":"45","title":"方案七","attentioncount":"0","replynum":"0","type":"1","status":"1","reward":"0","addtime":"1446436235","uid":"36","bestresult":"","orderid":"","reply":{"id":"","questionid":"","parentid":"","uid":"","status":"","praisenum":"","addtime":"","orderid":"","nickname":""}},{"id":"46","title":"方案八","attentioncount":"0","replynum":"0","type":"1","status":"1","reward":"0","addtime":"1446436240","uid":"36","bestresult":"","orderid":"","reply":{"id":"","questionid":"","parentid":"","uid":"","status":"","praisenum":"","addtime":"","orderid":"","nickname":""}},{"id":"47","title":"方案九","attentioncount":"0","replynum":"0","type":"1","status":"1","reward":"0","addtime":"1446436269","uid":"36","bestresult":"","orderid":"","reply":{"id":"","questionid":"","parentid":"","uid":"","status":"","praisenum":"","addtime":"","orderid":"","nickname":""}}]
	 */

	private String flag;

	/**
	 * Holds one InfoEntity per element of the info array; it stays null when the key is absent
	 * from the parsed JSON.
	 */
	private List<InfoEntity> info;

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setInfo(List<InfoEntity> info) {
		this.info = info;
	}

	/**
	 * Returns the flag as text, e.g. "1" in the sample, so callers compare it as a string.
	 */
	public String getFlag() {
		return flag;
	}

	public List<InfoEntity> getInfo() {
		return info;
	}

	/**
	 * One posted item. Every scalar, including counts and ids, is kept as the string the server
	 * sends, so any numeric use needs parsing first.
	 */
	public static class InfoEntity {
		/**
		 * id : 43
		 * title : 我地
		 * attentioncount : 0
		 * replynum : 2
		 * type : 1
		 * status : 1
		 * reward : 0
		 * addtime : 1446435883
		 * uid : 36
		 * bestresult :
		 * orderid :
		 * reply : {"id":"110","questionid":"43","parentid":"","uid":"42","status":"2","praisenum":"3","addtime":"1446431813","orderid":"","nickname":""}
		 */

		private String id;
		private String title;
		private String attentioncount;
		/**
		 * A count such as "2" parses with Integer.parseInt. An empty string, which other sample
		 * fields show, would throw NumberFormatException.
		 */
		private String replynum;
		private String type;
		private String status;
		private String reward;
		private String addtime;
		private String uid;
		private String bestresult;
		private String orderid;
		/**
		 * In the sample, an item with no replies still carries a reply object whose fields are all
		 * empty strings, so a non-null reply does not prove a reply exists.
		 */
		private ReplyEntity reply;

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

		public void setReply(ReplyEntity reply) {
			this.reply = reply;
		}

		/**
		 * Getters hand back the stored strings unchanged; no trimming, defaults or conversion
		 * happen here.
		 */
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

		public ReplyEntity getReply() {
			return reply;
		}

		/**
		 * Nested reply record; in the sample its questionid equals the id of the enclosing item,
		 * which links the two.
		 */
		public static class ReplyEntity {
			/**
			 * id : 110
			 * questionid : 43
			 * parentid :
			 * uid : 42
			 * status : 2
			 * praisenum : 3
			 * addtime : 1446431813
			 * orderid :
			 * nickname :
			 */

			private String id;
			private String questionid;
			private String parentid;
			private String uid;
			private String status;
			private String praisenum;
			private String addtime;
			private String orderid;
			/**
			 * Empty in every sample entry, so display code cannot rely on a name being present.
			 */
			private String nickname;

			public void setId(String id) {
				this.id = id;
			}

			public void setQuestionid(String questionid) {
				this.questionid = questionid;
			}

			public void setParentid(String parentid) {
				this.parentid = parentid;
			}

			public void setUid(String uid) {
				this.uid = uid;
			}

			public void setStatus(String status) {
				this.status = status;
			}

			public void setPraisenum(String praisenum) {
				this.praisenum = praisenum;
			}

			public void setAddtime(String addtime) {
				this.addtime = addtime;
			}

			public void setOrderid(String orderid) {
				this.orderid = orderid;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public String getId() {
				return id;
			}

			public String getQuestionid() {
				return questionid;
			}

			public String getParentid() {
				return parentid;
			}

			public String getUid() {
				return uid;
			}

			public String getStatus() {
				return status;
			}

			public String getPraisenum() {
				return praisenum;
			}

			public String getAddtime() {
				return addtime;
			}

			public String getOrderid() {
				return orderid;
			}

			public String getNickname() {
				return nickname;
			}
		}
	}
}
