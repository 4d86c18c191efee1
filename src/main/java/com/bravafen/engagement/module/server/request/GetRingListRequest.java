/*
 * Deprecated request that posts to account/create.xml with every user field fixed in the query
 * string, so no value comes from the caller. The constructor passes no parser, so the base class's
 * no-argument constructor runs.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

@Deprecated
public class GetRingListRequest extends AbstractServerRequest {

	public GetRingListRequest() {
		
	}

	@Override
	public HttpUriRequest constuctConnectionMethod() {
		String serverAddress = getApiAddress();
		HttpPost postRequest = new HttpPost(serverAddress + "account/create.xml?user[email]=jdoe@mail.example&user[first_name]=jane&user[last_name]=doe&user[password]=PASSWORD_PLACEHOLDER&user[password_confirmation]=PASSWORD_PLACEHOLDER&");
		return postRequest;
	}


}
