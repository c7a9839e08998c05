/*
 * A plain mutable bean for a traffic event at a position, with a numeric event type and detail
 * text. Id and time are set but have no getters here.
 */
package com.dravadex.entity;

/**
 * 交通事件：event为事件类型编号
 */
public class TrafficEvent {
	private int id;
	private double longitude;
	private double latitude;
	private int event;
	private String eventDetail;
	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public String getEventDetail() {
		return eventDetail;
	}

	public void setEventDetail(String eventDetail) {
		this.eventDetail = eventDetail;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
