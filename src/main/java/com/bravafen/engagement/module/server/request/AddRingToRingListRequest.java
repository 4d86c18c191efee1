/*
 * Builds a POST to rings/add.xml that passes the ring SKU only as the skus query parameter, with
 * no request body. The no-argument superclass constructor is used, so no response parser is
 * supplied here.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class AddRingToRingListRequest extends AbstractServerRequest {
    private String ringSku;

    public AddRingToRingListRequest(String ringSku) {
        this.ringSku = ringSku;
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String mainServiceUrl = getApiAddress();

        // Create http post
        HttpPost addRingToRingListRequest = new HttpPost(mainServiceUrl + "rings/add.xml?skus=" + ringSku);

        return addRingToRingListRequest;
    }
}
