/*
 * Models a local-order response as a flag plus one InfoEntity, with every field private and
 * reached through getters and setters. InfoEntity is a static nested class, so it can be created
 * on its own without an enclosing LocalOrder instance.
 */
package com.valritia.wuliuke.domain;

//获取本地订单的类
public class LocalOrder {
	private String flag;
	/**
	 * info is a single object, not a list, so a response that sends an array here cannot be mapped
	 * onto it by Gson.
	 */
	private InfoEntity info;
	public void setFlag(String flag){
		this.flag = flag;
	}
	public void setInfo(InfoEntity info){
		this.info = info;
	}
	public String getFlag(){
		return flag;
	}
	public InfoEntity getInfo(){
		return info;
	}
/**
 * All ten fields are strings, so amounts such as rechargesum, brokerage and ratio must be parsed
 * before arithmetic, for example "100.00" to 100.0.
 */
public static class InfoEntity{
	private String uid;
	private String terrace;
	private String id;
	private String rechargesum;
	private String status;
	private String orderID;
	private String addtime;
	private String theway;
	private String brokerage;
	private String ratio;
	public void setId(String id){
		this.id = id;
	}
	public void setRechargesum(String rechargesum){
		this.rechargesum = rechargesum;
	}
	public void setUid(String uid){
		this.uid = uid;
	}
	public void setTerrace(String terrace){
		this.terrace = terrace;
	}
	public void setRatio(String ratio){
		this.ratio = ratio;
	}
	public void setTheway(String theway){
		this.theway = theway;
	}
	public void setBrokerage(String brokerage){
		this.brokerage = brokerage;
	}
	public void setAddtime(String addtime){
		this.addtime = addtime;
	}
	public void setOrderID(String orderID){
		this.orderID = orderID;
	}
	public void setStatus(String status){
		this.status = status;
	}
	public String getId(){
		return id;
	}
	public String getRechargesum(){
		return rechargesum;
	}
	public String getUid(){
		return uid;
	}
	public String getTerrace(){
		return terrace;
	}
	public String getRatio(){
		return ratio;
	}
	public String getTheway(){
		return theway;
	}
	public String getBrokerage(){
		return brokerage;
	}
	public String getAddtime(){
		return addtime;
	}
	public String getOrderID(){
		return orderID;
	}
	public String getStatus(){
		return status;
	}
	
}
}
