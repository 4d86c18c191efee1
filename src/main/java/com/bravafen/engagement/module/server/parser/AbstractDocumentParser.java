/*
 * Adds a public StorageMgr reference, set once by the constructor, to the XML parser base for
 * subclass use.
 */
package com.bravafen.engagement.module.server.parser;

import com.bravafen.engagement.module.storage.StorageMgr;

public abstract class AbstractDocumentParser extends AbstractXmlParser {
    public StorageMgr storage;

    public AbstractDocumentParser(StorageMgr storage) {
        this.storage = storage;
    }
}
