/*
 * Shows an array of filters as toggle buttons, two per row, and keeps lists of selected and
 * unselected filters. setFilters replaces the filters, resets both lists and calls buildFilters,
 * which recreates the buttons in the order returned by AppUtils.alternateArray. A click updates
 * the lists, in single-select mode after clearing the previous choice, and then notifies the
 * listener once. The owner reads the lists, locks buttons with setFilterEnabledAtIndex, or resets
 * everything with clearFilters.
 */
package com.bravafen.engagement.ui.displayrings.filter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;
import com.bravafen.engagement.model.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterButtonGroup extends RelativeLayout {

    private OnSelectionUpdateListener onSelectionUpdateListener;

    private boolean singleSelect;
    private Filter[] filters;
    private List<Filter> selectedFilters;
    /**
     * Starts as every filter; entries leave and return as buttons are toggled or cleared.
     */
    private List<Filter> unSelectedFilters;

    private LinearLayout filterViewGroup;
    /**
     * One FilterButton per filter, in the alternated order, which is the index
     * setFilterEnabledAtIndex uses.
     */
    private List<View> buttons;

    public FilterButtonGroup(Context context) {

        super(context);

        inflate(context, R.layout.filter_group_view, this);

        filterViewGroup = (LinearLayout) findViewById(R.id.fcv_filter_group);
        // An empty array makes the lists and buttons non-null before any other call.
        setFilters(new Filter[0]);
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public Filter[] getFilters() {
        return filters;
    }

    public void setFilters(Filter[] filters) {
        this.filters = filters;
        // Clear out any predetermined state
        selectedFilters = new ArrayList<>();
        unSelectedFilters = new ArrayList<>(Arrays.asList(filters));

        // Rebuild the selectors
        buildFilters();
    }

    public List<Filter> getSelectedFilters() {
        // The live list is returned, so callers see later selection changes and any change they
        // make affects this group.
        return selectedFilters;
    }

    public List<Filter> getUnSelectedFilters() {
        return unSelectedFilters;
    }

    /**
     * Sets the filter at the given index to enabled or disabled. Essentially Locks the item in on or off state.
     * @param index Index to set
     * @param enabled true to enable the item. Otherwise false to disable it.
     */
    public void setFilterEnabledAtIndex(int index, boolean enabled) {
        // The index must be within 0 to buttons.size()-1; List.get throws for any other value.
        View view = buttons.get(index);
        if(view!=null) {
            view.setEnabled(enabled);
        }
    }

    /** Helper method to remove the given selector from its direct parent */
    public void removeFromParent() {
        ViewManager viewGroup = (ViewManager) getParent();
        if (viewGroup != null) {
            // With no parent nothing happens, so calling this twice does nothing the second time.
            viewGroup.removeView(this);
        }
    }

    protected void clearFilters() {
        clearFilters(true);
    }

    /**
     * Every button is also re-enabled, not only deselected. With broadcast false, the caller sends
     * the notification itself.
     */
    protected void clearFilters(boolean broadcast) {
        selectedFilters.clear();
        unSelectedFilters = new ArrayList<>(Arrays.asList(filters));
        for (View view : buttons) {
            view.setSelected(false);
            view.setEnabled(true);
        }
        if (broadcast) {
            broadcastSelectionUpdated();
        }
    }

    private void buildFilters() {

        filterViewGroup.removeAllViews();
        buttons = new ArrayList<>();
        LinearLayout rowLayout = null;

        Filter[] alternatedFilters = (Filter[]) AppUtils.alternateArray(filters);
        // count starts at 0, so the first filter creates a row and rowLayout is set before
        // addView.
        int count = 0;
        for (final Filter filter : alternatedFilters) {

            // Start a new row for every two buttons
            if (count++ % 2 == 0) {
                rowLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowLayout.setLayoutParams(params);
                rowLayout.setWeightSum(2);
                filterViewGroup.addView(rowLayout);
            }

            FilterButton button = new FilterButton(getContext());
            buttons.add(button);

            button.setText(filter.getName().toUpperCase());

            if(AppUtils.isDeviceATablet()) {
                // These calls use scaled sp units and replace the pixel size set in the
                // FilterButton constructor.
                button.setTextSize(11);
            } else {
                button.setTextSize(10);
            }

            if (filter.getIconName() != null) {
                // The icon name is lowercased and looked up as a drawable; a result of 0 means no
                // such resource, so the button keeps no icon.
                int drawableResId = EngagementApp.instance().getResourceId(filter.getIconName().toLowerCase(), "drawable");
                if (drawableResId != 0) {
                    button.setIcon(drawableResId);
                    button.setAlpha(0.8f);
                }
            }
            // Width 0 with weight 1 lets the weight alone split the row width between the two
            // buttons.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 5;
            params.bottomMargin = 5;
            params.weight = 1;
            params.gravity = Gravity.CENTER_VERTICAL;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            button.setLayoutParams(params);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Read the new state before clearFilters, which deselects every button
                    // including this one.
                    boolean selected = !view.isSelected();
                    // If we are a single selector then clear the last selected item
                    if (isSingleSelect()) {
                        // Passing false avoids a second notification; broadcastSelectionUpdated
                        // runs once after the lists are updated.
                        clearFilters(false);
                    }
                    view.setSelected(selected);

                    if (view.isSelected()) {
                        selectedFilters.add(filter);
                        unSelectedFilters.remove(filter);
                    } else {
                        selectedFilters.remove(filter);
                        // In single-select mode clearFilters already refilled this list with every
                        // filter, so adding here would duplicate the entry.
                        if (!isSingleSelect()) {
                            unSelectedFilters.add(filter);
                        }
                    }
                    broadcastSelectionUpdated();
                }
            });

            rowLayout.addView(button);
        }
    }

    private void broadcastSelectionUpdated() {
        if (onSelectionUpdateListener != null) {
            onSelectionUpdateListener.onSelectionChanged(this);
        }
    }

    protected OnSelectionUpdateListener getOnSelectionUpdateListener() {
        return onSelectionUpdateListener;
    }

    public void setOnSelectionUpdateListener(OnSelectionUpdateListener onSelectionUpdateListener) {
        this.onSelectionUpdateListener = onSelectionUpdateListener;
    }

    /** Simple interface to monitor the selection update of filters */
    interface OnSelectionUpdateListener {
        void onSelectionChanged(FilterButtonGroup filterButtonGroup);
    }
}
