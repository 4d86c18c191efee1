/*
 * Plain holder pairing a circle with an invitation token string and a shortened-link Url object
 * from the bitlyj library; setters store the given references as they are.
 */
package com.bravafen.engagement.model;

import com.oblatix.bitlyj.Url;

public class CircleInvitation {

	private Circle circle;

	private String invitationToken;

	private Url bitlyUrl;

	public Circle getCircle() {
		return circle;
	}

	public void setCircle(Circle circle) {
		this.circle = circle;
	}

	public String getInvitationToken() {
		return invitationToken;
	}

	public void setInvitationToken(String invitationToken) {
		this.invitationToken = invitationToken;
	}

	public Url getBitlyUrl() {
		return bitlyUrl;
	}

	public void setBitlyUrl(Url inviteUrl) {
		this.bitlyUrl = inviteUrl;
	}
}
