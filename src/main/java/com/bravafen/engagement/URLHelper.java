/*
 * Contract for looking up a server URL per URLType, and an invitation URL from a code.
 */
package com.bravafen.engagement;

public interface URLHelper {

	public enum URLType {
		API,
		CLOUDFRONT,
		APPOINTMENT,
		IMAGE_SERVER,
		RING_PRICE_SERVER
		
		
	}
	
	public String getURL(URLType type);
	public String getInvitationURL(String invCode);
	
}
