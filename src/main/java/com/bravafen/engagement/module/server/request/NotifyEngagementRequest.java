/*
 * Builds a POST with no body to circles/engaged.xml under the API address. The reply is parsed by
 * reading the whole body as text, logging it and returning a new plain Object.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.DataParser;
import com.bravafen.engagement.module.server.ParsingException;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class NotifyEngagementRequest extends AbstractServerRequest {
    private static final String TAG = NotifyEngagementRequest.class.getName();
    private static final boolean DEBUG = true;

    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public NotifyEngagementRequest() {
        super(new NotifyEngagementParser());
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String apiAddress = getApiAddress();
        // The path is appended directly to the API address, so an address ending in /api/ gives
        // /api/circles/engaged.xml.
        HttpPost request = new HttpPost(apiAddress + "circles/engaged.xml");
        return request;
    }

    private static class NotifyEngagementParser implements DataParser {

        @Override
        public Object parseStreamIntoObjects(InputStream is) throws ParsingException {
            // \A matches only at input start, so next() returns the whole stream as one token. An
            // empty stream has no token and is logged as an empty string.
            Scanner scanner = new Scanner(is).useDelimiter("\\A");
            String stg = scanner.hasNext() ? scanner.next() : "";
            logd(stg);
            // The returned Object holds no data. It only gives callers a non-null result, unlike
            // the null that SetPartnersNameParser returns.
            return new Object();
        }
    }

}
