/*
 * Builds a POST with no body that removes a ring from the ring list, with the SKU in the path: SKU
 * 123 gives rings/remove/123.xml under the API address. No parser is passed to the superclass.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class RemoveRingToRingListRequest extends AbstractServerRequest {
    private String ringSku;

    public RemoveRingToRingListRequest(String ringSku) {
        this.ringSku = ringSku;
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String apiAddress = getApiAddress();
        HttpPost request = new HttpPost(apiAddress + "rings/remove/" + ringSku + ".xml");
        return request;
    }

}
