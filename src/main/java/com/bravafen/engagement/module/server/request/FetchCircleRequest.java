/*
 * Fetches a single circle by its numeric id with GET and reads the reply with
 * CircleContainerParser, the same parser FetchMyCircleRequest uses.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.parser.CircleContainerParser;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class FetchCircleRequest extends AbstractServerRequest{

	private int circleId;
	
	public FetchCircleRequest(int circleId){
		super(new CircleContainerParser());
		this.circleId = circleId;
	}
	
	@Override
	public HttpUriRequest constuctConnectionMethod() {
		String apiAddress = this.getApiAddress();
		// No ".xml" suffix is added here; for example, circleId 42 gives "<api
		// address>circles/42".
		return new HttpGet(apiAddress + "circles/" + circleId);
	}

}
