/*
 * Shows the product page for one ring group, whose id arrives as an intent extra, and coordinates
 * the content, image, side-by-side and ring sizer fragments. onCreate asks the controller for the
 * group; updateView then receives the controller responses, stores the group and the price map,
 * and populate pushes them into the fragments and sends a screen view. The selected SKU is the
 * shared state: the sizer, the SKU picker and the saved ring size change it, and each change
 * re-renders the price. Only responses whose request ids are recorded in requestIds are handled,
 * so every controller call whose answer is needed must add its id there.
 */
package com.bravafen.engagement.ui.displayrings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.core.SignInDialogListener;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.model.RingSize;
import com.bravafen.engagement.model.Sku;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.appointments.ScheduleApptActivity;
import com.bravafen.engagement.ui.displayrings.tryiton.PreviewActivity;
import com.bravafen.engagement.ui.displayrings.tryiton.TryItOnActivity;
import com.bravafen.engagement.ui.displayrings.web.CartActivity;
import com.bravafen.engagement.ui.signin.SignInActivity;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RingPDPActivity extends BaseFragmentActivity implements RingPDPContentFragment.RingPDPContentFragmentInteractionListener, RingPDPSideBySideFragment.RingPDPSideBySideFragmentSaveListener, SignInDialogListener, RingSizerFragment.RingSizerEventListener {

    /**
     * Key for the group id that start puts in the intent and onCreate reads back.
     */
    private static final String PRODUCT_GROUP_ID_EXTRA = "PRODUCT_GROUP_ID_EXTRA";
    private static final String TAG = "RingPDPActivity";
    /**
     * Compile-time switch for logd; while true, every logd message reaches the debug log.
     */
    private static final boolean DEBUG = true;
    private static final float RING_SIZER_PROPORTION_X = 0.31F;
    private static final float RING_SIZER_PROPORTION_Y = 0.65F;

    private ProductGroup productGroup;
    /**
     * Raw price map from the FETCH_RING_PRICE response; it stays null until that response arrives,
     * and updatePrice passes it to the content fragment in either state.
     */
    private Map skuPrices;
    private Sku selectedSku;
    private ScrollView scrollView;
    private int lastScrollYPosition;
    private TextView titleTextView;

    /**
     * Ids of controller requests still awaited by this screen; updateView ignores positive ids not
     * in this list and removes each id once it is handled.
     */
    private List<Integer> requestIds = new LinkedList<Integer>();
    private VerticalViewPager verticalViewPager;
    private View backToMainContentButton;
    /**
     * Tracking suffix ("rings", "bands" or "pairs") set by initalRingType; it keeps its previous
     * value, null at first, until a group and SKU are loaded.
     */
    String ringTypeString ;

    /**
     * Opens a product page for groupId; also used to open a new page on top when a recommended or
     * featured group is picked.
     */
    public static void start(Context ctx, String groupId) {
        Intent intent = new Intent(ctx, RingPDPActivity.class);
        intent.putExtra(PRODUCT_GROUP_ID_EXTRA, groupId);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class inflates ring_pdp_activity, so the findViewById calls below resolve
        // against that layout.
        super.onCreate(savedInstanceState, R.layout.ring_pdp_activity);

        View ringSizerButton = findViewById(R.id.rpdp_ringsizer_button);
        titleTextView = (TextView) findViewById(R.id.rpdp_title);
        scrollView = (ScrollView) findViewById(R.id.rpdp_scroll);
        verticalViewPager = (VerticalViewPager) findViewById(R.id.rpdp_pager);

        // The pager exists only in layouts that contain rpdp_pager; without it the back button is
        // not wired and no secondary page can be shown.
        if (verticalViewPager != null) {
            backToMainContentButton = findViewById(R.id.rpdp_back_to_main_content_button);
            backToMainContentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Page 0 is the main content, so this returns from the secondary side-by-side
                    // page.
                    verticalViewPager.setCurrentItem(0);
                }
            });
            verticalViewPager.setAdapter(new MainContentPagerAdapter());
            verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The back button is only useful away from the main page, so it is hidden on
                    // page 0 and shown on any other page.
                    if (position == 0) {
                        backToMainContentButton.setVisibility(View.GONE);
                    } else {
                        backToMainContentButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        if (AppUtils.isDeviceATablet()) {

        }

        ringSizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes ringTypeString so the event label below names the current product
                // type.
                initalRingType();
                // Tracking reads productGroup and selectedSku directly, so it is sent only once
                // the group has loaded.
                if (productGroup != null && selectedSku != null) {
                    trackingSendEvent(String.format("ring size - find %s",ringTypeString), productGroup.getId(), selectedSku.getId(), 0L);
                }
                handleRingSizerClicked();
            }
        });

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String groupId = extras.getString(PRODUCT_GROUP_ID_EXTRA);
            // The group is fetched asynchronously; its id is recorded so updateView accepts the
            // FETCH_GROUP response. With no extras nothing is fetched and the page stays empty.
            requestIds.add(getCtrl().fetchRingGroup(groupId));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (scrollView != null) {
            // Remembers the vertical scroll so onResume can bring the user back to the same spot.
            lastScrollYPosition = scrollView.getScrollY();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (scrollView != null) {
            // Restore the scroll position after a short delay.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolls back to the Y offset saved in onPause; on the first resume the
                    // offset is still 0, so the view stays at the top.
                    scrollView.smoothScrollTo(0, lastScrollYPosition);
                }
            }, 100);
        }
    }

    @Override
    protected void updateView(Response response) {
        int requestId = response.getRequestId();
        // Responses with id 0 or below are not tied to a request and are always handled; positive
        // ids that belong to other screens are dropped.
        if (requestId > 0 && !requestIds.contains(requestId)) {
            return; // not for us
        }
        // Boxing the id makes List.remove(Object) remove the matching value; passing the plain int
        // would remove by index instead.
        requestIds.remove(new Integer(requestId));

        switch (response.getTaskKey()) {
            case FETCH_GROUP:
                // Stored before anything else reads it, because populate, the adapter count and
                // tracking all read this field.
                productGroup = (ProductGroup) response.getData();

                if (productGroup != null) {
                    if (productGroup.getProductType() != ProductGroup.ProductType.Pairing) {
                        getCtrl().fetchRingPrices(productGroup);
                    }
                    // The price request id is recorded so the FETCH_RING_PRICE response is
                    // accepted; populate then runs with skuPrices possibly still null, and
                    // updatePrice runs again once prices arrive.
                    requestIds.add(getCtrl().fetchRingPrices(productGroup));
                    populate();
                }
                break;
            case SAVE_RING_TO_RING_LIST:
                boolean saveHandled = false;

                // On tablets the side-by-side fragment gets the first chance to claim the save,
                // and onRingSaved tells whether the request id was its own.
                if (AppUtils.isDeviceATablet()) {
                    RingPDPSideBySideFragment sideBySideFragmentHolder = (RingPDPSideBySideFragment) getSupportFragmentManager().findFragmentById(R.id.rpdp_secondary_content);
                    if (sideBySideFragmentHolder != null && sideBySideFragmentHolder.isAdded() && sideBySideFragmentHolder.onRingSaved(requestId)) {
                        saveHandled = true;
                    }
                }

                if (saveHandled == false) {
                    // If no side-by-side fragment claimed the save, the content fragment's save
                    // button is switched to its saved state.
                    RingPDPContentFragment contentFragmentHolder = (RingPDPContentFragment) getSupportFragmentManager().findFragmentById(R.id.pdp_content_fragment);

                    if (contentFragmentHolder == null) {
                        // Without a content fragment the case ends here, so the custom dimension
                        // below is not set.
                        break;
                    }

                    contentFragmentHolder.setSaveButtonState(true);
                }
                if(selectedSku != null){
                    // Marks custom dimension 5 as "yes" for tracking after a save response, but
                    // only while a SKU is selected.
                    RingPDPActivity.super.trackingSetCustomDimension(5, "yes");
                }
                break;
            case FETCH_RING_PRICE:
                skuPrices = (Map) response.getData();
                // Re-renders the price for the current SKU now that the price map is known.
                updatePrice();
                break;
        }
    }

    private void populate() {
        if (productGroup != null) {
            if (verticalViewPager != null) {
                // The pager count depends on the loaded group, so the adapter must be told it may
                // now have a second page.
                verticalViewPager.getAdapter().notifyDataSetChanged();
            }

            // Wedding bands start at the user's saved ring size when one exists; other types start
            // at the group's default SKU. This runs before the fragments are populated because the
            // image fragment and the screen name use selectedSku.
            if (productGroup.getProductType().equals(ProductGroup.ProductType.Wedding)) {
                updateSelectSkuBasedOnSavedRingSize();
            } else {
                setSelectedSku(productGroup.getDefaultSku());
            }

            RingPDPContentFragment contentFragmentHolder = (RingPDPContentFragment) getSupportFragmentManager().findFragmentById(R.id.pdp_content_fragment);

            contentFragmentHolder.populate(productGroup);

            RingPDPImageFragment imageFragmentHolder = (RingPDPImageFragment) getSupportFragmentManager().findFragmentById(R.id.pdp_image_fragment);

            imageFragmentHolder.populate(productGroup, selectedSku);

            titleTextView.setText(productGroup.getFormattedName());

            TextView recommendedTextView = (TextView) findViewById(R.id.rpdp_recommended_text);

            if (recommendedTextView != null) {
                // The recommended label is shown only if there is at least one related or similar
                // group; pairings are labelled as similar and other types as recommended.
                if (productGroup.getRelatedGroups().size() > 0 || productGroup.getSimilarGroups().size() > 0) {
                    recommendedTextView.setVisibility(View.VISIBLE);

                    if (productGroup.getProductType().equals(ProductGroup.ProductType.Pairing)) {
                        recommendedTextView.setText(getText(R.string.rpdp_similar_pairings));
                    } else {
                        recommendedTextView.setText(getText(R.string.rpdp_recommended_pairings));
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the label's space in the layout while
                    // hiding it.
                    recommendedTextView.setVisibility(View.INVISIBLE);
                    recommendedTextView.setText("");
                }
            }

            if (productGroup.getProductType().equals(ProductGroup.ProductType.Pairing)) {
                if (verticalViewPager != null) {
                    // A pairing id is expected to join two group ids with "_"; for "A_B" the split
                    // yields ["A", "B"] and both are shown side by side. Any other number of parts
                    // shows no side-by-side fragment.
                    String[] pair = productGroup.getId().split("_");

                    if (pair.length == 2) {
                        displayFragment(R.id.rpdp_secondary_content, RingPDPSideBySideFragment.newInstance(pair));
                    }
                }
            }
            
            String screenName = "";

            // Builds the tracked screen path from type, group id and SKU id; for a wedding group
            // "G" with SKU "S" it is "/find-bands/G/S". Only the engagement path ends with a
            // slash.
            switch (productGroup.getProductType()) {
                case Engagement:
                    screenName = "/find-rings/" + productGroup.getId() + "/" + selectedSku.getId() + "/";
                    break;
                case Wedding:
                    screenName = "/find-bands/" + productGroup.getId() + "/" + selectedSku.getId();
                    break;
                case Pairing:
                    screenName = "/find-pairs/" + productGroup.getId() + "/" + selectedSku.getId();
                    break;
            }
            
            Log.i("kkan", "send out screenName " + screenName);
            RingPDPActivity.super.trackingSendView(screenName);
        }
    }

    @Override
    public void updateSelectSkuBasedOnSavedRingSize() {
        // The saved size is read from the controller as a string and parsed; with no saved size
        // the group's default SKU is used.
        String ringSizeString = getCtrl().getRingSize();

        if (ringSizeString != null) {
            RingSize ringSize = AppUtils.getRingSizeFromString(ringSizeString);
            updatedSelectedSkuBasedOnSize(ringSize);
        } else {
            setSelectedSku(productGroup.getDefaultSku());
        }
    }

    /**
     * Picks the first SKU whose parsed ring size equals ringSize, per RingSize.equals. For SKUs
     * sized 6, 7 and 8 and a requested 7, the second SKU is selected and the loop stops. SKUs with
     * no size, or whose size does not parse, are skipped.
     */
    private void updatedSelectedSkuBasedOnSize(RingSize ringSize) {

        if (productGroup != null) {
            if (ringSize != null) {
                for (Sku item : productGroup.getSkus()) {
                    if (item.getRingSize() != null) {
                        RingSize thisItemSize = AppUtils.getRingSizeFromString(item.getRingSize());

                        if (thisItemSize != null) {
                            if (ringSize.equals(thisItemSize)) {
                                setSelectedSku(item);
                                break;
                            }
                        }
                    }
                }
            }

            // The default SKU is a fallback only when nothing is selected yet; if no size matched
            // but a SKU was already selected, that earlier selection stays.
            if (selectedSku == null) {
                setSelectedSku(productGroup.getDefaultSku());
            }
        }
    }

    @Override
    public void setSelectedSku(Sku sku) {
        selectedSku = sku;
        updatePrice();
    }

    @Override
    public Sku getSelectedSku() {
        return selectedSku;
    }

    private void updatePrice() {
        // The content fragment may not be attached yet, so the price update is simply skipped when
        // it is missing.
        RingPDPContentFragment contentFragmentHolder = (RingPDPContentFragment) getSupportFragmentManager().findFragmentById(R.id.pdp_content_fragment);

        if (contentFragmentHolder != null) {
            contentFragmentHolder.updatePrice(selectedSku, skuPrices, productGroup);
        }
    }

    // Content fragment listener implementation
    @Override
    public void handleSkuSelected(int skuIndex) {
        if (productGroup != null) {
            // Indexes at or past the SKU count are ignored.
            if (productGroup.getSkus().size() > skuIndex) {
                setSelectedSku(productGroup.getSkus().get(skuIndex));

                // The event label differs by type: engagement rings report the carat weight and
                // wedding bands report the ring size, while pairings send no event.
                if (productGroup.getProductType().equals(ProductGroup.ProductType.Engagement)) {
                    Log.i("kkan", "selecet carat call " + String.format("select carat - find %s", "rings") + " " + selectedSku.getId() + " " + selectedSku.getCaretWt());

                    super.trackingSendEvent(String.format("select carat - find %s", "rings"), selectedSku.getId(), selectedSku.getCaretWt(), 0L);
                } else if (productGroup.getProductType().equals(ProductGroup.ProductType.Wedding)) {
                    Log.i("kkan", "selecet carat call " + String.format("select carat - find %s", "bands") + " " + selectedSku.getId() + " " + selectedSku.getRingSize());
                    super.trackingSendEvent(String.format("select carat - find %s", "bands"), selectedSku.getId(), selectedSku.getRingSize(), 0L);
                }
                final RingPDPImageFragment imageFragmentHolder = (RingPDPImageFragment) getSupportFragmentManager().findFragmentById(R.id.pdp_image_fragment);
                // Keeps the image in step with the SKU just chosen in the content fragment.
                imageFragmentHolder.handleSkuSelected(selectedSku);
            }
        }
    }

    // Content fragment listener implementation
    @Override
    public void handleSaveAction() {
    	initalRingType();

        // Nothing is saved until a SKU is selected. Guests are sent to sign in with request code
        // 100, and handleSignedIn later saves the SKU that is selected at that point.
        if (selectedSku != null) {
            RingPDPActivity.super.trackingSendEvent(String.format("save ring - find %s",ringTypeString), productGroup.getId(), selectedSku.getId(), 0L);

            if (!getCtrl().isUserLoggedIn()) {
                SignInActivity.startForResult(this, 100);
            } else {
                requestIds.add(getCtrl().addRingToSavedRingsList(selectedSku.getId()));
            }
        }
    }

    @Override
    public int handleSaveAction(Sku skuToSave) {
        int requestId;

        initalRingType();
        RingPDPActivity.super.trackingSendEvent(String.format("save ring - find %s",ringTypeString), productGroup.getId(), skuToSave.getId(), 0L);

        if (!getCtrl().isUserLoggedIn()) {
            SignInActivity.startForResult(this, 100);
            requestId = -1;
        } else {
            requestId = getCtrl().addRingToSavedRingsList(skuToSave.getId());
            requestIds.add(requestId);
        }

        return requestId;
    }
    
    public void initalRingType(){
    	// The label is only updated once a group and SKU exist; otherwise ringTypeString keeps its
    	// previous value.
    	if (productGroup != null && selectedSku != null) {
			switch (productGroup.getProductType()) {
			case Engagement:
				ringTypeString = "rings";
				break;
			case Wedding:
				ringTypeString = "bands";
				break;
			case Pairing:
				ringTypeString = "pairs";
				break;
			default:
				ringTypeString = "";
			}

		}
    }

    // Content fragment listener implementation
    @Override
    public void handleRingSizerClicked() {
        // Tablets show a backdrop behind the sizer, which onRingSizerFinished hides again.
        if (AppUtils.isDeviceATablet()) {
            findViewById(R.id.rpdp_ringsizer_background).setVisibility(View.VISIBLE);
        }
        // The sizer is added on the back stack with fade animations, and it reports back through
        // onRingSizeSelected and onRingSizerFinished.
        insertFragment(R.id.rpdp_ringsizer_container, new RingSizerFragment(this), R.anim.ring_sizer_fadein, R.anim.ring_sizer_fadeout);

    }

    public void handleLargeSizeClicked(View view) {
        RingPDPImageFragment imageFragment = (RingPDPImageFragment) getSupportFragmentManager().findFragmentById(R.id.pdp_image_fragment);
        imageFragment.showLargeSize();
    }

    public void handleActualSizeClicked(View view) {
        RingPDPImageFragment imageFragment = (RingPDPImageFragment) getSupportFragmentManager().findFragmentById(R.id.pdp_image_fragment);
        imageFragment.showActualSize();
    }

    /**
     * Does nothing until a group and SKU are loaded. A saved hand image skips the capture step and
     * opens the preview directly with request code 0; otherwise the try-on capture screen starts.
     */
    public void handleTryItOnClicked(final View view) {
    	initalRingType();
        if (productGroup != null && selectedSku != null) {
            Log.i("kkan", productGroup.getId() + " " + selectedSku.getId());
            RingPDPActivity.super.trackingSendEvent(String.format("try it on - find %s",ringTypeString), productGroup.getId(), selectedSku.getId(), 0L);

            // get the IDs
            final String productGroupId = productGroup.getId();
            final String skuId = selectedSku.getId();

            // show the progress activity
            showProgressDialog();

            // verify if there is saved hand image
            boolean shouldUseSavedHandImage = getCtrl().shouldUseSavedHandImage();

            // start a new activity
            if (shouldUseSavedHandImage) {
                PreviewActivity.startForResult(this, productGroupId, skuId, 0);
            } else {
                TryItOnActivity.start(this, productGroupId, skuId);
            }

            // Applies a fade to the transition into the activity that was just started.
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            // close the progress activity
            hideProgressDialog();
        }
    }

    public void handleRecommendedClicked(View view) {
        List<String> groupsToShow;
        int title;

        // Pairings list their similar groups and other types list their related groups, matching
        // the label chosen in populate.
        if (ProductGroup.ProductType.Pairing.equals(productGroup.getProductType())) {
            groupsToShow = productGroup.getSimilarGroups();
            title = R.string.similar_pairings;
        } else {
            groupsToShow = productGroup.getRelatedGroups();
            title = R.string.recommended_pairings;
        }

        if (!groupsToShow.isEmpty()) {
            // Items are drawn as 300dp squares with the image fitted inside and no title padding.
            RingItemView.Params itemParams = new RingItemView.Params();
            itemParams.imageWidth = AppUtils.dpToPx(this, 300);
            itemParams.imageHeight = AppUtils.dpToPx(this, 300);
            itemParams.scaleType = ImageView.ScaleType.FIT_CENTER;
            itemParams.titlePadding = 0;
            itemParams.fontSizeResourceId = R.dimen.h8;

            String[] groups = groupsToShow.toArray(new String[groupsToShow.size()]);

            RingPDPAssociatedRingsFragment frag = RingPDPAssociatedRingsFragment.newInstance(title, groups, R.layout.ring_pdp_associated_rings_fragment_fullscreen, itemParams, 3);
            frag.setItemClickListener(new RingItemView.OnItemClickListener() {
                @Override
                public void onItemClicked(RingItemView item) {
                    // Picking a recommended group opens a new product page for it on top of this
                    // one.
                    start(RingPDPActivity.this, item.getGroup().getId());
                }
            });

            // Added on the back stack, so handleCloseRecommendedClicked can close it by popping
            // the stack.
            insertFragment(R.id.rpdp_recommended_container, frag, R.anim.slide_fragment_up, R.anim.slide_fragment_down);
        }
    }

    public void handleCloseRecommendedClicked(View view) {
        // Pops the most recent back-stack entry added by insertFragment, whichever fragment that
        // was.
        removeFragment();
    }

    // Content fragment listener implementation
    @Override
    public void handleScheduleAppointment() {
    	initalRingType();
    	if (productGroup != null && selectedSku != null) {
    	    RingPDPActivity.super.trackingSendEvent(String.format("make appt - find %s",ringTypeString), productGroup.getId(), selectedSku.getId(), 0L);
    	}
        // The appointment screen opens even when no group is loaded; only the tracking event needs
        // the group and SKU.
        ScheduleApptActivity.start(this);
    }

    // Content fragment listener implementation
    @Override
    public void handleAddToCart() {
    	initalRingType();
    	// The cart needs both ids, so nothing happens until the group and SKU are loaded.
    	if (productGroup != null && selectedSku != null) {
    	    RingPDPActivity.super.trackingSendEvent(String.format("add to bag - find %s",ringTypeString), productGroup.getId(), selectedSku.getId(), 0L);
            CartActivity.start(this, productGroup.getId(), selectedSku.getId());
    	}
    }

    // Ring sizer listener
    @Override
    public void onRingSizeSelected(RingSize size) {
        // Only wedding bands have a SKU per size, so sizes chosen for other product types do not
        // change the selection.
        if (productGroup != null && productGroup.getProductType().equals(ProductGroup.ProductType.Wedding)) {
            updatedSelectedSkuBasedOnSize(size);
            // The content fragment selects by position, so the SKU's index in the group's list is
            // passed, and the save button reflects whether that SKU is already saved.
            int pos = productGroup.getSkus().indexOf(selectedSku);
            RingPDPContentFragment contentFragmentHolder = (RingPDPContentFragment) getSupportFragmentManager().findFragmentById(R.id.pdp_content_fragment);
            contentFragmentHolder.setSkuSelection(pos);
            contentFragmentHolder.setSaveButtonState(getCtrl().isSkuSaved(selectedSku.getId()));
        }
    }

    @Override
    public void onRingSizerFinished() {
        if (AppUtils.isDeviceATablet()) {
            findViewById(R.id.rpdp_ringsizer_background).setVisibility(View.GONE);
        }
    }

    @Override
    public void handleSignedIn() {
        // Completes a save that was interrupted by sign-in, using whichever SKU is selected now.
        if (selectedSku != null) {
            requestIds.add(getCtrl().addRingToSavedRingsList(selectedSku.getId()));
        }
    }

    @Override
    public void handleSignInCanceled() {

    }

    // SIDE-BY-SIDE OPTIONS

    @Override
    public void showFeaturedDesignsSideBySide() {
        // The secondary page exists only when the adapter reports more than one page, which
        // happens only for a loaded pairing on a tablet.
        if (verticalViewPager != null && verticalViewPager.getAdapter() != null && verticalViewPager.getAdapter().getCount() > 1) {
            verticalViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void showFeaturedDesign(String productGroupId) {
        // Tablets page to the side-by-side view already on screen; other devices open a separate
        // product page for the given group.
        if (AppUtils.isDeviceATablet()) {
            showFeaturedDesignsSideBySide();
        } else {
            start(this, productGroupId);
        }
    }

    @Override
    public void trackRecommendPair(RingItemView item){
    	// Only engagement and pairing groups send an event here; wedding groups send none.
    	if(productGroup.getProductType() == ProductGroup.ProductType.Engagement){
    			RingPDPActivity.super.trackingSendEvent("recommended - find rings", productGroup.getId(), selectedSku.getId(), 0L);
    		
    	}else if(productGroup.getProductType() == ProductGroup.ProductType.Pairing){
    		RingPDPActivity.super.trackingSendEvent("similar - find pairs", productGroup.getId(), selectedSku.getId(), 0L);
    	}
    }
    @Override
    public void trackFeaturedDesign(){
    	RingPDPActivity.super.trackingSendEvent("featured - find pairs", productGroup.getId(), selectedSku.getId(), 0L);
    }
    private static void logd(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /**
     * Shows the container before adding the fragment so it is visible as the enter animation runs.
     * The same animations are given for push and pop, so popping reverses the entry.
     */
    private void insertFragment(int layoutResId, BaseFragment frag, int enterAnimId, int exitAnimId) {
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction txn = mgr.beginTransaction();

        txn.setCustomAnimations(enterAnimId, exitAnimId, enterAnimId, exitAnimId);

        findViewById(layoutResId).setVisibility(View.VISIBLE);

        txn.add(layoutResId, frag);

        // Added to the back stack whenever the transaction allows it, so removeFragment and the
        // back key can undo the insertion.
        if (txn.isAddToBackStackAllowed()) {
            txn.addToBackStack(null);
        }

        txn.commit();
    }

    private void removeFragment() {
        FragmentManager mgr = getSupportFragmentManager();
        mgr.popBackStack();
    }

    class MainContentPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Two pages (main content and side-by-side) only for a loaded pairing group on a
            // tablet; otherwise one page.
            return RingPDPActivity.this.productGroup != null && AppUtils.isDeviceATablet() && RingPDPActivity.this.productGroup.getProductType().equals(ProductGroup.ProductType.Pairing) ? 2 : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are not inflated: each position maps to a view that already exists in the
            // activity layout, and that view is returned as the page key.
            int resId = 0;

            switch (position) {
                case 0:
                    resId = R.id.rpdp_main_content;
                    break;
                case 1:
                    resId = R.id.rpdp_secondary_content;
            }

            // Only positions 0 and 1 are mapped; any other position keeps resId at 0.
            return findViewById(resId);
        }

        /**
         * Left empty so the layout-owned views are never removed from the hierarchy when the pager
         * drops a page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
