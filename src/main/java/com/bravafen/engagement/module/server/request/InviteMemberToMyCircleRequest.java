/*
 * Invites a member by name to a circle: posts a JSON body to circles/{id}/members.xml and parses
 * the XML reply into a CircleInvitation. The name is escaped so quotes and backslashes stay inside
 * the JSON string. The parser reads the invitation token from a member element and builds the
 * circle from a circle element with CircleParser.constructCircle. The invitation object is
 * returned even if neither element appears, with those fields left unset.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.bravafen.engagement.model.CircleInvitation;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.parser.CircleParser;
import com.bravafen.engagement.module.server.parser.ModifiedCircleParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InviteMemberToMyCircleRequest extends AbstractServerRequest {

  private static final boolean DEBUG = true;

  private static final String TAG = InviteMemberToMyCircleRequest.class.getName(); 

  private int myCircleUserId;
  private String memberName;

  private static void logd(String msg) {
    if (DEBUG)
      Log.d(TAG, msg);

  }

  public InviteMemberToMyCircleRequest(int myCircleUserId, String memberName) {
    super(new InviteMemberParser());
    this.myCircleUserId = myCircleUserId;
    this.memberName = memberName;
  }

  // escapes backslashes and quotes so the value stays inside its JSON string
  private static String escapeJson(String value) {
    if (value == null) {
      // A null name returns null, which Java string concatenation writes as the text null, giving
      // {"member":{"name":"null"}}.
      return null;
    }
    return value.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  @Override
  public HttpUriRequest constuctConnectionMethod() {
    String serverAddress = getApiAddress();
    HttpPost post = new HttpPost(serverAddress + "circles/" + myCircleUserId + "/members.xml");

    try {
      // If UTF-8 were reported as unsupported, the exception is only printed and the post is
      // returned without a body.
      post.setEntity(new StringEntity("{\"member\":{\"name\":\"" + escapeJson(memberName) + "\"}}", "UTF-8"));
    } catch (UnsupportedEncodingException uee) {
      uee.printStackTrace();
    }
    return post;
  }


  /**
   * Extends ModifiedCircleParser but replaces its readDocument with one that returns a
   * CircleInvitation.
   */
  private static class InviteMemberParser extends ModifiedCircleParser {

    private static final String CIRCLE_NODE = "circle";
    private static final String MEMBER_NODE = "member";
    private static final String TOKEN_NODE = "token";

    @Override
    protected Object readDocument(XmlPullParser parser)
        throws XmlPullParserException, IOException, ParsingException {
      parser.require(XmlPullParser.START_TAG, ns, "tiffanys");
      // Created before the loop so a CircleInvitation is returned even when the reply has no
      // member or circle element.
      CircleInvitation circleInviation = new CircleInvitation();
      while (!doneWithTiffany(parser)) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }
        String name = parser.getName();
        logd("name " + name);

        // tiffanys/member, tiffanys/circle
        if (MEMBER_NODE.equals(name)) {
          // The token attribute is read while the parser is on the member start tag; XmlPullParser
          // returns null if it is absent.
          circleInviation.setInvitationToken(parser.getAttributeValue(ns, TOKEN_NODE));
        } else if (CIRCLE_NODE.equals(name)) {
          // The circle is built by CircleParser.constructCircle from the current position; a later
          // circle element would replace it.
          circleInviation.setCircle(CircleParser.constructCircle(parser));
        }
      }

      return circleInviation;
    }

  }
}
