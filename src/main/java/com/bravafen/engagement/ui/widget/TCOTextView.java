package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;

/**
 * TextView in the brand font.
 */
public class TCOTextView extends TextView {

    public TCOTextView(Context context) {
        super(context);
        setTypeface(AppUtils.getTiffayTypeface());
    }

    public TCOTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppUtils.getTiffayTypeface());
    }

    public TCOTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(AppUtils.getTiffayTypeface());
    }

    /**
     * Makes this view act as the action button of the field: enabled while the field has text,
     * dimmed and disabled while it is empty.
     */
    public void attachToEditText(TCOEditText editText) {
        updateEnabled(editText.getText());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateEnabled(s);
            }
        });
    }

    private void updateEnabled(CharSequence text) {
        boolean hasText = text != null && text.toString().trim().length() > 0;
        setEnabled(hasText);
        setAlpha(hasText ? 1.0f : 0.5f);
    }

    /**
     * Stops the view from reacting to clicks.
     */
    public void disableClick() {
        setOnClickListener(null);
        setClickable(false);
    }

    public void setTextColorWithResId(int colorResId) {
        setTextColor(getResources().getColor(colorResId));
    }
}
