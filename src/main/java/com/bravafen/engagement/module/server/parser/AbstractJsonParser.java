/*
 * Gives JSON parsers one helper that decodes a whole input stream as UTF-8 through a new Gson
 * instance into an object of the requested class; subclasses cast the untyped result themselves.
 */
package com.bravafen.engagement.module.server.parser;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.bravafen.engagement.module.server.DataParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public abstract class AbstractJsonParser implements DataParser {
	protected Object fromJson(InputStream is, Class dataClass)
			throws JsonSyntaxException, JsonIOException,
			UnsupportedEncodingException {
		Gson gson = new Gson();
		Object data = gson.fromJson(new InputStreamReader(is, "UTF-8"),
				dataClass);

		return data;
	}

}
