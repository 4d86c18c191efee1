/*
 * Shows the saved hand photo with a ring image laid over it, lets the user place the ring by
 * touch, switch photo filters, and then saves the combined picture and opens SaveActivity.
 * onCreate loads and rotates the hand photo, picks an output file path and requests the ring
 * group. updateView receives that group, loads its try-it-on image and posts it to the main
 * thread, where setRingAndRingListener places the ring, attaches PanAndZoomListener and unlocks
 * filter and Next clicks. handleNextClicked builds the composite and saveFile writes it on a
 * worker thread. State is shared through this class's public statics and PanAndZoomListener's
 * static rotation, scale and image fields.
 */
package com.bravafen.engagement.ui.displayrings.tryiton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.ImgCacheHelper;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.precache.ImgHandler;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.displayrings.RingItemView;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;
import com.bravafen.engagement.ui.widget.DataLoadingImageView;
import com.bravafen.engagement.ui.widget.TCOTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GlUtils;

public class PreviewActivity extends BaseFragmentActivity {

	/**
	 * Intent extra keys written by start and startForResult; onCreate reads back the group id and
	 * SKU.
	 */
	private static final String RING_GROUP_ID_EXTRA = "ring-group-id";
	private static final String RING_SKU_EXTRA = "ring-sku";
	private static final String RELOAD_EXTRA = "reload";
	/**
	 * Public static, so other classes can read them without an instance; setPhotoImage sets
	 * filteredHand, setRingAndRingListener sets filteredRing, and createRingOverlay reads
	 * filteredRing.
	 */
	public static Bitmap filteredHand;
	public static Bitmap filteredRing;
	private static final boolean DEBUG = true;
	private static final String TAG = PreviewActivity.class.getName();
	/**
	 * Set true in setRingAndRingListener once the ring bitmap exists; handleImageFilterClicked
	 * returns early while it is false.
	 */
	public static boolean canChangeFilter = false;
	/**
	 * Index into filtersIds of the selected filter, starting at 0; handleImageFilterClicked reads
	 * it as the selector's start position before overwriting it.
	 */
	private int currentFilter = 0;
	private Bitmap photoViewed;
	private ImageView imagePreview;
	private ImageView ringImageOverlay;
	private PanAndZoomListener panZoomListener;
	private Bitmap ringBitmap;
	private List<Integer> filtersIds;
	public ImageView selecter;
	private FilterTask filterTask;
	private String filePath;
	private DataLoadingImageView loadingView;
	private int requestId;
	private boolean saveActivity = false;
	private boolean openGlEs20Supported = false;
	/**
	 * Shrink factor for the ring bitmap in printRing, also passed to PanAndZoomListener; 0.5 by
	 * default, 0.95 on extra-large screens.
	 */
	private float scale = 0.5f;
	private ProductGroup ringGroup;
	private RingItemView ringView;
	private String ringGroupId;
	private String ringSku;

	/**
	 * Built during construction on the main thread, so runnables posted to it run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Ratio of photo pixels to preview view pixels, set in handleNextClicked; for example, a 1080
	 * px wide photo in a 540 px wide view gives 2.0. It stays 0 until the first Next click, so
	 * createRingOverlay depends on that call running first.
	 */
	private float screenScale;

