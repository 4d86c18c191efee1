/*
 * Books an appointment by POSTing a URL-encoded form to the appointment server address rather than
 * the API address, and reads the reply as a plain integer. The form always holds the date and the
 * email, plus the comma-joined rings when there are any. Profile fields and the optional circle id
 * are added only when userExists is false. Auth token, UDID and content type are overridden to
 * return null, and the form content type is set on the request directly.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.oblatix.bitlyj.utils.DateUtil;
import com.bravafen.engagement.model.Appointment;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.DataParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class ScheduleAppointmentRequest extends AbstractServerRequest {
    private static final String TAG = ScheduleAppointmentRequest.class.getName();
    private static final boolean DEBUG = true;
    /**
     * Sentinel meaning no circle. circle_id is left out of the form when circleId equals it.
     */
    public static final int DEFAULT_CIRCLE_ID = -1;

    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    private Appointment appt;
    private List<String> rings;
    private int circleId = DEFAULT_CIRCLE_ID;
    private boolean userExists = false;
    /**
     * Shared by every instance. Its time zone is set on each build before formatting, and it
     * writes a four-digit year, month and day, then 24-hour time with seconds.
     */
    private static SimpleDateFormat SERVER_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public ScheduleAppointmentRequest(Appointment appt, int circleId, boolean userExists, List<String> rings) {
        super(new ScheduleAppointmentParser());
        this.appt = appt;
        this.circleId = circleId;
        this.userExists = userExists;
        this.rings = rings;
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
        String appointmentServerAddress = getAppointmentServerAddress();
        HttpPost request = new HttpPost(appointmentServerAddress + "/index.php/appointment_client/add_appointment/");
        request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // Setting the zone from DateUtil.getTimezoneNY before format means the date is written in
        // that zone's clock time, whatever the device's zone is.
        SERVER_DATE_TIME_FORMAT.setTimeZone(DateUtil.getTimezoneNY());
        postParameters.add(new BasicNameValuePair("date", SERVER_DATE_TIME_FORMAT.format(appt.getApptDateTime().getTime())));
        postParameters.add(new BasicNameValuePair("email", appt.getEmail()));
        // Each ring is appended with a trailing comma, then the last comma is cut off: ["A","B"]
        // gives A,B. A null or empty list leaves the string empty, and no rings field is sent.
        String concatRings = "";
        if (rings != null) {
            for (String ring : rings) {
                concatRings += ring + ",";
            }
        }
        if (!"".equals(concatRings)) {
            concatRings = concatRings.substring(0, concatRings.length() - 1);
            postParameters.add(new BasicNameValuePair("rings", concatRings));
        }

        // For an existing user only date, email and rings are sent. First name, last name, phone,
        // language, representative and communication preference follow only when userExists is
        // false.
        if (!userExists) {
            postParameters.add(new BasicNameValuePair("first_name", appt.getFirstName()));
            postParameters.add(new BasicNameValuePair("last_name", appt.getLastName()));
            postParameters.add(new BasicNameValuePair("phone", appt.getPhoneNbr()));
            postParameters.add(new BasicNameValuePair("language", appt.getLanguage()));
            postParameters.add(new BasicNameValuePair("preferred_representative", appt.getPreferredAssociate()));
            postParameters.add(new BasicNameValuePair("preferred_communication", appt.getPreferredCommunication()));
            // circle_id is sent only together with the new-user fields, and only when a circle
            // other than the sentinel was given.
            if (circleId != DEFAULT_CIRCLE_ID) {
                postParameters.add(new BasicNameValuePair("circle_id", Integer.toString(circleId)));
            }
        }

        try {
            // The form is encoded as UTF-8, so characters outside Latin-1 are kept.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
            request.setEntity(formEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return request;
    }

    private static class ScheduleAppointmentParser implements DataParser {

        @Override
        public Object parseStreamIntoObjects(InputStream is) throws Exception {
            Integer data = -1;
            Scanner scanner = new Scanner(is).useDelimiter("\\A");
            // The whole reply is read as one token through \A and must be a bare integer: 57
            // returns Integer 57, but 57 followed by a newline makes parseInt throw
            // NumberFormatException. An empty body makes next() throw NoSuchElementException, and
            // both exceptions leave through throws Exception.
            String stg = new Scanner(is).useDelimiter("\\A").next();
            logd(stg);
            return Integer.parseInt(stg);
        }
    }

}
