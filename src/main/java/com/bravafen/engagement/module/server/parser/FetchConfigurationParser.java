/*
 * Decodes a configuration JSON stream into JsonResultConfig through the shared UTF-8 Gson helper,
 * stores it with StorageMgr.persistConfiguration, and returns that same object.
 */
package com.bravafen.engagement.module.server.parser;

import com.google.gson.JsonParseException;
import com.bravafen.engagement.model.JsonResultConfig;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;
import com.bravafen.engagement.module.storage.StorageMgr;

import java.io.IOException;
import java.io.InputStream;

public class FetchConfigurationParser extends AbstractJsonParser {

	private StorageMgr storage;

	public FetchConfigurationParser(StorageMgr storage) {
		this.storage = storage;
	}

	@Override
	public Object parseStreamIntoObjects(InputStream is) throws ParsingException,
			IOException, ServerErrorException {
		try {
			Object obj = super.fromJson(is, JsonResultConfig.class);
			JsonResultConfig config = (JsonResultConfig) obj;
			// The config is stored before it is returned to the caller.
			storage.persistConfiguration(config);
			return config;
		} catch (JsonParseException jpe) {
			throw new ParsingException("Unable to parse Configuration file", jpe);
		}
	}
}
