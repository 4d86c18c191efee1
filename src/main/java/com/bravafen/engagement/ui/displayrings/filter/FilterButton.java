/*
 * A white, left-aligned, two-line text button that colors its label, and an optional left icon, by
 * state: the disabled color when disabled, the selected color when selected, black otherwise. Both
 * setEnabled and setSelected recompute the color, and setIcon turns on tinting of the icon.
 */
package com.bravafen.engagement.ui.displayrings.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;

public class FilterButton extends Button {

    /**
     * Set by setIcon; until then setFilterColor does nothing, so the constructor's call only
     * colors the text.
     */
    private boolean hasDrawable = false;

    public FilterButton(Context context) {
        super(context);

        setTypeface(AppUtils.getTiffayTypeface());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ring_browse_filter_textsize));
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Padding values are raw pixels, not density-scaled.
        setPadding(15, 5, 10, 5);
        setLines(2);
        setTextColor(normalColor());
        setFilterColor(normalColor());
    }

    public void setIcon(int drawableResId) {
        hasDrawable = true;
        // The resource goes in the left slot, which setFilterColor later reads as index 0 of
        // getCompoundDrawables.
        setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
        setCompoundDrawablePadding(AppUtils.dpToPx(getContext(), 20));
    }

    private int normalColor() {
        return getResources().getColor(R.color.black);
    }

    private int selectedColor() {
        return getResources().getColor(R.color.selected_filter_color);
    }

    private int disabledColor() { return getResources().getColor(R.color.disabled); }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        // Disabled wins over selected here: a selected button that is disabled shows the disabled
        // color.
        if(!enabled) {
            setTextColor(disabledColor());
            setFilterColor(disabledColor());
        }else if (isSelected()) {
            setTextColor(selectedColor());
            setFilterColor(selectedColor());
        } else {
            setTextColor(normalColor());
            setFilterColor(normalColor());
        }
    }

    @Override
    public void setSelected(boolean selected) {

        super.setSelected(selected);


        // Selected wins over disabled here, the reverse of setEnabled, so the later of the two
        // calls decides the color of a selected, disabled button.
        if (selected) {
            setTextColor(selectedColor());
            setFilterColor(selectedColor());
        } else {
            if(isEnabled()) {
                setTextColor(normalColor());
                setFilterColor(normalColor());
            }else{
                setTextColor(disabledColor());
                setFilterColor(disabledColor());
            }
        }
    }

    private void setFilterColor(int color) {
        if(hasDrawable) {
            Drawable drawable = getCompoundDrawables()[0];
            // SRC_ATOP paints the color only where the icon has pixels, keeping its shape and
            // transparency.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            invalidate();
        }
    }
}
