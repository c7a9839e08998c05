/*
 * Static shortcuts that read city, street, latitude and longitude from MainActivity's shared
 * myLocation, so each call depends on that field being set.
 */
package com.dravadex.tools;

import com.dravadex.main.MainActivity;

/**
 * 获取定位信息的类
 */
public class MyLocation {

	// 获得当前城市
	public static String getMyCity() {
		return MainActivity.myLocation.getCity();
	}

	// 获得当前街道
	public static String getMyStreet() {
		return MainActivity.myLocation.getStreet();
	}
	
	// 获得当前纬度
	public static double getMyLatitude() {
		return MainActivity.myLocation.getLatitude();
	}
	
	// 获得当前经度
	public static double getMyLongitude() {
		return MainActivity.myLocation.getLongitude();
	}
}
