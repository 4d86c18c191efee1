/*
 * Holds one bitmap for the precache, beside a State enum of fetch outcomes.
 */
package com.bravafen.engagement.precache;

import android.graphics.Bitmap;

public class ImgObj {

	public static enum State {
		DONE_FETCHING, TEMPORARY, UNABLE_TO_FETCH;
	}

	Bitmap _bm;
	
	public ImgObj(Bitmap bm) {
		_bm = bm;

	}
	
	public Bitmap getBitmap() {
		return _bm;
	}

}
