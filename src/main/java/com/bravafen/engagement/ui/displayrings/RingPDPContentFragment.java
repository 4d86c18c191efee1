/*
 * Fills the product detail panel for one ring group: description, a drop-down of SKU choices,
 * price, save, add-to-cart or appointment buttons, a contact phone line, and child fragments of
 * featured or related rings. The host activity must implement
 * RingPDPContentFragmentInteractionListener, which onAttach enforces; the host owns the selected
 * SKU and handles the button actions. onCreateView must run before populate or updatePrice,
 * because both write to the views it looks up. populate picks the selected SKU through the host
 * and lays out the panel by product type. updatePrice separately sets the price text and the
 * add-to-cart state from a map of price entries.
 */
package com.bravafen.engagement.ui.displayrings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.model.Sku;
import com.bravafen.engagement.model.SkuPriceInfo;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.widget.DropDownWidget;
import com.bravafen.engagement.ui.widget.PhoneNbrWidget;

import java.util.List;
import java.util.Map;

public class RingPDPContentFragment extends BaseFragment {

    // Callbacks to host activity
    public interface RingPDPContentFragmentInteractionListener {
        /**
         * Read by populate and by the drop-down handler right after they ask the host to change
         * the selection, so the host must update it before returning.
         */
        Sku getSelectedSku();

        void setSelectedSku(Sku sku);

        void updateSelectSkuBasedOnSavedRingSize();

        /**
         * Receives the position chosen in the drop-down, which follows the order of the product's
         * SKU list.
         */
        void handleSkuSelected(int idx);

        void handleSaveAction();

        void handleRingSizerClicked();

        void handleScheduleAppointment();

        void handleAddToCart();

        void showFeaturedDesignsSideBySide();

        void showFeaturedDesign(String productId);

        void trackFeaturedDesign();

        void trackRecommendPair(RingItemView item);
    }

    private RingPDPContentFragmentInteractionListener listener;
    private TextView descriptionTextView;
    private TextView priceTextView;
    // Shown instead of the sku selector for fixed price products
    private TextView fixedPriceTextView;
    // Fixed carat text for Pairing.
    private TextView fixedCaratTextView;
    private TextView saveRingButton;
    private TextView addToCartButton;
    private View scheduleAppointmentButton;
    private PhoneNbrWidget phoneNumberTextView;
    private View phoneNumberLine;
    private DropDownWidget skuSelector;
    private ArrayAdapter<String> skuSelectorAdapter;
    /**
     * Cached 12dp info icon, built on first use by getInfoIcon.
     */
    private Drawable infoIcon;
    /**
     * Position of the selected SKU in the product's SKU list; indexOf makes it -1 when the
     * selected SKU is not in that list.
     */
    private int mSelectedSkuIndex;

