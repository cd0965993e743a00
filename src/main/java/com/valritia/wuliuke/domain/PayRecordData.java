package com.valritia.wuliuke.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 支付记录、
 * 
 * 
 */
public class PayRecordData implements Serializable {
	/**
	 * flag:成功|失败|异常,
	 */
	public String flag;
	/**
	 * Records are grouped by year first and then listed under data.
	 */
	public List<Year> info; // 年份数据

	/**
	 * 年份分类数据
	 * 
	 * 
	 */
	public class Year implements Serializable {
		/**
		 * Holds the year as a string key, not a number.
		 */
		public String year;
		public List<PayRecord> data; // 该年份下的支付记录

	}

	/**
	 * 支付记录的其他数据
	 * 
	 */
	public class PayRecord implements Serializable {
		public String userId;// :用户id,
		/**
		 * This identifies the trade on the payment channel.
		 */
		public String tradeno;// :研证号,
		public String payment;// :交易渠道，微信，支付宝
		public String price;// ：交易费用
		public String paidtime;// ：交易时间
		public String title;// :购买商品，视频题目
		public String introduction;// ：课程描述
		public String status;// : 支付状态 （已支付）
	}

}
