/*
 * Asks the appointment server whether an email belongs to a customer. It posts the email as a
 * UTF-8 form field and reads the whole response body as one integer. An empty body gives 0, and a
 * body that is not an integer raises ParsingException.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.DataParser;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class IsCustomerRequest extends AbstractServerRequest {

  private String email;

  public IsCustomerRequest(String email) {
    super(new IsCustomerParser());
    this.email = email;
  }

  @Override
  protected HttpUriRequest constuctConnectionMethod() {
    String serverAddress = getAppointmentServerAddress();
    // Uses the appointment server address, not the API address; the same content type is also
    // returned by getContentType.
    HttpPost post = new HttpPost(serverAddress+"/index.php/appointment_client/is_customer");
    post.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
    postParameters.add(new BasicNameValuePair("email", email));

    try
    {
      // UrlEncodedFormEntity percent-encodes the value, e.g. "a b&c" is sent as "email=a+b%26c".
      UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
      post.setEntity(formEntity);
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return post;
  }

  @Override
  protected String getContentType() {
    return "application/x-www-form-urlencoded;charset=UTF-8";
  }

  public static class IsCustomerParser implements DataParser {

    @Override
    public Object parseStreamIntoObjects(InputStream is)
        throws ParsingException, IOException, ServerErrorException {
      // Stays 0 when the body is empty, since the parse branch is then skipped.
      Integer isCustomer = 0;
      // The delimiter \A matches only at the start of input, so next() returns the entire stream
      // as one token.
      Scanner scanner = new Scanner(is).useDelimiter("\\A");
      if(scanner.hasNext()) {
        String response = scanner.next();
        try {
          // The token is parsed as is, with no trimming, so a body with surrounding whitespace
          // such as "1\n" fails and becomes ParsingException.
          isCustomer = Integer.parseInt(response);
        } catch (NumberFormatException nfe) {
          throw new ParsingException(nfe);
        }
      }
      return isCustomer;
    }
  }
}
