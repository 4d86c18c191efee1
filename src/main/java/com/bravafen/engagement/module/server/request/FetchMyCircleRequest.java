/*
 * Fetches "circles.xml" from the API address with a GET that takes no parameters. The reply is
 * read with CircleContainerParser, the same parser FetchCircleRequest uses for a single circle.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.parser.CircleContainerParser;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class FetchMyCircleRequest extends AbstractServerRequest{

	public FetchMyCircleRequest(){
		super(new CircleContainerParser());
	}
	
	@Override
	public HttpUriRequest constuctConnectionMethod() {
		String apiAddress = this.getApiAddress();
		return new HttpGet(apiAddress + "circles.xml");
	}

}
