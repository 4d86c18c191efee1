package com.bravafen.engagement.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's profile and notification preferences. Notification values are kept as the
 * server's strings; a key counts as on only when its value is "true".
 */
public class UserSettings {

	private int userId;
	private String name;
	private String email;
	private String avatarUrl;
	private String partnerName;
	private boolean facebook;
	private boolean isCircleLive;
	private Map<String, String> notificationValues = new HashMap<String, String>();

	public int getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public boolean isFacebook() {
		return facebook;
	}

	public void setFacebook(boolean facebook) {
		this.facebook = facebook;
	}

	public void setIsCircleLive(boolean isCircleLive) {
		this.isCircleLive = isCircleLive;
	}

	public void setNotificationValue(String key, String value) {
		notificationValues.put(key, value);
	}

	// false for keys that were never set
	public boolean getNotificationValue(String key) {
		return "true".equals(notificationValues.get(key));
	}
}
