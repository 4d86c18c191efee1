/*
 * Builds a form-encoded POST that cancels one appointment on the appointment server rather than
 * the main API. The appointment id goes into both the URL path and the form fields, along with the
 * email. The auth token, UDID and content type accessors are overridden to return null instead of
 * their inherited values.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.model.Appointment;
import com.bravafen.engagement.module.server.AbstractServerRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class CancelAppointmentRequest extends AbstractServerRequest {
    private Appointment appt;
	
	public CancelAppointmentRequest(Appointment appt) {
		this.appt = appt;
	}

	/**
	 * Null replaces the inherited auth token, UDID and content type for this appointment server
	 * call.
	 */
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
		String mainServiceUrl = getAppointmentServerAddress();

		// Create http post
		HttpPost cancelAppointmentRequest = new HttpPost(mainServiceUrl + "/index.php/appointment_client/cancel_appointment/" + appt.getApptId());
		// The form content type with its UTF-8 charset is set here directly, because
		// getContentType returns null.
		cancelAppointmentRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

		// Add post data
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("email", appt.getEmail()));
        postParameters.add(new BasicNameValuePair("appointment_id", Integer.toString(appt.getApptId())));

        // Add in POST info
        try {
        	// If the UTF-8 form entity cannot be built, the stack trace is printed and the request
        	// is returned without a body.
        	UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
        	cancelAppointmentRequest.setEntity(formEntity);
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        
		return cancelAppointmentRequest;
	}
}
