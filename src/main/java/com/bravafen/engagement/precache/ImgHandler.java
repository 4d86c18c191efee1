/*
 * Callbacks for an image load by URL: started, bitmap delivered, or fetch failed.
 */
package com.bravafen.engagement.precache;

import android.graphics.Bitmap;

public interface ImgHandler {
	
	public void imageLoadInitiated(String url);
	
	public void handleBitmap(Bitmap bm,String url);
	
	public void handleUnableToFetchBitmap(String url);

}
