/*
 * Builds the POST to "facebook/connect.xml" that sends a Facebook access token to the server along
 * with device details, and uses AuthTokenParser to read the reply. The constructor stores the
 * access token and push token; constuctConnectionMethod reads the device type, UDID and region at
 * call time and joins everything into a JSON string by concatenation.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.parser.AuthTokenParser;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class FacebookLoginRequest extends AbstractServerRequest {
    /**
     * Holds the fully qualified class name, used as the log tag by logd.
     */
    private static final String TAG = FacebookLoginRequest.class.getName();
    private static void logd(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Facebook access token sent to the server
     */
    private String facebookAccessToken;
    private String pushToken;

    protected static final String ns = null;

    public FacebookLoginRequest(String token, String pushToken) {
        super(new AuthTokenParser());
        this.facebookAccessToken = token;
        this.pushToken = pushToken;

    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        // Writes a debug line each time the request is built.
        logd("(cnfs) constructConnectionMethod for facebook login");
        String apiAddress = this.getApiAddress();

        // create the POST request, set up all of the form data, etc
        HttpPost createAccountRequest = new HttpPost(apiAddress
                + "facebook/connect.xml");

        try {
	        String deviceType =  AppUtils.getDeviceType();
	        String udid = getUDID();
	        String locale = getRegion();
	        String fbAccessToken = this.facebookAccessToken;
	        String push = this.pushToken;

	        // Values are pasted between quotes unchanged, so a null push token becomes the text
	        // "null"; for example, push "abc" and token "t1" end with
	        // "push_token":"abc"},"fb_access_token":"t1"}, with locale inside the device object.
	        String json = "{\"device\":{\"device_type\":\""+
                deviceType + "\",\"udid\":\"" + udid
                + "\",\"locale\":\"" + locale + "\",\"push_token\":\"" + push + "\"},"
                + "\"fb_access_token\":\"" +
                fbAccessToken + "\"}";
            // On an encoding failure, the catch only prints the trace, and the POST is returned
            // without a body.
            createAccountRequest.setEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        return createAccountRequest;
	}



}
