/*
 * Shows two ring products next to each other, each in a RingHolder bound to one half of the
 * layout. The product ids given to newInstance are fetched in onStart. updateView fills one or
 * both holders from the returned groups, hides any unused side, and then requests prices. Those
 * prices land in one map that both holders share. Every issued request id is kept in requestIds so
 * that updateView can ignore responses this fragment didn't ask for, and onRingSaved maps the id a
 * save returned back to the holder that made it.
 */
package com.bravafen.engagement.ui.displayrings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.bravafen.engagement.TaskKey;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.model.RingSize;
import com.bravafen.engagement.model.Sku;
import com.bravafen.engagement.model.SkuPriceInfo;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.appointments.ScheduleApptActivity;
import com.bravafen.engagement.ui.displayrings.web.CartActivity;
import com.bravafen.engagement.ui.widget.DropDownWidget;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The hosting activity must implement RingPDPSideBySideFragmentSaveListener; onAttach throws
 * otherwise.
 */
public class RingPDPSideBySideFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the product id array and getProductIds reads it
     * back.
     */
    private static final String PRODUCT_IDS_ARG_KEY = "PRODUCT_IDS_ARG_KEY";
    /**
     * Both holders are created in onCreateView and stay null until then, so updateView and
     * onRingSaved depend on the view having been built.
     */
    private RingHolder leftRing;
    private RingHolder rightRing;
    /**
     * The host activity, cast in onAttach and cleared in onDetach; each holder's save click calls
     * it.
     */
    private RingPDPSideBySideFragmentSaveListener listener;
    /**
     * Prices keyed by SKU id, accumulated over every price response and handed by reference to
     * both holders; an entry for the same id is overwritten, and nothing is ever removed.
     */
    private Map<String, SkuPriceInfo> skuPrices = new HashMap<>();
    /**
     * Ids of requests this fragment issued whose responses haven't been handled yet.
     */
    private List<Integer> requestIds=new LinkedList<>();

    /**
     * Keeping the ids in the arguments bundle lets the fragment read them again after the
     * framework re-creates it.
     */
    public static RingPDPSideBySideFragment newInstance(String[] productIds) {
        RingPDPSideBySideFragment fragment = new RingPDPSideBySideFragment();
        Bundle args = new Bundle();
        args.putStringArray(PRODUCT_IDS_ARG_KEY, productIds);
        fragment.setArguments(args);
        return fragment;
    }

    private String[] getProductIds() {
        return getArguments().getStringArray(PRODUCT_IDS_ARG_KEY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The left and right containers hold the same child ids, so one RingHolder class can bind
        // either half.
        View v = inflater.inflate(R.layout.ring_pdp_side_by_side_fragment, container, false);
        ViewGroup leftRingView = (ViewGroup) v.findViewById(R.id.left_ring);
        ViewGroup rightRingView = (ViewGroup) v.findViewById(R.id.right_ring);
        leftRing=new RingHolder(getActivity(),leftRingView);
        rightRing=new RingHolder(getActivity(),rightRingView);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment fetches the groups again and records a
        // fresh request id.
        requestIds.add(getCtrl().fetchRingGroups(getProductIds()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that doesn't implement the save listener fails here with a ClassCastException
        // rather than later on a save click.
        try {
            listener=(RingPDPSideBySideFragmentSaveListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected void updateView(Response response) {
        // A positive id not in requestIds belongs to someone else and is dropped; ids of zero or
        // below skip that filter and are always handled. For example, with requestIds holding 4, a
        // response with id 7 returns at once, while a response with id 0 is handled and the remove
        // below does nothing.
        int requestId=response.getRequestId();
        if(requestId > 0 && !requestIds.contains(requestId)){
            return;
        }
        // Boxing the id makes this remove the matching element rather than treat the id as a list
        // index.
        requestIds.remove(new Integer(requestId));
        // One group fills only the left side and hides the right; two fill both; any other count
        // hides both sides. Prices are requested only after populate has picked each holder's
        // selected SKU.
        if(response.getTaskKey() == TaskKey.FETCH_GROUPS_BY_IDS){
            ProductGroup[] products=(ProductGroup[]) response.getData();
            if(products.length==1){
                leftRing.product=products[0];
                leftRing.populate();
                requestIds.add(getCtrl().fetchRingPrices(leftRing.product));
                rightRing.setEmpty();
            }
            else if(products.length==2){
                leftRing.product=products[0];
                rightRing.product=products[1];
                leftRing.populate();
                rightRing.populate();

                requestIds.add(getCtrl().fetchRingPrices(leftRing.product));
                requestIds.add(getCtrl().fetchRingPrices(rightRing.product));
            }
            else{
                leftRing.setEmpty();
                rightRing.setEmpty();
            }
        }
        else if(response.getTaskKey() == TaskKey.FETCH_RING_PRICE){
            // The price data arrives as a raw Map, so each entry is checked and copied only when
            // its key is a String and its value a SkuPriceInfo; anything else is skipped.
            Map map = (Map)response.getData();
            for (Object object : map.entrySet()){
                if(object instanceof Map.Entry){
                    Map.Entry entry = (Map.Entry)object;
                    Object key = entry.getKey();
                    Object value = entry.getValue();

                    //checks for the required type
                    if (key instanceof String && value instanceof SkuPriceInfo) skuPrices.put((String)key, (SkuPriceInfo)value);
                }
            }
            // Both holders get the same map, so a response for one product also updates the map
            // the other holder reads, and each refreshes its own price from its selected SKU.
            leftRing.skuPrices = skuPrices;
            rightRing.skuPrices = skuPrices;
            leftRing.updatePriceIfAvailable();
            rightRing.updatePriceIfAvailable();
        }
    }

    /**
     * handleSaveAction returns a request id, which the holder stores so onRingSaved can later
     * match it.
     */
    public interface RingPDPSideBySideFragmentSaveListener {
        public int handleSaveAction(Sku selectedSku);
    }

    /**
     * The left holder is checked first; returns true only when one holder's stored save id equals
     * the given id, and that holder's button then switches to the saved state.
     */
    public boolean onRingSaved(int requestId) {
        if(leftRing.requestId == requestId){
            leftRing.setSaveButtonState(true);
            return true;
        }else if(rightRing.requestId == requestId){
            rightRing.setSaveButtonState(true);
            return true;
        }else return false;
    }

    /**
     * Binds one half of the layout to a ProductGroup, keeping its selected SKU, its save request
     * id and its price map. populate must run after product is set, since almost every step reads
     * product and selectedSku.
     */
    private class RingHolder{
        private TextView titleView;
        private ImageView imageView;
        private TextView descriptionView;
        private TextView priceTextView;
        private TextView fixedPriceView;
        private DropDownWidget skuSelector;
        private ArrayAdapter<String> skuSelectorAdapter;
        private TextView saveRingButton;
        private TextView learnmoreView;
        private View ringSizerButton;
        private View scheduleAppointmentButton;
        private TextView addToCartButton;
        private ProductGroup product;
        private Sku selectedSku;
        /**
         * Starts as the holder's own empty map and is replaced by the fragment's shared map on the
         * first price response.
         */
        private Map<String,SkuPriceInfo> skuPrices=new HashMap<>();
        private int mSelectedSkuIndex;
        /**
         * Set from the listener on each save click; stays zero until then.
         */
        private int requestId;
        /**
         * Built once by getInfoIcon and reused on every later price update.
         */
        private Drawable infoIcon;
        Context context;
        /**
         * Views are looked up inside the given parent, so each holder only sees its own half.
         */
        public RingHolder(Context context, ViewGroup parentView){
            this.context = context;
            titleView = (TextView)parentView.findViewById(R.id.title);
            imageView = (ImageView)parentView.findViewById(R.id.image);
            descriptionView=(TextView)parentView.findViewById(R.id.description);
            priceTextView=(TextView)parentView.findViewById(R.id.price);
            fixedPriceView = (TextView)parentView.findViewById(R.id.fixed_price);
            saveRingButton=(TextView)parentView.findViewById(R.id.save_button);
            learnmoreView=(TextView)parentView.findViewById(R.id.learnmore);
            ringSizerButton=parentView.findViewById(R.id.ringsizer_button);
            scheduleAppointmentButton=parentView.findViewById(R.id.scheduleappt_button);
            addToCartButton=(TextView)parentView.findViewById(R.id.add_to_cart_button);
            // Uses the fragment's activity as the adapter context rather than the context
            // argument.
            setSkuSelector((DropDownWidget)parentView.findViewById(R.id.sku_selector), getActivity());
        }

        private void setSkuSelector(DropDownWidget selector, Context context) {
            skuSelector = selector;
            // Rows use the sku_selector_item layout and write their text into its
            // android.R.id.text1 view.
            skuSelectorAdapter = new ArrayAdapter<>(context, R.layout.sku_selector_item, android.R.id.text1);
            skuSelector.setAdapter(skuSelectorAdapter);

            skuSelector.setListener(new DropDownWidget.DropDownWidgetListener() {
                @Override
                public void handleItemSelected(int pos, Object item) {
                    // The position indexes product.getSkus() directly, which relies on populate
                    // adding one row per SKU in list order. After the SKU changes, prices for the
                    // whole product are fetched again; the price text refreshes only when that
                    // response reaches updateView.
                    if (product != null){
                        selectedSku = product.getSkus().get(pos);
                        setSaveButtonState(getCtrl().isSkuSaved(selectedSku.getId()));

                        requestIds.add(getCtrl().fetchRingPrices(product));
                    }
                    // The position is recorded and pushed back to the widget even when no product
                    // is set yet.
                    mSelectedSkuIndex = pos;
                    setSkuSelection(pos);
                }
            });
        }
        private void setSkuSelection(int index){
            if (skuSelector != null) skuSelector.setSelected(index);
        }
        /**
         * Saved: disabled, italic, fixed text color, no icon. Not saved: enabled, normal style,
         * black text, plus icon on the trailing side.
         */
        public void setSaveButtonState(boolean isSaved){
            if(isSaved){
                saveRingButton.setEnabled(false);
                saveRingButton.setText(R.string.saved);
                saveRingButton.setTypeface(saveRingButton.getTypeface(), Typeface.ITALIC);
                saveRingButton.setTextColor(getResources().getColor(R.color.ring_saved_button_text_color));
                saveRingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
            }else{
                saveRingButton.setEnabled(true);
                saveRingButton.setText(R.string.rpdp_options_save);
                saveRingButton.setTypeface(Typeface.create(saveRingButton.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                saveRingButton.setTextColor(getResources().getColor(R.color.black));
                saveRingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plus,0);
            }
        }

        /**
         * With a stored ring size, the SKU of that size is chosen; without one, the group's
         * default SKU is used directly.
         */
        public void updateSelectSkuBasedOnSavedRingSize(ProductGroup productGroup) {
            String savedRingSizeString = getCtrl().getRingSize();

            if (savedRingSizeString != null) {
                // Ring size exists, so select the sku matching it
                RingSize savedRingSize = AppUtils.getRingSizeFromString(savedRingSizeString);
                updatedSelectedSkuBasedOnSize(savedRingSize);
            } else {
                // Ring size doesn't exist, so use the default sku
                selectedSku = productGroup.getDefaultSku();
            }
        }

        /**
         * Takes the first SKU whose parsed size equals the saved size; SKUs with no size, or a
         * size that parses to null, are skipped. If nothing matches, selectedSku keeps whatever
         * value it already had, and only a null one falls back to the default SKU.
         */
        private void updatedSelectedSkuBasedOnSize(RingSize savedRingSize) {
            if (product != null) {
                if (savedRingSize != null) {
                    for (Sku iSku : product.getSkus()) {
                        if (iSku.getRingSize() == null)
                            continue;

                        RingSize curRingSize = AppUtils.getRingSizeFromString(iSku.getRingSize());
                        if (curRingSize != null && savedRingSize.equals(curRingSize)) {
                            selectedSku = iSku;
                            break;
                        }
                    }
                }

                if (selectedSku == null) {
                    selectedSku = product.getDefaultSku();
                }
            }
        }

        /**
         * Hides every view in this half, for when there is no product to show on that side.
         */
        protected void setEmpty(){
            titleView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            priceTextView.setVisibility(View.GONE);
            fixedPriceView.setVisibility(View.GONE);
            saveRingButton.setVisibility(View.GONE);
            learnmoreView.setVisibility(View.GONE);
            ringSizerButton.setVisibility(View.GONE);
            scheduleAppointmentButton.setVisibility(View.GONE);
            addToCartButton.setVisibility(View.GONE);
            skuSelector.setVisibility(View.GONE);
        }
        protected void populate(){
            // Wedding bands start on the SKU matching the saved ring size; every other type starts
            // on the default SKU. Everything below reads selectedSku, so this must run first.
            if (product.getProductType().equals(ProductGroup.ProductType.Wedding)) {
                updateSelectSkuBasedOnSavedRingSize(product);
            } else {
                selectedSku = product.getDefaultSku();
            }
            loadImage(imageView, selectedSku.getImage());
            titleView.setText(product.getFormattedName());
            descriptionView.setText(product.getDescription());

            if (product.getProductType().equals(ProductGroup.ProductType.Engagement)) {
                ringSizerButton.setVisibility(View.GONE);
            } else {
                ringSizerButton.setVisibility(View.VISIBLE);
            }

            if (product.getProductType().equals(ProductGroup.ProductType.Engagement)) {
                ringSizerButton.setVisibility(View.GONE);
            } else {
                ringSizerButton.setVisibility(View.VISIBLE);
            }

            //Populate the Dropdown Widget
            skuSelectorAdapter.clear();
            // Wedding rows show the ring size and engagement rows show the carat weight; other
            // product types add no rows, leaving the selector empty.
            for(Sku sku : product.getSkus()){
                String selectText = "";
                switch(product.getProductType()) {
                    case Wedding:
                        selectText = getResources().getString(R.string.size_n, sku.getRingSize());
                        skuSelectorAdapter.add(selectText);
                        break;
                    case Engagement:
                        selectText = getResources().getString(R.string.carat, sku.getCaretWt());
                        skuSelectorAdapter.add(selectText);
                        break;
                }
            }

            // Engagement rings get the carat weight title. Other types reuse the size_n string
            // with an empty argument.
            int dialogTitleResourceID = product.getProductType() == ProductGroup.ProductType.Engagement ? R.string.pdp_carat_weight_title : R.string.size_n;
            skuSelector.setDialogTitle(getString(dialogTitleResourceID, ""));
            // Moves the selector to the index of the SKU chosen above.
            setSkuSelection(product.getSkus().indexOf(selectedSku));
            // A fixed-price engagement ring shows its total carat weight as text and hides the
            // selector.
            if(product.getProductType().equals(ProductGroup.ProductType.Engagement) && product.isFixedPrice()){
                String text=getResources().getString(R.string.carat_total_weight,selectedSku.getCaretWt());
                fixedPriceView.setText(text);
                fixedPriceView.setVisibility(View.VISIBLE);
                skuSelector.setVisibility(View.GONE);
            }
            // Only wedding bands with both e-commerce and band prices enabled drop the appointment
            // button; their cart button is left to updatePriceIfAvailable. Every other case hides
            // the cart button and shows the appointment button.
            if(product.getProductType().equals(ProductGroup.ProductType.Wedding) && getCtrl().isEcomEnabled() && getCtrl().isWeddingBandPricesEnabled()){
                scheduleAppointmentButton.setVisibility(View.GONE);
            }
            else{
                addToCartButton.setVisibility(View.GONE);
                scheduleAppointmentButton.setVisibility(View.VISIBLE);
            }
            // Save state is read per SKU, so it is refreshed here and whenever the SKU changes.
            setSaveButtonState(getCtrl().isSkuSaved(selectedSku.getId()));
            saveRingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the id returned by the host so onRingSaved can find this holder when
                    // that save completes.
                    requestId=listener.handleSaveAction(selectedSku);
                }
            });
            ringSizerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sizer needs the activity's content view, so nothing happens if the
                    // holder's context isn't an Activity.
                    if(context instanceof Activity) {
                        final View rootView = ((Activity) context).getWindow().getDecorView()
                                .findViewById(android.R.id.content);
                        // On tablets a background frame behind the sizer is shown here and hidden
                        // again when the sizer finishes.
                        if (AppUtils.isDeviceATablet()) {
                            View bgFrame = rootView.findViewById(R.id.rpdp_ringsizer_background);
                            if (bgFrame != null) bgFrame.setVisibility(View.VISIBLE);
                        }

                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // The same slide-up and slide-down pair is used for entering, exiting and
                        // back-stack pops.
                        transaction.setCustomAnimations(R.anim.slide_fragment_up, R.anim.slide_fragment_down, R.anim.slide_fragment_up, R.anim.slide_fragment_down);

                        View ringSizerContainer = rootView.findViewById(R.id.rpdp_ringsizer_container);
                        ringSizerContainer.setVisibility(View.VISIBLE);

                        // A chosen size changes the SKU only for wedding bands. It then updates
                        // the selector, save state and price from the map already held, without a
                        // new request.
                        RingSizerFragment ringSizerFragment = new RingSizerFragment(new RingSizerFragment.RingSizerEventListener() {
                            @Override
                            public void onRingSizeSelected(RingSize ringSize) {
                                if (product != null) {
                                    if (product.getProductType().equals(ProductGroup.ProductType.Wedding)) {
                                        updatedSelectedSkuBasedOnSize(ringSize);
                                        int selectedIndex = product.getSkus().indexOf(selectedSku);
                                        setSkuSelection(selectedIndex);
                                        setSaveButtonState(getCtrl().isSkuSaved(selectedSku.getId()));
                                        updatePriceIfAvailable();
                                    }
                                }
                            }

                            @Override
                            public void onRingSizerFinished() {
                                View ringSizerContainer = rootView.findViewById(R.id.rpdp_ringsizer_container);
                                ringSizerContainer.setVisibility(View.GONE);

                                if (AppUtils.isDeviceATablet()) {
                                    View bgFrame = rootView.findViewById(R.id.rpdp_ringsizer_background);
                                    if (bgFrame != null) bgFrame.setVisibility(View.GONE);
                                }
                            }
                        });

                        // Back-stack entry is added only when the transaction allows it, before
                        // commit.
                        transaction.add(R.id.rpdp_ringsizer_container, ringSizerFragment);
                        if (transaction.isAddToBackStackAllowed()) transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });
            scheduleAppointmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScheduleApptActivity.start(context);
                }
            });
            // This enabled state is provisional: updatePriceIfAvailable, called at the end of
            // populate, sets it again from canPurchase or to false.
            addToCartButton.setEnabled(AppUtils.online() && getCtrl().isEcomEnabled());
            addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads selectedSku at click time, so the cart opens with whichever SKU is
                    // selected then.
                    CartActivity.start(context,product.getId(),selectedSku.getId());
                }
            });
            learnmoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RingPDPActivity.start(getActivity(),product.getId());
                }
            });
            // Runs with whatever prices are already in the map; prices fetched later refresh the
            // view through updateView.
            updatePriceIfAvailable();
        }

        public void updatePriceIfAvailable() {
            // Prices are hidden and the cart button removed for pairings, for engagement rings or
            // wedding bands whose price setting is off, and when product, SKU or map is missing.
            if (skuPrices == null || product == null || selectedSku == null || product.getProductType().equals(ProductGroup.ProductType.Pairing) ||
                    (!getCtrl().isEngagementRingPricesEnabled() && product.getProductType().equals(ProductGroup.ProductType.Engagement)) ||
                    (!getCtrl().isWeddingBandPricesEnabled() && product.getProductType().equals(ProductGroup.ProductType.Wedding)))
            {
                priceTextView.setText("");
                priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                addToCartButton.setVisibility(View.GONE);
                return;
            }

            boolean canPurchase = true;
            boolean isPriceShown = true;
            // Only the selected SKU's price is counted; a SKU missing from the map leaves the
            // total at 0.
            int totalRingPrice = 0;

            final String chosenSkuId = selectedSku.getId();
            final SkuPriceInfo price = skuPrices.get(chosenSkuId);
            if (price == null) {
                totalRingPrice = 0;
            } else {
                // intValue drops any fraction, so a price of 1250.75 is counted as 1250.
                totalRingPrice += price.getPrice().intValue();
                if (!price.isPurchasable()) canPurchase = false;
                if (!price.isPriceShown()) isPriceShown = false;
            }

            // A zero total, whether from a missing entry or a zero price, both hides the price and
            // blocks purchase.
            if (totalRingPrice == 0) {
                canPurchase = false;
                isPriceShown = false;
            }

            if (isPriceShown) {
                priceTextView.setVisibility(View.VISIBLE);
                final String formattedPrice = SkuPriceInfo.formatPrice(totalRingPrice);
                String priceText = null;
                // A fixed price is shown as is with no click action. Otherwise the price is
                // wrapped in the priced-from string, given an info icon with 5 dp padding, and a
                // click opens the price info dialog.
                if (product.isFixedPrice()) {
                    priceText = formattedPrice;
                    priceTextView.setOnClickListener(null);
                } else {
                    priceText = getString(R.string.rpdp_stg_priced_from, formattedPrice);
                    priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getInfoIcon().getCurrent(), null);
                    priceTextView.setCompoundDrawablePadding(AppUtils.dpToPx(getActivity(), 5));
                    priceTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPriceInfo();
                        }
                    });
                }
                priceTextView.setText(priceText);
            } else {
                priceTextView.setText("");
                priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // update button availability state
            if (product.getProductType().equals(ProductGroup.ProductType.Wedding) && getCtrl().isEcomEnabled()) {
                addToCartButton.setVisibility(View.VISIBLE);
                // Add to cart shows only for wedding bands with e-commerce on; its label and
                // enabled state follow canPurchase. For example, a non-purchasable price or a zero
                // total disables it and shows the unavailable text.
                addToCartButton.setEnabled(canPurchase);

                if (!canPurchase) {
                    addToCartButton.setText(R.string.add_to_shopping_bag_unavailable);
                } else {
                    addToCartButton.setText(R.string.add_to_shopping_bag);
                }
            } else {
                // Other products never show the cart button, whatever populate set earlier.
                addToCartButton.setEnabled(false);
                addToCartButton.setVisibility(View.GONE);
            }
        }

        public Drawable getInfoIcon() {
            if (infoIcon == null) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_info);

                // Scale it to 12 dp (convert to px first)
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // applyDimension returns a float and the cast truncates it: at density 2.0, 12 dp
                // gives 24 px, and at density 1.5 it gives 18 px.
                int widthPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);

                // Scales the decoded bitmap to a square of that size without filtering.
                bm = Bitmap.createScaledBitmap(bm, widthPixels, widthPixels, false);
                infoIcon = new BitmapDrawable(getResources(), bm);
            }
            return infoIcon;
        }

        /**
         * Builds the dialog from the region code, a contact number and the expert-consult value,
         * all read from getCtrl().
         */
        private void showPriceInfo() {
            PriceInfoDialog popup = new PriceInfoDialog(getActivity(), getCtrl().getRegionCode(),
                    getCtrl().getTiffanyContactNumber(), getCtrl().getExpertConsult());
            popup.show();
        }
    }
}
