/*
 * Builds the POST request that creates an account and produces a masked copy of its body for
 * output. The constructor stores the name, email, password and push token.
 * constuctConnectionMethod adds the region, device type and UDID to these values and sends a JSON
 * body holding "user" and "device" objects to "account/create.xml". sanitizeRequestBodyForOutput
 * reads such a body back through the nested CARObj, Device and User classes, replaces the email
 * and password with "XXXX", and re-serializes it.
 */
package com.bravafen.engagement.module.server.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.parser.AuthTokenParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class CreateAccountRequest extends AbstractServerRequest {

	private String name;
	private String email;
	private String password;
	private String pushToken;

	/**
	 * Mirrors the request body so Gson can read it in sanitizeRequestBodyForOutput; Gson binds by
	 * field name, so each field name must equal its JSON key or that value is dropped from the
	 * sanitized output.
	 */
	class CARObj {
		Device device;
		String locale;
		User user;
	}

	class Device {
		String device_type;
		String push_token;
		String udid;
	}

	class User {
		String email;
		String name;
		String password;
	}

	public CreateAccountRequest(String name, String email, String password,
			String pushToken) {
		// AuthTokenParser is handed to the base class to read the server's reply to this request.
		super(new AuthTokenParser());
		this.name = name;
		this.email = email;
		this.password = password;
		this.pushToken = pushToken;
	}

	@Override
	public HttpUriRequest constuctConnectionMethod() {
		String apiAddress = this.getApiAddress();

		// create the POST request, set up all of the form data, etc
        HttpPost createAccountRequest = new HttpPost(apiAddress
				+ "account/create.xml");

        String name = this.name;
        String password = this.password;
        String email = this.email;
        String locale = this.getRegion();
        String deviceType = AppUtils.getDeviceType();
        String udid = getUDID();
        String pushToken = this.pushToken;

        try {
            // Gson escapes the user-entered values
            JsonObject user = new JsonObject();
            // String.valueOf turns a null field into the text "null", so every property is always
            // present in the body rather than omitted.
            user.addProperty("name", String.valueOf(name));
            user.addProperty("password", String.valueOf(password));
            user.addProperty("email", String.valueOf(email));
            user.addProperty("locale", String.valueOf(locale));
            JsonObject device = new JsonObject();
            device.addProperty("device_type", String.valueOf(deviceType));
            device.addProperty("udid", String.valueOf(udid));
            device.addProperty("push_token", String.valueOf(pushToken));
            JsonObject body = new JsonObject();
            body.add("user", user);
            body.add("device", device);
            String json = body.toString();
            // The JSON text is encoded as UTF-8; if that charset were refused, the request would
            // go out with no entity.
            createAccountRequest.setEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
		}

        // The header is set apart from the entity, so it is present even when building the entity
        // failed.
        createAccountRequest.setHeader("Content-Type", "application/json");
		return createAccountRequest;
	}

    /**
     * Creating this method since we're known to send login credentials to our API.
     * InputStream really carries user/pass in plain-text for account creation
     * @param is
     * @return - Stringified input stream, if that's what's inside is
     */
    @Override
    public String sanitizeRequestBodyForOutput(InputStream is) {
        String rtn = "";

        try {
            CARObj myObj;
            Gson gson = new Gson();
            // An empty stream makes fromJson return null, and a body without a "user" object
            // leaves myObj.user null; either way the next line throws, the catch swallows it, and
            // the method returns "".
            myObj = gson.fromJson(new InputStreamReader(is, "UTF-8"), CARObj.class);
            myObj.user.email = "XXXX";
            myObj.user.password = "XXXX";
            rtn = gson.toJson(myObj);
        } catch(Exception e) {

        }
        // This is the masked JSON, or "" if reading, parsing or masking failed at any step.
        return rtn;
    }
}
