/*
 * Static format checks on sign-up and login input; each uses String.matches, so the pattern must
 * cover the whole string.
 */
package com.brareren.more;

/**
 * 注册与登录输入的格式检查
 */
public class Validation {

	// 用户名：字母开头，3-16位字母、数字或下划线
	public static boolean isUserName(String s) {
		// For example "ab1" passes, while "1abc" fails because the first character is a digit.
		return s.matches("[A-Za-z]\\w{2,15}");
	}

	// 密码：6-16位字母、数字或符号，不含空格
	public static boolean isPassword(String s) {
		// The range 0x21 to 0x7E is printable ASCII without the space, so any non-ASCII character
		// also fails.
		return s.matches("[\\x21-\\x7E]{6,16}");
	}

	// 邮箱：如 name@example.com
	public static boolean isEmail(String s) {
		return s.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
	}

	// 手机号：11位大陆手机号，1开头，第二位为3-9
	public static boolean isMobile(String s) {
		return s.matches("1[3-9]\\d{9}");
	}
}
