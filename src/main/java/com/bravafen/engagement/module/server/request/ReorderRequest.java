/*
 * Sends a new ring order as a PUT to rings/reorder.xml. The JSON body holds a skus array built
 * from the caller's string.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class ReorderRequest extends AbstractServerRequest {
    private String skus;

    public ReorderRequest(String skus) {
        this.skus = skus;
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String apiAddress = getApiAddress();
        HttpPut request = new HttpPut(apiAddress + "rings/reorder.xml");
        try {
            // skus goes between the brackets exactly as given, so the caller must pass the list
            // already joined and quoted: "a","b" yields {"skus":["a","b"]}.
            request.setEntity(new StringEntity(
                    "{" +
                            "\"skus\"" + ":[" + skus + "]" +
                            "}"
                    ,
                    "UTF-8"));

        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        return request;
    }

}
