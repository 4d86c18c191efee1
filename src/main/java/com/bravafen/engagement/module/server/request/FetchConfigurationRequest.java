/*
 * Requests the "config.json" document of type "json" for the given locale. It supplies only the
 * name and type that AbstractServerDocumentRequest works with; FetchConfigurationParser reads the
 * reply using the storage manager.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerDocumentRequest;
import com.bravafen.engagement.module.server.parser.FetchConfigurationParser;
import com.bravafen.engagement.module.storage.StorageMgr;

public class FetchConfigurationRequest extends AbstractServerDocumentRequest {

	public FetchConfigurationRequest(StorageMgr storage, String localeToUse) {
		super(new FetchConfigurationParser(storage), localeToUse);
	}

	@Override
	protected String getDocumentType() {
		return "json";
	}

	@Override
	protected String getDocumentName() {
		return "config.json";
	}

}
