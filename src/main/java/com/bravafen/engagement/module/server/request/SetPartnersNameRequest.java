/*
 * POSTs the given name as the circle's for value in a JSON body to circles.xml. The reply is read
 * only so that it can be logged.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.DataParser;
import com.bravafen.engagement.module.server.ParsingException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Scanner;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class SetPartnersNameRequest extends AbstractServerRequest {
    private static final String TAG = SetPartnersNameRequest.class.getName();
    private static final boolean DEBUG = true;

    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    private String name;

    public SetPartnersNameRequest(String name) {
        super(new SetPartnersNameParser());
        this.name = name;
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String apiAddress = getApiAddress();
        HttpPost request = new HttpPost(apiAddress + "circles.xml");
        try {
            // A name of x gives {"circle":{"for":"x"}}, and a null name is written as the text
            // null.
            request.setEntity(new StringEntity(
                    "{\"circle\":{\"for\":\"" + name + "\"}}"
                    ,
                    "UTF-8"));

        } catch (UnsupportedEncodingException uee) {
            // If the charset exception is thrown, the request goes out without a body.
            uee.printStackTrace();
        }
        return request;
    }

    private static class SetPartnersNameParser implements DataParser {

        @Override
        public Object parseStreamIntoObjects(InputStream is) throws ParsingException {
            // \A makes the whole stream a single token. An empty body has no token and is logged
            // as an empty string.
            Scanner scanner = new Scanner(is).useDelimiter("\\A");
            String stg = scanner.hasNext() ? scanner.next() : "";
            logd(stg);
            // Always returns null, so callers get no data from the reply whatever it contains. The
            // body only reaches the debug log.
            return null;
        }
    }

}
