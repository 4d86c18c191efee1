/*
 * Removes a user from a circle by sending a DELETE that carries a body to
 * circles/{id}/members.xml. The body is the JSON {"id":"token"} built from the given user token.
 * No parser is passed, so the base class's no-argument constructor runs.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.core.HttpDeleteWithBody;
import com.bravafen.engagement.module.server.AbstractServerRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class LeaveCircleRequest extends AbstractServerRequest {

  private int circleId;
  private String userToken;

  public LeaveCircleRequest(int circleId, String userToken) {
    this.circleId = circleId;
    this.userToken = userToken;
  }

  @Override
  public HttpUriRequest constuctConnectionMethod() {
    String serverAddress = getApiAddress();
    HttpDeleteWithBody delete = new HttpDeleteWithBody(serverAddress + "circles/" + circleId + "/members.xml");

    try {
      // If UTF-8 were reported as unsupported, the exception is only printed and the delete is
      // returned without a body.
      delete.setEntity(new StringEntity("{\"id\":\"" + userToken + "\"}", "UTF-8"));
    } catch (UnsupportedEncodingException uee) {
      uee.printStackTrace();
    }
    return delete;
  }
}
