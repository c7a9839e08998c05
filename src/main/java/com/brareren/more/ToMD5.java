/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * digits.
 */
package com.brareren.more;

import java.security.MessageDigest;

/**
 * 密码以MD5摘要发送给服务器
 */
public class ToMD5 {

	// UTF-8字节的MD5，小写十六进制
	public static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// OR-ing 0x100 forces three hex digits, so substring(1) always keeps exactly two;
				// for example byte 0x0a gives "10a", then "0a", keeping the leading zero.
				hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5与UTF-8在每个平台上都有
			throw new RuntimeException(e);
		}
	}
}
