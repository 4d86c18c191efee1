package com.bravafen.engagement.model;

/**
 * An extra product image of a group, with phone and tablet variants and a caption.
 */
public class AdditionalImage {

	private String image;
	private String tabletImage;
	private String description;
	private String sku;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTabletImage() {
		return tabletImage;
	}

	public void setTabletImage(String tabletImage) {
		this.tabletImage = tabletImage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}
}
