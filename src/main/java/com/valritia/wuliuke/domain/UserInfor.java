/*
 * Holds a flag and one user profile record behind private fields with setters and getters. The
 * profile carries the same fields as UserData.UserInfo plus isperfect, points, realname and
 * remaining. Every value is kept as a String, including ids and fields whose names suggest numbers
 * or booleans. Nothing is derived or checked: each setter stores its argument and each getter
 * returns it, so null, empty or malformed values pass through unchanged.
 */
package com.valritia.wuliuke.domain;

public class UserInfor {

	/**
	 * Both fields read null until their setters run.
	 */
	private String flag;
	private InfoEntity info;

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setInfo(InfoEntity info) {
		this.info = info;
	}

	public String getFlag() {
		return flag;
	}

	public InfoEntity getInfo() {
		return info;
	}

	/**
	 * A static nested class, so it can be created without a UserInfor instance, unlike the inner
	 * classes of UserData.
	 */
	public static class InfoEntity {

		/**
		 * The fields are sorted by name, while the setters and getters follow a different order.
		 * The order has no effect on behaviour, so find members by name.
		 */
		private String addTime;
		private String answerNum;
		private String answerVoteupNum;
		private String area;
		private String bio;
		private String birthday;
		private String city;
		private String company;
		private String deleteTime;
		private String deleted;
		private String email;
		private String entityId;
		private String face;
		private String fanNum;
		private String id;
		private String introduction;
		/**
		 * isAdmin, isTeacher, isperfect and deleted hold Strings, not booleans, so any test on
		 * them is a string comparison that must allow for null.
		 */
		private String isAdmin;
		private String isTeacher;
		private String isperfect;
		private String mobile;
		private String name;
		private String nickname;
		private String personaltag;
		/**
		 * points and remaining are Strings as well. Arithmetic on them needs parsing and a guard
		 * for null or non-numeric text.
		 */
		private String points;
		private String position;
		private String province;
		private String qqId;
		private String realname;
		private String remaining;
		private String rennId;
		private String renrenId;
		private String school;
		private String sex;
		private String sinaId;
		private String status;
		private String teacherIntroduction;
		private String tmpEmail;
		private String ucId;
		private String upTime;
		private String verifyCode;
		private String wechatId;

		/**
		 * The setters follow the field order of UserData.UserInfo, with realname inserted after
		 * deleteTime and three extra setters placed last.
		 */
		public void setId(String id) {
			this.id = id;
		}

		public void setUcId(String ucId) {
			this.ucId = ucId;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setIsAdmin(String isAdmin) {
			this.isAdmin = isAdmin;
		}

		/**
		 * addTime, upTime and deleteTime are plain Strings; no date format is enforced here.
		 */
		public void setAddTime(String addTime) {
			this.addTime = addTime;
		}

		public void setUpTime(String upTime) {
			this.upTime = upTime;
		}

		public void setFace(String face) {
			this.face = face;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setIntroduction(String introduction) {
			this.introduction = introduction;
		}

		public void setVerifyCode(String verifyCode) {
			this.verifyCode = verifyCode;
		}

		public void setFanNum(String fanNum) {
			this.fanNum = fanNum;
		}

		public void setAnswerNum(String answerNum) {
			this.answerNum = answerNum;
		}

		public void setAnswerVoteupNum(String answerVoteupNum) {
			this.answerVoteupNum = answerVoteupNum;
		}

		public void setTmpEmail(String tmpEmail) {
			this.tmpEmail = tmpEmail;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public void setEntityId(String entityId) {
			this.entityId = entityId;
		}

		public void setIsTeacher(String isTeacher) {
			this.isTeacher = isTeacher;
		}

		public void setTeacherIntroduction(String teacherIntroduction) {
			this.teacherIntroduction = teacherIntroduction;
		}

		public void setBio(String bio) {
			this.bio = bio;
		}

		public void setRennId(String rennId) {
			this.rennId = rennId;
		}

		public void setDeleted(String deleted) {
			this.deleted = deleted;
		}

		public void setDeleteTime(String deleteTime) {
			this.deleteTime = deleteTime;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setArea(String area) {
			this.area = area;
		}

		public void setCompany(String company) {
			this.company = company;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public void setPersonaltag(String personaltag) {
			this.personaltag = personaltag;
		}

		public void setSchool(String school) {
			this.school = school;
		}

		public void setQqId(String qqId) {
			this.qqId = qqId;
		}

		public void setWechatId(String wechatId) {
			this.wechatId = wechatId;
		}

		public void setRenrenId(String renrenId) {
			this.renrenId = renrenId;
		}

		public void setSinaId(String sinaId) {
			this.sinaId = sinaId;
		}

		/**
		 * Setters for isperfect, points and remaining, fields that no other user record in this
		 * package has.
		 */
		public void setIsperfect(String isperfect) {
			this.isperfect = isperfect;
		}

		public void setPoints(String points) {
			this.points = points;
		}

		public void setRemaining(String remaining) {
			this.remaining = remaining;
		}

		/**
		 * The getters run in the same order as the setters. Each returns the stored reference, or
		 * null if its setter never ran.
		 */
		public String getId() {
			return id;
		}

		public String getUcId() {
			return ucId;
		}

		public String getEmail() {
			return email;
		}

		public String getMobile() {
			return mobile;
		}

		public String getName() {
			return name;
		}

		public String getIsAdmin() {
			return isAdmin;
		}

		public String getAddTime() {
			return addTime;
		}

		public String getUpTime() {
			return upTime;
		}

		public String getFace() {
			return face;
		}

		public String getStatus() {
			return status;
		}

		public String getIntroduction() {
			return introduction;
		}

		public String getVerifyCode() {
			return verifyCode;
		}

		public String getFanNum() {
			return fanNum;
		}

		public String getAnswerNum() {
			return answerNum;
		}

		public String getAnswerVoteupNum() {
			return answerVoteupNum;
		}

		public String getTmpEmail() {
			return tmpEmail;
		}

		public String getSex() {
			return sex;
		}

		public String getEntityId() {
			return entityId;
		}

		public String getIsTeacher() {
			return isTeacher;
		}

		public String getTeacherIntroduction() {
			return teacherIntroduction;
		}

		public String getBio() {
			return bio;
		}

		public String getRennId() {
			return rennId;
		}

		public String getDeleted() {
			return deleted;
		}

		public String getDeleteTime() {
			return deleteTime;
		}

		public String getRealname() {
			return realname;
		}

		public String getNickname() {
			return nickname;
		}

		public String getProvince() {
			return province;
		}

		public String getCity() {
			return city;
		}

		public String getArea() {
			return area;
		}

		public String getCompany() {
			return company;
		}

		public String getPosition() {
			return position;
		}

		public String getBirthday() {
			return birthday;
		}

		public String getPersonaltag() {
			return personaltag;
		}

		public String getSchool() {
			return school;
		}

		public String getQqId() {
			return qqId;
		}

		public String getWechatId() {
			return wechatId;
		}

		public String getRenrenId() {
			return renrenId;
		}

		public String getSinaId() {
			return sinaId;
		}

		/**
		 * Getters for the fields this profile adds. Like the rest, they return raw Strings with no
		 * default value.
		 */
		public String getIsperfect() {
			return isperfect;
		}

		public String getPoints() {
			return points;
		}

		public String getRemaining() {
			return remaining;
		}
	}
}
