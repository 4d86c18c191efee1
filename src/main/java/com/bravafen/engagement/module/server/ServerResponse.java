/*
 * Pairs a response code with the body stream; the no-argument constructor leaves the code at 0 and
 * the stream null.
 */
package com.bravafen.engagement.module.server;

import java.io.InputStream;

public class ServerResponse {
	private int responseCode;
	private InputStream dataStream;
	
	public ServerResponse() {
		
	}
	
	public ServerResponse( int responseCode, InputStream dataInputStream ) {
		this.responseCode = responseCode;
		this.dataStream = dataInputStream;
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public InputStream getDataStream() {
		return dataStream;
	}
}
