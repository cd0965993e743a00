/*
 * Holds a flag and a plain-string info from a response, both private and reached only through
 * getters and setters.
 */
package com.valritia.wuliuke.domain;

//我回答的返回值
public class AndBackInfor {
	private String flag;
	private String info;
	public void setFlag(String flag){
		this.flag = flag;
	}
	public void setInfo(String info){
		this.info = info;
	}
	public String getFlag(){
		return flag;
	}
	public String getInfo(){
		return info;
	}
}
