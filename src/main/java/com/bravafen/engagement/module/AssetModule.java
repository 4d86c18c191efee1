package com.bravafen.engagement.module;

import java.io.IOException;
import java.io.InputStream;

/**
 * AssetModule
 * Will define the contract for files that originate on the filesystem
 * when we package the app with the asset, NOT the assets that are
 * downloaded to external storage.
 * 
 */
public interface AssetModule extends Module {
    /**
     * Each call opens a new stream on a file packaged with the app; the caller must close it.
     */
    InputStream getItemPageDocument() throws IOException;
    InputStream getBrowseDocument() throws IOException;
    InputStream getAdditionalInformationDocument() throws IOException;
}
