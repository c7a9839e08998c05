/*
 * A plain mutable bean for a help request: user id, position, text and time. Latitude, longitude
 * and text have getters; the user id and time are only set here.
 */
package com.dravadex.entity;

/**
 * 用户发布的求助信息
 */
public class HelpInfo {
	private int userId;
	private double latitude;
	private double longitude;
	private String helpInfo;
	private String time;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
