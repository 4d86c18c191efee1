/*
 * Makes a text view that, when clicked, passes its stored list position and member to a registered
 * helper. The adapter sets all three on each bind, and clicks are ignored until both helper and
 * member are set.
 */
package com.bravafen.engagement.ui.mycircle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravafen.engagement.model.CircleMember;
import com.bravafen.engagement.ui.widget.TCOTextView;

public class RemoveMemberWidget extends TCOTextView {
    public interface RemoveMemberWidgetHelper {
        void handleRemoveMemberClicked(int listIdx, CircleMember member);
    }
    private RemoveMemberWidgetHelper helper;
    /**
     * Defaults to 0 until setListIdx is called.
     */
    private int listIdx;
    private CircleMember member;
    public RemoveMemberWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against clicks before the first bind has set a helper and member.
                if (helper != null && member != null) {
                    helper.handleRemoveMemberClicked(listIdx, member);
                }
            }
        });
    }
    public void setListIdx(int listIdx) { this.listIdx = listIdx; }
    public void setCircleMember(CircleMember member) { this.member = member; }
    public void setRemoveMemberWidgetHelper(RemoveMemberWidgetHelper helper) {
        this.helper = helper;
    }
}
