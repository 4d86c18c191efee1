/*
 * Requests a password reset by POSTing the email, region locale and device details as JSON to
 * account/lost_password.xml, with an empty auth token. The XML reply must start at the expected
 * root element. An error child makes the parser throw ServerErrorException with its text;
 * otherwise the result is null. sanitizeRequestBodyForOutput reads the JSON body back through the
 * User and RPRObj mapping classes to mask the email before output.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.google.gson.Gson;
import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;
import com.bravafen.engagement.module.server.parser.AbstractXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResetPasswordRequest extends AbstractServerRequest {
    private static final String TAG = ResetPasswordRequest.class.getName();
    private static final boolean DEBUG = true;

    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    private String email;

    public ResetPasswordRequest(String email) {
        super(new ResetPasswordParser());
        this.email = email;
    }

    /**
     * Returns an empty string in place of the inherited auth token for this request.
     */
    @Override
    protected String getAuthToken() {
        return "";
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String apiAddress = getApiAddress();
        HttpPost request = new HttpPost(apiAddress + "account/lost_password.xml");
        try {
            String email = this.email;
            String locale = getRegion();
            String deviceType = AppUtils.getDeviceType();
            String udid = getUDID();

            // The body nests user and device: {"user":{"email":...,
            // "locale":...},"device":{"device_type":...,"udid":...}}, with locale taken from
            // getRegion.
            StringEntity s = new StringEntity(
                    "{" +
                            "\"user\":{" +
                            "\"email\":\"" + email + "\", \"locale\":\"" + locale + "\"" +
                            "},\"device\":{" +
                            "\"device_type\":\"" + deviceType + "\"" +
                            "," + "\"udid\":\"" + udid + "\"" +
                            "}" +
                            "}"

                    ,

                    "UTF-8");
            request.setEntity(s);

        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        return request;
    }

    @Override
    public String sanitizeRequestBodyForOutput(InputStream httpEntityStream) {
        String rtn = "";
        try {
            Gson gson = new Gson();
            RPRObj obj = gson.fromJson(new InputStreamReader(httpEntityStream, "UTF-8"), RPRObj.class);
            obj.user.email = "XXXX";

            rtn = gson.toJson(obj);
        } catch (Exception e) {

        }
        return rtn;
    }


    private static class ResetPasswordParser extends AbstractXmlParser {
        @Override
        protected Object readDocument(XmlPullParser parser) throws XmlPullParserException, IOException, ParsingException, ServerErrorException {
            Object data = null;
            // require throws XmlPullParserException unless the current event is the start tag of
            // the expected root element.
            parser.require(XmlPullParser.START_TAG, ns, "tiffanys");

            // Events are read until the first END_TAG event. Text and other events are passed over
            // by the START_TAG check.
            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();

                    // A message element is accepted without being read. Only an error element
                    // changes the outcome.
                    if (name.equals("message")) {

                    } else if (name.equals("error")) {
                        logd("error node ");
                        String s = readString(parser, "error");
                        logd("error " + s);
                        // The error text becomes the exception message, so callers see the
                        // server's own wording.
                        throw new ServerErrorException(s);
                    }
                }
            }
            // data is only ever initialized to null, so a reply without an error element yields
            // null.
            return data;
        }
    }

    /**
     * Gson mapping target whose field names match the JSON keys email and locale.
     */
    class User {
        String email;
        String locale;
    }

    /**
     * Gson mapping target for the outer object. Keys it has no field for, such as device, are
     * dropped when parsing.
     */
    class RPRObj {
        User user;
    }

}
