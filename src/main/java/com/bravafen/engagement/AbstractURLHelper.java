/*
 * Builds circle-invitation links from a subclass-supplied server base URL, the token and the app's
 * region code.
 */
package com.bravafen.engagement;

public abstract class AbstractURLHelper implements URLHelper {

	@Override
	public String getInvitationURL(String invitationToken) {
		return getServerURL() + "/static/joinCircle?token=" + invitationToken + "&locale="
				+ EngagementApp.instance().getRegionCode();
	}

	protected abstract String getServerURL();

}
