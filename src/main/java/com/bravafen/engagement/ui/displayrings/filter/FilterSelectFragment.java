/*
 * Shows the filter categories for the current product type in a ViewPager, with one
 * FilterAccordion page per ring type and a tab strip when there is more than one type. Filters and
 * categories are requested through the controller on resume when either is missing, and again when
 * the product type changes. The results arrive through updateView, and populate rebuilds the pages
 * only once both are non-empty. When an accordion reports a change, its selection is merged into
 * the shared selected set and the disabled set is recomputed by asking the controller about each
 * candidate combination. The disabled set is pushed to every attached page, found by its ring-type
 * tag, before the listener is told.
 */
package com.bravafen.engagement.ui.displayrings.filter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.engagement.R;
import com.bravafen.engagement.TaskKey;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.Category;
import com.bravafen.engagement.model.Filter;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterSelectFragment extends BaseFragment implements FilterAccordion.OnSelectionUpdateListener {
    private static final String TAG = FilterSelectFragment.class.getName();
    private static final boolean DEBUG = true;

    /**
     * Count shown in the result text; it can be set before the view exists and is rendered on
     * resume.
     */
    private int itemCount = 0;
    /**
     * Only categories whose product type equals productType, grouped by ring type; the key set
     * also decides which pages and tabs exist.
     */
    private Map<Category.RingType, List<Category>> categories = new HashMap<>();
    private Map<String, Filter> filtersMap = new HashMap<>();
    private ProductGroup.ProductType productType = null;
    /**
     * Union of the selections of all accordions; each accordion's share is replaced, not appended,
     * whenever it reports a change.
     */
    private Set<String> selectedFiltersIds = new HashSet<>();
    /**
     * Replaced as a whole by validateFilterCombinations, and handed both to attached pages and to
     * pages created later in instantiateItem.
     */
    private Set<String> disabledFilters = new HashSet<>();
    private OnFilterSelectionChangeListener onFilterSelectionChangeListener = null;

    private View tabContainer;
    private ViewPager pager;
    private LinearLayout tabs;
    private TextView itemCountTextView;

    public FilterSelectFragment() {
    }

    public static FilterSelectFragment newInstance() {
        return new FilterSelectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_select_fragment, container, false);
        tabs = (LinearLayout) view.findViewById(R.id.fsf_tabs);
        tabContainer = view.findViewById(R.id.fsf_tab_container);
        pager = (ViewPager) view.findViewById(R.id.fsf_pager);
        // Keeps the tab highlight in step with swipes; tab i matches page i because both come from
        // the same sorted array, and with a single ring type there are no tabs, so the loop does
        // nothing.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                for (int i = 0; i < tabs.getChildCount(); i++) {
                    View tabView = tabs.getChildAt(i);
                    tabView.setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        itemCountTextView = (TextView) view.findViewById(R.id.fsf_item_count);

        View resetAll = view.findViewById(R.id.fsf_reset_button);
        resetAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFilters();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // By now the text view exists, so a count set before the view was created is shown here.
        updateItemCountText();

        // Fetches only when filters or categories are empty, so returning to this screen with data
        // loaded neither refetches nor passes through populate, which would wipe the selection.
        if (!hasNecessaryData()) {
            getCtrl().fetchFilters();
            getCtrl().fetchFilterCategories();
        }
    }

    @Override
    protected void updateView(Response response) {
        // Each response stores only its own data; populate runs when the second of the two
        // arrives. A later response while both are loaded rebuilds the pages and clears the
        // selection again.
        if (response.getTaskKey() == TaskKey.FETCH_FILTERS) {
            loadFilters((Filter[]) response.getData());

            if (hasNecessaryData()) {
                populate();
            }
        }
        if (response.getTaskKey() == TaskKey.FETCH_FILTER_CATEGORIES) {
            loadCategories((Category[]) response.getData());

            if (hasNecessaryData()) {
                populate();
            }
        }
    }

    public ProductGroup.ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductGroup.ProductType productType) {
        // Runs only for a different type. Both maps are cleared first, so the first of the two new
        // responses cannot trigger populate with data from the old type. Passing null leaves
        // categories empty after loading, so no pages are built.
        if (this.productType == null || !this.productType.equals(productType)) {
            this.productType = productType;
            filtersMap.clear();
            categories.clear();
            getCtrl().fetchFilters();
            getCtrl().fetchFilterCategories();
        }
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;

        updateItemCountText();
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Clears each attached accordion, empties the shared sets, notifies the listener with no
     * selection, and then pushes the empty disabled set so that no filter stays greyed out. Pages
     * that are not attached are skipped here and pick up the empty set when they are created.
     */
    public void clearFilters() {
        for (Category.RingType ringType : categories.keySet()) {
            FilterAccordion filterAccordion = (FilterAccordion) pager.findViewWithTag(ringType);
            if (filterAccordion != null) {
                filterAccordion.clearFilters();
            }
        }
        disabledFilters.clear();
        selectedFiltersIds.clear();
        broadcastSelectionChange();

        for (Category.RingType ringType : categories.keySet()) {
            FilterAccordion filterAccordion = (FilterAccordion) pager.findViewWithTag(ringType);

            if (filterAccordion != null) {
                filterAccordion.setDisabledFilters(disabledFilters.toArray(new String[disabledFilters.size()]));
            }
        }
    }

    private String[] getSelectedFilters() {
        return selectedFiltersIds.toArray(new String[selectedFiltersIds.size()]);
    }

    @Override
    public void onSelectionChanged(FilterAccordion accordion) {
        // Removes every ID this accordion owns and then adds back the ones it has selected. For
        // example, selected {a, x}, an accordion owning {a, b} that now selects {b} gives {x, b}.
        selectedFiltersIds.removeAll(accordion.getFilterIds());
        selectedFiltersIds.addAll(accordion.getSelectedFilterIds());

        validateFilterCombinations();

        broadcastSelectionChange();
    }

    /**
     * Disables every filter that, combined with the current selection outside its own
     * category, would produce an invalid filter combination.
     */
    private void validateFilterCombinations() {

        // Built in a local set that shadows the field, so accordions and the field only ever see
        // the finished result.
        Set<String> disabledFilters = new HashSet<>();

        // Each filter of each category is tested together with the selection from all other
        // categories, so filters of the same category never rule each other out. For example, with
        // a (category 1) and x (category 2) selected, filter b of category 1 is tested as {x, b}
        // and is disabled if the controller rejects that set. The controller is called once for
        // every filter of every loaded category.
        for (List<Category> categoryList : categories.values()) {
            for (Category category : categoryList) {

                List<String> thisCategoryIds = category.getFilterList();

                // grab all selected filters that are outside of this category
                Set<String> testFilters = new HashSet<>(selectedFiltersIds);
                testFilters.removeAll(thisCategoryIds);

                for (String filterId : thisCategoryIds) {
                    testFilters.add(filterId);

                    String[] testFilterArray = testFilters.toArray(new String[testFilters.size()]);

                    boolean isValidCombination = getCtrl().isFilterCombinationValid(testFilterArray);

                    // a filter that is currently selected is never disabled, even if the
                    // combination is reported as invalid
                    boolean isSelected = selectedFiltersIds.contains(filterId);

                    if (!isValidCombination && !isSelected) {
                        disabledFilters.add(filterId);
                    }

                    // Takes the candidate out again so the next filter is tested against the same
                    // base set; the candidate cannot belong to the base, because this category's
                    // IDs were removed above.
                    testFilters.remove(filterId);
                }
            }
        }

        this.disabledFilters = disabledFilters;

        // findViewWithTag finds only pages the pager currently holds; the others receive the set
        // when instantiated.
        for (Category.RingType ringType : categories.keySet()) {
            FilterAccordion filterAccordion = (FilterAccordion) pager.findViewWithTag(ringType);

            if (filterAccordion != null) {
                filterAccordion.setDisabledFilters(disabledFilters.toArray(new String[disabledFilters.size()]));
            }
        }
    }

    /**
     * True only when at least one filter and at least one category of the current product type are
     * loaded.
     */
    private boolean hasNecessaryData() {
        return filtersMap != null && categories != null
               && filtersMap.size() > 0 && categories.size() > 0;
    }

    private void broadcastSelectionChange() {
        if (getOnFilterSelectionChangeListener() != null) {
            // The listener gets a fresh array of the selected IDs and the live filters map, not a
            // copy of it.
            getOnFilterSelectionChangeListener().onFilterSelectionUpdated(getSelectedFilters(), getFiltersMap());
        }
    }

    public Map<String, Filter> getFiltersMap() {
        return filtersMap;
    }

    private void updateItemCountText() {
        if (itemCountTextView != null) {
            // Formats the count together with the plural form that suits it, so a count of 1 picks
            // the singular quantity string.
            String s = getString(R.string.result_count, getItemCount(),
                    getResources().getQuantityString(R.plurals.items, getItemCount()));
            itemCountTextView.setText(s);
        }
    }

    private void loadCategories(Category[] all) {
        // Cleared first so categories of an earlier type never remain; with no product type set,
        // nothing is added and hasNecessaryData stays false.
        categories.clear();

        if (productType != null) {
            for (Category cat : all) {
                if (cat.getProductType().equals(getProductType())) {
                    Category.RingType type = cat.getRingType();
                    List<Category> categoriesForType = categories.get(type);
                    if (categoriesForType == null) {
                        categoriesForType = new ArrayList<>();
                        categories.put(type, categoriesForType);
                    }
                    categoriesForType.add(cat);
                }
            }
        }
    }

    /**
     * Make a local copy of the filter lists and building a map of them by filter ID.
     */
    private void loadFilters(final Filter[] filters) {
        // A new map rather than clear(), so a map already handed to accordions or the listener
        // keeps its old contents; for a duplicate filter ID the last one wins.
        filtersMap = new HashMap<>();

        for (Filter f : filters) {
            filtersMap.put(f.getFilterId(), f);
        }
    }

    private void populate() {
        Set<Category.RingType> ringTypeSet = categories.keySet();
        Category.RingType[] types = ringTypeSet.toArray(new Category.RingType[ringTypeSet.size()]);

        // Ordering the ring types by their enum order
        Arrays.sort(types);

        // Rebuilding the pages discards every accordion's state, so the shared selection is reset
        // too; the listener is told only if something had been selected.
        boolean hadSelection = !selectedFiltersIds.isEmpty();
        selectedFiltersIds.clear();
        disabledFilters.clear();
        if (hadSelection) {
            broadcastSelectionChange();
        }

        // Pages are created lazily by the adapter, from whatever categories, filters and disabled
        // set hold at that moment.
        RingTypePagerAdapter adapter = new RingTypePagerAdapter(types);
        pager.setAdapter(adapter);

        tabs.removeAllViews();

        // The weight sum equals the tab count and each tab has weight 1, so the tabs share the
        // width equally.
        tabs.setWeightSum(types.length);
        if (types.length > 1) {
            for (int i = 0; i < types.length; i++) {
                final int tabIndex = i;
                View tab = LayoutInflater.from(getActivity()).inflate(R.layout.filter_tab_view, tabs, false);

                ((LinearLayout.LayoutParams) tab.getLayoutParams()).weight = 1;

                TextView title = (TextView) tab.findViewById(R.id.ftv_title);
                title.setText(adapter.getPageTitle(tabIndex).toString().toUpperCase());

                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pager.setCurrentItem(tabIndex);
                    }
                });

                // Only the first tab starts selected, matching setCurrentItem(0) below.
                tab.setSelected(tabIndex == 0);

                tabs.addView(tab);
            }

            tabContainer.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.GONE);
        }

        pager.setCurrentItem(0);
    }

    public OnFilterSelectionChangeListener getOnFilterSelectionChangeListener() {
        return onFilterSelectionChangeListener;
    }

    public void setOnFilterSelectionChangeListener(OnFilterSelectionChangeListener onFilterSelectionChangeListener) {
        this.onFilterSelectionChangeListener = onFilterSelectionChangeListener;
    }

    private static void logd(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }

    private static void loge(String s) {
        if (DEBUG) {
            Log.e(TAG, s);
        }
    }

    /**
     * One page per ring type in sorted order; each page object is the accordion view itself, which
     * is why isViewFromObject compares identity.
     */
    class RingTypePagerAdapter extends PagerAdapter {

        Category.RingType[] types;

        RingTypePagerAdapter(@NonNull Category.RingType[] types) {
            this.types = types;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Category.RingType type = types[position];

            switch (type) {
                case WeddingBand:
                    return getString(R.string.filter_page_title_wedding_band);
                case EngagementRing:
                    return getString(R.string.filter_page_title_engagement);
                default:
                    // Ring types other than the two handled here get an empty title, and therefore
                    // a tab with empty text.
                    return "";
            }
        }

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Category.RingType type = types[position];
            // Every type in the array was a key of categories when populate built this adapter, so
            // a list was present at that time.
            List<Category> list = categories.get(type);
            Category[] cats = list.toArray(new Category[list.size()]);
            Map<String, Filter> filters = FilterSelectFragment.this.getFiltersMap();
            FilterAccordion accordion = new FilterAccordion(getActivity(), cats, filters);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            accordion.setLayoutParams(params);
            accordion.setOnSelectionUpdateListener(FilterSelectFragment.this);
            // Applies the current disabled set, because this page may be created after the last
            // validation pushed its results.
            accordion.setDisabledFilters(disabledFilters.toArray(new String[disabledFilters.size()]));
            // The ring-type tag is how clearFilters and validateFilterCombinations find this page
            // again.
            accordion.setTag(type);

            container.addView(accordion);
            return accordion;
        }

        @Override
        public void startUpdate(ViewGroup container) {


            super.startUpdate(container);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing a page discards that accordion; the shared selected set still holds its
            // IDs.
            container.removeView((View) object);
        }
    }

    /**
     * Interface for any listeners who want to be notified when a filter
     * selection changes.
     */
    public interface OnFilterSelectionChangeListener {
        void onFilterSelectionUpdated(String[] selectedFilterIds, Map<String, Filter> filterMap);
    }
}
