/*
 * Shows a product's ring images in a swipeable gallery with a dot indicator and a description
 * line, and on tablets lets each page switch between a fixed square size and a fill-parent size.
 * onCreateView must run before populate, and populate before handleSkuSelected or the size
 * toggles, because each depends on views or lists set by the step before. populate builds matching
 * lists of image paths and descriptions from the default SKU and the additional images, then
 * installs the adapter and the page listener. handleSkuSelected swaps or inserts the SKU image at
 * page 0. The adapter tags each page with a prefix plus its position, and the size methods find
 * the focused page by that tag.
 */
package com.bravafen.engagement.ui.displayrings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.model.AdditionalImage;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.model.Sku;
import com.bravafen.engagement.ui.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RingPDPImageFragment extends Fragment {
	
	private ViewPager imagePager;
	private CirclePageIndicator imagePageIndicator;
	
	private TextView imageDescriptionTextView;
	private List<String> imageDescriptions;
	private boolean hasSkuImage;
	
	/**
	 * One actual-size flag per pager position, sized in populate to the additional-image count
	 * plus one, so it can be longer than the page count when images are skipped.
	 */
	private boolean[] isImageInActualSize;
	/**
	 * Last position reported by onPageSelected; it starts at 0 and is the page that showActualSize
	 * and showLargeSize resize.
	 */
	private int focusedPage;
	private RelativeLayout.LayoutParams actualSizeParams;
	private RelativeLayout.LayoutParams largeSizeParams;
	private TextView actualSizeButton;
	private TextView largeSizeButton;
	
	/**
	 * A page's tag is this prefix followed by its position, for example "pdpgallerytag2" for the
	 * third page.
	 */
	private static final String PDP_GALLERY_TAG = "pdpgallerytag";
	
	private static final float RING_IMAGE_PHONE_PROPORTION = 0.59f;
	/**
	 * Fractions of screen height used for the pager's height on tablets; both are 0.52, so either
	 * branch in onCreateView gives the same height.
	 */
	private static final float RING_IMAGE_TABLET_LARGE_PROPORTION = 0.52f;
	private static final float RING_IMAGE_TABLET_XLARGE_PROPORTION = 0.52f;
	
	/**
	 * The Bundle is empty, and no code here reads any arguments.
	 */
	public static RingPDPImageFragment newInstance() {
		RingPDPImageFragment temp = new RingPDPImageFragment();
		Bundle args = new Bundle();
		temp.setArguments(args);
		return temp;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built once and shared by every page's image view: the large mode fills the parent, and
		// the actual mode is a square whose side is the dimension resource in pixels.
		largeSizeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		int actualSize = getResources().getDimensionPixelSize(R.dimen.ring_pdp_actual_size);
		actualSizeParams = new RelativeLayout.LayoutParams(actualSize, actualSize);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ring_pdp_image_fragment, container, false);
		
		imagePager = (ViewPager)v.findViewById(R.id.rpdp_image_pager);
		imagePageIndicator = (CirclePageIndicator)v.findViewById(R.id.rpdp_image_page_indicator);
		imageDescriptionTextView = (TextView)v.findViewById(R.id.rpdp_image_desc);
		
		if (AppUtils.isDeviceATablet()) {
			ViewGroup.LayoutParams lp = imagePager.getLayoutParams();
			float deviceHeight = getResources().getDisplayMetrics().heightPixels;
			float multiplier;
			if (AppUtils.isDeviceLargeScreen()) {
				multiplier = RING_IMAGE_TABLET_LARGE_PROPORTION;
			} else {
				multiplier = RING_IMAGE_TABLET_XLARGE_PROPORTION;
			}
			// For example, a 1280 px tall display gives 0.52 × 1280 = 665.6, which the int cast
			// truncates to 665.
			lp.height = (int)(multiplier * deviceHeight);
		}
		
		largeSizeButton = (TextView)v.findViewById(R.id.rpdp_largesize);
		actualSizeButton = (TextView)v.findViewById(R.id.rpdp_actualsize);
		
		return v;
	}
	
	public void populate(ProductGroup productGroup, Sku defaultSku) {
		
		// Try-it-on is shown only when the device supports it and the group's path is neither null
		// nor empty. Its views are looked up in the activity, not in this fragment, and the
		// separator may be absent from the layout, hence the null check.
		boolean hasTryItOn = AppUtils.doesDeviceSupportTryItOn() == true && productGroup.getTryItOnPath() != null 
				&& !productGroup.getTryItOnPath().equals("");
		
		if (hasTryItOn == true) {
			View tryiton = getActivity().findViewById(R.id.rpdp_tryiton);
			tryiton.setVisibility(View.VISIBLE);
			tryiton.setEnabled(true);
			
			View tryItOnSep = getActivity().findViewById(R.id.rpdp_tryiton_separator);
			if (tryItOnSep != null) {
				tryItOnSep.setVisibility(View.VISIBLE);
			}
		}
		
		// Gather the image locations.
		List<AdditionalImage> additionalImages = productGroup.getAdditionalImages();
		List<String> imagePaths = new ArrayList<String>(additionalImages.size() + 1);
		this.imageDescriptions = new ArrayList<String>(additionalImages.size() + 1);
		// An image and its description are added only when both its tablet and phone paths are set.
		hasSkuImage = defaultSku.getTabletImage() != null && defaultSku.getImage() != null;
		if (hasSkuImage) {
			imagePaths.add(AppUtils.isDeviceATablet() == true ? defaultSku.getTabletImage() : defaultSku.getImage());
			// When present, index 0 is the default SKU image, which has no description. Later
			// entries follow the additional images in order.
			this.imageDescriptions.add("");
		}
		// Images missing either path are skipped in both lists, so imagePaths and
		// imageDescriptions keep the same index for the same page.
		for (AdditionalImage ai: additionalImages) {
			if (ai.getTabletImage() != null && ai.getImage() != null) {
				imagePaths.add(AppUtils.isDeviceATablet() == true ? ai.getTabletImage() : ai.getImage());
				this.imageDescriptions.add(ai.getDescription());
			}
		}
		
		this.isImageInActualSize = new boolean[additionalImages.size() + 1];
		
		// The adapter is created on the first call and reused after that. The hosting activity
		// must implement ImageLoader, or the cast throws.
		ImageAdapter adapter = ((ImageAdapter) imagePager.getAdapter());
		
		if (adapter == null) {
			adapter = new ImageAdapter(getActivity(), (ImageLoader)getActivity());
			imagePager.setAdapter(adapter);
		}
		adapter.setUrls(imagePaths);
		
		// ViewPager raises limits below 1 to its default of 1, so neighbouring pages are still
		// created.
		imagePager.setOffscreenPageLimit(0);
		imagePager.setCurrentItem(0);
		
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

		// Scales the configured size by xdpi / 160; for example, a value of 4 at 320 xdpi gives 8
		// px.
		int radius = Math.round(getResources().getInteger(R.integer.carousel_radius) * (displaymetrics.xdpi / 160.0f));

		int padding = Math.round(getResources().getInteger(R.integer.carousel_padding) * (displaymetrics.xdpi / 160.0f));

		// Extra left padding equal to one radius per page; for example, 3 pages with a radius of 8
		// add 24 px.
		int xpadding = Math.round(imagePaths.size() * radius);

		imagePageIndicator.setRadius(radius);
		imagePageIndicator.setStrokeWidth(0);
		imagePageIndicator.setFillColor(getResources().getColor(R.color.carousel_fill_color));
		imagePageIndicator.setPageColor(getResources().getColor(R.color.carousel_page_color));
		imagePageIndicator.setPadding(xpadding + padding, padding, padding, padding);
		imagePageIndicator.setViewPager(imagePager);
		// A single image needs no page indicator.
		int carouselVisibility = imagePaths.size() < 2 ? View.INVISIBLE : View.VISIBLE;
		imagePageIndicator.setVisibility(carouselVisibility);
		
		// The indicator forwards the pager's page changes to this listener. It shows the page's
		// description, records the focused page and, on tablets, reapplies that page's saved size
		// mode so the image and buttons match it.
		imagePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int i) {
				imageDescriptionTextView.setText(imageDescriptions.get(i));
				focusedPage = i;
				if (AppUtils.isDeviceATablet()) {
					if (isImageInActualSize[focusedPage]) {
						showActualSize();
					} else {
						showLargeSize();
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			
		});
	}

	/**
	 * If the SKU has both image paths, page 0 is either reloaded in place or a new page 0 is
	 * inserted ahead of the rest. The pager returns to page 0 even when the SKU has no images.
	 */
	public void handleSkuSelected(Sku sku) {
		ImageAdapter adapter = ((ImageAdapter) imagePager.getAdapter());

		if (sku.getTabletImage() != null && sku.getImage() != null) {
			String newImagePath = AppUtils.isDeviceATablet() == true ? sku.getTabletImage() : sku.getImage();
			if (hasSkuImage) {
				adapter.changeFirstImage(newImagePath);
			} else {
				hasSkuImage = true;
				imageDescriptions.add(0, "");
				// The new array is all false, so every page's actual-size choice resets, matching
				// the shift of every position by one.
				isImageInActualSize = new boolean[isImageInActualSize.length + 1];
				adapter.insertFirstImage(newImagePath);
				// The indicator is refreshed so its dot count matches the new page count, and it
				// is hidden again below two pages, as in populate.
				imagePageIndicator.notifyDataSetChanged();
				imagePageIndicator.setVisibility(adapter.getCount() < 2 ? View.INVISIBLE : View.VISIBLE);
			}
		}
		imagePager.setCurrentItem(0);
	}
	
	/**
	 * Saves the focused page's mode, finds its page by tag and applies the square params, then
	 * enables the large-size button and disables this one. showLargeSize does the reverse.
	 */
	public void showActualSize() {
		isImageInActualSize[focusedPage] = true;
		View v = imagePager.findViewWithTag(PDP_GALLERY_TAG + focusedPage);
		ImageView view = (ImageView) v.findViewById(R.id.ring_image_view);
		view.setLayoutParams(actualSizeParams);
		enable(largeSizeButton);
		disable(actualSizeButton);
	}
	
	public void showLargeSize() {
		isImageInActualSize[focusedPage] = false;
		View v = imagePager.findViewWithTag(PDP_GALLERY_TAG + focusedPage);
		ImageView view = (ImageView) v.findViewById(R.id.ring_image_view);
		view.setLayoutParams(largeSizeParams);
		disable(largeSizeButton);
		enable(actualSizeButton);
	}
	
	/**
	 * Enabled buttons use black text, and disabled buttons use the disabled colour resource, so
	 * the current mode's button stands out.
	 */
	private void enable(TextView button) {
		button.setEnabled(true);
		button.setTextColor(getResources().getColor(R.color.black));
	}

	private void disable(TextView button) {
		button.setEnabled(false);
		button.setTextColor(getResources().getColor(R.color.tiffany_blue));
	}

	/**
	 * Pages are inflated from the pager layout, get their image through the activity's ImageLoader
	 * and are tagged by position so the fragment can find them.
	 */
	private class ImageAdapter extends PagerAdapter {
		
		private List<String> urls = new LinkedList<String>();
		private Context context;
		private ImageLoader imageLoader;
		/**
		 * Kept so changeFirstImage can reload page 0 in place without recreating every page.
		 */
		private View firstView;
		
		private ImageAdapter(Context context, ImageLoader loader) {
			this.context = context;
			this.imageLoader = loader;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged rebuild all live pages, so
			// tags and firstView follow positions after an insert shifts them.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's view is also its key object, so this is an identity check.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.ring_pager_layout, container, false);
			
			ImageView view = (ImageView) itemView.findViewById(R.id.ring_image_view);
			imageLoader.loadImage(view, urls.get(position));
			container.addView(itemView);
			
			// firstView is reassigned whenever page 0 is created again, including after a rebuild.
			if (position == 0) {
				firstView = itemView;
			}
			
			itemView.setTag(PDP_GALLERY_TAG + position);
			
			return itemView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public void setUrls(List<String> urls) {
			// The caller's list itself is stored, so later edits at index 0 change the same list
			// that populate built.
			this.urls = urls;
			notifyDataSetChanged();
		}

		/**
		 * Only the cached page 0 view is reloaded, without notifyDataSetChanged, so the other
		 * pages are not rebuilt.
		 */
		public void changeFirstImage(String newImagePath) {
			if (urls.size() > 0) {
				urls.set(0, newImagePath);
			}
			reloadFirstView(newImagePath);
		}

		private void insertFirstImage(String newImagePath) {
			// Every existing URL moves up one position, for example from 0 to 1.
			// notifyDataSetChanged then rebuilds the pages so their tags match.
			urls.add(0, newImagePath);
			notifyDataSetChanged();
		}

		private void reloadFirstView(String newImagePath) {
			if (firstView != null) {
				ImageView view = (ImageView) firstView.findViewById(R.id.ring_image_view);
				imageLoader.loadImage(view, newImagePath);
			}
		}
		
	}
	
}
