/*
 * Requests the "rings.json" document of type "json" for the given locale. It reads the reply with
 * FetchConfigurationParser and the storage manager, the same parser FetchConfigurationRequest
 * uses, and differs from it only in the document name.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerDocumentRequest;
import com.bravafen.engagement.module.server.parser.FetchConfigurationParser;
import com.bravafen.engagement.module.storage.StorageMgr;

public class FetchEngagementDataRequest extends AbstractServerDocumentRequest {

    public FetchEngagementDataRequest(StorageMgr storage, String localeToUse) {
        super(new FetchConfigurationParser(storage), localeToUse);
    }

    @Override
    protected String getDocumentType() {
        return "json";
    }

    @Override
    protected String getDocumentName() {
        return "rings.json";
    }

}
