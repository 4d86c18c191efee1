/*
 * Holds one onboarding screen's header, body, image names for phone and tablet, a color string and
 * a tablet vertical alignment; being Serializable, it can be written whole by Java serialization.
 */
package com.bravafen.engagement.model;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the serialized form's version id is computed from the class
 * structure and changes when fields change.
 */
public class Onboarding implements Serializable {

	private String body;

	private String image;

	private String tabletimage;

	private String color;

	private String tabletverticalalign;

	private String header;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTabletImage() {
		return tabletimage;
	}

	public void setTabletImage(String tabletimage) {
		this.tabletimage = tabletimage;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getTabletVerticalAlign() {
		return tabletverticalalign;
	}

	public void setTabletVerticalAlign(String tabletverticalalign) {
		this.tabletverticalalign = tabletverticalalign;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
