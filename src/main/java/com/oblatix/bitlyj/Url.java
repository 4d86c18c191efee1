package com.oblatix.bitlyj;

/**
 * A shortened link: the original URL and its short form.
 */
public class Url {

	private final String longUrl;
	private final String shortUrl;

	public Url(String longUrl, String shortUrl) {
		this.longUrl = longUrl;
		this.shortUrl = shortUrl;
	}

	public String getLongUrl() {
		return longUrl;
	}

	public String getShortUrl() {
		return shortUrl;
	}
}
