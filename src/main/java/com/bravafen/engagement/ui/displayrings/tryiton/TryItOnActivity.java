/*
 * Runs the camera screen where the user photographs a hand under a ring overlay. onCreate reads
 * the ring group and SKU extras, fixes orientation and full-screen mode, reserves the output path
 * and requests the ring group. The matching response in updateView picks the hand overlay and, on
 * tablets, fills the ring view. Each onResume opens camera 0 and adds a new CameraPreview to the
 * frame, and onPause releases the camera and sets mCamera to null, which the flash toggle and the
 * orientation listener check before using it. When the preview delivers picture bytes through
 * handlePictureTaken, the hand image is stored and PreviewActivity takes over.
 */
package com.bravafen.engagement.ui.displayrings.tryiton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.helper.GeneralHelper;
import com.bravafen.engagement.helper.SharePrefsHelper;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.displayrings.RingItemView;
import com.bravafen.engagement.ui.widget.DataLoadingImageView;
import com.bravafen.engagement.ui.widget.TCOTextView;

public class TryItOnActivity extends BaseFragmentActivity implements CameraPreview.CameraPreviewHelper {
	private static final String TAG = TryItOnActivity.class.getName();

	private static final boolean DEBUG = true;
    private static final String RING_GROUP_ID_EXTRA = "ring-group-id";
    private static final String RING_SKU_EXTRA = "ring-sku";

    private String ringGroupId;
    private String ringSku;

	/**
	 * Null while paused or when no camera could be opened; onPause, onToggleClicked and the
	 * orientation listener each test it.
	 */
	private Camera mCamera;

	private CameraPreview preview;

	private ProductGroup productGroup;
	/**
	 * Id of the ring-group fetch made in onCreate; updateView uses it to ignore other responses.
	 */
	private int requestId;
	/**
	 * Set by setDisplayResolution in onCreate; setHeaderHeight reads them.
	 */
	private int screenWidth, screenHeight;
	private String filePath;
	private FrameLayout frameLayout;
	private RingItemView ringView;
	private TCOTextView shotBtnChild;
	private DataLoadingImageView loadingView;

	/**
	 * Created only on tablets, so it stays null on phones and onDestroy checks it.
	 */
	private MyOrientationEventListener mOrientationListener;

	public static LinearLayout linearlayout ;
	ToggleButton flashToggleButton;

