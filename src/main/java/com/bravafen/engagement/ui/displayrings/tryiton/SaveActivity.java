/*
 * Shows the composed try-on photo at the path given to startForResult and lets the user share it,
 * save it, go back, or retake the hand photo. onCreate decodes the file into a bitmap and wires
 * the navigation buttons. Saving uploads the image at once for a signed-in user. Otherwise it
 * offers sign-in through SignInActivity and resumes the upload in onActivityResult. The upload's
 * response comes back through updateView, which shows a confirmation and relabels the save button.
 * The saving and saved flags are shared by these paths: saving allows one upload per screen, and
 * saved decides whether the close icon deletes the image file.
 */
package com.bravafen.engagement.ui.displayrings.tryiton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.signin.SignInActivity;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;
import com.bravafen.engagement.ui.widget.TCOTextView;

import java.io.File;

public class SaveActivity extends BaseFragmentActivity {
	private static final String TAG = SaveActivity.class.getName();
	private static final boolean DEBUG = true;

	private static final String IMAGE_FILE_PATH_EXTRA = "Image";
    private static final String RING_GROUP_ID_EXTRA = "ring-group-id";
    private static final String RING_SKU_EXTRA = "ring-sku";

	private String ringSku;
    private String ringGroupId;
	private String filePath;
	private Bitmap ringImg;

    /* Constants */
    private static final int MAGIC_NBR_SELECTER_HEIGHT_ADJUSTMENT = 35;

    // This state is for disable user click upload button mutiple times.
    private boolean saving = true;
    /**
     * Set once an upload has been requested or the user skipped signing in; the close icon keeps
     * the image file only when this is true, and saveButtonChange acts only when it is true.
     */
    private boolean saved = false;

	private static void logd(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

    /**
     * resultCode is used as the request code, so the caller's onActivityResult receives RESULT_OK
     * from back-to-filter, 2 from the close icon, RESULT_CANCELED after a declined sign-in, or the
     * default canceled result when retaking.
     */
    public static void startForResult(Activity activity, int resultCode,
                                      String imgFilePath,
                                      String ringGroupId,
                                      String ringSku) {
		Intent i = new Intent(activity, SaveActivity.class);
		i.putExtra(IMAGE_FILE_PATH_EXTRA, imgFilePath);
        i.putExtra(RING_GROUP_ID_EXTRA,ringGroupId);
        i.putExtra(RING_SKU_EXTRA, ringSku);
		activity.startActivityForResult(i, resultCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        if (AppUtils.isDeviceATablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

		// remove title
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView below, or the platform rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.save_ring_layout);

		ImageView image = (ImageView) findViewById(R.id.imagePreviewOnSave);

		// The path arrives as a String extra; a missing extra makes toString throw, so callers
		// must go through startForResult with a path.
		filePath = getIntent().getSerializableExtra(IMAGE_FILE_PATH_EXTRA).toString();
		// decodeFile returns null for a missing or undecodable file, and the next lines
		// dereference the result, so the file must exist and hold an image.
		ringImg = BitmapFactory.decodeFile(filePath);

		image.setImageBitmap(ringImg);
		// Both sides take the bitmap's height, giving a square preview; a 1080-pixel-tall image
		// yields a 1080 by 1080 view.
		image.getLayoutParams().width = image.getLayoutParams().height = ringImg.getHeight();
		
		ringGroupId = getIntent().getExtras().getString(RING_GROUP_ID_EXTRA);
		ringSku = getIntent().getExtras().getString(RING_SKU_EXTRA);
		
		// Only for the pt_BR region, the share and save buttons get text size 11; other regions
		// keep the layout's size.
		if(EngagementApp.instance().getRegionCode().equals("pt_BR"))
		{
			TCOTextView btnShare = (TCOTextView) findViewById(R.id.srl_btn_share);
			TCOTextView saveBtn = (TCOTextView) findViewById(R.id.srl_btn_save);
			btnShare.setTextSize(11);
			saveBtn.setTextSize(11);
		}

		// Add the listener on back to filter to finish the current activity.
		findViewById(R.id.srl_txvw_back_to_filter).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back-to-filter reports RESULT_OK and deletes the image whether or not it
						// was saved; filePath is still set after cleanupAndFinish because finish
						// only schedules destruction.
						setResult(RESULT_OK);
						cleanupAndFinish();
                        getCtrl().deleteSavedImage(filePath);	// delete the saved image
					}
				});
		
