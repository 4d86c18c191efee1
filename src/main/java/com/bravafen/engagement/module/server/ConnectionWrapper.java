package com.bravafen.engagement.module.server;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * An abstraction of the connection process which allows
 * for testing of requests
 *
 */
public interface ConnectionWrapper {
    
    /**
     * Gets both the app-level request and the built HTTP method to execute.
     */
    ServerResponse getInputStream( AbstractServerRequest request, HttpUriRequest method ) throws IOException ;
    
    void closeConnection();
}
