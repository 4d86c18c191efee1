/*
 * Text field that sets the brand typeface once in its constructor, after the superclass has
 * applied the layout attributes.
 */
package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bravafen.engagement.AppUtils;

/**
 * EditText in the brand font.
 */
public class TCOEditText extends EditText {

    public TCOEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppUtils.getTiffayTypeface());
    }
}
