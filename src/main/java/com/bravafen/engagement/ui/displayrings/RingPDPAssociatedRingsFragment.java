/*
 * Shows a titled grid of ring groups for product ids passed in through the fragment arguments.
 * newInstance packs the title, ids, layout, item params and column count into the argument bundle.
 * onCreateView inflates the chosen layout and attaches any whole-view click listener. onStart
 * clears the view and asks the controller to fetch the groups, keeping the request id. updateView
 * accepts only the matching response, and populate then builds rows of RingItemView items. Item
 * clicks go to the listener from setItemClickListener, and clicks elsewhere on the view go to the
 * listener from setOnClickListener.
 */
package com.bravafen.engagement.ui.displayrings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.ui.BaseFragment;

public class RingPDPAssociatedRingsFragment extends BaseFragment implements RingItemView.OnItemClickListener {

    private static final String ITEM_PARAMS_KEY = "ITEM_PARAMS_KEY";
    private static final String PRODUCT_IDS_ARG_KEY = "PRODUCT_IDS_ARG_KEY";
    private static final String COLUMN_COUNT_KEY = "COLUMN_COUNT_KEY";
    private static final String TITLE_ARG_KEY = "TITLE_ARG_KEY";
    private static final String LAYOUT_ARG_KEY = "LAYOUT_ARG_KEY";

    private TextView titleView;
    private ImageView downArrow;
    private LinearLayout ringsView;

    /**
     * Groups from the last matching response; populate iterates over them, so they must be set
     * before populate runs.
     */
    private ProductGroup[] products;
    private int requestId; // request for the ring groups to display

    private RingItemView.OnItemClickListener itemClickListener;
    private View.OnClickListener clickListener;
    private View rootView;


    /**
     * Every setting is kept in the argument bundle, which Android keeps when it re-creates the
     * fragment; title and layoutId are resource ids, resolved later in getTitle and onCreateView.
     */
    public static RingPDPAssociatedRingsFragment newInstance(final int title, final String[] productIds,
                                                             final int layoutId, final RingItemView.Params params,
                                                             final int columnCount) {
        RingPDPAssociatedRingsFragment fragment = new RingPDPAssociatedRingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ITEM_PARAMS_KEY, params);
        args.putStringArray(PRODUCT_IDS_ARG_KEY, productIds);
        args.putInt(TITLE_ARG_KEY, title);
        args.putInt(LAYOUT_ARG_KEY, layoutId);
        args.putInt(COLUMN_COUNT_KEY, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    public RingPDPAssociatedRingsFragment() {
    }

    private String[] getProductIds() {
        return getArguments().getStringArray(PRODUCT_IDS_ARG_KEY);
    }

    private String getTitle() {
        return getResources().getString(getArguments().getInt(TITLE_ARG_KEY));
    }

    /**
     * Sets the image layout rule on the stored item params so the image aligns with the top of its
     * parent, then returns the params read from the arguments; populate calls this once per item.
     */
    private RingItemView.Params itemParams() {
        ((RingItemView.Params)getArguments().getParcelable(ITEM_PARAMS_KEY)).imageLayoutRule = RelativeLayout.ALIGN_PARENT_TOP;
        return (RingItemView.Params)getArguments().getParcelable(ITEM_PARAMS_KEY);
    }

    private int getColumnCount() {
        return getArguments().getInt(COLUMN_COUNT_KEY);
    }

    public RingItemView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(RingItemView.OnItemClickListener l) {
        itemClickListener = l;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(getArguments().getInt(LAYOUT_ARG_KEY), container, false);
        ringsView = (LinearLayout)rootView.findViewById(R.id.rings);
        titleView = (TextView)rootView.findViewById(R.id.title);
        // The arrow is only looked up on tablets, so downArrow stays null on phones and populate
        // skips it.
        if (AppUtils.isDeviceATablet()) {
            downArrow = (ImageView)rootView.findViewById(R.id.pdp_down_arrow);
        }

        rootView.setOnClickListener(clickListener);
        // set listener for title view so if we click on blank spot that still responds
        titleView.setOnClickListener(clickListener);
        // Applies the current click listener again, since setOnClickListener may have been called
        // before these views existed.
        startClickListers();

        return rootView;
    }

    /**
     * Controls if a click listener is set on this fragment view.
     */
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
        startClickListers();
    }

    /**
     * Either view can still be null when setOnClickListener runs before onCreateView, so each is
     * checked; a null listener clears the handlers.
     */
    private void startClickListers() {
        if (rootView != null) {
            rootView.setOnClickListener(clickListener);
        }

        if (titleView != null) {
            titleView.setOnClickListener(clickListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first means a restarted fragment shows an empty view until the new fetch
        // answers, rather than the rings from before.
        titleView.setText(null);
        ringsView.removeAllViews();
        // get the ring group details
        requestId = getCtrl().fetchRingGroups(getProductIds());
    }

    @Override
    protected void updateView(Response response) {
        super.updateView(response);
        // Responses to other requests pass through untouched; only the one matching the id saved
        // in onStart fills the view.
        if (response.getRequestId() == requestId) {
            products = (ProductGroup[])response.getData();
            populate();
        }
    }

    private void populate() {
        // Cleared again here so that a later matching response replaces the rows instead of
        // appending a second set.
        titleView.setText(null);
        ringsView.removeAllViews();

        titleView.setText(getTitle());
        LinearLayout ringContainer = null;

        if (downArrow != null) {
            downArrow.setColorFilter(getResources().getColor(R.color.tiffany_blue));
            downArrow.setVisibility(View.VISIBLE);
        }

        int index = 0;
        int colCount = getColumnCount();

        for (ProductGroup p : products) {
            // A new row starts every colCount items. With colCount 2 and five groups, rows start
            // at indexes 0, 2 and 4, giving three rows, and the last row holds one item. colCount
            // must be positive once there is more than one group, because index % colCount divides
            // by it.
            if (index == 0 || index % colCount == 0) {
                // create new row
                ringContainer = new LinearLayout(getActivity());
                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ringContainer.setLayoutParams(containerParams);
                // The weight sum equals the column count and each item has weight 1, so items in a
                // short last row keep the same width as in full rows; for example, one item in a
                // two-column row takes half the width.
                ringContainer.setWeightSum(colCount);
                ringsView.addView(ringContainer);
            }

            RingItemView item = new RingItemView(getActivity(), this, itemParams());
            // Two-column grids on tablets show images only; every other case shows the item text
            // as well.
            if (AppUtils.isDeviceATablet() && colCount == 2) {
                item.showText(false);
            } else {
                item.showText(true);
            }
            item.setGroup(p);
            String url = p.getBrowseImage();
            item.setImage(url);
            loadImage(item, url);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
            item.setLayoutParams(params);
            ringContainer.addView(item);
            index++;
        }
    }

    @Override
    public void onItemClicked(RingItemView item) {
        if (itemClickListener != null ) {
            itemClickListener.onItemClicked(item);
        }
    }

}
