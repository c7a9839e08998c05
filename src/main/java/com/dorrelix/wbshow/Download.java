/*
 * Adds a size suffix to a picture URL by type and loads it through
 * ShowResActivity.getDrawableFromUrl. Any type other than 0 takes the "460" branch.
 */
package com.dorrelix.wbshow;

import android.graphics.drawable.Drawable;

/**
 * 按类型给图片地址加上尺寸再下载：0 头像(地址后加"/40")，1 微博图片(地址已以"/"结尾，加"460")。
 */
public class Download {
	public static Drawable getDrawableFromUrl(String url, int type) {
		return ShowResActivity.getDrawableFromUrl(type == 0 ? url + "/40" : url + "460");
	}
}
