/*
 * Fetches the full ring list with an empty POST to "rings/list.xml" and reads the XML reply with
 * FetchRingsParser. The parser descends through nested loops: the root element, then the "rings"
 * element, then each "ring" element. It takes counts, SKU, group id, image and carat weight from
 * each ring's attributes, and its name and description from child elements. A "login" element in
 * place of the data raises AuthTokenException.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.model.Ring;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.AuthTokenException;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.parser.AbstractXmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FetchRingsRequest extends AbstractServerRequest {

    public FetchRingsRequest() {
        super(new FetchRingsParser());
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String apiAddress = this.getApiAddress();
        // The POST carries no entity; the path alone selects the list.
        HttpPost allRingsRequest = new HttpPost(apiAddress + "rings/list.xml");
        return allRingsRequest;
    }

    /**
     * Public and static so the ring XML parser can be used apart from this request.
     */
    public static class FetchRingsParser extends AbstractXmlParser {
        /**
         * Element names are "rings", "ring", "name" and "description"; the other constants name
         * attributes read from each "ring" tag.
         */
        private static final String RINGS_NODE = "rings";
        private static final String RING_NODE = "ring";
        private static final String LIKES_NODE = "likes";
        private static final String COMMENTS_NODE = "comments";
        private static final String SKU_NODE = "sku";
        private static final String GROUP_ID_NODE = "grp";
        private static final String IMG_NODE = "img";
        private static final String CARAT_WT_NODE = "carat_wt";
        private static final String RING_NAME_NODE = "name";
        private static final String DESCRIPTION_NODE = "description";

        @Override
        protected Object readDocument(XmlPullParser parser)
                throws XmlPullParserException, IOException, ParsingException {

            Ring[] results = null;
            // Fails with an XmlPullParserException unless the parser is on the expected root start
            // tag.
            parser.require(XmlPullParser.START_TAG, ns, "tiffanys");
            // Only start tags are examined; each pass asks doneWithTiffany whether the root
            // element has ended.
            while (!doneWithTiffany(parser)) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals(RINGS_NODE)) {
                    // If several "rings" elements appear, only the last one's array is returned.
                    results = readRingsNode(parser);
                } else if (name.equals("login")) {
                    // A "login" element means the server answered with a login prompt instead of
                    // data, so callers get AuthTokenException.
                    throw new AuthTokenException();
                }
            }
            // Stays null if the root held no "rings" element.
            return results;
        }

        private Ring[] readRingsNode(XmlPullParser parser)
                throws XmlPullParserException, IOException {

            ArrayList<Ring> ringList = new ArrayList<Ring>();

            // Collects every "ring" child; other start tags inside "rings" are passed over.
            while (!doneWithRings(parser)) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String nextTag = parser.getName();
                if (nextTag.equals(RING_NODE)) {
                    ringList.add(readRingNode(parser));
                }
            }

            // Returns an empty array, not null, when "rings" has no "ring" children.
            return ringList.toArray(new Ring[ringList.size()]);
        }

        private Ring readRingNode(XmlPullParser parser)
                throws IOException, XmlPullParserException {

            Ring ring = new Ring();

            // A missing or non-numeric "likes" or "comments" attribute makes Integer.parseInt
            // throw NumberFormatException, which this method does not catch.
            ring.setLikesCount(Integer.parseInt(parser.getAttributeValue(ns,
                    LIKES_NODE)));
            ring.setCommentsCount(Integer.parseInt(parser.getAttributeValue(ns,
                    COMMENTS_NODE)));
            // String attributes are stored unchanged and are null when absent.
            ring.setSku(parser.getAttributeValue(ns, SKU_NODE));
            ring.setGroupId(parser.getAttributeValue(ns, GROUP_ID_NODE));
            ring.setImgPath(parser.getAttributeValue(ns, IMG_NODE));
            ring.setCaratWeight(parser.getAttributeValue(ns, CARAT_WT_NODE));

            // Reads the ring's child elements until doneWithRing reports the end of this "ring";
            // only "name" and "description" are kept.
            while (!doneWithRing(parser)) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String nextTag = parser.getName();
                if (nextTag.equals(RING_NAME_NODE)) {
                    ring.setName(this.readString(parser, RING_NAME_NODE));
                } else if (nextTag.equals(DESCRIPTION_NODE)) {
                    ring.setDescription(this.readString(parser, DESCRIPTION_NODE));
                }
            }

            return ring;
        }

        private boolean doneWithRings(XmlPullParser parser)
                throws XmlPullParserException, IOException {

            // The end test for the "rings" section is delegated to the base parser's
            // doneWithSection.
            return super.doneWithSection(parser, RINGS_NODE);
        }

        private boolean doneWithRing(XmlPullParser parser)
                throws XmlPullParserException, IOException {

            // Same check as doneWithRings, but for the end of a single "ring" element.
            return super.doneWithSection(parser, RING_NODE);
        }

    }
}
