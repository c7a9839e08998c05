/*
 * A mutable bean for a user's traffic report. It is filled through setters, and its toString
 * supplies the one-line text a list shows.
 */
package com.dravadex.entity;

/**
 * 用户上报的路况信息
 */
public class TrafficInfo {
	private int id;
	private String userName;
	private String city;
	private String street;
	private double longitude;
	private double latitude;
	private String infoDetail;
	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setInfoDetail(String infoDetail) {
		this.infoDetail = infoDetail;
	}

	public void setTime(String time) {
		this.time = time;
	}

	// 列表中显示的一行：谁、在哪、什么情况、何时
	@Override
	public String toString() {
		// String concatenation turns any unset field into "null" in the output, and the time goes
		// on a second line.
		return userName + " 报告 " + city + " " + street + "：" + infoDetail + "\n" + time;
	}
}
