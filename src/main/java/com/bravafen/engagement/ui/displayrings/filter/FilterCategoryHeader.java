/*
 * A category header holding a title and an all button; the all button is shown only while the
 * header is selected, and the title turns tiffany_blue once its category has any selected filter.
 */
package com.bravafen.engagement.ui.displayrings.filter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravafen.engagement.R;

public class FilterCategoryHeader extends RelativeLayout
{

    TextView titleView;
    View allButton;

    public FilterCategoryHeader(Context context)
    {
        super(context);

        inflate(context, R.layout.filter_category_header_view, this);
        titleView = (TextView) findViewById(R.id.fchv_title);
        allButton = findViewById(R.id.fchv_all_btn);
        // Start unselected, which hides the all button
        setSelected(false);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public String getTitle() {
        // Returns null if the layout has no fchv_title view.
        return titleView!=null ? titleView.getText().toString() : null;
    }

    public void setTitle(String name) {
        if(titleView!=null) {
            // Text is uppercased here whatever the caller passes.
            titleView.setText(name.toUpperCase());
        }
    }

    public View getAllButton() {
        return allButton;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(!selected) {
            // Hide the all button
            allButton.setVisibility(GONE);
        }else{
            allButton.setVisibility(VISIBLE);
        }
    }

    public void setSelectedFilterCount(int selectedFilterCount) {
        int color;

        // Example: a count of 1 colors the title tiffany_blue, 0 sets it back to black; selection
        // state does not affect this color.
        if (selectedFilterCount > 0) {
            color = getContext().getResources().getColor(R.color.tiffany_blue);
        } else {
            color = getContext().getResources().getColor(R.color.black);
        }

        titleView.setTextColor(color);

    }
}
