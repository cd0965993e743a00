/*
 * Holds a personal-data response as a flag and a list of bank-card entries, each with an id, a
 * bank name and a card number as private strings behind accessors.
 */
package com.valritia.wuliuke.domain;

import java.util.List;

//关于个人资料的返回值
public class PersonalBackInfo {
	private String flag;
	private List<InfoEntity> info;
	public void setFlag(String flag){
		this.flag = flag;
	}
	public void setInfo(List<InfoEntity> info){
		this.info = info;
	}
	public String getFlag(){
		return flag;
	}
	public List<InfoEntity> getInfo(){
		return info;
	}
/**
 * Static nested, so entries can be created without an enclosing instance; cardno stays a string,
 * which keeps any leading zeros.
 */
public static class InfoEntity{
	private String id;
	private String bankname;
	private String cardno;
	public void setId(String id){
		this.id = id;
	}
	public void setBankname(String bankname){
		this.bankname = bankname;
	}
	public void setCardno(String cardno){
		this.cardno = cardno;
	}
	public String getId(){
		return id;
	}
	public String getBankname(){
		return bankname;
	}
	public String getCardno(){
		return cardno;
	}
	
}
}
