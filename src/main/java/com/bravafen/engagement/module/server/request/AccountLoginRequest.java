/*
 * Builds the login POST to login.xml whose JSON body carries the user's credentials and locale
 * plus a device block with type, UDID and push token. The response goes to an AuthTokenParser.
 * sanitizeRequestBodyForOutput reads that same body back through the small ALRObj, User and Device
 * classes and masks the email and password for output.
 */
package com.bravafen.engagement.module.server.request;

import com.google.gson.Gson;
import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.parser.AuthTokenParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AccountLoginRequest extends AbstractServerRequest {
    protected static final String ns = null;
	private String email;
	private String password;
    private String pushToken;

	public AccountLoginRequest(String email, String password, String pushToken) {
		super(new AuthTokenParser());
		this.email = email;
		this.password = password;
        // With no push token a placeholder is built: the random part is 1 to 10000, added to the
        // current milliseconds. For example, a random draw of 0.5 gives 5000 + 1 = 5001, and with
        // a clock of 1000 the token ends in 6001.
        if (pushToken == null) {
            long randomstuff = (long)(Math.random() * 10000) + 1;
            randomstuff += System.currentTimeMillis();
            this.pushToken = "MISSING_GCM_MESSAGING-" + randomstuff;
        } else {
            this.pushToken = pushToken;
        }
	}

	
	@Override
	public HttpUriRequest constuctConnectionMethod() {
		String mainServiceUrl = getApiAddress();

        // Create http post
        HttpPost accountLoginRequest = new HttpPost(mainServiceUrl + "login.xml");

        try {
            // The body shape is
            // {"user":{"password","email","locale"},"device":{"device_type","udid","push_token"}}.
            // Only password and email pass through JSONObject.quote, which adds the quotes and
            // escapes their contents; the other values are placed between literal quote
            // characters.
            String input = "{" +
                    "\"user\":" +
                        "{" +
                            "\"password\":" + JSONObject.quote(password) + "," +
                            "\"email\":" + JSONObject.quote(email) + "," +
                            "\"locale\":" + "\"" + getRegion() + "\"" +
                        "}," +
                    "\"device\":" +
                        "{" +
                            "\"device_type\":" + "\"" + AppUtils.getDeviceType() + "\"," +
                            "\"udid\":" + "\"" + getUDID() + "\"," +
                            "\"push_token\":" + "\"" + pushToken + "\"" +
                        "}" +
                "}";

            accountLoginRequest.setEntity(new StringEntity(input, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }


        accountLoginRequest.setHeader("Content-Type", "application/json");

        return accountLoginRequest;

	}

    /**
     * Field names match the JSON keys in the request body, so Gson can map the body back onto
     * these classes in sanitizeRequestBodyForOutput.
     */
    class ALRObj {
        public User user;
        public Device device;
    }

    class User {
        public String email;
        public String password;
        public String locale;
    }

    class Device {
        public String udid;
        public String push_token;
        public String device_type;
    }

    /**
     * Parses the sent body, replaces email and password with XXXX and serializes it again. Any
     * exception, such as a body with no user object, leaves the empty string as the result.
     */
    @Override
    public String sanitizeRequestBodyForOutput(InputStream inputStream) {

        String rtn = "";

        try {
            Gson g = new Gson();
            ALRObj root = g.fromJson(new InputStreamReader(inputStream, "UTF-8"), ALRObj.class);
            root.user.email = "XXXX";
            root.user.password = "XXXX";
            Gson go = new Gson();
            rtn = go.toJson(root);
        } catch (Exception e) {

        }

       return rtn;
    }

}
