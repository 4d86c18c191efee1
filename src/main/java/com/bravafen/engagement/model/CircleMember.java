/*
 * Describes one person in a circle: user id, circle token, name, avatar, an invited-or-member
 * state and a flag marking the current user.
 */
package com.bravafen.engagement.model;

public class CircleMember {

	public static enum MemberState {
		INVITED, MEMBER
	}

	private String circleToken;

	private int userId;

	private String name;

	/**
	 * Null until setState is called; no method here derives it from other fields.
	 */
	private MemberState state;

	private boolean me;

	private String avatar;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Treats only positive ids as valid, so the default 0 and any negative id fail.
	 */
	public boolean validUserId() {
		return (userId > 0);
	}

	public String getCircleToken() {
		return circleToken;
	}

	public void setCircleToken(String circleToken) {
		this.circleToken = circleToken;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MemberState getState() {
		return state;
	}

	public boolean isMembershipPending() {
		return false;
	}

	public void setState(MemberState state) {
		this.state = state;
	}

	public boolean isMe() {
		return me;
	}

	public void setMe(boolean me) {
		this.me = me;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
