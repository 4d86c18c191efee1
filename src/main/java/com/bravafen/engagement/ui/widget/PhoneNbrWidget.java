/*
 * A text view that shows a sentence containing a phone number and styles that number in the
 * tiffany_blue colour. On devices able to make calls the number also becomes a link that opens the
 * dialer and, when a section name is set, sends analytics events. The two convenience overloads
 * build the sentence from a string resource and end in the three-argument setPhoneNbr.
 */
package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.oblatix.bitlyj.utils.PhoneUtil;
import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;

public class PhoneNbrWidget extends TCOTextView {
    private boolean removeUnderline = true;
    private String sectionName = null;

    public PhoneNbrWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRemoveUnderline(boolean bool){
        removeUnderline = bool;
    }

    public void setSectionName(String name){
        sectionName = name;
    }

    public void setPhoneNbr(String phoneNbr) {
        setPhoneNbr(phoneNbr, (AppUtils.isDeviceATablet() ?
                R.string.call_diamond_experts_tablet : R.string.call_diamond_experts));
    }

    /**
     * The resource is formatted with phoneNbr as its argument, so the number appears inside the
     * resulting text.
     */
    public void setPhoneNbr(String phoneNbr, int stringResId) {
        setPhoneNbr(phoneNbr, getContext().getString(stringResId, phoneNbr));
    }

    public void setPhoneNbr(final String phoneNbr, final String text) {
        // With either value null the text is left unchanged.
        if(phoneNbr != null && text != null) {

            try {

                setText(text, TextView.BufferType.SPANNABLE);
                Spannable span = (Spannable) getText();

                // Only the first occurrence is styled; if phoneNbr is not in text, start is -1,
                // setSpan throws IndexOutOfBoundsException and the catch shows the text unstyled.
                int start = text.indexOf(phoneNbr);
                int end = start + phoneNbr.length();

                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tiffany_blue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if(PhoneUtil.hasPhoneAbility(getContext())) {
                    ClickableSpan myClickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            // ACTION_DIAL fills in the dialer without placing the call.
                            String uri = "tel:" + phoneNbr;
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(uri));
                            getContext().startActivity(intent);
                            if(sectionName != null){
                                EngagementApp.instance().getAnalyticsTracker().trackingSendEvent("phone call", sectionName,"",0L);
                                if("homepage saved rings".equals(sectionName))
                                    EngagementApp.instance().getAnalyticsTracker().trackingSendEvent("homepage saved rings", "call","",0L);
                                else if("call-saved rings".equals(sectionName))
                                    EngagementApp.instance().getAnalyticsTracker().trackingSendEvent("call-saved rings", "call","",0L);
                            }
                        }
                    };

                    span.setSpan(myClickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The extra span is laid over the clickable one only when removeUnderline is
                    // true, which is the default.
                    if(removeUnderline)
                        span.setSpan(new URLSpanNoUnderline(getContext(), phoneNbr), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Without LinkMovementMethod the ClickableSpan receives no taps.
                    this.setMovementMethod(LinkMovementMethod.getInstance());
                }

            } catch (IndexOutOfBoundsException ex) {
                setText(text);
            }

        }
    }
}
