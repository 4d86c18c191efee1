package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * FadingTCOTextView is a TCOTextView that will hold onto its next text until the fade-in animation is finished.  There
 * must be an animation currently set on the view for this to work.
 */
public class FadingTCOTextView extends TCOTextView {

    /**
     * Text waiting for the running animation to end. Null means nothing is pending.
     */
    private CharSequence text;

    public FadingTCOTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FadingTCOTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingTCOTextView(Context context) {
        super(context);
    }

    public void setFadingText(CharSequence text) {
        if (getAnimation() != null) {
            // if an animation is running on the field, we need to hold onto the text until the animation finishes so
            // the next text doesn't fade at the same time
            this.text = text;
        } else {
            setText(text);
        }
    }

    /**
     * Uses any text that was held onto and needs to be set in the view, if needed.
     */
    public void updateFadingText() {
        if (text != null) {
            setText(text);
            text = null;
        }
    }
}
