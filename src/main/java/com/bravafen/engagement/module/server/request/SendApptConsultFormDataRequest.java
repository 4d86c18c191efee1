/*
 * Submits a consultation form as a URL-encoded POST to the service URL held by the form
 * configuration, not to the API address. Each non-null entry of formData becomes one field, with
 * its toString value. The XML reply must open with a result element. The parser returns the text
 * of an error element if it finds one, or null otherwise. Auth token, UDID and content type are
 * overridden to return null.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.bravafen.engagement.model.JsonResultAppointmentConsultForm;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.parser.AbstractXmlParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SendApptConsultFormDataRequest extends AbstractServerRequest {
    private static final String TAG = SendApptConsultFormDataRequest.class.getName();
    private static final boolean DEBUG = true;
    /**
     * Name of the root element the reply must begin with.
     */
    private static final String RESULT_NODE = "result";
    public static final String SUCCESS_RESULT = "Success";

    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Only its service field is read here, as the POST target URL.
     */
    private JsonResultAppointmentConsultForm formConfiguration;
    private HashMap<String, Object> formData;


    public SendApptConsultFormDataRequest(JsonResultAppointmentConsultForm formConfiguration, HashMap<String, Object> formData) {
        super(new SendApptConsultFormDataParser());
        this.formConfiguration = formConfiguration;
        this.formData = formData;
    }

    @Override
    protected String getAuthToken() {
        return null;
    }

    @Override
    protected String getUDID() {
        return null;
    }

    @Override
    protected String getContentType() {
        return null;
    }


    @Override
    public HttpUriRequest constuctConnectionMethod() {
        HttpPost request = new HttpPost(this.formConfiguration.service);
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        // HashMap iteration order is unspecified, so the fields appear in the body in no fixed
        // order. Null values are skipped, and the rest are sent as toString text: Integer 3
        // becomes 3.
        Set<String> keys = formData.keySet();
        for (String key : keys) {
            Object data = formData.get(key);
            if (data != null) {
                postParameters.add(new BasicNameValuePair(key, data.toString()));
            }
        }

        try {
            // Like ScheduleAppointmentRequest, the form is encoded as UTF-8.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
            request.setEntity(formEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }

    private static class SendApptConsultFormDataParser extends AbstractXmlParser {
        @Override
        protected Object readDocument(XmlPullParser parser) throws XmlPullParserException, IOException, ParsingException {
            String data = null;
            // require throws XmlPullParserException unless the current event is the start tag of
            // the result element.
            parser.require(XmlPullParser.START_TAG, ns, RESULT_NODE);
            // Events are read until the first END_TAG event, and only error start tags are acted
            // on.
            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // The error text is stored and the loop goes on instead of throwing, unlike
                    // the reset-password parser, so callers receive it as the returned string.
                    if (name.equals("error")) {
                        logd("error node ");
                        data = AbstractXmlParser.readString(parser, "error");
                        logd("node name " + name + " text " + data);
                    }
                }

            }
            // null means no error element was seen before the loop ended.
            return data;
        }
    }

}
