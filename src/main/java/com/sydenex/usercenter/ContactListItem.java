/*
 * A mutable pair of user name and sex for the contact list. equals and hashCode compare both
 * fields, so list lookups and removals go by value.
 */
package com.sydenex.usercenter;

import android.text.TextUtils;

/**
 * 车友名单中的一项：用户名和性别（"男"或"女"）
 */
public class ContactListItem {
	private String userName;
	private String sex;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	// 用户名和性别都相同即为同一项，List.remove依此删除
	@Override
	public boolean equals(Object o) {
		// This also returns false for null.
		if (!(o instanceof ContactListItem)) {
			return false;
		}
		ContactListItem other = (ContactListItem) o;
		// TextUtils.equals treats two nulls as equal and a single null as unequal.
		return TextUtils.equals(userName, other.userName) && TextUtils.equals(sex, other.sex);
	}

	@Override
	public int hashCode() {
		// This is built from the same two fields as equals, with 0 for null, so equal items hash
		// alike.
		return 31 * (userName == null ? 0 : userName.hashCode()) + (sex == null ? 0 : sex.hashCode());
	}
}
