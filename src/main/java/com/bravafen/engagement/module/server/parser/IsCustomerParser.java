/*
 * Implements readDocument from the XML parser base; this override reads nothing from the parser
 * and hands null back to its caller.
 */
package com.bravafen.engagement.module.server.parser;

import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IsCustomerParser extends AbstractXmlParser {
    
    @Override
    protected Object readDocument(XmlPullParser parser)
            throws XmlPullParserException, IOException, ParsingException,
            ServerErrorException {
        
        return null;
    }

}
