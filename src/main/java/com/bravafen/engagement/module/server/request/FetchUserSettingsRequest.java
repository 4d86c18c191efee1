/*
 * Requests the current user's settings with a GET to getApiAddress() + "user.xml" and leaves all
 * parsing of the reply to RequestedUserParser.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.parser.RequestedUserParser;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class FetchUserSettingsRequest extends AbstractServerRequest {

	public FetchUserSettingsRequest() {
		super(new RequestedUserParser());
	}

	@Override
	public HttpUriRequest constuctConnectionMethod() {
		String serverAddress = getApiAddress();
		HttpGet get = new HttpGet(serverAddress + "user.xml");
		return get;
	}

}
