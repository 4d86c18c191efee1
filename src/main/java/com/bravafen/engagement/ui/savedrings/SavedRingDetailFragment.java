/*
 * Shows the detail screen for one saved ring inside a list view: a header with an image carousel,
 * title, likes, price, action buttons and a strip of try-it-on photos, the comment rows, and a
 * footer for writing a new comment. onCreateView starts a chain of requests on the controller, and
 * updateView handles each reply. A fetched ring leads to a request for its product group. The
 * group reply fills the header and comments and then asks for prices and try-it-on pictures, whose
 * replies update the price line and the photo strip. Likes, new comments and photo deletions are
 * sent to the controller, and their replies update the screen and notify the host activity through
 * MyDetailFragmentHelper.
 */
package com.bravafen.engagement.ui.savedrings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.AdditionalImage;
import com.bravafen.engagement.model.Comment;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.model.Ring;
import com.bravafen.engagement.model.Sku;
import com.bravafen.engagement.model.SkuPriceInfo;
import com.bravafen.engagement.model.TryItOnRingPicture;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.ImageLoader;
import com.bravafen.engagement.ui.ImageWrapper;
import com.bravafen.engagement.ui.appointments.ScheduleApptActivity;
import com.bravafen.engagement.ui.displayrings.PriceInfoDialog;
import com.bravafen.engagement.ui.displayrings.RingPDPActivity;
import com.bravafen.engagement.ui.displayrings.tryiton.PreviewActivity;
import com.bravafen.engagement.ui.displayrings.tryiton.TryItOnActivity;
import com.bravafen.engagement.ui.displayrings.web.CartActivity;
import com.bravafen.engagement.ui.mycircle.AvatarImageWrapper;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;
import com.bravafen.engagement.ui.widget.PhoneNbrWidget;
import com.bravafen.engagement.ui.widget.TCOTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Fragment for one ring in one circle, built only through newInstance so that its argument bundle
 * holds the circle id, the ring's sku and group, and whether the circle is the user's own.
 */
public class SavedRingDetailFragment extends BaseFragment {
    /**
     * Argument bundle keys, written in newInstance and read back by the private getters below.
     */
    private static final String CIRCLE_ID = "CIRCLE_ID";
    private static final String RING_SKU = "RING_SKU";
    private static final String RING_GROUP = "RING_GROUP";
    private static final String MY_CIRCLE = "MY_CIRCLE";

    private TextView titleTextView;
    private TextView likesTextView;
    private View likeButtonDivider;
    private View likeButton;
    private TextView skuDescriptionTextView;
    private PhoneNbrWidget phoneNumberTextView;
    private TextView priceTextView;
    private Drawable infoIcon;

    private ViewPager imagePager;
    private CirclePageIndicator imagePageIndicator;

    private View tryItOnButton;
    private View viewDetailsButtton;
    private TextView addToCartButton;
    private View scheduleAppointmentButton;
    private CommentsAdapter comments;
    private View commentHorizontalLine;
    private EditText postCommentEditText;
    private View postCommentButton;
    private View devider;
    private MyDetailFragmentHelper helper;

    /**
     * Both stay null until the FETCH_RING and FETCH_GROUP replies arrive, so code that runs
     * earlier, such as updatePrice, has to check them.
     */
    private ProductGroup product;
    private Ring savedRing;
    /**
     * Raw map from single sku id to price info, taken as is from the FETCH_RING_PRICE reply;
     * values that are not SkuPriceInfo are skipped when prices are summed.
     */
    private Map skuPrices;
    /**
     * Emptied and refilled on each FETCH_TRY_IT_ON_RING_PICTURES reply; a thumbnail's index and
     * the delete action both refer to positions in this list.
     */
    private List<TryItOnRingPicture> userPhotos = new ArrayList<>();
    private TCOTextView photoSize;
    private TCOTextView commentSize;
    private LinearLayout userPhotosViewGroup;
    private LinearLayout tryItOnPhotoInnerContainer;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout commentSizeContainer;
    /**
     * Set by populateRingDetail and read by populateComments, which is why the group reply calls
     * them in that order.
     */
    private boolean photoSectionShowing;

