package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.parser.ModifiedCircleParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Scanner;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Joins a circle by POSTing the invitation token as JSON to circles/join.xml.
 */
public class AcceptInvitationToCircleRequest extends AbstractServerRequest {

    private static final boolean DEBUG = true;
    private static final String TAG = AcceptInvitationToCircleRequest.class.getName();

    private static void logd(String msg) {
        if(DEBUG) Log.d(TAG, msg);
    }

    private String circleToken;

    public AcceptInvitationToCircleRequest(String circleToken) {
        super(
                new AcceptInvitationToCircleParser()
        );
        this.circleToken = circleToken;
    }

    /*
    curl -i -X POST localhost:9000/api/circles/join.xml -d '{"token":"ABCDEF"}' -H "Content-type: application/json" -H "Accept-Language: en-US"
      -H "Authorization:<auth_token>"
     */

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String mainServiceUrl = getApiAddress();

        // Create http post
        HttpPost addRingToRingListRequest = new HttpPost(mainServiceUrl + "circles/join.xml");

        try {
            // JSONObject.quote adds the surrounding quotes and escapes the token. For example,
            // ab"c is sent as "ab\"c".
            String input = "{" +
                    "\"token\":" + JSONObject.quote(circleToken) +
                    "}";

            addRingToRingListRequest.setEntity(new StringEntity(input, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            // If the entity cannot be built, the request is returned with no body.
            uee.printStackTrace();
        }

        return addRingToRingListRequest;
    }

    /**
     * The parser for Accept Invitation To Circle
     */
    private static class AcceptInvitationToCircleParser extends ModifiedCircleParser {

        /**
         * Returns null whatever the server replies. The body is read only for the debug log.
         */
        @Override
        public Object parseStreamIntoObjects(InputStream inputStream) throws ParsingException {
            Scanner scanner = new Scanner(inputStream);
            // "\A" matches only at the start of input, so next() returns the whole stream as one
            // token. An empty body has no token and is logged as an empty string.
            String responseBody = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            logd(responseBody);
            return null;
        }



    }
}