    public static RingPDPContentFragment newInstance() {
        RingPDPContentFragment fragment = new RingPDPContentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public RingPDPContentFragment() {
    }

    public void populate(ProductGroup product) {
        // Wedding bands take their SKU from the host's saved ring size; every other type starts at
        // the product's default SKU.
        if (product.getProductType().equals(ProductGroup.ProductType.Wedding))
            listener.updateSelectSkuBasedOnSavedRingSize();
        else
            listener.setSelectedSku(product.getDefaultSku());

        final Sku selectedSku = listener.getSelectedSku();

        // With no selected SKU, the whole panel is left as it was.
        if (selectedSku != null) {
            descriptionTextView.setText(product.getDescription());

            // The save button shows whether the controller already has the selected SKU saved.
            setSaveButtonState(getCtrl().isSkuSaved(selectedSku.getId()));
            // Clearing first keeps choices from a previous product out of the drop-down.
            skuSelectorAdapter.clear();
            for (Sku sku : product.getSkus()) {
                // Only engagement and wedding types add choices; pairings leave the adapter empty,
                // and their selector is hidden further down.
                switch (product.getProductType()) {
                    case Engagement:
                        String caratText = getResources().getString(R.string.carat, sku.getCaretWt());
                        skuSelectorAdapter.add(caratText);
                        break;
                    case Wedding:
                        String sizeText = getResources().getString(R.string.size_n, sku.getRingSize());
                        skuSelectorAdapter.add(sizeText);
                        break;
                }

            }
            // Pairings keep the empty title.
            String skuSelectorTitle = "";
            if (product.getProductType().equals(ProductGroup.ProductType.Engagement))
                skuSelectorTitle = getString(R.string.pdp_carat_weight_title);
            else if (product.getProductType().equals(ProductGroup.ProductType.Wedding)) {
                skuSelectorTitle = getString(R.string.pdp_ring_size_title);
            }

            skuSelector.setDialogTitle(skuSelectorTitle);
            // Fixed-price products that have a carat weight show a total-weight line in place of
            // the selector.
            if (selectedSku.getCaretWt() != null && product.isFixedPrice()) {
                String fixedPriceText = getResources().getString(R.string.carat_total_weight, selectedSku.getCaretWt());
                fixedPriceTextView.setText(fixedPriceText);
                fixedPriceTextView.setVisibility(View.VISIBLE);
                skuSelector.setVisibility(View.GONE);
            }

            // Pairings show one fixed carat line and hide the selector, description and price.
            if (product.getProductType().equals(ProductGroup.ProductType.Pairing)) {
                String fixedCaratText = getResources().getString(R.string.carat, selectedSku.getCaretWt());
                fixedCaratTextView.setText(fixedCaratText);

                fixedCaratTextView.setVisibility(View.VISIBLE);
                skuSelector.setVisibility(View.GONE);
                descriptionTextView.setVisibility(View.GONE);
                priceTextView.setVisibility(View.GONE);
            }

            mSelectedSkuIndex = product.getSkus().indexOf(selectedSku);
            setSkuSelection(mSelectedSkuIndex);

            // Wedding bands with e-commerce and band prices enabled drop the appointment button
            // and keep the add-to-cart path, whose visibility updatePrice decides. All other cases
            // hide add-to-cart here and offer an appointment instead.
            if (product.getProductType().equals(ProductGroup.ProductType.Wedding) && getCtrl().isEcomEnabled() && getCtrl()
                    .isWeddingBandPricesEnabled()) {
                scheduleAppointmentButton.setVisibility(View.GONE);
            } else {
                addToCartButton.setVisibility(View.GONE);
                scheduleAppointmentButton.setVisibility(View.VISIBLE);
            }

            String phoneNbr = getCtrl().getTiffanyContactNumber();
            if (phoneNbr != null) {
                int phoneCopy = R.string.call_diamond_experts;
                phoneNumberTextView.setPhoneNbr(getCtrl().getTiffanyContactNumber(), phoneCopy);
                phoneNumberTextView.setVisibility(View.VISIBLE);
                // The divider line is optional in the layout, hence the null checks.
                if (phoneNumberLine != null) {
                    phoneNumberLine.setVisibility(View.VISIBLE);
                }
            } else {
                phoneNumberTextView.setVisibility(View.GONE);
                if (phoneNumberLine != null) {
                    phoneNumberLine.setVisibility(View.GONE);
                }
            }

            // Featured designs for pairings
            if (product.getProductType().equals(ProductGroup.ProductType.Pairing)) {
                // Pairing ids join the ids of the paired products with "_", so split
                // them to pass in the products.
                // Setup Params to display featured rings
                String[] pair = product.getId().split("_");

                // The split ids, for example A and B from an id of A_B, fill a two-column grid
                // whose images are fixed at 120dp square and centred.
                RingItemView.Params params = new RingItemView.Params();
                params.imageWidth = AppUtils.dpToPx(getActivity(), 120);
                params.imageHeight = AppUtils.dpToPx(getActivity(), 120);
                params.scaleType = ImageView.ScaleType.FIT_CENTER;
                params.titlePadding = 0;
                params.fontSizeResourceId = R.dimen.h8;
                int title;
                if (AppUtils.isDeviceATablet()) {
                    title = R.string.show_featured_designs;
                } else {
                    title = R.string.featured_designs;
                }
                // Tablets use their own layout, which holds the down arrow that the child fragment
                // tints and shows.
                RingPDPAssociatedRingsFragment frag = RingPDPAssociatedRingsFragment
                        .newInstance(title, pair, AppUtils.isDeviceATablet() ? R.layout.ring_pdp_associated_rings_tablet_fragment :
                        R.layout.ring_pdp_associated_rings_fragment, params, 2);

                // Clicking the child view outside an item opens the side-by-side view; the null
                // check covers clicks that arrive after onDetach has cleared listener.
                frag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.showFeaturedDesignsSideBySide();
                        }
                    }
                });
                frag.setItemClickListener(new RingItemView.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RingItemView item) {
                        if (listener != null) {
                            listener.trackFeaturedDesign();
                            listener.showFeaturedDesign(item.getGroup().getId());
                        }
                    }
                });
                // The child goes into a container inside this fragment's layout, using the same
                // fragment manager as this fragment.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(R.id.rpdp_featured_designs_container, frag);
                ft.commit();
            }

            // Similar or recommended pairings are only shown here on phones.
            if (!AppUtils.isDeviceATablet()) {
                List<String> productsToDisplay;
                int title;
                // Pairings list similar pairings; other types list related groups.
                if (ProductGroup.ProductType.Pairing.equals(product.getProductType())) {
                    productsToDisplay = product.getSimilarGroups();
                    title = R.string.similar_pairings;
                } else {
                    productsToDisplay = product.getRelatedGroups();
                    title = R.string.recommended_pairings;
                }

                // An empty list adds no fragment, so the container stays empty.
                if (!productsToDisplay.isEmpty()) {
                    // Setup Params to display similar or recommended pair rings
                    RingItemView.Params params = new RingItemView.Params();
                    params.imageWidth = AppUtils.dpToPx(getActivity(), 120);
                    params.imageHeight = AppUtils.dpToPx(getActivity(), 120);
                    params.scaleType = ImageView.ScaleType.FIT_CENTER;
                    params.titlePadding = 0;
                    params.fontSizeResourceId = AppUtils.isDeviceATablet() ? R.dimen.h7 : R.dimen.h8;
                    RingPDPAssociatedRingsFragment frag = RingPDPAssociatedRingsFragment
                            .newInstance(title, productsToDisplay.toArray(new String[productsToDisplay.size()]), R.layout.ring_pdp_associated_rings_fragment,
                                    params, 2);
                    // Tapping a recommendation tracks it and opens a new detail screen for that
                    // group's id.
                    frag.setItemClickListener(new RingItemView.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RingItemView item) {
                            if (listener != null) {
                                listener.trackRecommendPair(item);
                                RingPDPActivity.start(getActivity(), item.getGroup().getId());
                            }
                        }
                    });
                    FragmentTransaction ft = getFragmentManager().beginTransaction();

                    ft.add(R.id.rpdp_recommended_pairing_container, frag);
                    ft.commit();
                }


            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ring_pdp_content_fragment, container, false);

        View ringSizerButton = v.findViewById(R.id.rpdp_ringsizer_button);
        descriptionTextView = (TextView) v.findViewById(R.id.rpdp_description);
        fixedPriceTextView = (TextView) v.findViewById(R.id.rpdp_fixed_price_text);
        fixedCaratTextView = (TextView) v.findViewById(R.id.rpdp_fixed_carat_text);
        saveRingButton = (TextView) v.findViewById(R.id.rpdp_save_button);
        scheduleAppointmentButton = v.findViewById(R.id.rpdp_scheduleappt_button);
        addToCartButton = (TextView) v.findViewById(R.id.rpdp_add_to_cart_button);
        phoneNumberTextView = (PhoneNbrWidget) v.findViewById(R.id.rpdp_phonenumber);
        phoneNumberLine = v.findViewById(R.id.rpdp_phonenumber_line);
        skuSelector = (DropDownWidget) v.findViewById(R.id.rpdp_sku_selector);
        priceTextView = (TextView) v.findViewById(R.id.rpdp_price);

        // Rows use the sku_selector_item layout with their text in android.R.id.text1; populate
        // refills this adapter for each product.
        skuSelectorAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                R.layout.sku_selector_item, android.R.id.text1);
        skuSelector.setAdapter(skuSelectorAdapter);

        // The order matters: the host learns the new index before the save state is read back from
        // the host's selected SKU, so the button reflects the SKU just chosen.
        skuSelector.setListener(new DropDownWidget.DropDownWidgetListener() {
            @Override
            public void handleItemSelected(int idx, Object item) {
                mSelectedSkuIndex = idx;
                setSkuSelection(idx);
                listener.handleSkuSelected(idx);
                setSaveButtonState(getCtrl().isSkuSaved(listener.getSelectedSku().getId()));
            }
        });

        saveRingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.handleSaveAction();
            }
        });

        ringSizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.handleRingSizerClicked();
            }
        });

        scheduleAppointmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.handleScheduleAppointment();
            }
        });
        // Enable Add to Cart button only if online and ecom is enabled
        boolean isOnline = AppUtils.online();
        addToCartButton.setEnabled(isOnline && getCtrl().isEcomEnabled());

        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.handleAddToCart();
            }
        });

        // The price line uses the same online and e-commerce test; populate may still hide it for
        // pairings.
        priceTextView.setVisibility(isOnline && getCtrl().isEcomEnabled() ? View.VISIBLE : View.GONE);
        return v;
    }

    /**
     * Forwards the position to the drop-down; populate can pass -1 when the selected SKU is not in
     * the product's list.
     */
    public void setSkuSelection(int pos) {
        skuSelector.setSelected(pos);
    }

    /**
     * Decodes the info icon once and scales it to 12dp square, for example 24 by 24 pixels at a
     * density of 2; later calls reuse the cached drawable.
     */
    public Drawable getInfoIcon() {
        if (infoIcon == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_info);
            final DisplayMetrics dm = getResources().getDisplayMetrics();
            int height_in_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
            int width_in_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
            Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, width_in_pixels, height_in_pixels, false);
            infoIcon = new BitmapDrawable(getResources(), bitmapScaled);

        }
        return infoIcon;
    }

    public void updatePrice(Sku sku, Map skuPrices, final ProductGroup product) {
        // Any missing input clears the price and its icon and hides add-to-cart.
        if (skuPrices == null || product == null || sku == null) {
            priceTextView.setText("");
            priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            addToCartButton.setVisibility(View.GONE);
            return;
        }

        // Pairings never show a price; engagement and wedding prices
        // only when enabled for them.
        if (product.getProductType().equals(ProductGroup.ProductType.Pairing) ||
                (!getCtrl().isEngagementRingPricesEnabled() &&
                        product.getProductType().equals(ProductGroup.ProductType.Engagement)) ||
                (!getCtrl().isWeddingBandPricesEnabled() &&
                        product.getProductType().equals(ProductGroup.ProductType.Wedding))) {
            priceTextView.setText("");
            priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            addToCartButton.setVisibility(View.GONE);
            return;
        }

        // purchasable starts false, so a SKU with no price entries cannot be bought; priceShown
        // starts true and only an entry can turn it off.
        boolean purchasable = false;
        boolean priceShown = true;
        String priceString;
        Object obj;
        SkuPriceInfo priceInfo;
        int price = 0;

        // Sum the prices of each part of the sku id.
        String[] ids = sku.getId().split("_");
        // Compound ids sum their parts: an id X_Y priced at 1000 and 500 gives 1500. Parts without
        // a SkuPriceInfo entry are skipped. purchasable follows the last matching entry, while any
        // entry that hides its price hides the total. intValue drops any fraction from each part.
        for (String id : ids) {
            obj = skuPrices.get(id);
            if (obj != null && obj instanceof SkuPriceInfo) {
                purchasable = true;
                priceInfo = (SkuPriceInfo) obj;
                price += priceInfo.getPrice().intValue();
                if (!priceInfo.isPurchasable())
                    purchasable = false;
                if (!priceInfo.isPriceShown())
                    priceShown = false;
            }
        }
        // A zero total, including when no part matched, neither shows a price nor allows buying.
        if (price == 0) {
            purchasable = false;
            priceShown = false;
        }

        // When the price is hidden, the text and icon are cleared but the view keeps its current
        // visibility.
        if (priceShown) {
            priceTextView.setVisibility(View.VISIBLE);
            priceString = SkuPriceInfo.formatPrice(price);
            // If fixed price then show as normal otherwise show Per Stg
            // along with icon to launch price info panel
            if (product.isFixedPrice()) {
                // Fixed prices drop any click handler left by an earlier non-fixed product.
                priceTextView.setOnClickListener(null);
            } else {
                // Non-fixed prices read as a starting price and carry an info icon on the right
                // with 5dp padding; tapping them opens the price info dialog.
                priceString = getString(R.string.rpdp_stg_priced_from, priceString);
                priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getInfoIcon().getCurrent(), null);
                priceTextView.setCompoundDrawablePadding(AppUtils.dpToPx(getActivity(), 5));
                priceTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPriceInfo();
                    }
                });
            }
            priceTextView.setText(priceString);
        } else {
            priceTextView.setText("");
            priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Add-to-cart appears only for wedding bands with e-commerce on; it is disabled and
        // labelled unavailable when the SKU cannot be bought.
        if (product.getProductType().equals(ProductGroup.ProductType.Wedding) && getCtrl().isEcomEnabled()) {
            addToCartButton.setVisibility(View.VISIBLE);
            addToCartButton.setEnabled(purchasable);
            if (!purchasable) {
                addToCartButton.setText(R.string.add_to_shopping_bag_unavailable);
            } else {
                addToCartButton.setText(R.string.add_to_shopping_bag);
            }
        } else {
            addToCartButton.setEnabled(false);
            addToCartButton.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog gets the region code, contact number and expert consult value from the
     * controller.
     */
    private void showPriceInfo() {
        PriceInfoDialog popup = new PriceInfoDialog(getActivity(), getCtrl().getRegionCode(),
                getCtrl().getTiffanyContactNumber(), getCtrl().getExpertConsult());
        popup.show();
    }

    /**
     * true marks the SKU as already saved, so the button becomes disabled, italic and tinted, with
     * no icon; false restores the enabled black Save label with a plus icon.
     */
    public void setSaveButtonState(boolean selected) {
        if (selected) {
            saveRingButton.setEnabled(false);
            saveRingButton.setText(R.string.saved);
            saveRingButton.setTypeface(saveRingButton.getTypeface(), Typeface.ITALIC);
            saveRingButton.setTextColor(getResources().getColor(R.color.ring_saved_button_text_color));
            saveRingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            saveRingButton.setEnabled(true);
            saveRingButton.setText(R.string.rpdp_options_save);
            saveRingButton.setTypeface(Typeface.create(saveRingButton.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            saveRingButton.setTextColor(getResources().getColor(R.color.black));
            saveRingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus, 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interaction interface; any other activity fails
            // here with a ClassCastException whose message names it.
            listener = (RingPDPContentFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // listener is null after detach, which is why the click handlers on the child fragments
        // check it before use.
        listener = null;
    }

}
