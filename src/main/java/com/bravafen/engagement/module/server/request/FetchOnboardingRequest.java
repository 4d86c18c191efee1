/*
 * Fetches the onboarding JSON with GET from a path relative to the server address, and reads the
 * reply with JsonOnboardingParser and the storage manager.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerDocumentRequest;
import com.bravafen.engagement.module.server.parser.JsonOnboardingParser;
import com.bravafen.engagement.module.storage.StorageMgr;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * This request fetches the json blob that we'll eventually
 * unravel to load onboarding with.
 */
public class FetchOnboardingRequest extends AbstractServerDocumentRequest {
    private String onboardingUrl;
    public FetchOnboardingRequest(StorageMgr mgr, String onboardingUrl) {
        // The base class gets an empty locale string, because the URL here comes only from
        // onboardingUrl.
        super(new JsonOnboardingParser(mgr), "");
        this.onboardingUrl = onboardingUrl;
    }

    @Override
    protected String getDocumentType() {
        // Returns null, as does getDocumentName; this class builds its own URL in
        // constuctConnectionMethod instead of from a document name and type.
        return null;
    }

    @Override
    protected String getDocumentName() {
        return null;
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String serverAddress = getServerAddress();
        // For example, "onboarding/v.json" becomes "<server>/onboarding/v.json"; the path is given
        // without a leading slash.
        return new HttpGet(serverAddress + "/" + onboardingUrl );
    }
}
