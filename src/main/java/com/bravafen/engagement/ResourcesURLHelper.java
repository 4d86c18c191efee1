/*
 * Maps each URLType to a URL kept in a string resource looked up by name. Values are cached by
 * resource id. IMAGE_SERVER and CLOUDFRONT read the same resource, as do RING_PRICE_SERVER and
 * getServerURL.
 */
package com.bravafen.engagement;

import android.util.SparseArray;

public class ResourcesURLHelper extends AbstractURLHelper { 
	private static final String APPOINTMENT_SERVER_URL = "appointment_url";
	private static final String CLOUD_FRONT_URL = "cloudfront_url";
	private static final String TCO_WEB_SERVER_URL = "tco_url";
	private static final String TCO_API_URL = "tco_api_url";
	private SparseArray<String> mUrlCache = new SparseArray<String>();

	@Override
	public String getURL(URLHelper.URLType urlType) {
		// Stays null for any URLType without a case, and null is returned.
		String url = null;
		switch(urlType){
		case API:
			url = getURL(TCO_API_URL);
			break;
		case IMAGE_SERVER:
			url = getURL(CLOUD_FRONT_URL);
			break;
		case CLOUDFRONT:
			url = getURL(CLOUD_FRONT_URL);
			break;
		case RING_PRICE_SERVER:
			url = getURL(TCO_WEB_SERVER_URL);
			break;
		case APPOINTMENT:
			url = getURL(APPOINTMENT_SERVER_URL);
			break;
		}
		return url;
	}

	@Override
	protected String getServerURL() {
		return getURL(TCO_WEB_SERVER_URL);
	}
	
	public String getCloudfrontServerURL(){
		return getURL(CLOUD_FRONT_URL);
	}

	// Resolves a string resource by name and caches its value by resource id
	private String getURL(String string) {
		// Runs on every call; a cache hit skips only getString. getIdentifier returns 0 for an
		// unknown name, and getString(0) throws Resources.NotFoundException.
		int urlKeyID = EngagementApp.instance().getResources().getIdentifier(string, "string", EngagementApp.instance().getPackageName());
		String url = mUrlCache.get(urlKeyID);
		if(url == null) {
			url = EngagementApp.instance().getString(urlKeyID);
			mUrlCache.put(urlKeyID, url);
		}
		return url;
	}
}
