/*
 * Creates CommonLog instances that all use the tag "TencentWeibo". Each call returns a new
 * instance.
 */
package com.dorrelix.tencent.weibo.util;

public class LogFactory {
	private static final String TAG = "TencentWeibo";

	public static CommonLog createLog() {
		return new CommonLog(TAG);
	}
}
