/*
 * Base for GET requests that fetch a named document. The URL joins the server address, a document
 * type, the locale given at construction and a document name that each subclass supplies.
 * Subclasses may override the type to use the JSON path instead of the default XML one.
 */
package com.bravafen.engagement.module.server;

import com.bravafen.engagement.EngagementApp;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Base class for requests that fetch a document from the server.
 *
 * The document URL is built as server/documentType/locale/documentName,
 * e.g. .../newxml/en-US/...
 *
 */
public abstract class AbstractServerDocumentRequest extends AbstractServerRequest {
    protected static final String JSON_DOC_TYPE = "json";
    private static final String XML_DOC_TYPE = "newxml";

    private String localeToUse;

    /**
     * Constructor for an AbstractServerDocumentRequest.
     *
     */
    public AbstractServerDocumentRequest(DataParser parser,
                                         String localeToUse) {
        super(parser);
        this.localeToUse = localeToUse;
    }

    protected String getRegionCode() {
        return EngagementApp.instance().getRegionCode();
    }

    protected String getDocumentType() {
        return XML_DOC_TYPE;
    }

    protected abstract String getDocumentName();

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String serverUrl = getServerAddress();

        StringBuilder sb = new StringBuilder(serverUrl);
        String documentType = getDocumentType();
        // The locale passed to the constructor is used here, not getRegionCode(). For example,
        // server S, type newxml, locale en-US and name a.xml give S/newxml/en-US/a.xml.
        String region = localeToUse;
        String documentName = getDocumentName();

        sb.append("/").append(documentType).append("/").append(region).append("/").append(documentName);

        HttpUriRequest request =  new HttpGet(sb.toString());

        return request;
    }
}
