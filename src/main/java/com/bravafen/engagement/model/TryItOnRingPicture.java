package com.bravafen.engagement.model;

/**
 * A photo a user took with the try-it-on camera for a saved ring.
 */
public class TryItOnRingPicture {

	private int id;
	private int userId;
	private String imgUrl;
	private String grpSku;
	private String createdAt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setGrpSku(String grpSku) {
		this.grpSku = grpSku;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
}
