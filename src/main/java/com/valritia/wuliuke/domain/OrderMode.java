/*
 * Maps an order-creation response used to start a payment: info carries the order id, total price,
 * status and a nested Data block with the payment request fields such as prepay id, nonce and
 * signature. Data holds the fields of every payment type listed for type, so fields the chosen
 * type does not send stay null after parsing.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;

public class OrderMode implements Serializable{
	/**
	 * flag:成功|失败-具体为什么失败请查看info里的spc_status状态码
total_price:订单的总价格
pay_sign_key:调起支付包时需要的验证信息，生成的订单信息中的sign值
notify_url:支付状态异步返回的url
timestamp:请求时间
data:支付包手机验证、签名
type：支付类型，返回值有alipayapp/alipaywap/wxpayapp/wxpaywap
result_code:SUCCESS/FAIL 此字段是通信标识，非交易标识，交易是否成功需要查看trade_state来判断
return_msg: 返回信息，如非空，为错误原因签名失败参数格式校验错误
return_code：1/2 支付返回状态码
status：200/400 返回状态（400未成功下单，200成功下单）
 */
	public String flag;
	public Info info;
	public class Info implements Serializable{
		public String notify_url;
		public String timestamp;
		public String type;
		public String pay_sign_key;
		public String order_id;
		public String message;
		/**
		 * status is a string, so compare it with "200" as text rather than as a number.
		 */
		public String status;
		public Data data;
		public String total_price;
		public class Data implements Serializable{
			public String notify_url;
			public String prepay_id;
			public String return_code;
			public String nonce_str;
			public String body;
			public String trade_type;
			public String result_code;
			public String return_msg;
			public String appid;
			public String mch_id;
			public String out_trade_no;
			public String payment_type;
			public String total_fee;
			public String _input_charset;
			public String service;
			public String partner;
			public String seller_id;
			public String subject;
			public String sign;
			public String sign_type;
			public String it_b_pay;
			public String alipay_public_key;
			public String rsa_private_key;
		}
	}
}
