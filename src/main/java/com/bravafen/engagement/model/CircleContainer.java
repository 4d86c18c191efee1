/*
 * Groups the user's own circle with the list of circles the user belongs to. The my-circle helpers
 * dereference myCircle directly, so setMyCircle must be given a non-null circle before they are
 * called; memberships are appended in order and removed by owner user id.
 */
package com.bravafen.engagement.model;

import android.util.Log;

import java.util.ArrayList;

public class CircleContainer {

	private static final String TAG = CircleContainer.class.getName();

	private static void logd(String msg) {
		Log.d(TAG, msg);
	}

	private Circle myCircle;

	private ArrayList<Circle> circleMembershipList = new ArrayList<Circle>();

	public CircleContainer() {
		// nothing
	}

	public void addCircleMembership(Circle circle) {
		circleMembershipList.add(circle);
	}

	public int getCircleMembershipCount() {
		return circleMembershipList.size();
	}

	public Circle getCircleMemebership(int idx) {
		return circleMembershipList.get(idx);
	}

	public Circle[] getCircleMemberships() {
		return circleMembershipList.toArray(new Circle[circleMembershipList.size()]);
	}

	public Circle getMyCircle() {
		return myCircle;
	}

	public void setMyCircle(Circle circle) {
		myCircle = circle;
	}

	public boolean isMyCircleLive() {
		return myCircle.isCircleLive();
	}

	public boolean thereAreInvitesRemainingForMyCircle() {
		return (myCircle.getRemainingInvites() > 0);
	}

	/**
	 * Scans every membership and keeps the last one whose user id matches, then removes only that
	 * one; with no match nothing changes and nothing is logged.
	 */
	public void removeMembership(int circleId) {
		Circle circleToLeave = null;
		for (Circle membership : circleMembershipList) {
			if (membership.getUserId() == circleId) {
				circleToLeave = membership;
			}
		}
		if (circleToLeave != null) {
			logd("remove membership for circle " + circleId);
			circleMembershipList.remove(circleToLeave);
		}
	}
}
