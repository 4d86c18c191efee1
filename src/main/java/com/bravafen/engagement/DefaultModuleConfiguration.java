/*
 * Builds the module object for a given ModuleKey, using the application context from EngagementApp
 * where a module needs one. The storage, asset and file modules are created anew on each call,
 * while the image module comes from ImgCacheHelper.getInstance() and the server module is created
 * once per configuration object and then reused.
 */
package com.bravafen.engagement;

import android.content.Context;

import com.bravafen.engagement.module.DefaultAssetModule;
import com.bravafen.engagement.module.DefaultFileModule;
import com.bravafen.engagement.module.Module;
import com.bravafen.engagement.module.ModuleConfiguration;
import com.bravafen.engagement.module.server.ServerModule;
import com.bravafen.engagement.module.storage.InMemoryStorageMgr;

/**
 * Creates the application's modules for each module key.
 */
public class DefaultModuleConfiguration implements ModuleConfiguration {
	
	private static final URLHelper URL_HELPER = new ResourcesURLHelper();
	
	private ServerModule serverModule;
	
	@Override
	public Module constructModule(ModuleKey key) {
		
		// Stays null for any key that has no case below, and that null is returned.
		Module result = null;

		switch (key) {
		
		case STORAGE_MODULE:{
			final InMemoryStorageMgr storage = new InMemoryStorageMgr(getAppCtx());
			// The storage manager is opened before it is handed out, so callers receive it ready
			// to use.
			storage.open();
			result = storage;
			break;
		}
		
		case SERVER_MODULE:{
			result = this.getServerModule();
			break;
		}
		
		case IMAGE_MGR_2_MODULE:{
			result = ImgCacheHelper.getInstance();
			break;
		}

		case ASSET_MODULE:{
			result = new DefaultAssetModule(getAppCtx());
			break;
		}

		case FILE_MODULE:{
			result = new DefaultFileModule();
			break;
		}

		}
		
		return result;
	}
	
	/**
	 * The module is created lazily on the first request. Later calls on the same configuration
	 * object return that same instance.
	 */
	private ServerModule getServerModule(){
		if(serverModule == null){
			serverModule = new ServerModule(URL_HELPER);
		}
		return serverModule;
	}	
	
	private static Context getAppCtx(){
		return EngagementApp.instance().getApplicationContext();
	}
	
}
