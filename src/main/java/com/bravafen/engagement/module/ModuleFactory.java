/*
 * Builds each module lazily through the ModuleConfiguration and caches it by key, so later
 * getModule calls for that key return the same instance. Both fields are static, so constructing
 * another factory replaces the configuration and empties the cache for every instance.
 */
package com.bravafen.engagement.module;

import com.bravafen.engagement.ModuleKey;

import java.util.HashMap;

/**
 * ModuleFactory
 *
 * Builds modules through the configuration and caches them by key.
 */
public class ModuleFactory {
    private static HashMap<ModuleKey,Module> _moduleMap;
    private static ModuleConfiguration _configuration;

    public ModuleFactory( ModuleConfiguration appConfig ){
        _configuration = appConfig;
        _moduleMap = new HashMap<ModuleKey, Module>();
    }

    public Module getModule( ModuleKey key ){
        Module desired = _moduleMap.get( key );
        if( desired == null ) {
            desired = _configuration.constructModule(key);
            _moduleMap.put(key,desired);
        }
        return desired;
    }

}
