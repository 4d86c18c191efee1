/*
 * Turns one circle element of a pull-parser stream into a Circle model. The circle's own fields
 * come from attributes on its start tag, and each nested member element becomes a CircleMember
 * read from that element's attributes. constructCircle must be called while the parser sits on the
 * circle start tag, because attributes are read only there; it then walks forward until the circle
 * section ends. CircleContainerParser and ModifiedCircleParser both call it as a static helper.
 */
package com.bravafen.engagement.module.server.parser;

import android.util.Log;

import com.bravafen.engagement.model.Circle;
import com.bravafen.engagement.model.CircleMember;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CircleParser extends XmlParseHelper{

    // circle node

    private static final String USER_ID = "user_id";
    private static final String USER_NAME_NODE = "user_name";
    private static final String FOR_NAME_NODE = "for";
    private static final String STATE_NODE = "state";
    private static final String ENGAGED_NODE = "engaged";
    private static final String REMAINING_INVITES_NODE = "remaining_invites";
    private static final String DISPLAY_RING_SKU = "display_ring_sku";
    private static final String DISPLAY_RING_GRP = "display_ring_grp";
    private static final String DISPLAY_RING_IMG = "display_ring_img";
    private static final String PICKED_RING_SKU_NODE = "picked_sku";
    private static final String PICKED_GROUP_NODE = "picked_group";
    private static final String AVATAR_NODE = "avatar";

    private static final String SAVED_RING_COUNT_NODE = "saved_ring_count";
    private static final String COMMENT_COUNT_NODE = "comment_count";
    /**
     * Section name passed to doneWithSection to detect the end of the circle being built.
     */
    private static final String CIRCLE_NODE = "circle";


    // member node

    private static final String MEMBER_NODE = "member";
    private static final String NAME_NODE = "name";
    private static final String CIRCLE_TOKEN_NODE = "token";
    private static final String IS_ME_NODE = "me";
    /**
     * The state value that marks a joined member; any other state, including a missing one, maps
     * to INVITED.
     */
    private static final String MEMBER_STATE_JOINED = "member";

    private static final String TAG = CircleParser.class.getName();
    private static final boolean DEBUG = true;
    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG,msg);
        }
    }

    public static Circle constructCircle(XmlPullParser parser) throws IOException, XmlPullParserException {
        Circle circle = new Circle();

        // user_id is required here: a missing attribute passes null and a non-numeric one fails,
        // so Integer.parseInt throws NumberFormatException out of constructCircle, unlike the
        // lenient member id handling below.
        circle.setUserId(Integer.parseInt(parser.getAttributeValue(ns, USER_ID)));
        circle.setUserName(parser.getAttributeValue(ns, USER_NAME_NODE));
        circle.setForName(parser.getAttributeValue(ns, FOR_NAME_NODE));
        circle.setState(parser.getAttributeValue(ns, STATE_NODE));
        circle.setRemainingInvites(readIntegerAttribute(parser,REMAINING_INVITES_NODE));
        circle.setDisplayRingSku(parser.getAttributeValue(ns, DISPLAY_RING_SKU));
        circle.setDisplayRingGrp(parser.getAttributeValue(ns, DISPLAY_RING_GRP));
        circle.setDisplayRingImg(parser.getAttributeValue(ns, DISPLAY_RING_IMG));
        circle.setCommentCount(readIntegerAttribute(parser,COMMENT_COUNT_NODE));
        circle.setSavedRingCount(readIntegerAttribute(parser, SAVED_RING_COUNT_NODE));
        circle.setPickedRingSku(parser.getAttributeValue(ns, PICKED_RING_SKU_NODE));
        circle.setPickedGroup(parser.getAttributeValue(ns, PICKED_GROUP_NODE));
        circle.setAvatar(parser.getAttributeValue(ns, AVATAR_NODE));
        String engaged = parser.getAttributeValue(ns, ENGAGED_NODE);
        // Only the exact text true sets engaged; a missing attribute, True or 1 all give false.
        circle.setEngaged("true".equals(engaged));

        logd("circle user name " + circle.getUserName());

        // now read members

        while (doneWithCircle(parser) == false) {
            // The body never advances the parser; movement comes from doneWithCircle, and only
            // member start tags produce members.
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG
                    && parser.getName().equals(MEMBER_NODE)) {
                CircleMember member = constructMember(parser);
                circle.addMember(member);
            } 
        }
        return circle;
    }


    private static boolean doneWithCircle(XmlPullParser parser) throws XmlPullParserException,
        IOException {
        return doneWithSection(parser,CIRCLE_NODE);
    }


    /**
     * Reads attributes only and never moves the parser, so the caller's loop resumes from the
     * member start tag.
     */
    private static CircleMember constructMember(XmlPullParser parser) {
        CircleMember member = new CircleMember();

        member.setName(parser.getAttributeValue(ns, NAME_NODE));
        member.setCircleToken(parser.getAttributeValue(ns, CIRCLE_TOKEN_NODE));
        member.setAvatar(parser.getAttributeValue(ns, AVATAR_NODE));
        String stateStg = parser.getAttributeValue(ns, STATE_NODE);
        if (MEMBER_STATE_JOINED.equals(stateStg)) {
            member.setState(CircleMember.MemberState.MEMBER);
        } else {
            member.setState(CircleMember.MemberState.INVITED);
        }

        // Case-sensitive check, so only the exact text true marks the member as the current user.
        String isMe = parser.getAttributeValue(ns, IS_ME_NODE);
        if ("true".equals(isMe)) {
            member.setMe(true);
        } else {
            member.setMe(false);
        }

        String userIdStg = parser.getAttributeValue(ns, USER_ID);
        // A missing or empty user_id skips setUserId entirely and leaves the member's default;
        // only a present, non-empty value is parsed.
        if ((userIdStg != null) && (userIdStg.equals("") == false)) {
            try {
                int userId = Integer.parseInt(userIdStg);
                member.setUserId(userId);
            } catch (NumberFormatException e) {
                // a non-numeric id falls back to -1
                member.setUserId(-1);
            }
        }

        logd("added member " + member.getName());
        return member;
    }
}
