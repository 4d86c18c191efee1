package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.model.Comment;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.AuthTokenException;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.parser.AbstractXmlParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddCommentToRingRequest extends AbstractServerRequest {

	private String ringSku;
	private String comment;
    private int circleId;
	
	/**
	 * circleId and ringSku go into the URL path without encoding.
	 */
	public AddCommentToRingRequest(int circleId, String ringSku, String comment) {
		super(new AddCommentToRingParser());
		this.circleId = circleId;
		this.ringSku = ringSku;
		this.comment = comment;
	}

    /*
    curl -i -X POST localhost:9000/api/circles/1/rings/15T4675/comments.xml -d '{"comment":"Whoohoo!  I love it"}' -H "Content-type: application/json" -H "Accept-Language: en-US"
      -H "Authorization:<auth_token>"
     */

	@Override
	public HttpUriRequest constuctConnectionMethod() {
		String mainServiceUrl = getApiAddress();

        // Create http post
        HttpPost addRingToRingListRequest = new HttpPost(mainServiceUrl + "circles/"+circleId+"/rings/"+ringSku+"/comments.xml");

        try {
            // Each CR LF pair and each lone CR becomes an LF. For example, "a\r\nb" turns into "a\nb".
            // Leading and trailing whitespace is trimmed first.
            String cleanedComment = comment.trim().replaceAll("\r\n?", "\n");
            String input = "{" +
                    "\"comment\":" + JSONObject.quote(cleanedComment) +
                    "}";

            addRingToRingListRequest.setEntity(new StringEntity(input, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }



		return addRingToRingListRequest;
	}

	/**
	 * Reads a tiffanys response into one Comment, or null if there is no comment element. A login
	 * element throws AuthTokenException. The last comment wins, and the loop ends at the end tag of
	 * tiffanys.
	 */
	private static class AddCommentToRingParser extends AbstractXmlParser {
		private static final String AVATAR_NODE = "avatar";
		private static final String BY_NODE = "by";
		private static final String COMMENT_NODE = "comment";
		private static final String LOGIN_NODE = "login";

		@Override
		protected Object readDocument(XmlPullParser parser) throws XmlPullParserException,
				IOException, ParsingException {
            Comment comment = null;

            parser.require(XmlPullParser.START_TAG, ns, TIFFANYS_NODE);
            while (!doneWithTiffany(parser)) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals(COMMENT_NODE)) {
                        comment = readCommentNode(parser);
                    } else if (name.equals(LOGIN_NODE)) {
                        throw new AuthTokenException();
                    }
                }
            }
		    return comment;
		}

		private Comment readCommentNode(XmlPullParser parser) throws IOException, XmlPullParserException {

            Comment comment = new Comment();
            // Attributes must be read before readString, which moves past the start tag and leaves
            // the parser on the comment's END_TAG.
            comment.setBy(parser.getAttributeValue(ns, BY_NODE));
            comment.setAvatar(parser.getAttributeValue(ns, AVATAR_NODE));
            //TODO find out if this xml getText can handle newlines
            comment.setMsg(readString(parser, COMMENT_NODE).trim());
            return comment;
		}
	}
}
