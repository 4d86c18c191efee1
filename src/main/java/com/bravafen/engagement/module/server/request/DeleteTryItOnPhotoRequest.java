/*
 * Builds a DELETE request that carries a body and targets one user picture of one ring within one
 * circle. The three ids given to the constructor form the URL path, and ModifiedCircleParser reads
 * the server's reply.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.core.HttpDeleteWithBody;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.parser.ModifiedCircleParser;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class DeleteTryItOnPhotoRequest extends AbstractServerRequest {

    private int circleId;
    private String ringSku;
    private int pictureId;

    public DeleteTryItOnPhotoRequest(int circleId, String sku, int pictureId) {
        super(new ModifiedCircleParser());
        this.circleId = circleId;
        this.ringSku = sku;
        this.pictureId = pictureId;
    }

    @Override
    protected HttpUriRequest constuctConnectionMethod() {
        // For example, circleId 5, sku "ABC" and pictureId 9 give "<api
        // address>circles/5/rings/ABC/user_pictures/9.xml".
        String requestUrl = getApiAddress() + "circles/" + circleId + "/rings/" + ringSku + "/user_pictures/" + pictureId + ".xml";
        HttpDeleteWithBody request = new HttpDeleteWithBody(requestUrl);
        try {
            StringBuilder sb = new StringBuilder();
            // The builder is never appended to, so the entity is an empty UTF-8 string sent with
            // the JSON content type below.
            request.setEntity(new StringEntity(sb.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        request.setHeader("Content-Type", "application/json");

        return request;
    }

}