    /**
     * Only the sku and group id of the ring are stored, not the Ring object, so the full ring is
     * fetched again in onCreateView.
     */
    public static SavedRingDetailFragment newInstance(int circleId, Ring savedRing, boolean isMyCircle) {
        SavedRingDetailFragment fragment = new SavedRingDetailFragment();
        Bundle args = new Bundle();
        args.putInt(CIRCLE_ID, circleId);
        args.putString(RING_SKU, savedRing.getSku());
        args.putString(RING_GROUP, savedRing.getGroupId());
        args.putBoolean(MY_CIRCLE, isMyCircle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These getters depend on the bundle set in newInstance; a fragment created any other way has
     * no arguments to read.
     */
    private int getCircleId() {
        return getArguments().getInt(CIRCLE_ID);
    }

    private String getRingSku() {
        return getArguments().getString(RING_SKU);
    }

    private String getRingGroup(){
        return getArguments().getString(RING_GROUP);
    }

    private boolean isMyCircle() {
        return getArguments().getBoolean(MY_CIRCLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sends a screen view whose path holds the group and sku, for example group G1 and sku S1
        // give /saved-rings/my-rings/G1/S1.
        super.trackingSendView(String.format("/saved-rings/my-rings/%s/%s", getRingGroup(), getRingSku()));

        View rootView = inflater.inflate(R.layout.saved_ring_detail_fragment, container, false);

        ListView commentsView = (ListView) rootView.findViewById(R.id.srdf_list);
        // The header is inflated with no parent and added to the list as a header view, so the
        // ring details scroll together with the comment rows.
        View headerView = inflater.inflate(R.layout.saved_ring_detail_header, null, false);

        titleTextView = (TextView) headerView.findViewById(R.id.title);
        likesTextView = (TextView) headerView.findViewById(R.id.likes);
        likeButtonDivider = headerView.findViewById(R.id.likes_divider);
        likeButton = headerView.findViewById(R.id.likethis);
        skuDescriptionTextView = (TextView) headerView.findViewById(R.id.sku_info);
        priceTextView = (TextView) headerView.findViewById(R.id.price);
        imagePager = (ViewPager) headerView.findViewById(R.id.image_pager);
        imagePageIndicator = (CirclePageIndicator) headerView.findViewById(R.id.page_indicator);
        viewDetailsButtton = headerView.findViewById(R.id.view_details_button);
        tryItOnButton = headerView.findViewById(R.id.try_it_on_button);
        devider = headerView.findViewById(R.id.about_ring_divider);
        userPhotosViewGroup = (LinearLayout)headerView.findViewById(R.id.try_it_on_photos_container);
        photoSize = (TCOTextView)headerView.findViewById(R.id.photo_size);
        scheduleAppointmentButton = headerView.findViewById(R.id.scheduleappt_button);
        addToCartButton = (TCOTextView)headerView.findViewById(R.id.add_to_cart_button);
        horizontalScrollView = (HorizontalScrollView)headerView.findViewById(R.id.try_it_on_photos_scrollview);
        tryItOnPhotoInnerContainer = (LinearLayout) headerView.findViewById(R.id.try_it_on_photos_inner_container);
        commentSizeContainer = (LinearLayout) headerView.findViewById(R.id.comment_size_info);
        commentHorizontalLine = headerView.findViewById(R.id.comment_horizontal_line);
        commentSize = (TCOTextView)headerView.findViewById(R.id.comment_size);
        // The like button stays hidden until populateRingDetail knows whether the user has already
        // liked this ring.
        likeButton.setVisibility(View.GONE);
        likeButtonDivider.setVisibility(View.GONE);
        commentsView.addHeaderView(headerView);

        View footerView = inflater.inflate(R.layout.saved_ring_detail_footer, null);
        commentsView.addFooterView(footerView);
        postCommentEditText = (EditText) footerView.findViewById(R.id.edit_text);
        postCommentButton = footerView.findViewById(R.id.post_comment_button);
        View cancelCommentButton = footerView.findViewById(R.id.cancel_button);

        // Only afterTextChanged does anything: the post button turns gray while the field is empty
        // and light blue once it has text.
        postCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    postCommentButton.setBackgroundColor(getResources().getColor(R.color.gray_background));
                }else{
                    postCommentButton.setBackgroundColor(getResources().getColor(R.color.tiffany_light_blue));
                }
            }
        });

        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = postCommentEditText.getText().toString();

