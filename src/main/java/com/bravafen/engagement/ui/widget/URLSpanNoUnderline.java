package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Removes the link underline from a range. A separate ClickableSpan on the same range handles
 * taps, so clicking this span does nothing.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(Context context, String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // The url is a bare phone number; the ClickableSpan beside this one opens the dialer.
    }
}
