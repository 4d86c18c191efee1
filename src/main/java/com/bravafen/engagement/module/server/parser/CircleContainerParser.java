/*
 * Builds a CircleContainer from an XML reply: circles under circle_memberships are added as
 * memberships, and the circle under user_circle becomes the user's own circle, each one built by
 * CircleParser.constructCircle. A login child of the root aborts with AuthTokenException, and any
 * other child is skipped along with everything nested in it. The root loop advances with next
 * until it meets an end tag, while the two section readers move forward only through
 * doneWithSection.
 */
package com.bravafen.engagement.module.server.parser;

import android.util.Log;

import com.bravafen.engagement.model.Circle;
import com.bravafen.engagement.model.CircleContainer;
import com.bravafen.engagement.module.server.AuthTokenException;
import com.bravafen.engagement.module.server.ParsingException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CircleContainerParser extends AbstractXmlParser {

    private static final String CIRCLE_MEMBERSHIPS_NODE = "circle_memberships";
    private static final String CIRCLE_NODE = "circle";
    private static final String USER_CIRCLE_NODE = "user_circle";

    private static final String TAG = CircleContainerParser.class.getName();
    /**
     * Compile-time switch; while it is true, every logd call writes to the Android debug log.
     */
    private static final boolean DEBUG = true;
    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG,msg);
        }
    }

    @Override
    protected Object readDocument(XmlPullParser parser)
            throws XmlPullParserException, IOException, ParsingException {
        logd("parse my circle document");

        CircleContainer circleCntr = new CircleContainer();
        parser.require(XmlPullParser.START_TAG, ns, "tiffanys");
        // Ends at the first END_TAG that next returns, so each branch below must leave the parser
        // on the end tag of the element it handled, or the loop would stop early on a child's end
        // tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                logd("node name " + name);
                if (name.equals(CIRCLE_MEMBERSHIPS_NODE)){
                    readCircleMembershipsNode(circleCntr, parser);
                } else if (name.equals(USER_CIRCLE_NODE)){
                    readUserCircleNode(circleCntr,parser);
                } else if (name.equals("login")){
                    // Raised when the server answers with a login element instead of circle data;
                    // the partly filled container is discarded.
                    throw new AuthTokenException();
                } else {
                    skipUnknownNode(parser);
                }
            }
        }
        return circleCntr;
    }

    private void skipUnknownNode(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Starts at depth 1 because the parser sits on the unknown element's start tag; for
        // example, <a><b/></a> goes to 2 on <b>, back to 1 on </b>, and to 0 on </a>, leaving the
        // parser on </a>.
        int depth = 1;
        while (depth != 0) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG) {
                depth--;
            } else if (eventType == XmlPullParser.START_TAG) {
                depth++;
            }
        }
    }

    /**
     * Adds every circle found before the memberships section ends; an empty section adds none.
     */
    private void readCircleMembershipsNode(CircleContainer circleCntr, XmlPullParser parser) throws XmlPullParserException, IOException {
        logd("readCircleMembershipNode");

        // The body never calls next, so moving forward depends on doneWithCircleMemberships.
        while (doneWithCircleMemberships(parser) == false) {
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG
                    && parser.getName().equals(CIRCLE_NODE)) {
                logd("add circle membership");
                Circle circle = CircleParser.constructCircle(parser);
                circleCntr.addCircleMembership(circle);
            } 
        }
    }
    
    private boolean doneWithCircleMemberships(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        return doneWithSection(parser, CIRCLE_MEMBERSHIPS_NODE);
    }
    
    /**
     * Each circle inside user_circle replaces the previous one through setMyCircle, so if there
     * are several, only the last is kept.
     */
    private void readUserCircleNode(CircleContainer circleCntr, XmlPullParser parser) throws XmlPullParserException, IOException {
        logd("readUserCircleNode");
        while (doneWithUserCircle(parser) == false) {
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG
                    && parser.getName().equals(CIRCLE_NODE)) {
                logd("read users circle");
                Circle myCircle = CircleParser.constructCircle(parser);
                circleCntr.setMyCircle(myCircle);
            } 
        }
    }

    private boolean doneWithUserCircle(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        return doneWithSection(parser, USER_CIRCLE_NODE);
    }

}
