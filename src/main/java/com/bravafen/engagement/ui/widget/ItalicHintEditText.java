package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.widget.EditText;

import com.bravafen.engagement.AppUtils;

/**
 * EditText whose hint is shown in the italic brand font while the entered text uses the regular
 * brand font.
 */
public class ItalicHintEditText extends EditText {

    public ItalicHintEditText(Context context) {
        super(context);
        updateTypeface();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateTypeface();
    }

    /**
     * The hint shows only while the field is empty, so the empty field gets the italic face.
     */
    private void updateTypeface() {
        setTypeface(length() == 0 ? AppUtils.getTiffayItalicTypeface() : AppUtils.getTiffayTypeface());
    }
}
