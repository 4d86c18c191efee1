/*
 * Posts one notification preference, a key and a boolean, as a small JSON body to the API server's
 * user notifications path, and hands the response to RequestedUserParser.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.parser.RequestedUserParser;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class UpdateNotificationSettingRequest extends AbstractServerRequest {
	private String key;
	private boolean value;

	public UpdateNotificationSettingRequest(String key, boolean value) {
		super(new RequestedUserParser());
		this.key = key;
		this.value = value;
	}
	
	@Override
	public HttpUriRequest constuctConnectionMethod() {
		String apiSvr = getApiAddress();
		HttpPost request = new HttpPost(apiSvr + "user/notifications.xml");
		
		try {
			StringEntity entity;
			// The body is built by string concatenation with the key inserted as given; for key
			// "sms" and value true it reads {"preference":{"key":"sms", "value": true}}.
			entity = new StringEntity("{\"preference\":{\"key\":\"" + key + "\", \"value\": " + value + "}" + "}", HTTP.UTF_8);
			
			request.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return request;
	}
}
