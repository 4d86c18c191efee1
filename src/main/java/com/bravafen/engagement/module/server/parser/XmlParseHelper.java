package com.bravafen.engagement.module.server.parser;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParseHelper {
	private static final String TAG = XmlParseHelper.class.getName();
	// We don't use namespaces
	protected static final String ns = null;

	protected static final String TIFFANYS_NODE = "tiffanys";
	protected static final String ERROR_NODE = "error";
	protected static final String MESSAGE_NODE = "message";

	/**
	 * Converts '+' to a space and %XX sequences as UTF-8 bytes. For example, "a+b%C3%A9" becomes
	 * "a bé".
	 */
	protected static String decode(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, "UTF-8");
	}

	/**
	 * Reads a nodes text value
	 */
	protected static String readString(XmlPullParser parser, String nodeName)
			throws IOException, XmlPullParserException {
		// An empty element like <x/> gives "", because next() returns END_TAG at once. Either way
		// the parser ends on this node's END_TAG.
		String returnValue = "";
		parser.require(XmlPullParser.START_TAG, ns, nodeName);
		if (parser.next() == XmlPullParser.TEXT) {
			returnValue = parser.getText();
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, ns, nodeName);

		// Clean up any <br> tags
		returnValue = returnValue.replace("<br>", "\n");
		return returnValue;
	}

	protected static int readIntegerNode(XmlPullParser parser, String nodeName,
			int defaultValue) throws IOException, XmlPullParserException {
		// Both an empty element and non-integer text give defaultValue. For example, "12" gives 12
		// and "abc" gives the default. The parser always ends on the END_TAG.
		int returnValue = defaultValue;
		parser.require(XmlPullParser.START_TAG, ns, nodeName);
		if (parser.next() == XmlPullParser.TEXT) {
			String tmpVal = parser.getText();
			try {
				returnValue = Integer.parseInt(tmpVal);
			} catch (NumberFormatException nfe) {
				Log.e(TAG,
						"Unable to parse string '" + tmpVal + "' from node "
								+ nodeName
								+ " into an integer value, returning default");
			}
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, ns, nodeName);
		return returnValue;
	}

	// Helpers for common section node types
	protected static boolean doneWithTiffany(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		return doneWithSection(parser, TIFFANYS_NODE);
	}

	/*
	 * Section is done when the next tag is an END_TAG and the tag name matches
	 * section flag passed in otherwise not done
	 */
	protected static boolean doneWithSection(XmlPullParser parser,
			String sectionNode) throws XmlPullParserException, IOException {

		// Consumes exactly one event per call. getName() is null for text events, which the null
		// check covers.
		int next = parser.next();
		final String name = parser.getName();
		final boolean bRet = ((next == XmlPullParser.END_TAG) && (name != null) && name
				.equals(sectionNode));

		return bRet;
	}

	/**
	 * A missing attribute and a literal "0" both yield 0, so callers cannot tell them apart.
	 */
	protected static int readIntegerAttribute(XmlPullParser parser,
			String attrName) {
		int value = 0;
		try {
			value = Integer.parseInt(parser.getAttributeValue(ns, attrName));
		} catch (NumberFormatException e) {
			// Return 0 if the attribute is missing or not a number
		}

		return value;
	}
}
