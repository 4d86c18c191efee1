/*
 * Lists the rings saved in one circle, or in the user's own circle when built with no argument.
 * The no-argument constructor stores the sentinel -999, and constuctConnectionMethod turns that
 * into the path segment "me". The parser returns an ArrayList of Ring, one per ring element inside
 * the rings element, or null when the document has no rings element. A login element raises
 * AuthTokenException. Compared with the single-ring parser, this one also reads the type attribute
 * and reads no comments or likes.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.model.Ring;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.AuthTokenException;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.parser.AbstractXmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * GET circles/:circle_id/rings.xml
 * 
 * GET circles/me/rings.xml
 * 
 * 
 */
public class FetchSavedRingsListRequest extends AbstractServerRequest {

	/**
	 * Circle id used in the URL, or -999 to mean the user's own circle.
	 */
	private int circleId;
	
	public FetchSavedRingsListRequest() {
		// -999 stands for the user's own circle ("me")
		this(-999);
	}

	public FetchSavedRingsListRequest(int circleId) {
		super(new FetchRingsParser());
		this.circleId = circleId;
	}

	@Override
	public HttpUriRequest constuctConnectionMethod() {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(getApiAddress());
		urlBuilder.append("circles/");
		// Only -999 is replaced; any other value, including zero or other negatives, is used as a
		// number, e.g. 7 gives "circles/7/rings.xml".
		if (circleId == -999) {
			urlBuilder.append("me");
		} else {
			urlBuilder.append(circleId);
		}
		urlBuilder.append("/rings.xml");
		HttpGet get = new HttpGet(urlBuilder.toString());
		return get;
	}

	/**
	 * Static nested parser with its own copies of the node-name constants; it needs no outer
	 * request instance.
	 */
	public static class FetchRingsParser extends AbstractXmlParser {

		private static final String TIFFANYS_NODE = "tiffanys";
		private static final String RINGS_NODE = "rings";
		private static final String RING_NODE = "ring";

		private static final String LIKES_NODE = "likes";
		private static final String COMMENTS_NODE = "comments";
		private static final String RING_TYPE = "type";
		private static final String PHOTOS_NODE = "picture_count";


		private static final String GROUP_ID_NODE = "grp";

		private static final String IMG_NODE = "img";
		private static final String SKU_NODE = "sku";
		private static final String CARAT_WT_NODE = "carat_wt";
		private static final String RING_NAME_NODE = "name";
		private static final String DESCRIPTION_NODE = "description";


		@Override
		protected Object readDocument(XmlPullParser parser)
				throws XmlPullParserException, IOException, ParsingException {
			Object result = null;
			parser.require(XmlPullParser.START_TAG, ns, TIFFANYS_NODE);
			while (!doneWithTiffany(parser)) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				if (name.equals(RINGS_NODE)) {
					// If several rings elements appeared, the last list would replace the earlier
					// ones.
					result = readRingsNode(parser);
				} else if (name.equals("login")) {
					throw new AuthTokenException();
				}
			}
			return result;
		}


		/**
		 * Returns an empty list when the rings element has no ring children; child elements with
		 * other names are ignored.
		 */
		private ArrayList<Ring> readRingsNode(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			ArrayList<Ring> ringsList = new ArrayList<Ring>();
			String nodeName = parser.getName();

			while (!doneWithRings(parser)) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				nodeName = parser.getName();
				if (nodeName.equals(RING_NODE)) {
					ringsList.add(readRingNode(parser));
				}
			}
			return ringsList;
		}

		/**
		 * Attributes are read before the child loop because the parser only exposes them while it
		 * is on the ring start tag.
		 */
		private Ring readRingNode(XmlPullParser parser) throws IOException,
		XmlPullParserException {
			Ring ring = new Ring();
			ring.setLikesCount(readIntegerAttribute(parser, LIKES_NODE));
			ring.setCommentsCount(readIntegerAttribute(parser, COMMENTS_NODE));
			ring.setPhotosCount(readIntegerAttribute(parser, PHOTOS_NODE));

			ring.setSku(parser.getAttributeValue(ns, SKU_NODE));
			ring.setGroupId(parser.getAttributeValue(ns, GROUP_ID_NODE));

			ring.setImgPath(parser.getAttributeValue(ns, IMG_NODE));
			ring.setCaratWeight(parser.getAttributeValue(ns, CARAT_WT_NODE));
			
			// The type attribute becomes the product type; XmlPullParser returns null when it is
			// absent.
			ring.setProductType(parser.getAttributeValue(ns, RING_TYPE));
			
			while (!doneWithRing(parser)) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals(RING_NAME_NODE)) {
					// The name is stored as read, without trimming, unlike in the single-ring
					// parser.
					ring.setName(readString(parser, RING_NAME_NODE));
				} else if (name.equals(DESCRIPTION_NODE)) {
					String description = readString(parser, DESCRIPTION_NODE);
					// A null description becomes an empty string, so once a description element
					// has been seen the ring's description is not null.
					if (description != null) {
						ring.setDescription(description.trim());
					} else {
						ring.setDescription("");
					}
				} 
			}
			return ring;
		}

		private boolean doneWithRings(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			return doneWithSection(parser, RINGS_NODE);
		}


		private boolean doneWithRing(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			return doneWithSection(parser, RING_NODE);
		}
	}
}
