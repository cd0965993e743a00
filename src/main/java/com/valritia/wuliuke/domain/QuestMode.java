/*
 * Maps a course quiz: info holds a list of Exam questions, each with its Answer options, plus an
 * exam hash and a timestamp. The toString overrides nest, so printing an Info also prints every
 * Exam and Answer, which is useful when logging a parsed response.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 课程测试题
 * 
 * flag 请求数据返回状态 exam 题目 questionId 问题的id content 问题的内容content answer 是否正确
 */
public class QuestMode implements Serializable {
	public String flag;
	public Info info;

	/**
	 * 回答
	 * 
	 * 
	 */
	public class Answer implements Serializable {
		public String content;
		public String hash;
		@Override
		public String toString() {
			return "Answer [content=" + content + ", hash=" + hash + "]";
		}
	}

	/**
	 * 考试信息
	 * 
	 * 
	 */
	public class Exam implements Serializable {
		public String questionId;
		public String content;
		/**
		 * List.toString calls Answer.toString on each element, producing text like "[Answer
		 * [content=..., hash=...], ...]".
		 */
		public List<Answer> answer;
		@Override
		public String toString() {
			return "Exam [questionId=" + questionId + ", content=" + content
					+ ", answer=" + answer + "]";
		}
		
	}

	/**
	 * 信息
	 */
	public class Info implements Serializable {
		public List<Exam> exam;
		public String exam_hash;
		public String timestamp;
		@Override
		public String toString() {
			return "Info [exam=" + exam + ", exam_hash=" + exam_hash
					+ ", timestamp=" + timestamp + "]";
		}
	}
}
