package com.bravafen.engagement.module;

import com.bravafen.engagement.ModuleKey;

/**
 * Module Configuration.
 *
 * Constructs the module for a given key.
 */

public interface ModuleConfiguration {
    /**
     * Called by ModuleFactory when the key is not yet cached.
     */
    Module constructModule( ModuleKey key );
}
