/*
 * Holds a flag and an Info record that groups a user profile, an access token with its expiry and
 * a ucenter string, all as public String fields.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;

public class UserData implements Serializable{
	
	public String flag;
	
	/**
	 * Info, Token and UserInfo are inner classes, not static ones. Each instance therefore holds a
	 * reference to an enclosing UserData, and Java serialization writes that instance out as well.
	 */
	public class Info implements Serializable{
public UserInfo userinfo;
public Token token;
public String ucenter;
	}
	
	/**
	 * expiry is a String, so any comparison with the current time must parse it first.
	 */
	public class Token implements Serializable{
		public String access_token;
		public String expiry;
	}
	public class UserInfo implements Serializable{
		public String id;
		public String ucId;
		public String email;
		public String mobile;
		 
		 public String name;
		 public String isAdmin;
		 
		 public String addTime;
		 public String upTime;
		 public String face;
		 public String status;
		 public String introduction;
		 public String verifyCode;
		 public String fanNum;
		 public String answerNum;
		 public String answerVoteupNum;
		 public String tmpEmail;
		 public String sex;
		 public String entityId;
		 public String isTeacher;
		 public String teacherIntroduction;
		 public String bio;
		 public String rennId;
		 public String deleted;
		 public String deleteTime;
		 public String nickname;
		 public String province;
		 public String city;
		 public String area;
		 public String company;
		 public String position;
		 public String birthday;
		 public String personaltag;
		 public String school;
		 public String qqId;
		 public String wechatId;
		 public String renrenId;
		 public String sinaId;
	}
	
	public Info info;
	
}
