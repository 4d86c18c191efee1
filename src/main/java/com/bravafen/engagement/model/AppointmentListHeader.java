package com.bravafen.engagement.model;

/**
 * A section-header row in the appointment list.
 */
public class AppointmentListHeader {

	private final String title;

	public AppointmentListHeader(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
