/*
 * Builds a PUT to user.xml that renames the user with the JSON body {"user":{"name":...}}. No
 * parser is passed to the superclass, so this class only shapes the outgoing request.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ChangeNameRequest extends AbstractServerRequest {

    private String newName;

    public ChangeNameRequest(String newName) {
        this.newName = newName;
    }

    /*
    curl -i -X PUT localhost:9000/user.xml -d '{"user":{"name":"NewName"}}' -H "Content-type: application/json" -H "Accept-Language: en-US" -H "Authorization:<auth_token>"
     */

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String mainServiceUrl = getApiAddress();

        // Create http post
        HttpPut changeNameRequest = new HttpPut(mainServiceUrl + "user.xml");

        try {
            // JSONObject.quote adds the surrounding quotes and escapes the contents. For example,
            // Ann "A" becomes "Ann \"A\"", which keeps the JSON well formed.
            String input = "{" +
                                "\"user\":" +
                            "{" +
                                "\"name\":" + JSONObject.quote(newName) +
                            "}" +
                            "}";

            changeNameRequest.setEntity(new StringEntity(input, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            // On an encoding failure the stack trace is printed and the PUT is still returned, but
            // with no body.
            uee.printStackTrace();
        }

        return changeNameRequest;
    }

}
