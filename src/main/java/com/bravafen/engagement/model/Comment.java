package com.bravafen.engagement.model;

/**
 * A comment on a saved ring: who wrote it, the text and the author's avatar URL.
 */
public class Comment {

	private String by;
	private String msg;
	private String avatar;

	public Comment() {
	}

	public Comment(String by, String msg) {
		this.by = by;
		this.msg = msg;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
