/*
 * Holds a list of income and expense records whose fields are all Strings. Only getters are
 * declared, so nothing in these classes sets the values.
 */
package com.valritia.wuliuke.domain;

import java.util.List;

/**
 * 收支明细
 */
public class PayRecords {

	/**
	 * Null until filled; getInfo returns this reference as it is.
	 */
	private List<InfoEntity> info;

	public List<InfoEntity> getInfo() {
		return info;
	}

	/**
	 * 一条收支记录
	 */
	public static class InfoEntity {
		private String orderid;// 订单号
		private String subtype;// withdraw提现, reward悬赏, recharge充值, refund退款, buy购买
		private String gold;// 金币数
		private String surplus;// 余额
		private String remark;// 备注
		private String addtime;// 时间 yyyy-MM-dd HH:mm:ss

		public String getOrderid() {
			return orderid;
		}

		public String getSubtype() {
			return subtype;
		}

		public String getGold() {
			return gold;
		}

		public String getSurplus() {
			return surplus;
		}

		public String getRemark() {
			return remark;
		}

		public String getAddtime() {
			return addtime;
		}
	}
}
