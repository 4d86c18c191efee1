package com.bravafen.engagement.module.server;

import android.util.Log;

import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.URLHelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Scanner;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * An abstract implementation of a class for calling out to a server.
 *
 */
public abstract class AbstractServerRequest {

    private static final boolean DEBUG = true;
    private static final String TAG = AbstractServerRequest.class.getName();

    private static void logd(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    private DataParser dataParser;
    private boolean canceled;

    private URLHelper urlHelper;

    /**
     * Constructor for an AbstractServerRequest.
     *
     */
    public AbstractServerRequest() {
        // Without a parser, the response body is only logged and the parsed data is null.
        this(new DefaultParser());
        canceled = false;
    }

    public AbstractServerRequest(DataParser parser) {
        this.dataParser = parser;
    }

    /**
     * cancel the request, its ok to call this while the request is being processed
     */
    public void cancelRequest() {
        // This only sets a flag; this class never interrupts a running request, so callers must
        // check isCanceled().
        canceled = true;
    }

    /**
     * @return boolean true if the request is canceled, false otherwise
     */
    public boolean isCanceled() {
        return canceled;
    }

    protected String getContentType() {
        return "application/json";
    }

    protected String getAuthToken() {
        return EngagementApp.instance().getAuthToken();
    }

    protected String getUDID() {
        return EngagementApp.instance().getUDID();
    }

    protected String getRegion() {
        return EngagementApp.instance().getRegionCode();
    }

    /**
     * Encodes as form data, so a space becomes '+' rather than %20.
     */
    protected String encode(String stg) throws UnsupportedEncodingException {
        return URLEncoder.encode(stg, "utf-8");
    }

    /**
     * Builds the subclass's method, then adds headers; a null token, UDID or content type leaves
     * that header out.
     */
    public HttpUriRequest constructRequest() {
        HttpUriRequest request = constuctConnectionMethod();

        String authToken = getAuthToken();

        if (authToken != null) {
            request.setHeader("x-auth_token", authToken);
        }

        String udid = getUDID();
        if (udid != null) {
            request.setHeader("x-udid", udid);
        }

        String type = getContentType();
        if (type != null) {
            request.setHeader("Content-Type", type);
        }
        
        return request;
    }

    public void setServerAddress(URLHelper urlHelper) {
        this.urlHelper = urlHelper;
    }

    /**
     * setServerAddress must be called first, since urlHelper is only set there; ServerModule does
     * this before building each request.
     */
    protected String getServerAddress() {
        return urlHelper.getURL(URLHelper.URLType.CLOUDFRONT);
    }

    protected String getApiAddress() {
        return urlHelper.getURL(URLHelper.URLType.API);
    }

    protected String getRingPriceServerAddress() {
        return urlHelper.getURL(URLHelper.URLType.RING_PRICE_SERVER);
    }

    protected String getAppointmentServerAddress() {
        return urlHelper.getURL(URLHelper.URLType.APPOINTMENT);
    }

    protected abstract HttpUriRequest constuctConnectionMethod();

    public DataParser getDataParser() {
        return this.dataParser;
    }

    /**
     * This method will be passed the request body as an InputStream for toString() modification/sanitization
     * prior to it being written out to the debug logs.  This can be useful for alteration of sensitive fields
     * that shouldn't be in the logs (for example)
     */
    public String sanitizeRequestBodyForOutput(InputStream is) {
        // The \\A delimiter makes next() return the whole remaining stream as one string, so the
        // stream is read to its end.
        return new java.util.Scanner(is).useDelimiter("\\A").next();
    }

    private static class DefaultParser implements DataParser {
        @Override
        public Object parseStreamIntoObjects(InputStream is) throws ParsingException {
            try {
                // Reads the entire body as one string so that it can be logged.
                String stg = new java.util.Scanner(is).useDelimiter("\\A").next();
                logd(stg);
            } catch (Exception e) {
                // Any read failure is only logged, and the caller still gets null.
                Log.w(TAG, "Error on parsing response ", e);
            }
            return null;
        }
    }
}
