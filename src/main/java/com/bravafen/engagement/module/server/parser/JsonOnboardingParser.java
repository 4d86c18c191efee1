/*
 * Decodes an onboarding JSON stream as UTF-8 with Gson into JsonResultOnboarding, stores each
 * entry of its screens list through StorageMgr.persistOnboarding in list order, and returns the
 * decoded object. Unlike FetchConfigurationParser, it does not rewrap Gson exceptions, so they
 * propagate unchanged.
 */
package com.bravafen.engagement.module.server.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.bravafen.engagement.model.JsonResultOnboarding;
import com.bravafen.engagement.model.Onboarding;
import com.bravafen.engagement.module.server.DataParser;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;
import com.bravafen.engagement.module.storage.StorageMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonOnboardingParser implements DataParser {

	private StorageMgr storage;

    private static final String TAG = JsonOnboardingParser.class.getName();
    /**
     * Compile-time switch for logd output to the Android debug log.
     */
    private static final boolean DEBUG = true;
    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG,msg);
        }
    }

	public JsonOnboardingParser(StorageMgr storage) {
		this.storage = storage;
	}

	@Override
	public Object parseStreamIntoObjects(InputStream in) throws ParsingException, IOException,
			ServerErrorException, Exception {
			
		Gson gson = new Gson();
		JsonResultOnboarding data = 
				gson.fromJson(new InputStreamReader(in, "UTF-8"), JsonResultOnboarding.class);
		// Screens are persisted one at a time in the order they appear in the JSON array.
		for(Onboarding ob : data.screens){
			storage.persistOnboarding(ob);
		}
		return data;
	}
	
}
