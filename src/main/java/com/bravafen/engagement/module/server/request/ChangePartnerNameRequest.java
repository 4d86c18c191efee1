/*
 * Builds a PUT to circles.xml that changes the partner name with the body {"circle":{"for":...}}.
 * The for key is the same circle attribute that RequestedUserParser reads back as the partner
 * name.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ChangePartnerNameRequest extends AbstractServerRequest {

    private String newPartnerName;

    public ChangePartnerNameRequest(String newName) {
        this.newPartnerName = newName;
    }

    /*
    curl -i -X PUT localhost:9000/api/circles.xml -d '{"circle":{"for":"PartnerName"}}' -H "Content-type: application/json" -H "Accept-Language: en-US" -H "Authorization:<auth_token>"
     */

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String mainServiceUrl = getApiAddress();

        // Create http post
        HttpPut changeNameRequest = new HttpPut(mainServiceUrl + "circles.xml");

        try {
            // JSONObject.quote wraps the name in quotes and escapes it. For example, Jo\Li is sent
            // as "Jo\\Li".
            String input = "{" +
                                "\"circle\":" +
                            "{" +
                                "\"for\":" + JSONObject.quote(newPartnerName) +
                            "}" +
                            "}";

            changeNameRequest.setEntity(new StringEntity(input, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            // If the encoding fails, the request is returned without an entity.
            uee.printStackTrace();
        }

        return changeNameRequest;
    }

}
