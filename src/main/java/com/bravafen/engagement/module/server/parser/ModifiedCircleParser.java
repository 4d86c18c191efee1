/*
 * Reads a single circle from an XML reply and returns it as a Circle built by
 * CircleParser.constructCircle, or null if no circle element appears under the root. It moves
 * through the document only through doneWithTiffany.
 */
package com.bravafen.engagement.module.server.parser;

import android.util.Log;

import com.bravafen.engagement.model.Circle;
import com.bravafen.engagement.module.server.ParsingException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ModifiedCircleParser extends AbstractXmlParser {

    private static final String CIRCLE_NODE = "circle";

    private static final String TAG = ModifiedCircleParser.class.getName();
    private static final boolean DEBUG = true;

    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG,msg);
        }
    }

    @Override
    protected Object readDocument(XmlPullParser parser)
            throws XmlPullParserException, IOException, ParsingException {

        parser.require(XmlPullParser.START_TAG, ns, "tiffanys");
        Circle circle = null;

        while (doneWithTiffany(parser) == false) {
            // The name is read without checking the event type; for text events getName returns
            // null, which the constant-first equals below handles.
            String name = parser.getName();
            logd("name " + name);
            if (CIRCLE_NODE.equals(name)) {
                // If several circle elements occur, the last one built is the one returned.
                circle = CircleParser.constructCircle(parser);
            } 
        }
        

        return circle;
    }
}
