/*
 * Two-label switch whose state decides which label gets the selected colours. The whole layout
 * takes the click, so a tap flips the state, repaints through updateColors and then tells the
 * listener, passing the key set by setToggleKey. setToggledTrue and the colour setters only store
 * a value and repaint, without notifying anyone.
 */
package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;

/**
 * Two-option switch: a "true" and a "false" label side by side, the selected one drawn in the
 * selected colours. A tap flips the state and notifies the listener; setToggledTrue does not.
 */
public class ToggleWidget extends LinearLayout {

    public interface ToggleStateListener {
        void handleToggleStateChanged(String toggleKey, ToggleState state);
    }

    public enum ToggleState {
        TRUE, FALSE
    }

    private final TextView txvwTrue;
    private final TextView txvwFalse;
    /**
     * Starts as FALSE, and the constructor's updateColors call paints the false label as selected
     * to match.
     */
    private ToggleState state = ToggleState.FALSE;
    private ToggleStateListener listener;
    private String toggleKey;

    /**
     * These defaults hold until the colour setters replace them.
     */
    private int selectedBackgroundColorResId = R.color.tiffany_blue;
    private int unselectedBackgroundColorResId = R.color.white;
    private int selectedTextColorResId = R.color.white;
    private int unselectedTextColorResId = R.color.black;

    public ToggleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        txvwTrue = addOption(context, R.string.yes);
        txvwFalse = addOption(context, R.string.no);

        // The listener is on the layout, not on the labels, so tapping the label that is already
        // selected still flips the state.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state changes first, so the listener receives the new value.
                setToggledTrue(state != ToggleState.TRUE);
                if (listener != null) {
                    // toggleKey stays null until setToggleKey is called.
                    listener.handleToggleStateChanged(toggleKey, state);
                }
            }
        });
        // Without this call the labels would show no selection colours until the first change.
        updateColors();
    }

    private TextView addOption(Context context, int textResId) {
        TextView txvw = new TCOTextView(context);
        txvw.setText(textResId);
        txvw.setGravity(Gravity.CENTER);
        int padding = AppUtils.dpToPx(context, 8);
        txvw.setPadding(padding, padding, padding, padding);
        // Zero width with weight 1 on both labels splits the width equally between them.
        addView(txvw, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        return txvw;
    }

    public ToggleState getState() {
        return state;
    }

    public void setToggleStateListener(ToggleStateListener listener) {
        this.listener = listener;
    }

    public void setToggleKey(String toggleKey) {
        this.toggleKey = toggleKey;
    }

    /**
     * Sets the state without notifying the listener.
     */
    public void setToggledTrue(boolean toggledTrue) {
        state = toggledTrue ? ToggleState.TRUE : ToggleState.FALSE;
        updateColors();
    }

    public void setTrueText(String text) {
        txvwTrue.setText(text);
    }

    public void setFalseText(String text) {
        txvwFalse.setText(text);
    }

    /**
     * The colour setters keep resource ids, and updateColors resolves them with getColor on every
     * repaint, so a change shows at once.
     */
    public void setSelectedBackgroundColor(int colorResId) {
        selectedBackgroundColorResId = colorResId;
        updateColors();
    }

    public void setUnselectedBackgroundColor(int colorResId) {
        unselectedBackgroundColorResId = colorResId;
        updateColors();
    }

    public void setSelectedTextColor(int colorResId) {
        selectedTextColorResId = colorResId;
        updateColors();
    }

    public void setUnselectedTextColor(int colorResId) {
        unselectedTextColorResId = colorResId;
        updateColors();
    }

    private void updateColors() {
        // Exactly one label is drawn as selected: the true label when the state is TRUE, otherwise
        // the false label.
        boolean isTrue = state == ToggleState.TRUE;
        applyColors(txvwTrue, isTrue);
        applyColors(txvwFalse, !isTrue);
    }

    private void applyColors(TextView txvw, boolean selected) {
        txvw.setBackgroundColor(getResources().getColor(
                selected ? selectedBackgroundColorResId : unselectedBackgroundColorResId));
        txvw.setTextColor(getResources().getColor(
                selected ? selectedTextColorResId : unselectedTextColorResId));
    }
}
