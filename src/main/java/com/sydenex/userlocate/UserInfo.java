/*
 * Read-only record of another user; a missing JSON key leaves strings null and both flags false.
 */
package com.sydenex.userlocate;

/**
 * 其他用户的资料，由Gson按字段名填入；trackable：其位置对我可见，added：已在我的关注中
 */
public class UserInfo {
	private String userName;
	private String sex;
	private String phoneNum;
	private String email;
	private String wx;
	/**
	 * False unless the server sends true, so an absent key reads as not visible.
	 */
	private boolean trackable;
	private boolean added;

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

	public boolean isTrackable() {
		return trackable;
	}

	public boolean isAdded() {
		return added;
	}
}
