/*
 * Requests the dashboard document with a GET to getApiAddress() + "dashboard.xml"; turning the
 * reply into objects is left entirely to CircleContainerParser.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.parser.CircleContainerParser;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class FetchSavedRingsDashboard extends AbstractServerRequest {

	public FetchSavedRingsDashboard() {
		super(new CircleContainerParser());
	}

	@Override
	public HttpUriRequest constuctConnectionMethod() {
		String serverAddress = getApiAddress();
		HttpGet get = new HttpGet( serverAddress + "dashboard.xml");
		return get;
	}
}
