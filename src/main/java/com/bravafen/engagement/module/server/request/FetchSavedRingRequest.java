/*
 * Builds a GET for one saved ring's social document, addressed by circle id and ring SKU, and
 * parses the XML reply into a single Ring. The nested parser requires the root start tag and then
 * walks its children. A ring element is read into the result, a circle element is consumed by
 * readCircleNode without storing anything, and a login element aborts with AuthTokenException.
 * readRingNode takes counts and identifiers from the ring's attributes, then walks its children
 * for name, description, comments and the current user's like. With no ring element in the reply,
 * the parsed result is null.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.bravafen.engagement.model.Comment;
import com.bravafen.engagement.model.Ring;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.AuthTokenException;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.parser.AbstractXmlParser;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FetchSavedRingRequest extends AbstractServerRequest {

	/**
	 * Used as TRUE.equals(isUser), so a missing is_user attribute (null) counts as not liked
	 * instead of throwing.
	 */
	private static final String TRUE = "true";

	/**
	 * Compile-time switch for logd; when false, the log calls compile to nothing.
	 */
	private static final boolean DEBUG = true;

	private static final String TAG = FetchSavedRingRequest.class.getName(); 

	private int circleId;
	private String ringSku;
	
	private static void logd(String msg) {
		if (DEBUG)
			Log.d(TAG, msg);

	}

	/**
	 * Both values go into the URL path unchanged; the parser is fixed to FetchRingParser.
	 */
	public FetchSavedRingRequest(int circleId, String ringSku) {
		super(new FetchRingParser());
		this.circleId = circleId;
		this.ringSku = ringSku;
	}

	@Override
	public HttpUriRequest constuctConnectionMethod() {
		String serverAddress = getApiAddress();
		// For example, circleId 12 and SKU "ABC" give getApiAddress() +
		// "circles/12/rings/ABC/social.xml"; no slash is added before "circles", so the API
		// address must supply one.
		HttpGet get = new HttpGet(serverAddress + "circles/" + circleId + "/rings/" + ringSku + "/social.xml");
		return get;
	}


	private static class FetchRingParser extends AbstractXmlParser {
		private static final String TIFFANYS_NODE = "tiffanys";
		private static final String RING_NODE = "ring";
		private static final String CIRCLE_NODE = "circle";

		private static final String LIKES_NODE = "likes";
		private static final String COMMENTS_NODE = "comments";
		private static final String PHOTOS_NODE = "picture_count";

		private static final String SKU_NODE = "sku";
		private static final String GROUP_ID_NODE = "grp";

		private static final String IMG_NODE = "img";
		private static final String CARAT_WT_NODE = "carat_wt";
		private static final String RING_NAME_NODE = "name";
		private static final String DESCRIPTION_NODE = "description";

		private static final String COMMENT_NODE = "comment";
		private static final String COMMENT_BY_NODE = "by";
		private static final String AVATAR_NODE = "avatar";

		private static final String LIKE_NODE = "like";
		private static final String IS_USER_NODE = "is_user";

		@Override
		protected Object readDocument(XmlPullParser parser)
				throws XmlPullParserException, IOException, ParsingException {
			Object result = null;
			// Throws XmlPullParserException unless the parser is positioned on the root start tag,
			// so a reply with another root is rejected before any reading.
			parser.require(XmlPullParser.START_TAG, ns, TIFFANYS_NODE);
			// Only start tags are dispatched; every other event type is passed over by the
			// continue.
			while (!doneWithTiffany(parser)) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				logd("node name " + name);
				if (name.equals(RING_NODE)) {
					// If the document held several ring elements, the last one read would replace
					// the earlier ones as the result.
					result = readRingNode(parser);
				} else if (name.equals(CIRCLE_NODE)) {
					readCircleNode(parser);
				} else if (name.equals("login")) {
					Log.e(TAG, "invalid authentication call");
					// A login element ends parsing with AuthTokenException, so no partial ring is
					// returned.
					throw new AuthTokenException();
				}
			}
			return result;
		}

		/**
		 * Runs doneWithCircle until it reports the end of the circle section, so the outer loop
		 * resumes after the circle; no value is kept from it.
		 */
		public void readCircleNode(XmlPullParser parser) throws IOException,
		XmlPullParserException {
			while (!doneWithCircle(parser)) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals(RING_NAME_NODE)) {

				} else if (name.equals(DESCRIPTION_NODE)) {

				} else if (name.equals(COMMENT_NODE)) {

				} else {

				}
			}

		}

		/**
		 * All attributes are read first, while the parser still sits on the ring start tag;
		 * XmlPullParser only reports attributes on a START_TAG event, so this must happen before
		 * the loop moves on.
		 */
		public Ring readRingNode(XmlPullParser parser) throws IOException,
		XmlPullParserException {
			Ring ring = new Ring();
			ring.setLikesCount(readIntegerAttribute(parser, LIKES_NODE));
			ring.setCommentsCount(readIntegerAttribute(parser, COMMENTS_NODE));
			ring.setPhotosCount(readIntegerAttribute(parser, PHOTOS_NODE));

			ring.setSku(parser.getAttributeValue(ns, SKU_NODE));
			ring.setGroupId(parser.getAttributeValue(ns, GROUP_ID_NODE));

			ring.setImgPath(parser.getAttributeValue(ns, IMG_NODE));
			ring.setCaratWeight(parser.getAttributeValue(ns, CARAT_WT_NODE));
			while (!doneWithRing(parser)) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals(RING_NAME_NODE)) {
					// The name text is trimmed before it is stored.
					ring.setName(readString(parser, RING_NAME_NODE).trim());
				} else if (name.equals(DESCRIPTION_NODE)) {
					ring.setDescription(readString(parser, DESCRIPTION_NODE).trim());
				} else if (name.equals(COMMENT_NODE)) {
					// Each comment element adds one Comment to the ring, in document order.
					ring.addComment(addComment(parser));
				} else if (name.equals(LIKE_NODE)) {
					String isUser = parser.getAttributeValue(ns, IS_USER_NODE);
					logd("like node isUser " + isUser);
					// Only the exact string "true" marks the ring as liked, and nothing resets it
					// to false, so one flagged like element among many is enough.
					if (TRUE.equals(isUser)) {
						ring.setLikedByMe(true);
					}
				}
			}
			return ring;
		}

		private boolean doneWithCircle(XmlPullParser parser) throws XmlPullParserException,
		IOException {
			return doneWithSection(parser, CIRCLE_NODE);
		}

		private boolean doneWithRing(XmlPullParser parser) throws XmlPullParserException,
		IOException {
			return doneWithSection(parser, RING_NODE);
		}

		/**
		 * Reads the by and avatar attributes before readString, because once the parser moves past
		 * the comment start tag the attributes are no longer reported.
		 */
		private Comment addComment(XmlPullParser parser)
				throws IOException, XmlPullParserException {
			String name = parser.getAttributeValue(ns, COMMENT_BY_NODE);
			String avatar = parser.getAttributeValue(ns, AVATAR_NODE);
			String msg = readString(parser, COMMENT_NODE).trim();
			// The trimmed text is passed through decode before it becomes the comment message; the
			// by attribute becomes the author name.
			Comment comment = new Comment(name, decode(msg));
			comment.setAvatar(avatar);
			logd("ring comment " + comment.getMsg() + " avatar " + comment.getAvatar());
			return comment;
		}

	}
}
