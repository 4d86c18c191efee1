/*
 * Builds a PUT to user.xml that changes the password. The current password sits at the top level
 * of the JSON body and the new one sits under user. ChangePasswordParser reads the XML reply and
 * turns an error element into a ServerErrorException carrying its text.
 * sanitizeRequestBodyForOutput reads the sent body back through CPRObj and User and masks both
 * passwords.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.google.gson.Gson;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;
import com.bravafen.engagement.module.server.parser.AbstractXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChangePasswordRequest extends AbstractServerRequest {

    private static final boolean DEBUG = true;
    private static final String TAG = ChangePasswordRequest.class.getName();

    private static void logd(String msg) {
        if(DEBUG) Log.d(TAG, msg);
    }

    private String oldPassword;
    private String newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        // The parser is handed to the superclass here; this class never calls it directly.
        super(new ChangePasswordParser()
        );
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /*
    curl -i -X PUT localhost:9000/user.xml -d '{"password":"abc", "user":{"password":"123"}}' -H "Content-type: application/json" -H "Accept-Language: en-US" -H "Authorization:<auth_token>"
     */

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String mainServiceUrl = getApiAddress();

        // Create http post
        HttpPut changePasswordRequest = new HttpPut(mainServiceUrl + "user.xml");

        try {
            // With old password abc and new password 123, the body is
            // {"password":"abc","user":{"password":"123"}}. Each value passes through
            // JSONObject.quote, so quotes and backslashes in it are escaped.
            String input = "{" +
                    "\"password\":" + JSONObject.quote(oldPassword) + "," +
                    "\"user\":" + "{" +
                    "\"password\":" + JSONObject.quote(newPassword) +
                    "}" +
                    "}";

            changePasswordRequest.setEntity(new StringEntity(input, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        return changePasswordRequest;
    }

    /**
     * Mirrors the request body so Gson can rebuild it. The field names must stay equal to the JSON
     * keys, or the masking would miss them.
     */
    class CPRObj {
        String password;
        User user;
    }
    class User {
        String password;
    }

    /**
     * Both the top-level and nested passwords are replaced with XXXX. If parsing fails or user is
     * absent, the exception is swallowed and the empty string is returned.
     */
    @Override
    public String sanitizeRequestBodyForOutput(InputStream inputStream) {
        String rtn = "";

        try {
            Gson g = new Gson();
            CPRObj root = g.fromJson(new InputStreamReader(inputStream, "UTF-8"), CPRObj.class);
            root.password = "XXXX";
            root.user.password = "XXXX";

            Gson go = new Gson();
            rtn = go.toJson(root);

        } catch (Exception e) {

        }

        return rtn;
    }


    /**
     * The parser for Change Password
     */
    private static class ChangePasswordParser extends AbstractXmlParser {

        @Override
        protected Object readDocument(XmlPullParser parser) throws XmlPullParserException,
                IOException, ParsingException, ServerErrorException {

            int eventType;
            Object data = null;

            parser.require(XmlPullParser.START_TAG, ns, TIFFANYS_NODE);
            // The loop stops at the first end tag of any element, not only tiffanys. For
            // <tiffanys><message>ok</message><error>x</error></tiffanys>, the end tag of message
            // ends the loop, so the error element is never read.
            while ((eventType = parser.next()) != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if(name.equals(MESSAGE_NODE)) {
                        // Do nothing
                    } else if( name.equals(ERROR_NODE)) {
                        logd("error node ");
                        // readString consumes the text through the error end tag, replacing each
                        // <br> with a newline before the text becomes the exception message.
                        String errMsg = AbstractXmlParser.readString(parser, ERROR_NODE);
                        logd("error " + errMsg);
                        throw new ServerErrorException(errMsg);
                    }
                }
            }

            // data is never assigned, so a reply without an error element yields null.
            return data;
        }
    }
}
