/*
 * Stores the Tencent Weibo token, openid and openkey in the private preferences file
 * "tencent_weibo_auth". Getters return "" when nothing was saved. Each setter commits at once.
 */
package com.dorrelix.tencent.weibo.datastore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存腾讯微博授权得到的token、openid、openkey，未保存时取到""。
 */
public class AuthoSharePreference {
	private static final String FILE = "tencent_weibo_auth";

	private static SharedPreferences prefs(Context context) {
		// Each call looks the preferences up again by the same name and MODE_PRIVATE, so every
		// method sees one shared file.
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getToken(Context context) {
		return prefs(context).getString("token", "");
	}

	public static String getOpenID(Context context) {
		return prefs(context).getString("openid", "");
	}

	public static String getOpenKey(Context context) {
		return prefs(context).getString("openkey", "");
	}

	public static void setToken(Context context, String token) {
		// commit writes synchronously on the calling thread before returning.
		prefs(context).edit().putString("token", token).commit();
	}

	public static void setOpenID(Context context, String openID) {
		prefs(context).edit().putString("openid", openID).commit();
	}

	public static void setOpenKey(Context context, String openKey) {
		prefs(context).edit().putString("openkey", openKey).commit();
	}
}
