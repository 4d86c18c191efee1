package com.bravafen.engagement.module.server.parser;

import android.util.Xml;

import com.bravafen.engagement.module.server.DataParser;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base for XML parsers. It positions a pull parser on the root element and hands it to
 * readDocument. The stream is left open; ServerModule closes it.
 */
public abstract class AbstractXmlParser extends XmlParseHelper implements DataParser {

	/**
	 * XmlPullParserException is wrapped in ParsingException. AuthTokenException and
	 * ServerErrorException thrown by readDocument pass through unchanged.
	 */
	@Override
	public Object parseStreamIntoObjects(InputStream in)
			throws ParsingException, IOException, ServerErrorException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			return readDocument(parser);
		} catch (XmlPullParserException e) {
			throw new ParsingException(e);
		}
	}

	/**
	 * Called with the parser on the root START_TAG.
	 */
	protected abstract Object readDocument(XmlPullParser parser)
			throws XmlPullParserException, IOException, ParsingException, ServerErrorException;
}
