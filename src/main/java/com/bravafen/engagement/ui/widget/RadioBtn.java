package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bravafen.engagement.R;

/**
 * A radio button with a value. The left drawable shows the checked state. Callers keep the
 * buttons of a group mutually exclusive.
 */
public class RadioBtn extends TCOTextView {
    private String value;
    private boolean checked;

    public RadioBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
        setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(checked ? R.drawable.radio_on : R.drawable.radio_off), null, null, null);
    }

    public boolean getIsChecked() {
        return checked;
    }
}
