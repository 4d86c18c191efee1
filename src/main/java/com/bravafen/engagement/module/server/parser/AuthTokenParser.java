/*
 * Pulls an authentication token out of an XML reply by scanning the root for message elements and,
 * inside one, returning the auth_token text or turning an error element into a
 * ServerErrorException. Neither loop advances the parser in its own body; every step goes through
 * doneWithTiffany or doneWithSection.
 */
package com.bravafen.engagement.module.server.parser;

import com.bravafen.engagement.module.server.ServerErrorException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AuthTokenParser extends AbstractXmlParser {

    private static final String AUTH_TOKEN_NODE = "auth_token";

    @Override
    public Object readDocument(XmlPullParser parser)
            throws XmlPullParserException, IOException, ServerErrorException {

        String data = null;
        // Throws XmlPullParserException unless the parser is positioned on the expected root start
        // tag.
        parser.require(XmlPullParser.START_TAG, ns, "tiffanys");
        while (!doneWithTiffany(parser)) {
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG
                    && parser.getName().equals("message")) {
                // If several message elements occur, the value from the last one is returned.
                data = readMessageNode(parser);
            }
        }
        // Stays null when no message element is seen at all.
        return data;
    }

    private String readMessageNode(XmlPullParser parser)
            throws XmlPullParserException, IOException,
            ServerErrorException {
        // Empty string, not null, when the message holds no auth_token element.
        String msg = "";
        while (doneWithMessage(parser) == false) {
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals(AUTH_TOKEN_NODE)) {
                    msg = readString(parser, AUTH_TOKEN_NODE);
                } else if (name.equals("error")) {
                    String errMsg = readString(parser, "error");
                    // An error element ends parsing at once; any token read before it in the same
                    // message is dropped.
                    throw new ServerErrorException(errMsg);
                }
            }
        }
        return msg;
    }

    private boolean doneWithMessage(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        return doneWithSection(parser, "message");
    }
}
