/*
 * Opens three fixed XML documents packaged in the app's assets through the Context's AssetManager,
 * one for each AssetModule getter. Each call opens a new stream that the caller must close, and a
 * missing asset surfaces as an IOException from AssetManager.open.
 */
package com.bravafen.engagement.module;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class DefaultAssetModule implements AssetModule {


    private Context ctx;

    private static final String ENGAGEMENT_ITEMPAGE = "EngagementItemPage.xml";
    private static final String ENGAGEMENT_BROWSE = "EngagementBrowse.xml";
    private static final String ENGAGEMENT_ADDITIONALINFO = "EngagementAdditionalImages.xml";


    
    public DefaultAssetModule( Context ctx ){
        this.ctx = ctx;
    }

    @Override
    public InputStream getItemPageDocument() throws IOException {
       return getAsset(ENGAGEMENT_ITEMPAGE);
    }

    @Override
    public InputStream getBrowseDocument() throws IOException {
        return getAsset(ENGAGEMENT_BROWSE);
    }

    @Override
    public InputStream getAdditionalInformationDocument() throws IOException {
        return getAsset(ENGAGEMENT_ADDITIONALINFO);
    }


    /**
     * The filename is resolved from the assets root, with no subfolder.
     */
    private InputStream getAsset( String filename ) throws IOException {
        return ctx.getResources().getAssets().open( filename );
    }

}
