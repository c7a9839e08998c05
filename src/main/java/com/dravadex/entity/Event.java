/*
 * A plain mutable bean pairing a numeric event type id with its description text.
 */
package com.dravadex.entity;

/**
 * 事件类型：编号及其描述
 */
public class Event {
	private int eventId;
	private String description;

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
