/*
 * Holds a short link string, read back through getShortUrl.
 */
package com.oblatix.bitlyj;

/**
 * A shortened link.
 */
public class Url {

	private final String shortUrl;

	public Url(String shortUrl) {
		this.shortUrl = shortUrl;
	}

	public String getShortUrl() {
		return shortUrl;
	}
}
