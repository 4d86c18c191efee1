package com.bravafen.engagement.ui.displayrings.filter;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.model.Category;
import com.bravafen.engagement.model.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scroll view that shows one header and divider per category. Only the selected header's button
 * group is attached to the container, directly below its header.
 */
public class FilterAccordion extends ScrollView implements FilterButtonGroup.OnSelectionUpdateListener {

    private static final String TAG = FilterSelectFragment.class.getName();

    private static final boolean DEBUG = true;

    /**
     * Keyed by header instance. HashMap iteration order is not category order, so the id lists
     * built from this map are not in category order.
     */
    Map<FilterCategoryHeader, FilterButtonGroup> buttonGroups = new HashMap<>();
    LinearLayout container;
    FilterCategoryHeader selectedHeader;
    Category[] categories;
    Map<String, Filter> filtersMap;

    private OnSelectionUpdateListener onSelectionUpdateListener;

    public FilterAccordion(Context context, @NonNull Category[] categories, Map<String,Filter> filters) {

        super(context);
        // Inflate the layout
        inflate(context, R.layout.filter_accordion_view, this);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // Get all our controls
        container = (LinearLayout) findViewById(R.id.fav_container);

        // Set our categories and filters
        this.categories = categories;
        // The map is kept as given. It is read only by populate(), which runs in the constructor.
        this.filtersMap = filters;

        // Context animation for expanding and collapsing
        LayoutTransition trans = new LayoutTransition();
        // LayoutTransition types 0 to 3 are CHANGE_APPEARING, CHANGE_DISAPPEARING, APPEARING and
        // DISAPPEARING. Switching headers removes one group and adds another, so the adds wait one
        // duration while the removal runs at once.
        trans.setDuration(AppUtils.ANIMATION_SPEED_FAST_SCROLL);
        // Delay the appearing animations
        trans.setStartDelay(0, AppUtils.ANIMATION_SPEED_FAST_SCROLL);
        trans.setStartDelay(2, AppUtils.ANIMATION_SPEED_FAST_SCROLL);
        // Start the disappearing animations immediately
        trans.setStartDelay(1, 0);
        trans.setStartDelay(3, 0);
        // Change the animator interpolators
        trans.setInterpolator(0,new DecelerateInterpolator());
        trans.setInterpolator(1, new AccelerateInterpolator());

        // Set the animation Object to the controls
        container.setLayoutTransition(trans);

        // Populate the filter content
        populate();
    }

    // Notified when the filters selection state changed
    @Override
    public void onSelectionChanged(FilterButtonGroup groupView) {

        // Find the header that the changed group belongs to and notify it of the change in filter state.
        for (FilterCategoryHeader header : buttonGroups.keySet()) {
            // Identity comparison. Each group belongs to exactly one header, so at most one header
            // is updated.
            if (groupView == buttonGroups.get(header)) {
                header.setSelectedFilterCount(groupView.getSelectedFilters().size());
            }
        }
        // If we have an update listener, notify it.
        if(getOnSelectionUpdateListener()!=null) {
            // Fires for every group change, including each group cleared by clearFilters().
            getOnSelectionUpdateListener().onSelectionChanged(this);
        }
    }

    /**
     * Set the disabled filter ids
     * @param filterList ids of the filters to disable
     */
    protected void setDisabledFilters(String[] filterList) {

        // For each button group
        for (FilterButtonGroup buttonGroup : buttonGroups.values()) {

            // Get the filters from the group
            int index = 0;
            Filter[] groupFilters = (Filter[]) AppUtils.alternateArray(buttonGroup.getFilters());
            for (Filter filter : groupFilters) {
                // Enable all filters NOT in the list.
                boolean enable = !Arrays.asList(filterList).contains(filter.getFilterId());
                buttonGroup.setFilterEnabledAtIndex(index++, enable);
            }
        }
    }

    /**
     * Clears all Accordion Selected Filters
     */
    protected void clearFilters() {
        // Each group broadcasts its own clear, so the listener fires once per group.
        for (FilterButtonGroup groupView : buttonGroups.values()) {
            groupView.clearFilters();
        }
    }

    /**
     * Get all filter IDs from the accordion
     */
    protected List<String> getFilterIds() {
        // Includes every filter of every group, attached or not. An id shared by two categories
        // appears twice.
        List<String> filters = new ArrayList<>();
        for (FilterButtonGroup gv : buttonGroups.values()) {
            for (Filter filter : gv.getFilters()) {
                filters.add(filter.getFilterId());
            }
        }
        return filters;
    }


