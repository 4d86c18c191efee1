package com.bravafen.engagement.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved ring as returned by the server: sku and group, counts of likes, comments and photos, and
 * the comments themselves. Product type is kept as the server's string ("engagement", "wedding" or
 * "pairs").
 */
public class Ring {

	private String sku;
	private String groupId;
	private String name;
	private String description;
	private String imgPath;
	private String caratWeight;
	private String productType;
	private int likesCount;
	private int commentsCount;
	private int photosCount;
	private boolean likedByMe;
	private List<Comment> comments = new ArrayList<Comment>();

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getCaratWeight() {
		return caratWeight;
	}

	public void setCaratWeight(String caratWeight) {
		this.caratWeight = caratWeight;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

	// local +1 after a successful like; the server count is not re-read
	public void incrementLikeCount() {
		likesCount++;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getPhotosCount() {
		return photosCount;
	}

	public void setPhotosCount(int photosCount) {
		this.photosCount = photosCount;
	}

	public boolean isLikedByMe() {
		return likedByMe;
	}

	public void setLikedByMe(boolean likedByMe) {
		this.likedByMe = likedByMe;
	}

	// never null; empty until comments are added
	public List<Comment> getComments() {
		return comments;
	}

	public void addComment(Comment comment) {
		comments.add(comment);
	}
}