	private static void logd(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Start this activity with necessary data.
	 *
	 * @param ctx - Context
	 */
	public static void start(Context ctx, String ringGroupId, String sku) {
		// Starts without expecting a result; SaveActivity uses this overload when the user retakes
		// the photo.
		Intent intent = new Intent(ctx, TryItOnActivity.class);
        intent.putExtra(RING_GROUP_ID_EXTRA, ringGroupId);
        intent.putExtra(RING_SKU_EXTRA, sku);
		ctx.startActivity(intent);
	}

	public static void start(Activity activity, int requestCode, String ringGroupId, String sku) {
		Intent intent = new Intent(activity, TryItOnActivity.class);
        intent.putExtra(RING_GROUP_ID_EXTRA, ringGroupId);
        intent.putExtra(RING_SKU_EXTRA, sku);
		// requestCode comes back to the caller's onActivityResult when this screen finishes.
		activity.startActivityForResult(intent, requestCode);
	}

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getCtrl().memoryDump();
		
        // Both extras must be non-null: getSerializableExtra returns null for a missing or null
        // extra, and toString then throws.
        ringGroupId = getIntent().getSerializableExtra(RING_GROUP_ID_EXTRA).toString();
        ringSku = getIntent().getSerializableExtra(RING_SKU_EXTRA).toString();

		// force the activity into Portrait mode on Phone.
		if (AppUtils.isDeviceATablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must precede setContentView below; the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.try_it_on_activity);

        if (AppUtils.isDeviceATablet()) {
            mOrientationListener = new MyOrientationEventListener(this);
            // On hardware that cannot report orientation the listener is never enabled, and the
            // preview gets no orientation updates.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        }

		shotBtnChild = (TCOTextView) findViewById(R.id.shotButton_child);
		loadingView = (DataLoadingImageView) findViewById(R.id.loadingImageViewOnTakePhoto);

		// The path is handed to each CameraPreview built in onResume.
		filePath = getCtrl().constructTryItOnImageFile().getPath();

		setDisplayResolution();
		setCloseListener();

		frameLayout = (FrameLayout)findViewById(R.id.camera_preview);

        if (AppUtils.isDeviceATablet()) {
            // The ring view exists only on tablets, which is why updateView calls populate only
            // there.
            addRingItemView();
        }

		requestId = getCtrl().fetchRingGroup(ringGroupId);

		// The flag is cleared right after the popup opens, so the popup appears only on the first
		// visit.
		if(EngagementApp.instance().isFirstTimeInTryItOnActivity())
		{
        	showPopup(this);
        	EngagementApp.instance().setFirstTimeInTryItOnActivity(false) ;
		}

		// The tracked view path joins both ids; group 12 and SKU 34 give /try-it-on/12/34.
		String stg = "/try-it-on/" + ringGroupId + "/" + ringSku;
		super.trackingSendView(stg);
	}

	@Override
	protected void onResume() {
		super.onResume();

        int fullHeight = getResources().getDisplayMetrics().heightPixels;
        int fullWidth = getResources().getDisplayMetrics().widthPixels;

        if (AppUtils.isDeviceATablet()) {
            int tryontablet_image_hand_width = 0;
            int tryontablet_image_hand_height = 0;

            // The tablet hand image takes the screen height minus both margins as its width, with
            // height four thirds of that, and the leftover screen width is split into two side
            // bars. On a 1920 by 1200 display with a 40-pixel margin: width 1200 - 80 = 1120,
            // height 1120 * 4 / 3 = 1493, each bar (1920 - 1120) / 2 = 400, take-photo container
            // 380.
            int alternativeImageWidth = getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.try_it_on_margin)*2;
            int alternativeImageHeight = alternativeImageWidth*4/3;
            tryontablet_image_hand_width = alternativeImageWidth;
            tryontablet_image_hand_height = alternativeImageHeight;
            int barSize = (getResources().getDisplayMetrics().widthPixels - tryontablet_image_hand_width)/2;

            (findViewById(R.id.try_it_on_left_bar)).getLayoutParams().width = barSize;
            (findViewById(R.id.try_it_on_right_bar)).getLayoutParams().width = barSize;

            RelativeLayout llCap = (RelativeLayout)findViewById(R.id.try_it_on_take_photo_container);
            llCap.getLayoutParams().width = barSize-20;
            RelativeLayout ringContainerView = (RelativeLayout)findViewById(R.id.try_it_on_ring_view_container);
            ringContainerView.getLayoutParams().width = barSize;
        } else {
            // Phones also pass the whole display size, so the preview always fills the screen.
            fullHeight = getResources().getDisplayMetrics().heightPixels;
            fullWidth = getResources().getDisplayMetrics().widthPixels;
        }
		// Create an instance of Camera
		mCamera = getCameraInstance();

		// Create our Preview view and set it as the content of our activity.
		preview = new CameraPreview(this, mCamera,this,shotBtnChild,loadingView,filePath,fullWidth, fullHeight);

		// The preview is rebuilt on each resume around the newly opened camera, since onPause
		// released the previous one.
		frameLayout.addView(preview);
		frameLayout.getLayoutParams().width = fullWidth;
		frameLayout.getLayoutParams().height = fullHeight;

		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(fullWidth,fullHeight);
		preview.setLayoutParams(p);

		flashToggleButton = (ToggleButton)findViewById(R.id.toggleButton) ;
		syncCameraAndToggle() ;
		
		hideProgressDialog();
	}
	
	public void syncCameraAndToggle()
	{
	

		// Only the toggle's checked state is restored, defaulting to off; the camera's flash mode
		// is changed in onToggleClicked.
		Boolean flashState = SharePrefsHelper.getSharedPreferenceBoolean(this,
				"flash_on_camera_state", false);	
		flashToggleButton.setChecked(flashState);

	}
    @Override
    protected void onPause() {
        super.onPause();

        // release the camera immediately on pause event
        if (mCamera != null) {
			// The preview is cleaned up before the camera stops and is released; nulling mCamera
			// afterwards keeps the toggle and orientation listener away from a released camera.
			preview.cleanup() ;
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (mOrientationListener != null) {
            // Stops orientation callbacks to the preview once the screen is gone.
            mOrientationListener.disable();
        }
        super.onDestroy();
    }

    @Override
    protected void updateView(Response response) {
        super.updateView(response);

        // Only the response to this screen's ring-group request is used; a null group leaves the
        // overlay unset.
        if (response.getRequestId() == requestId) {
    		productGroup = (ProductGroup)response.getData();
    		if (productGroup != null) {
                if (AppUtils.isDeviceATablet()) {
                    // ringView is created only on tablets, so populate must not run on phones.
                    populate();
                }
                setHandOverlay();
    		}

        }
    }

    private void populate() {
        ringView.setGroup(productGroup);
        ringView.setImage(productGroup.getBrowseImage());
        loadImage(ringView, productGroup.getBrowseImage());
    }

	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance(){
		Camera c = null;
		try {
			// Opens camera id 0; any exception, such as the camera being in use, yields null
			// instead.
			c = Camera.open(0); // attempt to get a Camera instance
		}
		catch (Exception e){
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	private void setHandOverlay() {
		ImageView handOverlay = (ImageView)findViewById(R.id.handOverlay);
		Drawable handImage = null;
		// Each product type gets its own hand drawable with a tablet variant; any other type falls
		// back to the phone engagement hand on every device.
		switch(productGroup.getProductType()) {
		    case Engagement:
                if (AppUtils.isDeviceATablet()) {
                    handImage = getResources().getDrawable(R.drawable.tryon_hand_tablet);
                } else {
                    handImage = getResources().getDrawable(R.drawable.tryon_hand);
                }
		        break;
		    case Wedding:
                if (AppUtils.isDeviceATablet()) {
                    handImage = getResources().getDrawable(R.drawable.tryon_hand_band_tablet);
                } else {
                    handImage = getResources().getDrawable(R.drawable.tryon_hand_band);
                }
		        break;
		    case Pairing:
                if (AppUtils.isDeviceATablet()) {
                    handImage = getResources().getDrawable(R.drawable.tryon_hand_pairs_tablet);
                } else {
                    handImage = getResources().getDrawable(R.drawable.tryon_hand_pairs);
                }
		        break;
		    default:
		        handImage = getResources().getDrawable(R.drawable.tryon_hand);
		}
		if (handImage != null) {
			handOverlay.setImageDrawable(handImage);
		}
	}

	private void setCloseListener() {
		ImageButton closeActivitybutton = (ImageButton)findViewById(R.id.closeCameraActivity);
		closeActivitybutton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						// Replaces the default exit animation with the fade and closing
						// animations.
						overridePendingTransition(R.anim.fadeout,R.anim.closing);
					}
				});
	}

