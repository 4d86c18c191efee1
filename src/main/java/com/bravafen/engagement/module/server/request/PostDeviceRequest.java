/*
 * Registers the device by POSTing a JSON body to account/device.xml. The body holds the device
 * type, the UDID and the push token given to the constructor.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.module.server.AbstractServerRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class PostDeviceRequest extends AbstractServerRequest {
    private static final String TAG = PostDeviceRequest.class.getName();
    private static final boolean DEBUG = true;

    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    private String pushToken;

    public PostDeviceRequest(String pushToken) {
        this.pushToken = pushToken;
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String apiAddress = getApiAddress();
        HttpPost request = new HttpPost(apiAddress + "account/device.xml");
        try {
            String deviceType = AppUtils.getDeviceType();
            String udid = getUDID();

            // Produces {"device":{"device_type":...,"udid":...,"push_token":...}}. String
            // concatenation turns a null token into the text null inside quotes, as in
            // "push_token":"null".
            StringEntity s = new StringEntity(
                    "{" +
                            "\"device\":{" +
                            "\"device_type\":\"" + deviceType + "\"" +
                            ",\"udid\":\"" + udid + "\"" +
                            ",\"push_token\":\"" + pushToken + "\"" +
                            "}" +
                            "}"

                    ,

                    "UTF-8");

            request.setEntity(s);

        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        return request;
    }

}
