/*
 * Wraps android.util.Log with a tag fixed at construction: i logs at info level, e at error level
 * with a throwable.
 */
package com.dorrelix.tencent.weibo.util;

import android.util.Log;

/**
 * 带固定标签的日志。
 */
public class CommonLog {
	private final String tag;

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void i(String msg) {
		Log.i(tag, msg);
	}

	public void e(String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
