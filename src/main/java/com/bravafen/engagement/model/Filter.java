/*
 * Holds one browse filter as plain fields filled through setters; filterId, iconName and name can
 * be read back by callers.
 */
package com.bravafen.engagement.model;

/**
 * A browse filter (shape, setting, metal...). iconName is a drawable name.
 */
public class Filter {

	private String filterId;
	private String iconName;
	private String name;
	private String tracking;
	private String categoryId;

	public String getFilterId() {
		return filterId;
	}

	/**
	 * Each setter stores its value as given, with no checks, so a null or empty id stays as it is.
	 */
	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTracking(String tracking) {
		this.tracking = tracking;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
}
