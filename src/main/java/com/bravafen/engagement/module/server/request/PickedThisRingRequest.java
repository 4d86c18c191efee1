/*
 * Builds a POST with no body that reports a picked ring, with the SKU in the path: SKU 123 gives
 * circles/picked/123.xml under the API address. The superclass's no-argument constructor is used,
 * so no parser is passed.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class PickedThisRingRequest extends AbstractServerRequest {
    private String ringSku;

    public PickedThisRingRequest(String ringSku) {
        this.ringSku = ringSku;
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String apiAddress = getApiAddress();
        HttpPost request = new HttpPost(apiAddress + "circles/picked/" + ringSku + ".xml");
        return request;
    }

}
