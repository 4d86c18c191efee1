package com.bravafen.engagement.model;

/**
 * One choice of a drop-down: the title shown and the value submitted.
 */
public class SelectorItem {

	private final String title;
	private final String value;

	public SelectorItem(String title, String value) {
		this.title = title;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