                // Text that is blank after trimming, such as three spaces, is not posted, but the
                // field is cleared in both cases.
                if (!(comment == null || comment.trim().equals(""))) {
                    handlePostComment(comment);
                }

                // Clearing the field fires afterTextChanged with length 0, which turns the post
                // button gray again.
                postCommentEditText.setText("");

            }
        });

        cancelCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postCommentEditText.setText("");
            }
        });

        // The fragment itself is passed as the ImageLoader, so comment avatars load through the
        // same loader as the carousel images.
        comments = new CommentsAdapter(getActivity(),this);
        commentsView.setAdapter(comments);
        // The progress dialog stays up through two requests, ring and then group, and is hidden
        // only when the FETCH_GROUP reply arrives.
        showProgressDialog(R.string.fetch_ring_detail);
        getCtrl().fetchSavedRing(getCircleId(),getRingSku());

        PhoneNbrWidget txvwPhone = (PhoneNbrWidget) rootView.findViewById(R.id.mrf_txvw_phone_nbr);
        // With no contact number the phone widget is hidden rather than left empty.
        final String phoneNbr = getCtrl().getTiffanyContactNumber();
        if (phoneNbr != null) {
            int pleaseCallCsr = R.string.call_diamond_experts;
            txvwPhone.setPhoneNbr(getCtrl().getTiffanyContactNumber(), pleaseCallCsr);
            txvwPhone.setSectionName("call-saved rings");
        } else {
            txvwPhone.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Casts the host activity to MyDetailFragmentHelper; if the host does not implement it, the
     * cast error is thrown again with a clearer message. updateView and updateLikeCount depend on
     * this helper.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            helper = (MyDetailFragmentHelper) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException("Activity must define MyDetailFragmentHelper");
        }
    }

    /**
     * Receives controller replies by task key; each branch either stores data and starts the next
     * request or refreshes part of the screen.
     */
    @Override
    protected void updateView(Response response) {
        switch (response.getTaskKey()) {
            case FETCH_RING:
                // Data that is missing or not a Ring is ignored here, so the group request is not
                // made and the progress dialog stays shown.
                if (response.getData() != null && response.getData() instanceof Ring) {
                    savedRing = (Ring) response.getData();
                    getCtrl().fetchRingGroup(savedRing.getGroupId());
                }
                break;
            case FETCH_GROUP:
                // The dialog is hidden before the data check, so it closes even when the reply
                // carries no ProductGroup.
                hideProgressDialog();
                if (response.getData() != null && response.getData() instanceof ProductGroup) {
                    product = (ProductGroup) response.getData();
                    populateRingDetail();
                    populateComments();
                    // The old price is cleared; prices are requested for every type except
                    // Pairing, while try-it-on pictures are requested for every type.
                    priceTextView.setText("");
                    if(product.getProductType()!= ProductGroup.ProductType.Pairing) {
                        getCtrl().fetchRingPrices(product);
                    }
                      getCtrl().fetchTryItOnRingPictures(getCircleId(), savedRing.getSku());
                }
                break;
            case RING_LIKED:
                // Raises the local like count by one instead of fetching the ring again.
                savedRing.incrementLikeCount();
                updateLikeCount();
                break;
            case ADD_COMMENT_TO_RING:
                if (response.getData() != null && response.getData() instanceof Comment) {
                    addNewComment((Comment) response.getData());

                    super.trackingSendEvent("comment - saved rings", getRingGroup(), getRingSku(), 0);

                    helper.handleCommentPost();
                }
                break;
            case FETCH_TRY_IT_ON_RING_PICTURES:
                // Only TryItOnRingPicture items from the reply are kept; other objects in the list
                // are skipped.
                if(response.getData() != null && response.getData() instanceof List) {
                    userPhotos.clear();
                    List objects = (List) response.getData();
                    for(Object o : objects) {
                        if(o instanceof TryItOnRingPicture) {
                            TryItOnRingPicture image = (TryItOnRingPicture) o;
                            userPhotos.add(image);
                        }
                    }
                    populateUserPictures();
                }
                break;
            case FETCH_RING_PRICE:
                // Stored without a type check; updatePrice treats a null map as prices not loaded.
                skuPrices = (Map) response.getData();
                updatePrice();
                break;
            case DELETE_TRY_IT_ON_PHOTO:
                hideProgressDialog();
                // After a photo is deleted, the host is asked to refresh the detail view.
                helper.handleFreshDetialFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the header from the ring and its group. If the ring's sku is not found in the group,
     * the whole header is left unfilled.
     */
    private void populateRingDetail() {
        Sku sku = product.getSkuById(savedRing.getSku());
        if (sku != null) {
            titleTextView.setText(savedRing.getName());

            showLikeCount();
            if (savedRing.isLikedByMe()) {
                likeButtonDivider.setVisibility(View.GONE);
                likeButton.setVisibility(View.GONE);
            } else {
                likeButtonDivider.setVisibility(View.VISIBLE);
                likeButton.setVisibility(View.VISIBLE);
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleLikeThis();
                    }
                });
            }

            // The carousel lists the sku's own image first and then every additional image of the
            // group, so the list has room for one more than the additional images.
            List<AdditionalImage> additionalImages = product.getAdditionalImages();
            List<String> urls = new ArrayList<>(additionalImages.size() + 1);

            try{
                urls.add(sku.getImage());
            }catch (NullPointerException e) {
                product.getSkuById(savedRing.getSku());
            }

            for (AdditionalImage ai : additionalImages) {
                urls.add(ai.getImage());
            }

            // The pager adapter is created the first time only and reused afterwards, with new
            // URLs swapped in through setUrls.
            ImageAdapter adapter = (ImageAdapter) imagePager.getAdapter();

            if (adapter == null) {
                adapter = new ImageAdapter(getActivity(), this);
                imagePager.setAdapter(adapter);
            }

            adapter.setUrls(urls);

            imagePager.setOffscreenPageLimit(0);

            imagePager.setCurrentItem(0);
            imagePager.beginFakeDrag();

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            // Radius and padding are resource values scaled by xdpi over the default density of
            // 160; a value of 4 on a 320 xdpi screen gives 4 × 2 = 8 px.
            int radius = Math.round(getResources().getInteger(R.integer.carousel_radius)
                    * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

            int padding = Math.round(getResources().getInteger(R.integer.carousel_padding)
                    * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

            // Left padding grows with the image count: 3 images at radius 8 add 24 px on top of
            // the normal padding.
            int offset = Math.round(urls.size()*radius);

            imagePageIndicator.setRadius(radius);
            imagePageIndicator.setStrokeWidth(0);
            imagePageIndicator.setFillColor(getResources().getColor(R.color.carousel_fill_color));
            imagePageIndicator.setPageColor(getResources().getColor(R.color.carousel_page_color));
            imagePageIndicator.setPadding(offset+padding, padding, padding, padding);
            imagePageIndicator.setViewPager(imagePager);

            if(urls.size() < 2) {
            }
            imagePageIndicator.setVisibility(View.GONE);

            // The line under the title shows the carat weight for Engagement rings and the size
            // for Wedding bands, and is hidden for Pairing; any other type keeps it visible with
            // null text.
            String desc = null;
            int skuDescVisibility = View.VISIBLE;
            switch (product.getProductType()) {
                case Pairing:
                    skuDescVisibility = View.GONE;
                    break;
                case Engagement:
                    desc = getResources().getString(R.string.carat,sku.getCaretWt());
                    break;
                case Wedding:
                    desc = getResources().getString(R.string.size_n,sku.getRingSize());
                    break;
            }

            // Tablets never show this line, whatever the product type.
            if(AppUtils.isDeviceATablet()) {
                skuDescriptionTextView.setVisibility(View.GONE);
            }else{
                skuDescriptionTextView.setVisibility(skuDescVisibility);
            }

            skuDescriptionTextView.setText(desc);

            // Try It On is offered only in the user's own circle, when the group has a non-empty
            // try-it-on path and the device supports the feature; otherwise the button and its
            // divider are hidden. The divider is null-checked, so a layout without it still works.
            String path = product.getTryItOnPath();
            if (isMyCircle()) {
                if(devider!=null){ devider.setVisibility(View.VISIBLE); }
                tryItOnButton.setVisibility(View.VISIBLE);
                if (path != null && !path.equals("") && AppUtils.doesDeviceSupportTryItOn()) {
                    tryItOnButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleTryItOn();
                        }
                    });
                } else {
                    if(devider!=null){ devider.setVisibility(View.GONE); }
                    tryItOnButton.setVisibility(View.GONE);
                }
            } else {
                if(devider!=null){ devider.setVisibility(View.GONE); }
                tryItOnButton.setVisibility(View.GONE);
            }
            viewDetailsButtton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleShowDetail();
                }
            });


            // Wedding bands with e-commerce and wedding prices enabled get Add to Cart in place of
            // Schedule Appointment, enabled only while online; updatePrice later sets the cart
            // button's visibility, enabled state and label again from the price data.
            if (product.getProductType().equals(ProductGroup.ProductType.Wedding) && getCtrl().isEcomEnabled() && getCtrl().isWeddingBandPricesEnabled()) {
                boolean onLine = AppUtils.online();
                addToCartButton.setEnabled(onLine && getCtrl().isEcomEnabled());
                addToCartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleAddToCart();
                    }
                });
                scheduleAppointmentButton.setVisibility(View.GONE);
                scheduleAppointmentButton.setOnClickListener(null);
            } else {
                addToCartButton.setVisibility(View.GONE);
                addToCartButton.setOnClickListener(null);
                scheduleAppointmentButton.setVisibility(View.VISIBLE);
                scheduleAppointmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleScheduleAppointment();
                    }
                });
            }

            // The photo section first follows the ring's photo count; populateUserPictures checks
            // it again once the actual pictures arrive.
            if(savedRing.getPhotosCount() > 0) {
                photoSectionShowing = true;
                userPhotosViewGroup.setVisibility(View.VISIBLE);
            }else{
               photoSectionShowing = false;
               userPhotosViewGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the comment rows from the ring's comments; the line above them follows the
     * photo-section flag set by populateRingDetail.
     */
    private void populateComments() {
        comments.clear();
        for (Comment c : savedRing.getComments()) {
            comments.add(c);
        }

        if(photoSectionShowing){
            commentHorizontalLine.setVisibility(View.VISIBLE);
        }else{
            commentHorizontalLine.setVisibility(View.GONE);
        }

        refreshCommentCount();
    }

    /**
     * The count comes from the adapter, so comments added later through addNewComment are
     * included.
     */
    private void refreshCommentCount(){
        String commentsText =  getString(R.string.your_rings_comments_count,comments.getCount());
        commentSize.setText(commentsText);
    }

    /**
     * Shows or hides the photo section from the fetched pictures, then loads their bitmaps and
     * adds a 45 dp square thumbnail with a 6 dp right margin for each one, and opens a dialog when
     * a thumbnail is tapped.
     */
    private void populateUserPictures() {

        if(userPhotos.size() > 0) {
            userPhotosViewGroup.setVisibility(View.VISIBLE);
            String photosText = getString(R.string.your_rings_photos_count,userPhotos.size());
            photoSize.setText(photosText);
        }else{
            userPhotosViewGroup.setVisibility(View.GONE);
        }

        TryItOnImageLoader loader = new TryItOnImageLoader(userPhotos, this);
        loader.start(new TryItOnImageLoader.ResultHandler() {
            public void onImagesLoaded(List<Bitmap> bitmaps) {
                TryItOnImageView tryItOnImageView = null;
                // The images load outside this call, so the fragment may have lost its activity by
                // the time they arrive; in that case no views are built.
                if (bitmaps != null && getActivity() != null) {
                    int idx = 0;

                    if(getActivity() != null) {
                        int imgsize = AppUtils.dpToPx(getActivity(), 45);
                        for (Bitmap bitmap : bitmaps) {
                            final Bitmap bm = bitmap;
                            // Each thumbnail keeps its position in the order the bitmaps arrive;
                            // the dialog and the delete action use that position as an index into
                            // userPhotos.
                            tryItOnImageView = new TryItOnImageView(getActivity(), idx);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.rightMargin = AppUtils.dpToPx(getActivity(),6);
                                params.width = imgsize;
                                params.height = imgsize;
                            tryItOnImageView.setImageBitmap(bitmap);
                            tryItOnImageView.setLayoutParams(params);
                            tryItOnImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            tryItOnImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    TryItOnImageView iv = (TryItOnImageView) v;

                                    trackingOwnPhotos(iv);

                                    // The dialog gets the tapped bitmap, its index and the total
                                    // number of photos for its "n of total" label.
                                    UserPhotoDialog dialog = new UserPhotoDialog(getActivity(), bm, iv.getImageIdx(), userPhotos.size());
                                    dialog.show();
                                }
                            });
                            tryItOnPhotoInnerContainer.addView(tryItOnImageView);
                            ++idx;
                        }
                    }
                }
            }
        });
    }

    private void trackingOwnPhotos(TryItOnImageView iv){
        super.trackingSendEvent("photo - saved rings", ""+iv.getImageIdx(), getRingSku(), 0);
    }

    /**
     * Shows the price only once the prices, group and ring are all loaded, the type is not
     * Pairing, and the price flag for Engagement or Wedding is on when the type is one of those;
     * in any other case the price and cart button are cleared.
     */
    private void updatePrice() {

        if (skuPrices != null && product != null && savedRing != null &&
                !product.getProductType().equals(ProductGroup.ProductType.Pairing) &&
                (getCtrl().isEngagementRingPricesEnabled() || (!product.getProductType().equals(ProductGroup.ProductType.Engagement))) &&
                (getCtrl().isWeddingBandPricesEnabled() || (!product.getProductType().equals(ProductGroup.ProductType.Wedding)))) {
            Sku sku = product.getSkuById(savedRing.getSku());
            if (sku != null) {
                boolean purchasable = true;
                boolean showPrice = true;
                int total = 0;
                // A sku id can join several sku ids with underscores; each part is looked up on
                // its own and the prices are added, so A_B priced at 1000 and 500 gives a total of
                // 1500.
                String[] skuIDs = sku.getId().split("_");
                for (String skuID : skuIDs) {
                    SkuPriceInfo info;
                    Object obj = skuPrices.get(skuID);
                    if (obj != null && obj instanceof SkuPriceInfo) {
                        // purchasable is set back to true for every part that has price info, so
                        // its final value follows the last priced part, while showPrice is never
                        // set back, so any part with a hidden price hides the total. Parts missing
                        // from the map add nothing.
                        purchasable = true;
                        info = (SkuPriceInfo) obj;
                        // intValue drops any fractional part of each price before it is added.
                        total += info.getPrice().intValue();
                        if (!info.isPurchasable()) {
                            purchasable = false;
                        }
                        if (!info.isPriceShown()) {
                            showPrice = false;
                        }
                    }
                }
                // A total of zero, including the case where no part had price info, means neither
                // a price nor a purchase is shown.
                if (total == 0) {
                    purchasable = false;
                    showPrice = false;
                }

                if (showPrice) {
                    priceTextView.setVisibility(View.VISIBLE);
                    String priceText = SkuPriceInfo.formatPrice(total);
                    // A fixed-price group shows the plain amount; otherwise the text reads as a
                    // starting price, with an info icon and a tap action that opens the price info
                    // dialog.
                    if (product.isFixedPrice()) {
                        priceTextView.setOnClickListener(null);
                    } else {
                        priceText = getString(R.string.rpdp_stg_priced_from, priceText);
                        Drawable i = getInfoIcon();
                        priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, i.getCurrent(), null);
                        priceTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showPriceInfo();
                            }
                        });
                    }
                    priceTextView.setText(priceText);
                } else {
                    priceTextView.setText("");
                    priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                // The cart button is shown only for Wedding bands with e-commerce on, and its
                // enabled state and label follow purchasable.
                if (product.getProductType().equals(ProductGroup.ProductType.Wedding) && getCtrl().isEcomEnabled()) {
                    addToCartButton.setVisibility(View.VISIBLE);
                    addToCartButton.setEnabled(purchasable);
                    if (purchasable == false) {
                        addToCartButton.setText(R.string.add_to_shopping_bag_unavailable);
                    } else {
                        addToCartButton.setText(R.string.add_to_shopping_bag);
                    }
                } else {
                    addToCartButton.setEnabled(false);
                    addToCartButton.setVisibility(View.GONE);
                }
            }
        } else {
            priceTextView.setText("");
            priceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            addToCartButton.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the new comment, updates the count and redraws the list, then sends a tracking event
     * that tells own-circle rings apart from a friend's rings.
     */
    private void addNewComment(Comment comment) {
        comments.add(comment);
        refreshCommentCount();
        comments.notifyDataSetChanged();

        if(isMyCircle()) {
            super.trackingSendEvent("comment - saved rings", savedRing.getGroupId(), savedRing.getSku(), 0);
        }else{
            super.trackingSendEvent("comment - friend rings", savedRing.getGroupId(), savedRing.getSku(), 0);
        }
    }

    private void showLikeCount() {
        if (savedRing != null) {
            likesTextView.setText(getActivity().getString(R.string.your_rings_likes_count, savedRing.getLikesCount()));
        }
    }

    /**
     * A like also triggers the host's comment-post callback, the same one that runs after a new
     * comment.
     */
    private void updateLikeCount() {
        showLikeCount();
        helper.handleCommentPost();
    }

    /**
     * Decodes the info icon once, scales it to 12 dp square (24 px at a density of 2) and caches
     * it in infoIcon for later price updates.
     */
    private Drawable getInfoIcon() {
        if (infoIcon == null) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_info);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int pxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, metrics);
            Bitmap scaledBm = Bitmap.createScaledBitmap(bm, pxSize, pxSize, false);
            infoIcon = new BitmapDrawable(getResources(), scaledBm);
        }
        return infoIcon;
    }

    private void showPriceInfo() {
        PriceInfoDialog popup = new PriceInfoDialog(getActivity(), getCtrl().getRegionCode(),
                getCtrl().getTiffanyContactNumber(), getCtrl().getExpertConsult());
        popup.show();
    }

    /**
     * Opens the preview screen for a result when a saved hand image should be used, and the live
     * try-on screen otherwise; the progress dialog is shown and hidden around the start call.
     */
    private void handleTryItOn() {

        super.trackingSendEvent("saved rings", getRingGroup(), getRingSku() , 0);

        showProgressDialog(null);
        if(getCtrl().shouldUseSavedHandImage()) {
            PreviewActivity.startForResult(getActivity(), product.getId(), getRingSku(), 0);
        }else{
            TryItOnActivity.start(getActivity(),product.getId(),getRingSku());
        }
        hideProgressDialog();
    }

    /**
     * Does nothing until the group has loaded, because the product id is needed to open the
     * product page.
     */
    private void handleShowDetail() {
        if (product != null) {

            super.trackingSendEvent("engaged - saved rings", getRingGroup(), getRingSku() , 0);

            RingPDPActivity.start(getActivity(), product.getId());
        }
    }

    /**
     * Hides the like button at once so it cannot be tapped again while the request runs; the count
     * changes only when the RING_LIKED reply arrives.
     */
    private void handleLikeThis() {

        super.trackingSendEvent("see likes - saved rings", getRingGroup(), getRingSku() , 0);

        likeButton.setVisibility(View.GONE);
        likeButtonDivider.setVisibility(View.GONE);
        getCtrl().ringLiked(getCircleId(), getRingSku());
    }

    private void handlePostComment(String comment) {
        getCtrl().addCommentToRing(getCircleId(), getRingSku(), comment);
    }

    /**
     * idx is a position in userPhotos; the progress dialog shown here is hidden by the
     * DELETE_TRY_IT_ON_PHOTO reply. Without a loaded ring nothing is sent.
     */
    private void handleDeleteUserPicture(int idx) {
        showProgressDialog("");
        if(savedRing != null) {
            getCtrl().deleteTryItOnPhoto(getCircleId(), savedRing.getSku(), userPhotos.get(idx).getId());
        }
    }

    private void handleScheduleAppointment() {
        super.trackingSendEvent("chose - saved rings", getRingGroup(), getRingSku() , 0);
        ScheduleApptActivity.start(getActivity());
    }

    /**
     * Opens the cart with the group id and the full sku id, which may be a composite id joined by
     * underscores.
     */
    private void handleAddToCart() {
        Sku sku = product.getSkuById(savedRing.getSku());
        if (sku != null) {
            CartActivity.start(getActivity(), product.getId(), sku.getId());
        }
    }

    /**
     * Callbacks the host activity has to implement: handleCommentPost runs after a comment reply
     * and after a like, and handleFreshDetialFragment runs after a photo is deleted.
     */
    public interface MyDetailFragmentHelper {
        void handleCommentPost();
        void handleFreshDetialFragment();
    }

    /**
     * One row per comment, with rows reused when the list recycles them; the author goes through a
     * format string, the message is wrapped in double quotes, and the avatar is loaded only when
     * the comment has one.
     */
    private class CommentsAdapter extends ArrayAdapter<Comment> {
        private ImageLoader imageLoader;

        public CommentsAdapter(Context context, ImageLoader imageloader) {
            super(context, 0);
            imageLoader = imageloader;
        }

        @Override
        public View getView(final int position, View view, ViewGroup container) {
            Comment comment = getItem(position);
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.saved_ring_detail_comment_list_item, null);
            }
            TextView nameTextView = (TextView) view.findViewById(R.id.rdcli_txvw_name);
            TextView messageTextView = (TextView) view.findViewById(R.id.rdcli_txvw_msg);
            ImageView imgView = (ImageView) view.findViewById(R.id.rdcli_imgvw_avatar);
            nameTextView.setText(getContext().getString(R.string.rdf_comment_author,comment.getBy()));
            messageTextView.setText("\"" + comment.getMsg() + "\"");


            if(comment.getAvatar()!=null) {
                ImageWrapper avatar = new AvatarImageWrapper(getActivity(), imgView, comment.getAvatar());
                imageLoader.loadImage(avatar, comment.getAvatar());
            }

            return view;
        }
    }

    /**
     * Pager adapter with one page per image URL, each page loaded through the ImageLoader it was
     * given.
     */
    private class ImageAdapter extends PagerAdapter {
        private Context context;
        private ImageLoader imageLoader;
        private List<String> urls = new LinkedList<>();

        private ImageAdapter(Context context, ImageLoader loader) {
            super();
            this.context = context;
            imageLoader = loader;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object made for each page is the page view itself, so a view matches only
            // itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.ring_pager_layout, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.ring_image_view);

            imageLoader.loadImage(image, urls.get(position));

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Keeps a reference to the list it is given and redraws the pages.
         */
        public void setUrls(List<String> urls) {
            this.urls = urls;
            this.notifyDataSetChanged();
        }

        /**
         * Replaces only the first URL, and only when there is one, then redraws.
         */
        public void changeFirstImage(String url) {
            if (urls.size() > 0) {
                urls.set(0, url);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
         * new URLs show at once instead of reusing old pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Dialog showing one try-it-on photo with an "n of max" label, where n is idx + 1, so index 0
     * of 3 photos reads 1 of 3. The delete button appears only on API level 21 and above; tapping
     * it hides the dialog and deletes the photo at idx.
     */
    private class UserPhotoDialog extends BaseTiffanyDialog {
        public UserPhotoDialog(Context context, Bitmap bm, final int idx, int max) {
            super(context);
            setContentView(R.layout.dialog_try_it_on_ring_image);
            TextView txvw = (TextView)findViewById(R.id.dlgtiori_txvw_count);
            ImageView imgvw = (ImageView)findViewById(R.id.dlgtiori_imgvw);
            TextView deleteBtn = (TextView)findViewById(R.id.dlgtiori_delete);

            if(Build.VERSION.SDK_INT < 21) {
                deleteBtn.setVisibility(View.GONE);
            }else{
                deleteBtn.setVisibility(View.VISIBLE);
            }

            txvw.setText(getContext().getString(R.string.count_of_count, idx+1, max));
            if(bm != null) { imgvw.setImageBitmap(bm); }
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    Log.i("dev_user", "deleting : " +  idx);
                    handleDeleteUserPicture(idx);
                }
            });
        }
    }
}
