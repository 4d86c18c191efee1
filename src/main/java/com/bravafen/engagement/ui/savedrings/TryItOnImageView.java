package com.bravafen.engagement.ui.savedrings;

import android.content.Context;
import android.widget.ImageView;

/**
 * This is a special ImageView that also houses its index in the sequence of frames.
 */
public class TryItOnImageView extends ImageView {

    private int imageIdx;

    /**
     * The index is fixed at construction and ties this view to its frame in the sequence.
     */
    public TryItOnImageView(Context context, int imageIdx) {
        super(context);
        this.imageIdx = imageIdx;
    }

    public int getImageIdx() {
        return this.imageIdx;
    }

}
