/*
 * Logs out with a GET to getApiAddress() + "logout.xml". getAuthToken is overridden to return the
 * token given at construction in place of the one the base class would supply, and no parser is
 * passed.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class LogoutRequest extends AbstractServerRequest {

  private String authToken;

  public LogoutRequest(String authToken) {
    this.authToken = authToken;
  }

  @Override
  protected String getAuthToken() {
    return authToken;
  }

  @Override
  public HttpUriRequest constuctConnectionMethod() {
    String serverAddress = getApiAddress();
    return new HttpGet(serverAddress + "logout.xml");
  }


}