		// Add the listener to finish this activity on clicking back icon on top left.
        findViewById(R.id.closeCameraActivityOnSave).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Result code 2 lets the caller tell the close icon from back-to-filter;
						// the image file survives here once saved is true.
						setResult(2);
						cleanupAndFinish();
						if (!saved) {
							getCtrl().deleteSavedImage(filePath);	// delete the saved image if not saved
						}
					}
				});

		// Add the listener to back to take photo
		TCOTextView txvwRetake = (TCOTextView) findViewById(R.id.pl_txvw_back_to_take_photo);
		txvwRetake.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // When a stored hand image would be reused, the user confirms in a dialog
                        // first; only its yes button is wired here, so closing it any other way
                        // leaves this screen as it is.
                        if (getCtrl().shouldUseSavedHandImage()) {
                            final PreviewActivity.NewHandPhotoDialog dialog =
                                    new PreviewActivity.NewHandPhotoDialog(SaveActivity.this);
                            dialog.findViewById(R.id.dlgtionhp_txvw_yes).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            backToTakePhoto();
                                        }
                                    }
                            );
                            dialog.show();
                        }
                        else {
                            backToTakePhoto();
                        }
					}
				});
	}

    /**
     * Opens a fresh camera screen for the same group and SKU, deletes both the stored hand image
     * and this composed image, and finishes without setting a result.
     */
    private void backToTakePhoto() {
        TryItOnActivity.start(SaveActivity.this, ringGroupId, ringSku);
        getCtrl().deleteSavedHandImage();
        getCtrl().deleteSavedImage(filePath);
        finish();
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
	 * Height of each band above and below a centered square as wide as the screen: a 1080 by 1920
	 * display gives (1920 - 1080) / 2 = 420 pixels.
	 */
	private int getHeaderFooterHeight() {
		return (getHeight()-getWidth()) / 2;
	}

    /**
     * Call this is to finish this activity.  Before it finishes, it will
     * release all the memory occupied by the ring image and call System.gc().
     */
    private void cleanupAndFinish() {
        // release memory used by bitmap
        ((ImageView) findViewById(R.id.imagePreviewOnSave)).setImageDrawable(null);
        // The drawable is cleared first so the ImageView never draws the recycled bitmap; after
        // recycle ringImg must not be used again, so this runs only on paths that finish the
        // activity.
        ringImg.recycle();
        System.gc();

        // finish
        finish();
    }

    /**
     * The share intent is built on a new thread, so the short-link lookup in AppUtils.getBitlyUrl
     * runs off the UI thread.
     */
    public void handleShareClicked(View vw) {
    	showProgressDialog();
    	Thread thread = new Thread(){
            @Override
            public void run() {
            	Intent shareIntent = new Intent(Intent.ACTION_SEND);
            	shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            	shareIntent.setType("image/*");

        		// Resolve the intent with PlayStore Url short link from Bit.ly
        		String storeLink = AppUtils.getBitlyUrl("https://play.google.com/store/apps/details?id=com.bravafen.engagement").getShortUrl();
        		// For the device type checked here a fixed store short link replaces the looked-up
        		// one.
        		if (AppUtils.getDeviceType().equals("kindle")) {
        			storeLink = "http://amzn.to/1cxhmse";
        		}

                Uri uri = null;
                // API 22 and above share a content URI from FileProvider, whose authority string
                // must match the provider declared for the app; the text with the store link is
                // attached only on API 21 and below, alongside a file URI.
                if (Build.VERSION.SDK_INT > 21) {
                    uri = FileProvider.getUriForFile(
                            getApplicationContext(), "com.bravafen.engagement.fileprovider", new File(filePath));
                } else {
                    //Sharing text and image on share button click
                    String stg = getString(R.string.tio_share_text) + " " + storeLink;
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, stg);
                    uri = Uri.fromFile(new File(filePath));
                }
            	shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the FileProvider content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	hideProgressDialog();
            	// A null title gives the chooser its default title.
            	startActivity(Intent.createChooser(shareIntent, null));
            }
    	};
    	thread.start();
    }    

	public void handleSaveClicked(View vw) {
	    // Asks the media scanner to scan the external storage root; the callback only logs the
	    // resulting path and URI.
	    String path = Environment.getExternalStorageDirectory().toString();
	    MediaScannerConnection.scanFile(this, new String[] {path }, null,
	            new MediaScannerConnection.OnScanCompletedListener() {			 
	        public void onScanCompleted(String path, Uri uri) {
	            Log.i("ExternalStorage", "Scanned " + path + ":");
	            Log.i("ExternalStorage", "-> uri=" + uri);
	        }
	    });

		// Signed-in users upload at once; others choose between signing in and skipping.
		if (getCtrl().isUserLoggedIn()) {
	    	Log.i("ExternalStorage", "you are in login");
			saveImage();
		} else {
			final NotSignedInDialog dialog = new NotSignedInDialog(this);
			dialog.findViewById(R.id.dlgtiosi_txvw_not_now).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Skipping sign-in sends the tracking event and sets saved without
							// uploading, so the close icon then keeps the file.
							processImage();
							dialog.dismiss();
			                saved = true;	// Indicates this image has been saved.
						}
					});
			dialog.findViewById(R.id.dlgtiosi_txvw_sign_in).setOnClickListener(
					new View.OnClickListener() {
			    		@Override
			    		public void onClick(View v) {
			    			// Request code 40 is matched in onActivityResult, which continues the
			    			// upload after a successful sign-in.
			    			SignInActivity.startForResult(SaveActivity.this, 40);
			    			dialog.dismiss();
			    		}
			    	});
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 40:
			// On sign-in success the upload resumes; otherwise the canceled result is recorded for
			// when this screen finishes, and the user stays here.
			if (resultCode == RESULT_OK) {
				saveImage();
			} else {
				setResult(RESULT_CANCELED);
			}
			break;
		}
	}

	private void saveImage() {
		// saving starts true, is set false on the first call and never reset, so later calls, such
		// as a second tap or another sign-in result, do nothing.
		if (saving) {
			saving = false;

			// Show the progress circle
			showProgressDialog();
			
			// Upload and break.
			logd("upload try it on image to server using filePath '" + filePath + "'");
			System.gc();
			
			// upload
			getCtrl().uploadTryItOnImage(filePath, ringSku);
			// The tracking event is sent right after the upload is requested, and saved is set
			// before the upload's response reaches updateView.
			processImage();

            saved = true;	// Indicates this image has been saved.
		}
	}
	private void processImage(){
		// A null group or SKU becomes an empty string before the tracking event is sent with a
		// value of 0.
		if(ringGroupId==null)
			ringGroupId="";
		if(ringSku==null)
			ringSku="";
		super.trackingSendEvent("save - try it on", ringGroupId, ringSku, 0);
	}

	@Override
	protected void updateView(Response response) {
		// The progress dialog shown by saveImage or handleShareClicked is hidden for any response,
		// while only the upload task key shows the popup.
		hideProgressDialog();

		switch (response.getTaskKey()) {
		case UPLOAD_TRY_IT_ON_IMAGE:
			showPopup();
			break;
		}
	}

	private void showPopup() {
		new ImageSavedDialog(this).show();
        // saveButtonChange relabels and disables the save button only when saved is true, which
        // saveImage sets before this response arrives.
        saveButtonChange();
	}

    private void saveButtonChange() {
        if(saved) {
            TCOTextView saveButton = (TCOTextView) findViewById(R.id.srl_btn_save);
            saveButton.setText(R.string.saved);
            saveButton.disableClick();
        }
    }

    /**
	 * Popup to notify users image has been saved.
	 */
	private class ImageSavedDialog extends BaseTiffanyDialog {
		public ImageSavedDialog(Context context) {
			super(context);
			setContentView(R.layout.popup_on_save_layout);

			findViewById(R.id.okButtonOnSavePopup).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Its buttons are looked up and wired by handleSaveClicked after construction, so the content
	 * view must be set here first.
	 */
	private static class NotSignedInDialog extends BaseTiffanyDialog {
		public NotSignedInDialog(Context context) {
			super(context);
			setContentView(R.layout.dialog_try_it_on_sign_in);
		}
	}
}