    /**
     * Get the selected accordion filter Ids
     * @return ids of the selected filters
     */
    protected List<String> getSelectedFilterIds() {
        List<String> filters = new ArrayList<>();
        for (FilterButtonGroup gv : buttonGroups.values()) {
            for (Filter filter : gv.getSelectedFilters()) {
                filters.add(filter.getFilterId());
            }
        }
        return filters;
    }


    /**
     * Internal method to create the header and accordion items
     */
    private void populate() {

        // Reset state so the container holds only the views built below.
        selectedHeader = null;
        buttonGroups.clear();
        container.removeAllViews();
        int count=0;

        // Create each of the items
        for (Category category : categories) {

            // Get the category filter IDs, and check for errors
            List<String> filterIds = category.getFilterList();
            // A category without filters is skipped and gets no header. Later categories are
            // still shown.
            if (filterIds==null || filterIds.size()==0) {
                loge("No filters found for category "+category.getProductType()+":"+category.getName());
                continue;
            }

            List<Filter> filters = new ArrayList<>();
            for(String id:filterIds) {
                Filter filter = filtersMap.get(id);
                // Unknown ids are dropped, so a group can end up with no buttons while its header
                // is still shown.
                if(filter==null) {
                    loge("No filter found with id: "+id);
                    continue;
                }
                filters.add(filter);
            }

            // Create a new header
            final FilterCategoryHeader headerView = new FilterCategoryHeader(getContext());
            headerView.setTitle(category.getName().toUpperCase());
            container.addView(headerView);

            // Add a divider below the header
            View divider = LayoutInflater.from(getContext()).inflate(R.layout.filter_group_divider_view,null);
            container.addView(divider);

            // Create the button group for each of the items
            FilterButtonGroup groupView = new FilterButtonGroup(getContext());
            // Each category allows only one selected filter at a time.
            groupView.setSingleSelect(true);
            groupView.setFilters(filters.toArray(new Filter[filters.size()]));
            groupView.setOnSelectionUpdateListener(this);

            // Store a reference of our button group for each header category
            buttonGroups.put(headerView,groupView);

            // On a click, hide the previous button group and set the new selected group's button group to visible
            headerView.getTitleView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the title of the open header collapses it and leaves no header
                    // selected.
                    setSelectedHeader(headerView);
                }
            });

            // Set the ALL button
            headerView.getAllButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The All button is visible only on the selected header, so selectedHeader is
                    // this header when it is clicked. clearFilters broadcasts, which resets the
                    // header colour.
                    buttonGroups.get(selectedHeader).clearFilters();
                }
            });

            // Expand our first item
            if(count++==0) {
                setSelectedHeader(headerView);
            }
        }

        // Make our items visible
        requestLayout();
    }

    // Toggle the header to open/close
    private void setSelectedHeader(FilterCategoryHeader header) {

        // Highlight the header
        header.setSelected(true);

        // Hide the previously selected group
        if (selectedHeader != null) {
            View view = buttonGroups.get(selectedHeader);
            if(view!=null) {
                buttonGroups.get(selectedHeader).removeFromParent();
            }
            selectedHeader.setSelected(false);
        }

        // If this is a different header then let's show it
        if (selectedHeader != header) {

            // Mark this header as selected.
            header.setSelected(true);
            // Show the group container. It must be directly below the header view
            int index = container.indexOfChild(header) + 1;
            // This group has no parent at this point, because only the selected header's group is
            // ever attached and it was detached above. addView throws if the child already has a
            // parent.
            container.addView(buttonGroups.get(header), index);
            selectedHeader = header;
        }else{
            selectedHeader = null;
        }
    }

    // Get the selected update listener
    public OnSelectionUpdateListener getOnSelectionUpdateListener() {
        return onSelectionUpdateListener;
    }

    // Set the selected update listener
    public void setOnSelectionUpdateListener(OnSelectionUpdateListener onSelectionUpdateListener) {
        this.onSelectionUpdateListener = onSelectionUpdateListener;
    }

    private static void logd(String msg) {
        Log.d(TAG, msg);
    }

    private static void loge(String msg) {
        Log.e(TAG, msg);
    }

    /** Simple interface to monitor the selection update of filters */
    interface OnSelectionUpdateListener {
        void onSelectionChanged(FilterAccordion accordion);
    }
}