	private void setHeaderHeight(){
		//get header
		LinearLayout background = (LinearLayout)findViewById(R.id.blackBlankHeader);
		// The band above a square as wide as the screen, using fields set by setDisplayResolution,
		// so it must run after that; 1080 by 1920 gives 420 pixels.
		background.getLayoutParams().height = (screenHeight-screenWidth) / 2;
	}
	private void setFooterHeight(){
		//get footer
		LinearLayout background = (LinearLayout)findViewById(R.id.blackBlankFooter);
		// The footer is a fixed 50 pixels regardless of screen size.
		background.getLayoutParams().height = 50;
	}

	private void setDisplayResolution(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

    private void addRingItemView() {
        RingItemView.Params params = new RingItemView.Params();

        // The ring image area is 200 by 160 dp converted to pixels for this display, and the
        // ring's text is hidden.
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

    private void showPopup(Activity context) {
		LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater)context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);

		TextView tv = (TextView) layout.findViewById(R.id.popupText);
		tv.setTypeface(AppUtils.getTiffayTypeface());

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setView(layout, 0, 0, 0, 0);
		ImageButton closeButton = (ImageButton) layout
				.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// The popup closes on its close button, a touch outside, or any touch on its content, and
		// the screen behind is not dimmed.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		alertDialog.show();
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				alertDialog.dismiss();
				// Returning false lets the touch continue to other handlers after dismissing.
				return false;
			}
		});
	}

	@Override
	public void handlePictureTaken(byte[] bytes) {
        if (DEBUG) {
            logd("mgm:t-hi: handle picture taken " + filePath);
        }

        // DEBUG is true, so the captured bytes are always stored as the hand image before the
        // preview screen opens.
        if (DEBUG) {
            // store the hand image
            getCtrl().saveHandImage(bytes);
        }

        PreviewActivity.start(TryItOnActivity.this, ringGroupId, ringSku, false);
        // Finishing releases the camera through onPause and keeps this screen off the back stack.
        finish();
    }

	public void onToggleClicked(View view) {
	    // Is the toggle on?
		
		PackageManager pm = getPackageManager() ;
		// The camera's parameters are read before the flash support check, so a tap without a
		// camera is undone.
		if (mCamera == null) {
			((ToggleButton) view).toggle();
			return;
		}
		// Parameters are read, changed, written back, then re-read for the preview so it holds the
		// camera's current settings.
		Camera.Parameters  p = mCamera.getParameters() ;
		if (GeneralHelper.isFlashSupported(pm))
		{
	    boolean on = ((ToggleButton) view).isChecked();
	    
	    

	   	    
	    if (on) {
	    	
	    	Log.i("kkan", "torch is turn on!") ;
	    	
            // Torch mode keeps the flash lit continuously while the toggle is on.
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH) ; 	        
	    } else {
	    	Log.i("kkan", "torch is turn off");
	    	p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF) ;
	    }
	    
	  	    mCamera.setParameters(p) ;

			// The state is persisted only when a flash exists, and syncCameraAndToggle restores it
			// on the next resume.
			SharePrefsHelper.setSharedPreferenceBoolean(this,
					"flash_on_camera_state", on);
	    preview.setParameters(mCamera.getParameters());
		}
		else 
		{
		    // Devices without a flash get a short notice and no camera change.
		    Toast.makeText(this, "This Device do not have a flash", Toast.LENGTH_SHORT).show();
		}
	    
	    
	}

    /**
     * Active only on tablets, where onCreate enables it.
     */
    private class MyOrientationEventListener extends OrientationEventListener {

        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN arrives when the device lies nearly flat and is ignored.
            if (orientation == ORIENTATION_UNKNOWN) return;
            // Forwards only while the camera is open, that is between onResume and onPause.
            if (preview != null & mCamera != null) {
                preview.onOrientationChanged();
            }
        }
    }
}
