/*
 * Runs a browse screen that shows one product type's ring groups in a horizontally centred
 * gallery, with a filter panel, size toggles and try-it-on, save and detail actions. The launch
 * extra picks the type, and init() wires the gallery, the filter fragment and the animations.
 * Group data comes back asynchronously through updateView(), and setGroups() feeds it to the
 * adapter. Each time the centred item changes, updateFocusedItem() refreshes the title, the
 * try-it-on control and the page counter. On tablets, a 0.52 screen-width item size and fade or
 * translate animations sit around each refetch and each opening of the filters.
 */
package com.bravafen.engagement.ui.displayrings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.core.SignInDialogListener;
import com.bravafen.engagement.core.ViewDelegate;
import com.bravafen.engagement.model.Filter;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.model.Sku;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.ImageLoader;
import com.bravafen.engagement.ui.displayrings.filter.FilterSelectFragment;
import com.bravafen.engagement.ui.displayrings.tryiton.PreviewActivity;
import com.bravafen.engagement.ui.displayrings.tryiton.TryItOnActivity;
import com.bravafen.engagement.ui.signin.SignInActivity;
import com.bravafen.engagement.ui.widget.FadingTCOTextView;
import com.bravafen.engagement.view.RecyclerViewSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RingBrowseActivity extends BaseFragmentActivity implements ViewDelegate, SignInDialogListener, RingItemView.OnItemClickListener {

	/**
	 * Only while this is true does logd() write to the debug log under TAG.
	 */
	final static private boolean DEBUG = true;
	private static final String TAG = "[scroll] RBA";
	private static final String RING_TYPE_ID_EXTRA = "RING_TYPE_ID_EXTRA";
	private static final float RING_IMAGE_TABLET_PROPORTION = 0.52F;
	private static final float RING_IMAGE_PHABLET_PROPORTION = 0.44F;
	private static final float RING_IMAGE_PHONE_PROPORTION = 0.44F;
	static Handler handler = new Handler();

	private FadingTCOTextView ringTitle;
	private RingBrowserAdapter adapter;
	private TextView tryItOnButton;
	private TextView tryItOnSeparator;
	private TextView largeSizeButton;
	private TextView actualSizeButton;
	private TextView pageCounter;
	protected View doubleLines;
	private RecyclerView rings;
	private ProductGroup[] groups;
	private RingBrowserAdapter.ViewHolder focusedItemHolder;

	private FilterSelectFragment filterFragment;
	private String[] selectedFilters = new String[]{};
	private Map<String, Filter> filtersMap;

	private boolean filtersOpen = false;
	private TextView filterButton;

	private boolean isShowingActualSize = false;
	private LinearLayout sizesBar;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	private boolean forceTitle = false;

	private String CategoryTitle;
	private List<String> arry;

	private static void logd(String msg) {
		if (DEBUG) Log.d(TAG, msg);
	}

	/**
	 * Engagement is the default, but onCreate() overwrites it from the launch extra, so the shown
	 * value applies only until then.
	 */
	private ProductGroup.ProductType productType = ProductGroup.ProductType.Engagement;

	/**
	 * Launches the screen with the product type stored as a serializable extra, which onCreate()
	 * and onNewIntent() read back under the same key.
	 */
	public static void start(Context ctx, ProductGroup.ProductType ringType) {
		Intent intent = new Intent(ctx, RingBrowseActivity.class);
		intent.putExtra(RING_TYPE_ID_EXTRA, ringType);
		ctx.startActivity(intent);
	}

	/**
	 * Without extras the activity finishes at once, so init() and every field it sets are only
	 * reached when a type was passed.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.ring_browse_activity);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			productType = (ProductGroup.ProductType) extras.getSerializable(RING_TYPE_ID_EXTRA);
			init();
		} else {
			logd("invalid arguments");
			finish();
		}
	}

	/**
	 * Builds the screen's state from scratch and is run again by onNewIntent(). Each run makes a
	 * new empty adapter and filter fragment, but the RecyclerView listeners and decoration are
	 * added only on the first run, guarded by rings being null, so they are not stacked. The
	 * scroll listeners read ringTitle and the other views when they fire, not when they are added,
	 * so those views can be looked up after this block.
	 */
	private void init() {
		groups = new ProductGroup[0];

		adapter = new RingBrowserAdapter(groups, this, this, this, itemSize());
		// Every later call to init() finds rings already set and so keeps the listeners added
		// here.
		if (rings == null) {
			rings = (RecyclerView) findViewById(R.id.rba_vw_ring_gallery);
			rings.setHasFixedSize(false);
			// While the gallery scrolls, the title and either the sizes bar or, in layouts without
			// one, the try-it-on button are faded out. They fade back in when scrolling stops,
			// with the title text refreshed first.
			RecyclerViewSupport.addHorizontalCenteredLayoutSupport(rings, true,
					new RecyclerViewSupport.OnCenterItemChangeListener() {
						@Override public void onCenterItemChanged(RecyclerView.ViewHolder oldCenterItem,
								RecyclerView.ViewHolder newCenterItem) {
							if (newCenterItem != null) {
								logd("onCenterItemChanged() new position::" + newCenterItem.getPosition());
								updateFocusedItem((RingBrowserAdapter.ViewHolder) newCenterItem, newCenterItem.getPosition());
							}
						}
					},
					new RecyclerViewSupport.OnScrollStateChangedListener() {
						@Override public void onStartScrolling() {
							ringTitle.startAnimation(fadeOutAnimation);
							ringTitle.setVisibility(View.INVISIBLE);
							if (sizesBar != null) {
								sizesBar.startAnimation(fadeOutAnimation);
								sizesBar.setVisibility(View.INVISIBLE);
							} else {
								tryItOnButton.startAnimation(fadeOutAnimation);
								tryItOnButton.setVisibility(View.INVISIBLE);
							}
						}

						@Override public void onStopScrolling() {
							ringTitle.updateFadingText();
							ringTitle.startAnimation(fadeInAnimation);
							ringTitle.setVisibility(View.VISIBLE);
							if (sizesBar != null) {
								sizesBar.startAnimation(fadeInAnimation);
								sizesBar.setVisibility(View.VISIBLE);
							} else {
								tryItOnButton.startAnimation(fadeInAnimation);
								tryItOnButton.setVisibility(View.VISIBLE);
							}
						}
					});
			rings.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
						RecyclerView.State state) {
					super.getItemOffsets(outRect, view, parent, state);
					// Gives every item the same top offset from the dimension resource, which
					// pushes the images down from the top edge.
					outRect.top = getResources().getDimensionPixelSize(R.dimen.ring_browse_item_offset_from_center);
				}
			}, 0);
		}
		rings.setAdapter(adapter);


		ringTitle = (FadingTCOTextView) findViewById(R.id.rba_txvw_title);
		tryItOnButton = (TextView) findViewById(R.id.rba_txvw_try);
		tryItOnSeparator = (TextView) findViewById(R.id.rba_txvw_try_separator);
		largeSizeButton = (TextView) findViewById(R.id.rba_txvw_large);
		actualSizeButton = (TextView) findViewById(R.id.rba_txvw_actualsize);
		pageCounter = (TextView) findViewById(R.id.rba_txvw_pager);
		doubleLines = findViewById(R.id.rba_double_lines);
		sizesBar = (LinearLayout) findViewById(R.id.rba_sizes);
		filterButton = (TextView) findViewById(R.id.rba_txvw_filter);

		FragmentManager mgr = getSupportFragmentManager();
		filterFragment = new FilterSelectFragment();
		// A filter change first records the selection and then refetches, so fetchRingGroups()
		// sends the new selectedFilters.
		filterFragment.setOnFilterSelectionChangeListener(new FilterSelectFragment.OnFilterSelectionChangeListener() {
			public void onFilterSelectionUpdated(String[] filters, Map<String, Filter> filterMaps) {
				filterString(filters, filterMaps);
				fetchRingGroups();
			}
		});
		filterFragment.setProductType(productType);
		FragmentTransaction txn = mgr.beginTransaction();
		txn.replace(R.id.filter_select_container, filterFragment);
		txn.commit();

		setScreenTitle();
		super.trackingSendView("/find-rings");

		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.filter_fadein);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.filter_fadeout);

		// On phones taller than 600 dp, the title is padded at the top by the excess; a 680 dp
		// screen gives 80 of padding.
		if (!AppUtils.isDeviceATablet()) {
			int height = AppUtils.getScreenHeightInDP();
			if (height > 600) {
				ringTitle.setPadding(0, height - 600, 0, 0);
			}
		}
	}

	/**
	 * Stores the selection and map, then turns each selected key into its filter name and sorts
	 * the names. For example, selecting keys whose names are "Platinum" and "Gold" gives [Gold,
	 * Platinum]. The result goes to custom dimension 2 and stays in arry for hideFilters(). Each
	 * selected key is looked up in filterMaps, so it must be present there.
	 */
	private void filterString(String[] filters, Map<String, Filter> filterMaps) {

		arry = new ArrayList<String>();

		selectedFilters = filters;
		filtersMap = filterMaps;

		for (String current : selectedFilters) {
			Filter filter = filtersMap.get(current);
			arry.add(filter.getName());
		}

		Collections.sort(arry);
		Log.i("kkan", "2 " + arry.toString());
		super.trackingSetCustomDimension(2, arry.toString());
	}

	/**
	 * Unlike onCreate(), a new intent without extras leaves the screen as it is. With extras, the
	 * whole screen is rebuilt by init() even when the type did not change.
	 */
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			ProductGroup.ProductType newType = (ProductGroup.ProductType) extras
					.getSerializable(RING_TYPE_ID_EXTRA);
			if (!newType.equals(this.productType)) {
				this.productType = newType;
			}
			init();
		}
	}

	/**
	 * Also sets CategoryTitle, the word put into every tracking label on this screen. For an
	 * unmatched type the shown title is empty and CategoryTitle keeps its last value.
	 */
	private void setScreenTitle() {
		String displayTitle = "";
		switch (productType) {
			case Engagement:
				displayTitle = getString(R.string.nav_title_browse_engagement);
				CategoryTitle = "rings";
				break;
			case Wedding:
				displayTitle = getString(R.string.nav_title_browse_wedding);
				CategoryTitle = "bands";
				break;
			case Pairing:
				displayTitle = getString(R.string.nav_title_browse_pairs);
				CategoryTitle = "pairs";
				break;
			default:
				break;
		}
		displayScreenTitle(displayTitle.toUpperCase(super.getLocale()));
	}

	private ProductGroup getFocusedGroup() {
		return focusedItemHolder != null ? focusedItemHolder.itemView.getGroup() : null;
	}

	/**
	 * Called with the holder and adapter position of the new centre item. Try-it-on is offered
	 * only when the group has a non-empty try-it-on path and the device supports it. Tablets show
	 * or remove the button and its separator, while phones keep the button and only enable or grey
	 * it. A null holder disables the button and clears the counter.
	 */
	private void updateFocusedItem(RingBrowserAdapter.ViewHolder newItem, int newPos) {
		focusedItemHolder = newItem;
		if (newItem != null) {
			showRingTitle(adapter.getGroups()[newPos].getFormattedName());
			ProductGroup current = adapter.getGroups()[newPos];
			if (current != null) {
				if (current.getTryItOnPath() != null && !current.getTryItOnPath().equals("") && AppUtils.doesDeviceSupportTryItOn()) {
					if (AppUtils.isDeviceATablet()) {
						tryItOnSeparator.setVisibility(View.VISIBLE);
						tryItOnButton.setVisibility(View.VISIBLE);
					} else {
						enableTextView(tryItOnButton);
					}
				} else {
					if (AppUtils.isDeviceATablet()) {
						tryItOnSeparator.setVisibility(View.GONE);
						tryItOnButton.setVisibility(View.GONE);
					} else {
						disableTextView(tryItOnButton, R.color.white);
					}
				}
				// The counter is one-based over all loaded groups; position 2 of 10 groups passes
				// 3 and 10 to the rings_pager format.
				int curPos = focusedItemHolder.getPosition();
				int total = groups.length;
				pageCounter.setText(getString(R.string.rings_pager, (curPos + 1), total));
			}
		} else {
			tryItOnButton.setEnabled(false);
			pageCounter.setText("");
		}
	}

	/**
	 * Compares the child at the gallery centre with the focused holder, so it changes focus only
	 * when the centre position differs or nothing is focused yet.
	 */
	private void checkForNewFocus() {
		View v = RecyclerViewSupport.getCenterItem(rings);
		int pos = rings.getChildPosition(v);
		if (focusedItemHolder == null || pos != focusedItemHolder.getPosition()) {
			logd("updating to new focused item::" + pos);
			updateFocusedItem((RingBrowserAdapter.ViewHolder) rings.findViewHolderForPosition(pos), pos);
		}
	}

	/**
	 * findViewHolderForPosition(0) returns null when the first item is not laid out, and
	 * updateFocusedItem() then clears the counter and disables try-it-on.
	 */
	private void resetFocus() {
		updateFocusedItem((RingBrowserAdapter.ViewHolder) rings.findViewHolderForPosition(0), 0);
	}

	/**
	 * Fetches on every resume while the list is still empty, so an empty result is requested again
	 * on the next resume.
	 */
	@Override protected void onResume() {
		super.onResume();

		if (groups == null || groups.length == 0) {
			fetchRingGroups();
			getCtrl().defineFilterMgr();
		}
	}

	/**
	 * Only the group-fetch result is handled, and its data is taken to be a ProductGroup array.
	 */
	@Override protected void updateView(Response response) {
		switch (response.getTaskKey()) {
			case FETCH_GROUPS_BY_TYPE: {
				setGroups((ProductGroup[]) response.getData());
			}
			break;
			default:
				break;
		}
	}

	private void clearGroups() {
		setGroups(new ProductGroup[]{});
	}

	/**
	 * The activity keeps the array for the page counter while the adapter holds it for binding,
	 * and both are given the same array here. Tablets fade the gallery, title and sizes bar back
	 * in here to close the fade-out begun in fetchRingGroups(). The scroll to position 0 plus the
	 * adapter's focus-reset flag make the first group the focused one.
	 */
	private void setGroups(ProductGroup[] groups) {
		this.groups = groups;
		if (AppUtils.isDeviceATablet()) {
			rings.setVisibility(View.VISIBLE);
			rings.startAnimation(fadeInAnimation);
			ringTitle.setVisibility(View.VISIBLE);
			ringTitle.startAnimation(fadeInAnimation);
			forceTitle = true;
			sizesBar.setVisibility(View.VISIBLE);
			sizesBar.startAnimation(fadeInAnimation);
		}
		rings.scrollToPosition(0);
		adapter.setGroups(groups);
		filterFragment.setItemCount(groups.length);

	}

	/**
	 * On tablets, the request waits for the fade-out to finish. A Timer fires after the
	 * animation's duration, and its task hops back to the UI thread because Timer tasks run on a
	 * background thread and views may only be touched on the UI thread. Phones fetch at once.
	 */
	private void fetchRingGroups() {
		if (AppUtils.isDeviceATablet()) {
			// Fade the gallery out first, then hide it and request the new groups.
			Timer fade = new Timer();
			TimerTask show = new TimerTask() {
				@Override public void run() {
					runOnUiThread(new Runnable() {
						@Override public void run() {
							rings.setVisibility(View.INVISIBLE);
							ringTitle.setVisibility(View.INVISIBLE);
							sizesBar.setVisibility(View.INVISIBLE);
							getCtrl().fetchRingGroups(selectedFilters, productType);
						}
					});
				}
			};
			fade.schedule(show, fadeOutAnimation.getDuration());
			rings.startAnimation(fadeOutAnimation);
			ringTitle.startAnimation(fadeOutAnimation);
			sizesBar.startAnimation(fadeOutAnimation);
		} else {
			getCtrl().fetchRingGroups(selectedFilters, productType);
		}
	}

	/**
	 * Binds ProductGroup entries to RingItemView cells. It keeps its own groups reference, and all
	 * cells share one square image size computed by itemSize().
	 */
	class RingBrowserAdapter extends RecyclerView.Adapter<RingBrowserAdapter.ViewHolder> {

		private ProductGroup[] groups;
		private Context ctx;
		private ImageLoader imgLoader;
		private int imageSize;
		private RingItemView.OnItemClickListener clickListener;
		private boolean needsFocusReset;

		public RingBrowserAdapter(ProductGroup[] groups, Context ctx, ImageLoader imgLoader, RingItemView.OnItemClickListener listener,
		                          int imageSize) {
			this.groups = groups;
			this.ctx = ctx;
			this.imgLoader = imgLoader;
			this.imageSize = imageSize;
			this.clickListener = listener;
		}

		public ProductGroup[] getGroups() {
			return groups;
		}

		/**
		 * Marks a pending focus reset because new holders do not exist until layout runs; the
		 * reset happens in onViewAttachedToWindow().
		 */
		public void setGroups(ProductGroup[] groups) {
			this.groups = groups;
			notifyDataSetChanged();
			needsFocusReset = true;
		}

		/**
		 * Every cell uses the same params, a square image of imageSize pixels that fits inside its
		 * bounds, so the view type argument is not used.
		 */
		@Override public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			RingItemView.Params params = new RingItemView.Params();
			params.imageWidth = imageSize;
			params.imageHeight = imageSize;
			params.titlePadding = getResources().getDimensionPixelSize(R.dimen.ring_browse_title_padding);
			params.scaleType = ImageView.ScaleType.FIT_CENTER;
			RingItemView view = new RingItemView(ctx, clickListener, params);
			ViewHolder holder = new ViewHolder(view);
			return holder;
		}

		/**
		 * Tablets load the tablet browse image and phones the regular one, and phones also get 40
		 * pixels of side padding. The cell is marked as loading before the image loader is handed
		 * the view and URL. The size mode is applied on every bind, so rebound cells follow the
		 * current isShowingActualSize.
		 */
		@Override public void onBindViewHolder(ViewHolder viewHolder, int i) {
			ProductGroup ring = groups[i];
			viewHolder.itemView.setGroup(ring);
			viewHolder.itemView.showText(false);
			String imgUrl;
			if (AppUtils.isDeviceATablet()) {
				imgUrl = ring.getTabletBrowseImage();
			} else {
				imgUrl = ring.getBrowseImage();
			}
			viewHolder.itemView.setImage(imgUrl);
			if (!AppUtils.isDeviceATablet()) {
				viewHolder.itemView.setPadding(40, 0, 40, 0);
			}
			viewHolder.itemView.setLoading(true);
			imgLoader.loadImage(viewHolder.itemView, imgUrl);

			if (isShowingActualSize) {
				viewHolder.itemView.setImageSize(getActualSize());
			} else {
				viewHolder.itemView.resetImageSize();
			}
		}

		/**
		 * A null array counts as zero items instead of failing.
		 */
		@Override public int getItemCount() {
			int count = 0;
			if (groups != null) {
				count = groups.length;
			}

			return count;
		}

		/**
		 * Runs at the first attach after setGroups(), when position 0 can have a holder, and
		 * clears the flag so later attaches during scrolling leave focus to the centre listener.
		 */
		@Override public void onViewAttachedToWindow(ViewHolder holder) {
			if (needsFocusReset) {
				resetFocus();
				needsFocusReset = false;
			}
		}

		/**
		 * Keeps a RingItemView-typed reference to the cell so callers avoid casting. Cells are as
		 * wide as their content and as tall as the gallery.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {

			RingItemView itemView;

			public ViewHolder(RingItemView itemView) {
				super(itemView);
				this.itemView = itemView;
				RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				this.itemView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Tablets use 0.52 of the screen width, and other devices use 0.44 whether or not they are
	 * xxhdpi. A 1080 px-wide phone gets (int) (1080 × 0.44) = 475 px.
	 */
	private int itemSize() {
		float proportion = AppUtils.isDeviceATablet() ? RING_IMAGE_TABLET_PROPORTION : RING_IMAGE_PHABLET_PROPORTION;
		if (!AppUtils.isDeviceATablet() && AppUtils.getScreenDensity() == DisplayMetrics.DENSITY_XXHIGH) {
			proportion = RING_IMAGE_PHONE_PROPORTION;
		}
		return (int) (getResources().getDisplayMetrics().widthPixels * proportion);
	}

	/**
	 * Signed-in users save at once. Others are sent to sign-in with request code 100, and
	 * handleSignedIn() then does the save.
	 */
	@Deprecated public void handleSaveClicked(View vw) {
		if (getCtrl().isUserLoggedIn()) {
			saveFocusedRing();
		} else {
			SignInActivity.startForResult(this, 100);
		}
	}

	/**
	 * Saves the focused group's default SKU; nothing happens when no item is focused or the group
	 * has no default SKU.
	 */
	private void saveFocusedRing() {
		if (getFocusedGroup() != null) {
			Sku sku = getFocusedGroup().getDefaultSku();
			if (sku != null) getCtrl().addRingToSavedRingsList(sku.getId());
		}
	}

	public void handleTitleClicked(View vw) {
		if (focusedItemHolder != null) onItemClicked(focusedItemHolder.itemView);
	}

	/**
	 * Users with a saved hand image go to the preview screen with request code 0, and others go to
	 * the try-it-on camera screen. The three product types send the same event label built from
	 * CategoryTitle, and other types send none.
	 */
	public void handleTryItOnClicked(View vw) {
		ProductGroup selectedGroup = getFocusedGroup();
		if (selectedGroup != null) {
			showProgressDialog();
			if (getCtrl().shouldUseSavedHandImage()) {
				PreviewActivity.startForResult(this, selectedGroup.getId(), selectedGroup.getDefaultSkuId(), 0);
			} else {
				TryItOnActivity.start(this, selectedGroup.getId(), selectedGroup.getDefaultSkuId());
			}
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			hideProgressDialog();
			switch (selectedGroup.getProductType()) {
				case Engagement: {
					super.trackingSendEvent(String.format("try it on - find %s", CategoryTitle), selectedGroup.getId(),
							selectedGroup.getDefaultSkuId(), 0);
					break;
				}
				case Wedding: {
					super.trackingSendEvent(String.format("try it on - find %s", CategoryTitle), selectedGroup.getId(),
							selectedGroup.getDefaultSkuId(), 0);
					break;
				}
				case Pairing: {
					super.trackingSendEvent(String.format("try it on - find %s", CategoryTitle), selectedGroup.getId(),
							selectedGroup.getDefaultSkuId(), 0);
					break;
				}
			}
		}
	}

	/**
	 * The flag is set before any rebinding so onBindViewHolder() applies the actual size.
	 * Off-screen positions are simply marked changed. Visible cells fade out, take the new size on
	 * the UI thread after the fade's duration, then fade in.
	 */
	public void handleActualSizeClicked(View v) {
		isShowingActualSize = true;
		disableTextView(actualSizeButton, R.color.tiffany_blue);
		enableTextView(largeSizeButton);

		// Off-screen items are rebound; visible ones fade out, resize on a timer and fade back in.

		LinearLayoutManager ringsLayoutMgr = (LinearLayoutManager) rings.getLayoutManager();
		int firstVisibleItem = ringsLayoutMgr.findFirstVisibleItemPosition();
		int lastVisibleItem = ringsLayoutMgr.findLastVisibleItemPosition();

		for (int pos = 0; pos < adapter.getItemCount(); pos++) {
			if (pos < firstVisibleItem || pos > lastVisibleItem) {
				adapter.notifyItemChanged(pos);
			}
		}

		// With an empty gallery findFirstVisibleItemPosition() gives NO_POSITION and this loop
		// does not run.
		for (int pos = firstVisibleItem; pos != RecyclerView.NO_POSITION && pos <= lastVisibleItem; pos++) {
			final RingItemView animatedRing = (RingItemView) rings.findViewHolderForPosition(pos).itemView;
			animatedRing.startAnimation(fadeOutAnimation);

			Timer fade = new Timer();
			TimerTask show = new TimerTask() {
				@Override public void run() {
					runOnUiThread(new Runnable() {
						@Override public void run() {
							animatedRing.setImageSize(getActualSize());
							animatedRing.startAnimation(fadeInAnimation);
						}
					});
				}
			};
			fade.schedule(show, fadeOutAnimation.getDuration());
		}
	}

	private int getActualSize() {
		return getResources().getDimensionPixelSize(R.dimen.ring_browse_actual_size);
	}

	public void handleLargeClicked(View v) {
		handleLargeClickedExecute();

	}

	/**
	 * Mirrors handleActualSizeClicked() but clears the flag and restores each cell's default image
	 * size.
	 */
	public void handleLargeClickedExecute() {
		isShowingActualSize = false;
		disableTextView(largeSizeButton, R.color.tiffany_blue);
		enableTextView(actualSizeButton);

		// Off-screen items are rebound; visible ones fade out, reset on a timer and fade back in.

		LinearLayoutManager ringsLayoutMgr = (LinearLayoutManager) rings.getLayoutManager();
		int firstVisibleItem = ringsLayoutMgr.findFirstVisibleItemPosition();
		int lastVisibleItem = ringsLayoutMgr.findLastVisibleItemPosition();

		for (int pos = 0; pos < adapter.getItemCount(); pos++) {
			if (pos < firstVisibleItem || pos > lastVisibleItem) {
				adapter.notifyItemChanged(pos);
			}
		}

		for (int pos = firstVisibleItem; pos != RecyclerView.NO_POSITION && pos <= lastVisibleItem; pos++) {
			final RingItemView animatedRing = (RingItemView) rings.findViewHolderForPosition(pos).itemView;
			animatedRing.startAnimation(fadeOutAnimation);

			Timer fade = new Timer();
			TimerTask show = new TimerTask() {
				@Override public void run() {
					runOnUiThread(new Runnable() {
						@Override public void run() {
							animatedRing.resetImageSize();
							animatedRing.startAnimation(fadeInAnimation);
						}
					});
				}
			};
			fade.schedule(show, fadeOutAnimation.getDuration());
		}
	}

	/**
	 * Acts as a toggle, sending the filter event on both opening and closing. On tablets the
	 * gallery shrinks by half the container width times the density, and the title and sizes bar
	 * shift right by half of that. For example, a 400 px container at density 2 gives delta 400,
	 * so the gallery becomes widthPixels minus 400 and the views move by 200.
	 */
	public void showFilters(View v) {
		super.trackingSendEvent(String.format("filter - find %s", CategoryTitle), "", "", 0);

		if (filtersOpen) {
			hideFilters(v);
		} else {
			filterButton.setTextColor(getResources().getColor(R.color.menu_btn_clicked));
			filtersOpen = true;

			final View container = findViewById(R.id.filter_select_container);
			container.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.filter_select_anim_show);
			container.startAnimation(anim);
			if (AppUtils.isDeviceATablet()) {
				DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
				final int delta = (int) ((container.getWidth() / 2) * dm.density);
				RecyclerViewSupport.resizeAndRecenter(rings, dm.widthPixels - delta, AppUtils.ANIMATION_SPEED_SCROLL);
				fadeAndTranslate(ringTitle, delta / 2);
				fadeAndTranslate(sizesBar, delta / 2);
			}
		}
	}

	/**
	 * Reports the last sorted filter names as custom dimension 5, if any selection was made. The
	 * container is hidden only when its slide-out animation ends, so the animation can still be
	 * seen. On tablets the gallery returns to full screen width and the title and sizes bar go
	 * back to zero offset.
	 */
	public void hideFilters(View v) {

		if (arry != null) {
			super.trackingSetCustomDimension(5, arry.toString());
		}
		filtersOpen = false;
		if (filterButton != null) {
			filterButton.setTextColor(getResources().getColor(R.color.menu_btn_not_clicked));
		}
		final View container = findViewById(R.id.filter_select_container);
		if (container != null) {
			Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.filter_select_anim_hide);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {
				}

				@Override public void onAnimationEnd(Animation animation) {
					container.setVisibility(View.GONE);
				}

				@Override public void onAnimationRepeat(Animation animation) {
				}
			});
			container.startAnimation(anim);
			if (AppUtils.isDeviceATablet()) {
				DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
				RecyclerViewSupport.resizeAndRecenter(rings, dm.widthPixels, AppUtils.ANIMATION_SPEED_SCROLL);
				fadeAndTranslate(ringTitle, 0);
				fadeAndTranslate(sizesBar, 0);
			}
		}
	}

	/**
	 * Loads a fresh fade-out per call so this listener does not attach to the shared
	 * fadeOutAnimation used by scrolling. The view moves to its new offset only after it has faded
	 * out, then fades back in.
	 */
	private void fadeAndTranslate(final View view, final int delta) {
		final Animation fadeOut = AnimationUtils.loadAnimation(RingBrowseActivity.this, R.anim.filter_fadeout);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
			}

			@Override public void onAnimationEnd(Animation animation) {
				view.setTranslationX(delta);
				view.startAnimation(fadeInAnimation);
			}

			@Override public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(fadeOut);
	}

	/** SignInDialogListener **/

	@Override public void handleSignedIn() {
		// Completes the save that handleSaveClicked() put off until sign-in.
		saveFocusedRing();
	}

	@Override public void handleSignInCanceled() {
	}

	/** Interface Methods **/

	@Override public void onItemClicked(RingItemView item) {
		super.trackingSendEvent(String.format("find %s", CategoryTitle), item.getGroup().getId(),
				item.getGroup().getDefaultSkuId(), 0);
		RingPDPActivity.start(this, item.getGroup().getId());
	}

	private void enableTextView(TextView tv) {
		if (tv != null) {
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setEnabled(true);
		}
	}

	/**
	 * The colour argument is a colour resource id, not a colour value; null views are ignored.
	 */
	private void disableTextView(TextView tv, int selector) {
		if (tv != null) {
			tv.setTextColor(getResources().getColor(selector));
			tv.setEnabled(false);
		}
	}

	/**
	 * Stores the text and then shows it through the view's fading update; onStopScrolling() calls
	 * the same update again after a scroll.
	 */
	private void showRingTitle(CharSequence text) {
		ringTitle.setFadingText(text);
		ringTitle.updateFadingText();
	}

    }
