package com.bravafen.engagement;

public abstract class AbstractURLHelper implements URLHelper {

	/**
	 * Both values are concatenated as-is with no URL encoding. A trailing slash on the server URL
	 * would double the slash before "static".
	 */
	@Override
	public String getInvitationURL(String ouraid) {
		return getServerURL() + "/static/joinCircle?token=" + ouraid + "&locale="
				+ EngagementApp.instance().getRegionCode();
	}

	protected abstract String getServerURL();

}
