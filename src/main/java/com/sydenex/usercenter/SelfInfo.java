/*
 * Read-only profile: the class has no setters or constructor, so fields keep Java defaults (null
 * strings, 0 ints) unless the JSON names them.
 */
package com.sydenex.usercenter;

/**
 * 当前用户的资料，由Gson按字段名从服务器的JSON填入；infoSet、wxSet为1-4的可见级别
 */
public class SelfInfo {
	private String userName;
	private String sex;
	private String phoneNum;
	private String email;
	private String wx;
	/**
	 * Stays 0, outside the 1-4 range, when the JSON has no infoSet key.
	 */
	private int infoSet;
	private int wxSet;

	public String getUserName() {
		return userName;
	}

	public String getSex() {
		return sex;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getEmail() {
		return email;
	}

	public String getWx() {
		return wx;
	}

	public int getInfoSet() {
		return infoSet;
	}

	public int getWxSet() {
		return wxSet;
	}
}
