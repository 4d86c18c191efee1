/*
 * Fetches a document at a path relative to the server address, not the API address, and parses it
 * with a TiffanyDifferenceParser built from the given StorageMgr. The caller supplies the relative
 * path, and the constructor passes an empty string as the base class's second argument.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerDocumentRequest;
import com.bravafen.engagement.module.server.parser.TiffanyDifferenceParser;
import com.bravafen.engagement.module.storage.StorageMgr;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class FetchTiffanyDifferenceRequest extends AbstractServerDocumentRequest {

  private String differenceUrl; 
  
  public FetchTiffanyDifferenceRequest(StorageMgr storageMgr, String differenceUrl) {
    super(new TiffanyDifferenceParser(storageMgr), "");
    this.differenceUrl = differenceUrl;
  }

  @Override
  protected String getDocumentType() {
    return null;
  }

  @Override
  protected String getDocumentName() {
    return null;
  }

  @Override
  public HttpUriRequest constuctConnectionMethod() {
    String serverAddress = getServerAddress();
    // Adding the char '/' to a String concatenates it as text, so a differenceUrl of "x/y.xml"
    // gives serverAddress + "/x/y.xml".
    return new HttpGet(serverAddress + '/' + differenceUrl);
  }
}
