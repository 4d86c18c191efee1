/*
 * Builds a form-encoded POST that sends a customer's contact and preference details to the
 * appointment server, and reads the server's reply as a single integer. The constructor stores the
 * values and gives the base class an UpdateCustomerParser. constuctConnectionMethod later turns
 * the stored values into form fields, and the parser turns the response body into an Integer.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.DataParser;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class UpdateCustomerRequest extends AbstractServerRequest {
	private String email, firstName, lastName, phone, language, prefRep, prefComm;
	private int circleId;

	public UpdateCustomerRequest(String email, String firstName,
			String lastName, String phone, String language, String prefRep,
			String prefComm, int circleId) {
		super(new UpdateCustomerParser());
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
		this.phone = phone;
		this.language = language;
		this.prefRep = prefRep;
		this.prefComm = prefComm;
		this.circleId = circleId;
	}

	@Override
	protected HttpUriRequest constuctConnectionMethod() {
		String apptSvr = getAppointmentServerAddress();
		HttpPost request = new HttpPost(apptSvr
				+ "/index.php/appointment_client/update_customer");
		// This is the same value that getContentType returns, so the header and the declared type
		// agree with the UTF-8 form entity built below.
		request.setHeader(HTTP.CONTENT_TYPE,
				"application/x-www-form-urlencoded;charset=UTF-8");

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		// Email is added unconditionally, but each other string field is sent only when
		// AppUtils.isEmpty reports it non-empty, so blank fields are left out of the form rather
		// than sent blank.
		postParameters.add(new BasicNameValuePair("email", email));
		if(AppUtils.isEmpty(firstName) == false) {
			postParameters.add(new BasicNameValuePair("first_name", firstName));
		}
		if(AppUtils.isEmpty(lastName) == false) {
			postParameters.add(new BasicNameValuePair("last_name", lastName));
		}
		if(AppUtils.isEmpty(phone) == false) {
			postParameters.add(new BasicNameValuePair("phone", phone));
		}
		if(AppUtils.isEmpty(language) == false) {
			postParameters.add(new BasicNameValuePair("language", language));
		}
		if(AppUtils.isEmpty(prefRep) == false) {
			postParameters.add(new BasicNameValuePair("preferred_representative", prefRep));
		}
		if(AppUtils.isEmpty(prefComm) == false) {
			postParameters.add(new BasicNameValuePair("preferred_comm", prefComm));
		}
		// The int is turned into its decimal text for the check and again for the value; for
		// example, circleId 12 is posted as circle_id=12.
		if(AppUtils.isEmpty(String.valueOf(circleId)) == false) {
			postParameters.add(new BasicNameValuePair("circle_id", String.valueOf(circleId)));
		}
		
		try {
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					postParameters, HTTP.UTF_8);
			request.setEntity(formEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return request;
	}

	@Override
	protected String getContentType() {
		return "application/x-www-form-urlencoded;charset=UTF-8";
	}

	public static class UpdateCustomerParser implements DataParser {

		@Override
		public Object parseStreamIntoObjects(InputStream in)
				throws ParsingException, IOException, ServerErrorException {
			int xmlData = 0;
			Scanner s = new Scanner(in);
			// The \A delimiter makes next() return the whole stream as one token.
			String xmlRcv = s.useDelimiter("\\A").next();
			try {
				// The body must be exactly an integer: "1" yields Integer 1, while "1\n" or any
				// text fails parseInt and is rethrown as ParsingException.
				xmlData = Integer.parseInt(xmlRcv);
			} catch (NumberFormatException nfe) {
				throw new ParsingException(nfe);
			}
			return xmlData;
		}
	}
}
