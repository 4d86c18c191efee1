/*
 * Removes a member from a circle with a DELETE request type that accepts an entity, so the member
 * can be named in a JSON body. The reply is read by ModifiedCircleParser.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.core.HttpDeleteWithBody;
import com.bravafen.engagement.model.CircleMember;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.parser.ModifiedCircleParser;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class RemoveMemberFromMyCircle extends AbstractServerRequest {
    private int circleId;
    private CircleMember member;

    public RemoveMemberFromMyCircle(int circleId, CircleMember member) {
        super(new ModifiedCircleParser());
        this.circleId = circleId;
        this.member = member;
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String apiAddress = getApiAddress();
        // Circle id 42 gives circles/42/members.xml under the API address.
        HttpDeleteWithBody request = new HttpDeleteWithBody(apiAddress + "circles/" + circleId + "/members.xml");
        try {
            // The body names the member by circle token, for example {"id":"abc"}. A null member
            // makes getCircleToken throw a NullPointerException.
            request.setEntity(new StringEntity(
                    "{" +
                            "\"id\":\"" + member.getCircleToken() + "\"" +
                            "}"
                    ,
                    "UTF-8"));

        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        // An explicit header marks the body as JSON, since a StringEntity built from a string and
        // charset has a plain-text content type of its own.
        request.setHeader("Content-Type", "application/json");
        return request;
    }

}