	/**
	 * Logs only while the DEBUG constant is true.
	 */
	private static void logd(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * The last argument is passed to startActivityForResult as the request code.
	 */
	public static void startForResult(Activity activity, String ringGroupId, String ringSku, int resultCode) {
		Intent i = new Intent(activity, PreviewActivity.class);
		i.putExtra(RING_GROUP_ID_EXTRA, ringGroupId);
		i.putExtra(RING_SKU_EXTRA, ringSku);
		activity.startActivityForResult(i, resultCode);
	}

	/**
	 * Unlike startForResult, this launch also carries the reload flag and expects no result.
	 */
	public static void start(Activity activity, String ringGroupId, String ringSku, boolean reload) {
		Intent i = new Intent(activity, PreviewActivity.class);
		i.putExtra(RING_GROUP_ID_EXTRA, ringGroupId);
		i.putExtra(RING_SKU_EXTRA, ringSku);
		i.putExtra(RELOAD_EXTRA, reload);
		activity.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Presets result 1, so finishing through close or back reports 1; onActivityResult passes
		// the same codes up from SaveActivity.
		setResult(1);
		if (AppUtils.isDeviceXLargeScreen()) {
			scale = 0.95f;
		}
		// This result decides whether the filter buttons are shown and whether applyFilter starts
		// a task.
		openGlEs20Supported = GlUtils.isOpenGl2Supported(this);

		if (AppUtils.isDeviceATablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preview_layout);

		ringImageOverlay = (ImageView) findViewById(R.id.ringImageOverlay);
		loadingView = (DataLoadingImageView) findViewById(R.id.loadingImageViewOnChangeFilter);
		imagePreview = (ImageView) findViewById(R.id.imagePreview);

		selecter = (ImageView) findViewById(R.id.selecter);
		// Both extras are always put by start and startForResult; a launch without them makes
		// toString throw a NullPointerException.
		ringGroupId = getIntent().getSerializableExtra(RING_GROUP_ID_EXTRA).toString();
		ringSku = getIntent().getSerializableExtra(RING_SKU_EXTRA).toString();

		TCOTextView txvwRetake = (TCOTextView) findViewById(R.id.pl_txvw_back_to_take_photo);
		txvwRetake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When a stored hand photo is in use, the user must confirm before it is
				// discarded; otherwise retaking happens at once.
				if (getCtrl().shouldUseSavedHandImage()) {
					final NewHandPhotoDialog dialog = new NewHandPhotoDialog(PreviewActivity.this);
					dialog.findViewById(R.id.dlgtionhp_txvw_yes)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									backToTakePhoto();
								}
							});
					dialog.show();
				} else {
					backToTakePhoto();
				}
			}
		});

		// Closing deletes only this session's output file; the stored hand image is kept, unlike
		// in backToTakePhoto.
		findViewById(R.id.closeCameraActivityOnPrewiew).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cleanup();
				finish();
			}
		});

		// The fetched group is handled in updateView under the FETCH_GROUP key.
		getCtrl().fetchRingGroup(ringGroupId);
		// The tablet ring view must exist before populate runs in updateView, since populate uses
		// ringView without a null check.
		if (AppUtils.isDeviceATablet()) {
			addRingItemView();
		}
		setPhotoImage();
		setFiltersIds();

		// The hint popup shows once per install state; the flag is cleared right after the first
		// showing.
		if (EngagementApp.instance().isFirstTimeInPreviewActivity()) {
			showPopup(this);
			EngagementApp.instance().setFirstTimeInPreviewActivity(false);
		}

		// hide the filters when OpenGL ES 2.0 is not supported
		if (!openGlEs20Supported) {
			findViewById(R.id.early_bird_filter).setVisibility(View.INVISIBLE);
			findViewById(R.id.hipster_filter).setVisibility(View.INVISIBLE);
			findViewById(R.id.nashville_filter).setVisibility(View.INVISIBLE);
			findViewById(R.id.selecter).setVisibility(View.INVISIBLE);
		}

		if (getCtrl().shouldUseSavedHandImage()) {
			String tryItOnPath = "/try-it-on/" + ringGroupId + "/" + ringSku;
			super.trackingSendView(tryItOnPath);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void cleanup() {
		getCtrl().deleteSavedImage(filePath);
	}

	/**
	 * Starts the camera screen first, then deletes both the stored hand image and this session's
	 * output file before closing.
	 */
	private void backToTakePhoto() {
		TryItOnActivity.start(PreviewActivity.this, ringGroupId, ringSku);
		getCtrl().deleteSavedHandImage();
		cleanup();
		finish();
	}

	@Override
	protected void updateView(Response response) {
		switch (response.getTaskKey()) {
		case FETCH_GROUP:
			ringGroup = (ProductGroup) response.getData();
			// A null group finishes the activity without setting another result, so the caller
			// gets the preset 1.
			if (ringGroup != null) {
				if (AppUtils.isDeviceATablet()) {
					populate();
				}

				super.loadImage(new ImgHandler() {

					@Override
					public void imageLoadInitiated(String imageUri) {
					}

					@Override
					public void handleUnableToFetchBitmap(String imageUri) {
					}

					@Override
					public void handleBitmap(final Bitmap bm, String imageUri) {
						// The loader may call back off the main thread; posting to handler keeps
						// the view and listener setup on the UI thread.
						handler.post(new Runnable() {
							public void run() {
								setRingAndRingListener(bm);
							}
						});
					}
				}, getCtrl().getFullUrl(ringGroup.getTryItOnPath()));

			} else {
				logd("returned ringGroup is null, restarting app!!");
				finish();
			}
			break;

		default:
			break;
		}
	}

	private int getWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	private int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Height of the band above and below a centred square as wide as the screen; 1080x1920 gives
	 * (1920 - 1080) / 2 = 420. In landscape the value is negative.
	 */
	private int getHeaderFooterHeight() {
		return (getHeight() - getWidth()) / 2;
	}

	/**
	 * Picks the output path for this session, then decodes the stored hand image and rotates it:
	 * tablets use the live camera and display rotation, phones the photo's EXIF tag.
	 */
	private void setPhotoImage() {
		Bitmap bm = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			File fileDir = new File(getCacheDir(), "images");
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// The millisecond timestamp gives a new file name on each call, so a re-entry through
			// onActivityResult writes to a fresh path.
			File file = new File(fileDir, Long.toString(System.currentTimeMillis()) + ".jpg");
			filePath = file.getPath();
			Log.i(TAG, "marshmallow filePath is" + filePath);
		} else {
			filePath = getCtrl().constructTryItOnImageFile().getPath();
			Log.i(TAG, "filePath is" + filePath);
		}
		final String somePath = getCtrl().getHandImageFilePath();
		bm = ImgCacheHelper.getLocalImageFromDisk(somePath);
		Matrix matrix = new Matrix();
		if(AppUtils.isDeviceATablet()){
			matrix.postRotate(getCurrentRotation());
		}
		else{
			matrix.postRotate(getExifRotation(getCtrl().getHandImageFilePath()));
		}
		// A new rotated bitmap is made with filtering on; with a zero angle it keeps the source
		// size.
		photoViewed = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true); 
		imagePreview.setImageBitmap(photoViewed);
		if (AppUtils.isDeviceATablet()) {			
			// On tablets the preview becomes a square whose side equals the rotated photo's
			// height.
			imagePreview.getLayoutParams().width = imagePreview.getLayoutParams().height = photoViewed.getHeight();
		}
		filteredHand = photoViewed;
	}

	private void setRingAndRingListener(Bitmap bm) {
		filteredRing = bm;
		ringBitmap = bm;
		ringImageOverlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		printRing(bm);
		RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.previewRelativeLayout);
		// The listener gets the screen size and the preview's current edges, which bound where the
		// ring can be dragged.
		panZoomListener = new PanAndZoomListener(ringImageOverlay, ringBitmap, getWidth(), getHeight(), imagePreview.getLeft(), imagePreview.getRight(),
				imagePreview.getTop(), imagePreview.getBottom(), scale);
		myLayout.setOnTouchListener(panZoomListener);
		// From here on, a non-null panZoomListener also allows handleNextClicked to save.
		canChangeFilter = true;

	}

	/**
	 * Scales the ring by scale and centres it on a point derived from the screen size. On a
	 * 1080x1920 phone, imageWidth = 1920 / 2.2354 ≈ 858.9, so x = (1080 - 858.9) / 2 + 858.9 *
	 * 0.2684 ≈ 341 and y = 1920 * 0.4677 ≈ 898; a 200x200 scaled ring then gets margins 241 and
	 * 798.
	 */
	private void printRing(Bitmap bm) {
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);

		Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		ringImageOverlay.setImageBitmap(bitmap);
		ringImageOverlay.setBackgroundColor(EngagementApp.instance().getResources().getColor(android.R.color.transparent));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		double x = 0.2683544303797468;
		double y = 0.46772366930917325;
		if (AppUtils.isDeviceXLargeScreen()) {
			x = 0.35;
			y = 0.41;
		}

		double diff = 2.2354430379746835;
		double imageWidth = getHeight() / diff;

		int ringPositionX = (int) (((getWidth() - imageWidth) / 2d) + (imageWidth * x));
		int ringPositionY = (int) (getHeight() * (y));
		ringPositionX = ringPositionX - bitmap.getWidth() / 2;
		ringPositionY = ringPositionY - bitmap.getHeight() / 2;

		params.setMargins(ringPositionX, ringPositionY, 0, 0);
		ringImageOverlay.setLayoutParams(params);

		Matrix rotationMatrix = new Matrix();
		// Reapplies the rotation last stored by PanAndZoomListener, pivoting on the bitmap centre,
		// so a reprinted ring keeps its angle.
		rotationMatrix.setRotate(-PanAndZoomListener.rotationTemp, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		ringImageOverlay.setImageMatrix(rotationMatrix);
	}

	private Bitmap createRingOverlay() {
		Matrix matrix = new Matrix();
		float rotation = -PanAndZoomListener.rotationTemp;

		matrix.postRotate(rotation);
		// Rotation comes before scaling; both use the listener's static values plus screenScale,
		// so the ring is sized in photo pixels rather than screen pixels.
		matrix.postScale(screenScale * PanAndZoomListener.finalScale, screenScale * PanAndZoomListener.finalScale);

		return Bitmap.createBitmap(filteredRing, 0, 0, filteredRing.getWidth(), filteredRing.getHeight(), matrix, true);
	}

	private void setFiltersIds() {
		// List order fixes the indices stored in currentFilter: 0 is nashville, 1 early bird, 2
		// hipster.
		filtersIds = new ArrayList<Integer>();
		filtersIds.add(R.id.nashville_filter);
		filtersIds.add(R.id.early_bird_filter);
		filtersIds.add(R.id.hipster_filter);

	}

	public void handleNextClicked(View view) {
		Bitmap result;
		// This flag blocks a second save while one is in progress. The background thread in
		// saveFile clears it once the write has ended. Nothing is saved before the ring has loaded.
		if (!saveActivity && panZoomListener != null) {
			this.saveActivity = true;
			loadingView.setLoading(true);
			// Ring position converted from screen coordinates to coordinates relative to the
			// preview view.
			int ringX = panZoomListener.getRingPositionX() - (int) imagePreview.getX();
			int ringY = panZoomListener.getRingPositionY() - (int) imagePreview.getY();
			if (AppUtils.isDeviceATablet()) {
				int centeredRingX = ringX + (photoViewed.getWidth() - imagePreview.getWidth()) / 2;

				// Tablets take the ratio from the photo height, since the preview was sized square
				// to that height in setPhotoImage.
				screenScale = ((float) photoViewed.getHeight()) / (imagePreview.getWidth());
				// Tablets capture the whole layout cropped to the preview, so the ring view is
				// already part of the snapshot.
				result = overlay(imagePreview);
			} else {
				screenScale = ((float) photoViewed.getWidth()) / imagePreview.getWidth();
				// Phones draw the ring bitmap onto the preview's own drawing cache instead.
				result = overlay(imagePreview, ringImageOverlay);

			}
			saveFile(result, filePath);
			// The tracking label comes from the currentFilter index; an index outside 0 to 2 sends
			// an empty label.
			String tryItOnFilter = "";
			switch (currentFilter) {
			case 0:
				tryItOnFilter = "early-bird-filter";
				break;
			case 1:
				tryItOnFilter = "hipster-filter";
				break;
			case 2:
				tryItOnFilter = "nashville-filter";
				break;
			default:
				break;
			}
			super.trackingSendEvent("next - try it on", "filter " + tryItOnFilter, "", 0L);
		}

	}

	/**
	 * The PNG write runs off the main thread. SaveActivity starts only after the stream is closed;
	 * a failed write ends the loading, so Next can be tapped again.
	 * PNG is lossless, so the quality value of 40 has no effect on the output.
	 */
	private void saveFile(final Bitmap result, final String filePath) {
		new Thread(new Runnable() {

			public void run() {
				try {
					logd("mgm:t-hi:save try it on image to  " + filePath);
					File file = new File(filePath);
					FileOutputStream os = new FileOutputStream(file);
					result.compress(Bitmap.CompressFormat.PNG, 40, os);
					os.close();

					loadingView.setLoading(false);
					saveActivity = false;
					SaveActivity.startForResult(PreviewActivity.this, 0, filePath, ringGroupId, ringSku);

				} catch (Exception e) {
					e.printStackTrace();
					loadingView.setLoading(false);
					saveActivity = false;
				}
			}
		}).start();
	}

	public void handleImageFilterClicked(View view) {
		// Clicks are ignored until the ring has loaded, and while a filter task runs.
		if (!canChangeFilter) {
			return;
		}
		// Moves the selector to the tapped button; currentFilter still holds the old index when
		// startX is read, so the phone animation runs from the previous filter to the new one.
		for (int i = 0; i < filtersIds.size(); i++) {
			if (filtersIds.get(i).equals(view.getId())) {
				if (AppUtils.isDeviceATablet()) {
					selecter.setY(findViewById(filtersIds.get(i)).getTop() - selecter.getHeight());
				} else {
					int y = selecter.getTop()
							- (int) Float.parseFloat(getString(R.string.tio_selector_height_adjust));
					int startX = findViewById(filtersIds.get(currentFilter)).getLeft();
					int endX = findViewById(filtersIds.get(i)).getLeft();
					setAnimation(selecter, startX, endX, y, y, AppUtils.ANIMATION_SPEED_SCROLL);
				}
				currentFilter = i;
			}
		}
		AsyncTask.Status status;
		if (filterTask != null) {
			status = filterTask.getStatus();
		} else {
			status = AsyncTask.Status.FINISHED;
		}
		int filterId = view.getId();

		// No task or a finished or cancelled one lets the new filter start at once. A running or
		// pending task is cancelled only for a different filter, so tapping the active filter
		// again does nothing.
		if (status != AsyncTask.Status.RUNNING && status != AsyncTask.Status.PENDING) {
			applyFilter(filterId);
		} else {
			if (filterId != filterTask.getFilterId()) {
				filterTask.cancel(true);
				applyFilter(filterId);
			}
		}
	}

	private void applyFilter(int filterId) {
		// Only ids with an entry in Filters.HAND_FILTERS start a task, and never without OpenGL ES
		// 2.0.
		if (Filters.HAND_FILTERS.get(filterId) != null && openGlEs20Supported) {
			filterTask = new FilterTask(loadingView);
			Display display = getWindow().getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			FilterMeta meta = new FilterMeta(imagePreview, photoViewed, ringImageOverlay, ringBitmap, filterId);
			filterTask.execute(meta);
		}
	}

	@SuppressLint("NewApi")
	private void setAnimation(ImageView selecter, int x1, int x2, int y1, int y2, int duration) {
		if (AppUtils.sdkIsLessThenHoneycomb()) {
			TranslateAnimation animation = new TranslateAnimation(x1, x2, y1, y2);

			animation.setDuration(duration);
			animation.setFillAfter(true);
			animation.setFillBefore(true);
			animation.setFillEnabled(true);
			selecter.startAnimation(animation);
			animation.startNow();
			selecter.invalidate();
		} else {
			selecter.animate().translationX(x2);
		}
	}

	/**
	 * Snapshots the full layout, ring and any other overlapping views included, and crops it to
	 * the preview's bounds. The crop is taken while the cache is enabled.
	 */
	private Bitmap overlay(ImageView imagePreview) {
		View parent = findViewById(R.id.previewRelativeLayout);
		parent.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		parent.setDrawingCacheEnabled(true);
		Bitmap bm = Bitmap.createBitmap(parent.getDrawingCache(), imagePreview.getLeft(), imagePreview.getTop(), imagePreview.getWidth(), imagePreview.getHeight());
		parent.setDrawingCacheEnabled(false);
		return bm;
	}

	/**
	 * Copies the base to a mutable RGB_565 bitmap, dropping its alpha, and draws an ARGB copy of
	 * the ring at x, y. It reads PanAndZoomListener.newImage, so that must be set before the call.
	 */
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2, float x, float y, float scale) {
		int centerX = (int) (PanAndZoomListener.newImage.getWidth() * screenScale - bmp2.getWidth()) / 2;
		int centerY = (int) (PanAndZoomListener.newImage.getHeight() * screenScale - bmp2.getHeight()) / 2;

		Bitmap bitmap = bmp1.copy(Bitmap.Config.RGB_565, true);
		Bitmap bitmap1 = bmp2.copy(Bitmap.Config.ARGB_8888, false);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bitmap, new Matrix(), null);
		canvas.drawBitmap(bitmap1, x, y, null);
		return bitmap;
	}

	/**
	 * Draws straight onto the preview's drawing-cache bitmap, so the returned composite is that
	 * cache and not a copy.
	 */
	private Bitmap overlay(ImageView imagePreview, ImageView ringOverlay) {
		imagePreview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		imagePreview.setDrawingCacheEnabled(true);

		Bitmap imgBitmap = imagePreview.getDrawingCache();

		ringImageOverlay.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		ringImageOverlay.setDrawingCacheEnabled(true);
		Bitmap ring = ((BitmapDrawable) ringImageOverlay.getDrawable()).getBitmap();

		logd("ring position x:" + ring.getWidth() + " vs overlay width::" + ringImageOverlay.getWidth());

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ringImageOverlay.getLayoutParams();

		Canvas canvas = new Canvas(imgBitmap);
		canvas.drawBitmap(imgBitmap, new Matrix(), null);

		// Combines the ring view's rotation matrix with its layout margins, placing the ring where
		// it appears in the layout.
		Matrix matrix = new Matrix(ringImageOverlay.getImageMatrix());
		matrix.postTranslate(params.leftMargin, params.topMargin);
		canvas.drawBitmap(ring, matrix, null);
		return imgBitmap;
	}

	private void showPopup(Activity context) {

		// When R.id.popup is found, inflate attaches the popup to it and returns that container;
		// otherwise it returns the inflated popup root.
		LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);

		TextView text = (TextView) layout.findViewById(R.id.popupText);
		text.setText(getResources().getString(R.string.popupText2));
		text.setTypeface(AppUtils.getTiffayTypeface());
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setView(layout, 0, 0, 0, 0);

		ImageButton closeButton = (ImageButton) layout.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// Places the hint at 80% of the header band below the top; with a 420 px band the offset
		// is 336 px.
		wmlp.y = (int) (getHeaderFooterHeight() * 0.8);

		alertDialog.show();
		// Any touch on the popup dismisses it; returning false leaves the event unconsumed.
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				alertDialog.dismiss();
				return false;
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 2 and 1 from SaveActivity are passed up unchanged and close this screen. RESULT_OK
		// reloads the photo under a new output path and clears the preview cache. Any other code,
		// RESULT_CANCELED included, reports 0.
		if (resultCode == 2) {
			setResult(2);
			finish();
		} else if (resultCode == 1) {
			setResult(1);
			finish();
		} else if (resultCode == RESULT_OK) {
			setPhotoImage();
			imagePreview.destroyDrawingCache();
		} else {
			setResult(0);
			finish();
		}
	}

	/**
	 * Tablet-only thumbnail of the ring group, with a 200x160 dp image and no text, placed in the
	 * try_it_on_ring_view frame.
	 */
	private void addRingItemView() {
		RingItemView.Params params = new RingItemView.Params();
		params.imageWidth = AppUtils.dpToPx(this, 200);
		params.imageHeight = AppUtils.dpToPx(this, 160);
		params.scaleType = ImageView.ScaleType.FIT_CENTER;
		params.titlePadding = 0;
		params.fontSizeResourceId = R.dimen.h7;
		params.imageLayoutRule = RelativeLayout.ALIGN_PARENT_TOP;
		ringView = new RingItemView(this, null, params);
		ringView.showText(false);
		FrameLayout ringLayout = (FrameLayout) findViewById(R.id.try_it_on_ring_view);
		ringLayout.addView(ringView);
	}

	/**
	 * Requires ringView from addRingItemView; both calls are gated on the same tablet check.
	 */
	private void populate() {
		ringView.setGroup(ringGroup);
		ringView.setImage(ringGroup.getBrowseImage());
		loadImage(ringView, ringGroup.getBrowseImage());
	}
	
	/**
	 * Turns the EXIF orientation tag of the hand image into a clockwise angle for
	 * Matrix.postRotate in setPhotoImage.
	 */
	public static int getExifRotation(String imgPath){
	    // The value stays 0 when the orientation tag is missing or reading it fails. Tag values
	    // other than the four rotations give 0 as well.
	    int rotate = 0;
	    try {
	        ExifInterface exif = new ExifInterface(imgPath);
	        String rotationAmount = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	        if (!TextUtils.isEmpty(rotationAmount)) {
	            int rotationParam = Integer.parseInt(rotationAmount);
	            switch (rotationParam) {
	            case ExifInterface.ORIENTATION_NORMAL:
	                rotate = 0;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_90:
	                rotate = 90;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	                rotate = 180;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	                rotate = 270;
	                break;
	            default:
	                rotate = 0;
	                break;
	            }

	        }
	    } catch (Exception ex) {
	        logd("ExifUtil");
	    }
	    return rotate;
	}

	/**
	 * Always reads camera 0, then combines its mounting angle with the display rotation. For a
	 * back camera at 90 with the display at ROTATION_90, the result is (90 - 90 + 360) % 360 = 0.
	 * For a front camera at 270 with ROTATION_0, it is (270 + 0) % 360 = 270, mirrored to (360 -
	 * 270) % 360 = 90.
	 */
	public int getCurrentRotation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int degrees = 0;
		int result;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}
	/**
	 * Confirmation dialog whose cancel button only dismisses it; the yes button's action is
	 * attached by the caller in onCreate.
	 */
	public static class NewHandPhotoDialog extends BaseTiffanyDialog {
		public NewHandPhotoDialog(Context context) {
			super(context);

			setContentView(R.layout.dialog_try_it_on_new_hand_photo);

			findViewById(R.id.dlgtionhp_txvw_cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
		}
	}
}
