package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bravafen.engagement.AppUtils;

/**
 * EditText in the brand font.
 */
public class TCOEditText extends EditText {

    public TCOEditText(Context context) {
        super(context);
        setTypeface(AppUtils.getTiffayTypeface());
    }

    public TCOEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppUtils.getTiffayTypeface());
    }

    public TCOEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(AppUtils.getTiffayTypeface());
    }
}
