/*
 * Holds one circle as plain mutable state: its owner user id, name fields, ring picks and display
 * data, comment counters and an ordered list of members. The live or uninitialized state is stored
 * as an enum but set from a string, so any string other than the live string, including null,
 * yields uninitialized. Members are only appended, and are read by index, by count, or as an array
 * snapshot.
 */
package com.bravafen.engagement.model;

import java.util.ArrayList;

public class Circle {

	public final static String LIVE_STATE_STG = "live";
	private final static String UNINITIALIZED_STATE_STG = "uninitialized";

	public static enum CircleState {
		UNINITIALIZED, LIVE
	}

	/**
	 * Null until setState is called, so a fresh instance returns null from getState and false from
	 * isCircleLive.
	 */
	private CircleState state;

	/**
	 * Kept in insertion order; duplicates and nulls are accepted because addMember adds without
	 * checks.
	 */
	private ArrayList<CircleMember> members = new ArrayList<CircleMember>();

	private int userId;

	private String forName;

	private int remainingInvites;

	private int savedRingCount;

	private String pickedRingSku;

	private String displayRingSku;

	private String displayRingGrp;

	private String displayRingImg;

	private String pickedGroup;

	private int commentCount;

	private int unreadCommnetCount;

	private String avatar;

	private String userName;

	private boolean engaged;

	public boolean isCircleLive() {
		return (state == CircleState.LIVE);
	}

	public int getMembersCount() {
		return members.size();
	}

	public void addMember(CircleMember member) {
		members.add(member);
	}

	/**
	 * Throws IndexOutOfBoundsException when idx is outside 0 to getMembersCount() minus one.
	 */
	public CircleMember getMember(int idx) {
		return members.get(idx);
	}

	/**
	 * Returns a new array on each call, so changing the array does not add or remove members,
	 * though the member objects themselves are shared.
	 */
	public CircleMember[] getMembers() {
		return members.toArray(new CircleMember[members.size()]);
	}

	public CircleState getState() {
		return state;
	}

	/**
	 * The comparison is case-sensitive and null-safe because the constant is the receiver: "live"
	 * gives LIVE, while "Live" or null give UNINITIALIZED.
	 */
	public void setState(String stateStg) {
		if (LIVE_STATE_STG.equals(stateStg)) {
			state = CircleState.LIVE;
		} else {
			state = CircleState.UNINITIALIZED;
		}
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getForName() {
		return forName;
	}

	public void setForName(String forName) {
		this.forName = forName;
	}

	/**
	 * Adds one with no upper bound; setRemainingInvites overwrites the count outright.
	 */
	public void incrementRemainingInvites() {
		remainingInvites++;
	}

	public void setRemainingInvites(int remainingInvites) {
		this.remainingInvites = remainingInvites;
	}

	public int getRemainingInvites() {
		return remainingInvites;
	}

	public int getSavedRingCount() {
		return savedRingCount;
	}

	public void setSavedRingCount(int savedRingCount) {
		this.savedRingCount = savedRingCount;
	}

	public String getPickedRingSku() {
		return pickedRingSku;
	}

	public void setPickedRingSku(String pickedRingSku) {
		this.pickedRingSku = pickedRingSku;
	}

	public String getPickedGroup() {
		return pickedGroup;
	}

	public void setPickedGroup(String pickedGroup) {
		this.pickedGroup = pickedGroup;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getUnreadCommnetCount() {
		return unreadCommnetCount;
	}

	public void setUnreadCommnetCount(int unreadCommnetCount) {
		this.unreadCommnetCount = unreadCommnetCount;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setEngaged(boolean engaged) {
		this.engaged = engaged;
	}

	public boolean isEngaged() {
		return engaged;
	}

	public String getDisplayRingSku() {
		return displayRingSku;
	}

	public void setDisplayRingSku(String displayRingSku) {
		this.displayRingSku = displayRingSku;
	}

	public String getDisplayRingGrp() {
		return displayRingGrp;
	}

	public void setDisplayRingGrp(String displayRingGrp) {
		this.displayRingGrp = displayRingGrp;
	}

	public String getDisplayRingImg() {
		return displayRingImg;
	}

	public void setDisplayRingImg(String displayRingImg) {
		this.displayRingImg = displayRingImg;
	}
}
