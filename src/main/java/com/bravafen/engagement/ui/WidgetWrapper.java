/*
 * Callbacks a view receives as its image loads, is shown, or fails.
 */
package com.bravafen.engagement.ui;

import android.graphics.Bitmap;

public interface WidgetWrapper {
	
	public void setImage(Bitmap bmp, String url);
	public void imageLoadInitiated();
	public void unableToLoad();
	
}
