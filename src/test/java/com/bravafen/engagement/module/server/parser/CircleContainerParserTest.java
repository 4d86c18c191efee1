/*
 * Feeds XML strings to CircleContainerParser as a UTF-8 byte stream and checks the model it
 * builds. The test shows that a circle_memberships section fills the memberships while my circle
 * stays null when there is no user_circle element, and that member state, user id and the me flag
 * come from attributes. A login element after a user_circle makes the parse throw
 * AuthTokenException instead of returning the circle it had read.
 */
package com.bravafen.engagement.module.server.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravafen.engagement.model.Circle;
import com.bravafen.engagement.model.CircleContainer;
import com.bravafen.engagement.model.CircleMember;
import com.bravafen.engagement.module.server.AuthTokenException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The circles.xml and dashboard.xml reader. */
@RunWith(RobolectricTestRunner.class)
public class CircleContainerParserTest {

    /**
     * parseStreamIntoObjects returns Object, so the caller casts the result to CircleContainer.
     */
    private static Object parse(String xml) throws Exception {
        return new CircleContainerParser().parseStreamIntoObjects(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsMembershipsWithoutAUserCircleTellsInvitedFromJoinedAndRefusesAnExpiredSignIn() throws Exception {
        CircleContainer container = (CircleContainer) parse("<tiffanys><circle_memberships>"
                + "<circle user_id=\"4\" user_name=\"Sam\" for=\"Robin\" state=\"live\" remaining_invites=\"8\">"
                + "<member user_id=\"\" token=\"T1\" name=\"Alex\" state=\"invited\" me=\"false\"/>"
                + "<member user_id=\"1\" token=\"T2\" name=\"Chris\" state=\"member\" me=\"true\"/>"
                + "</circle></circle_memberships></tiffanys>");
        // The reply has no user_circle element, so there is no circle of my own.
        assertNull(container.getMyCircle());
        Circle sam = container.getCircleMemebership(0);
        // state="live" marks the membership circle as live.
        assertTrue(sam.isCircleLive());
        assertEquals(4, sam.getUserId());
        CircleMember alex = sam.getMember(0);
        assertEquals(CircleMember.MemberState.INVITED, alex.getState());
        // An empty user_id counts as no valid id, and me="false" leaves the me flag off.
        assertFalse(alex.validUserId() || alex.isMe());
        CircleMember chris = sam.getMember(1);
        assertEquals(CircleMember.MemberState.MEMBER, chris.getState());
        assertTrue(chris.isMe());
        // The member's token attribute becomes its circle token.
        assertEquals("T2", chris.getCircleToken());

        // The login element comes after a valid user_circle, yet the whole parse fails instead of
        // returning that circle.
        try {
            parse("<tiffanys><user_circle><circle user_id=\"1\"/></user_circle><login/></tiffanys>");
            fail("an expired sign-in was read as a circle");
        } catch (AuthTokenException expected) {
        }
    }
}
