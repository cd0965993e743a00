/*
 * Holds a flag and one user profile record whose fields are all public Strings: the same profile
 * fields as UserData.UserInfo, but with no token.
 */
package com.valritia.wuliuke.domain;

import java.io.Serializable;

public class UserDataInfo implements Serializable{
	
	public String flag;
	
	/**
	 * Info is an inner class, not a static one. Creating one needs an enclosing UserDataInfo
	 * instance, and serializing it also serializes that instance.
	 */
	public class Info implements Serializable{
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
