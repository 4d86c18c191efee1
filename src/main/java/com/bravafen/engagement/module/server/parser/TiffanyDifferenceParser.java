/*
 * Reads a JSON response body as UTF-8 and maps it with Gson onto a JsonResultTiffanyDifference.
 * The result is handed to the StorageMgr given at construction before it is returned, so callers
 * get the same object that was just stored.
 */
package com.bravafen.engagement.module.server.parser;

import com.google.gson.Gson;
import com.bravafen.engagement.model.JsonResultTiffanyDifference;
import com.bravafen.engagement.module.server.DataParser;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;
import com.bravafen.engagement.module.storage.StorageMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TiffanyDifferenceParser implements DataParser {
	private StorageMgr storageMgr;
	
    public TiffanyDifferenceParser(StorageMgr storageMgr) {
        this.storageMgr = storageMgr;
    }

	@Override
	public Object parseStreamIntoObjects(InputStream inputStream) throws ParsingException,
			IOException, ServerErrorException {
		
		JsonResultTiffanyDifference difference = null;

		Gson g = new Gson();
	       difference = g.fromJson(new InputStreamReader(inputStream, "UTF-8"), JsonResultTiffanyDifference.class);

		
		// The whole stream has already been consumed by Gson at this point, so persisting cannot
		// begin until the full body has been read.
		storageMgr.persistTiffanyDifference(difference);
		return difference;
	}

}
