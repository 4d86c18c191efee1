/*
 * Builds a POST with no body that marks a ring as liked in a circle: circle 7 and SKU 123 give
 * circles/7/rings/123/like.xml under the API address. No parser is passed to the superclass.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class RingLikedRequest extends AbstractServerRequest {
    private int circleId;
    private String ringSku;

    public RingLikedRequest(int circleId, String ringSku) {
        this.circleId = circleId;
        this.ringSku = ringSku;
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String apiAddress = getApiAddress();
        HttpPost request = new HttpPost(apiAddress + "circles/" + circleId + "/rings/" + ringSku + "/like.xml");
        return request;
    }

}
