/*
 * Live camera preview on a SurfaceView that also takes the photo when the shot button is tapped.
 * The constructor registers itself as surface callback and as the button's click listener.
 * surfaceCreated attaches and starts the preview, while surfaceChanged stops it, picks a 4:3
 * picture size, applies rotation and the stored flash mode, and restarts it. A click runs
 * autofocus and then takePicture, and the JPEG bytes go to the helper, which onOrientationChanged
 * also casts to an Activity. cleanup marks the view released and detaches the surface callback.
 */
package com.bravafen.engagement.ui.displayrings.tryiton;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bravafen.engagement.helper.SharePrefsHelper;
import com.bravafen.engagement.ui.widget.DataLoadingImageView;
import com.bravafen.engagement.ui.widget.TCOTextView;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener, Camera.AutoFocusCallback, Camera.PictureCallback {
    private static final String TAG = CameraPreview.class.getName();


    private static void logd(String s) {
        Log.d(TAG, s);
    }

    private int mLastRotation = -1;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private Camera.Parameters mParameters;
    private int mWidth;
    private int mHeight;
    private List<Camera.Size> mPreviewSizes;
    private Camera.Size mCameraSize;
    /**
     * Set by cleanup; once true, onOrientationChanged no longer touches the camera.
     */
    private boolean mRelased;
    private CameraPreviewHelper helper;
    private DataLoadingImageView loadingView;
    private TCOTextView txvwShot;
    private String filePath;


    public interface CameraPreviewHelper {
        void handlePictureTaken(byte[] data);
    }

    public CameraPreview(Context context, Camera camera, CameraPreviewHelper helper, TCOTextView shotBtnChild, DataLoadingImageView loadingView, String filePath, int width, int height) {
        super(context);
        this.helper = helper;
        this.filePath = filePath;
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        this.loadingView = loadingView;

        mHolder = getHolder();
        mHolder.addCallback(this);

        // Push buffers are what older platform versions need for a camera preview surface; newer
        // versions ignore this setting.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        txvwShot = shotBtnChild;
        // The button is enabled here and disabled by onClick while a capture is pending.
        txvwShot.setEnabled(true);
        txvwShot.setOnClickListener(this);
    }

    public void cleanup() {
        mRelased = true;
        if (getHolder() != null) {
            getHolder().removeCallback(this);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // With no camera there is nothing to preview, so the surface is left blank.
        if (mCamera == null) {
            return;
        }
        try {

            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void syncFlashState() {
        // Reads the stored flash preference, false by default, and applies torch or off. It then
        // rereads the parameters so mParameters matches what the camera now holds.
        Boolean flashState = SharePrefsHelper.getSharedPreferenceBoolean(getContext(), "flash_on_camera_state", false);

        Camera.Parameters p = mCamera.getParameters();

        if (flashState) {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(p);
        } else {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(p);
        }

        mParameters = mCamera.getParameters();
    }

    /**
     * Does nothing, so the preview is not stopped and the camera is not released here.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mHolder.getSurface() == null || mCamera == null) {
            return;
        }
        try {
            // The preview is stopped before its parameters change; any exception is ignored, since
            // the preview may not be running yet.
            mCamera.stopPreview();
        } catch (Exception e) {
        }

        mParameters = mCamera.getParameters();
        List<Camera.Size> pictureSizes = mParameters.getSupportedPictureSizes();
        // The new surface height is the ceiling; when no 4:3 or 3:4 size fits, the camera's
        // current picture size is kept.
        Camera.Size bestPictureSize = chooseBestPhotoSize(pictureSizes, height);
        if (bestPictureSize != null) {
            mParameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
        }
        onOrientationChanged();
        mCamera.setParameters(mParameters);

        try {

            // Runs after the new size and rotation are applied, so the flash mode is written on
            // top of them.
            syncFlashState();

            mCamera.setPreviewDisplay(mHolder);

            mCamera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());

        }
    }

    /**
     * Maps the display rotation to degrees (0 when unrecognised) and combines it with the sensor
     * orientation of camera 0. Back camera at 90 with the display at 90 gives (90-90+360)%360 = 0.
     * Front camera at 270 with the display at 0 gives 270, then (360-270)%360 = 90 to account for
     * mirroring.
     */
    public void onOrientationChanged() {
        if (!mRelased) {
            int degrees = 0;
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(0, info);
            int rotation = ((Activity) helper).getWindowManager().getDefaultDisplay().getRotation();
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

            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;
            } else {
                result = (info.orientation - degrees + 360) % 360;
            }

            // mParameters is null until surfaceChanged or setParameters runs; until then, only the
            // preview orientation is set.
            if (mParameters != null) {
                mParameters.setRotation(result);
                mCamera.setParameters(mParameters);
            }

            mCamera.setDisplayOrientation(result);
        }
    }

    private Camera.Size chooseBestPreviewSize(List<Camera.Size> previewSizes, int maxHeight) {
        float preferredAspectRatio = 4.0f / 3.0f;
        float flippedPreferredAspectRatio = 3.0f / 4.0f;
        int numSizes = previewSizes.size();
        Camera.Size bestSize = null;
        for (int i = 0; i < numSizes; i++) {
            if (previewSizes.get(i).height <= maxHeight) {
                float actualAspectRatio = ((float) previewSizes.get(i).width / previewSizes.get(i).height);
                if ((actualAspectRatio == preferredAspectRatio) || (actualAspectRatio == flippedPreferredAspectRatio)) {
                    if (bestSize == null || (bestSize.height < previewSizes.get(i).height))
                        bestSize = previewSizes.get(i);
                }
            }
        }
        return bestSize;
    }

    /**
     * Keeps only sizes no taller than maxHeight whose float ratio equals 4:3 or 3:4 exactly, and
     * returns the tallest, or the first of equal heights. With maxHeight 1080: 1440x1080
     * qualifies, 1920x1080 fails the ratio, and 2048x1536 is too tall, so 1440x1080 wins.
     */
    private Camera.Size chooseBestPhotoSize(List<Camera.Size> pictureSizes, int maxHeight) {
        float preferredAspectRatio = 4.0f / 3.0f;
        float flippedPreferredAspectRatio = 3.0f / 4.0f;
        int numSizes = pictureSizes.size();
        Camera.Size bestSize = null;
        for (int i = 0; i < numSizes; i++) {
            if (pictureSizes.get(i).height <= maxHeight) {
                float actualAspectRatio = ((float) pictureSizes.get(i).width / pictureSizes.get(i).height);
                if ((actualAspectRatio == preferredAspectRatio) || (actualAspectRatio == flippedPreferredAspectRatio)) {
                    if (bestSize == null || (bestSize.height < pictureSizes.get(i).height))
                        bestSize = pictureSizes.get(i);
                }
            }
        }
        return bestSize;
    }

    public void onClick(View v) {
        if (mCamera == null) {
            return;
        }
        // Shows the loading view and focuses first; if autofocus throws, the picture is taken
        // straight away.
        loadingView.setLoading(true);
        try {
            mCamera.autoFocus(this);
        } catch (Exception e) {
            e.printStackTrace();
            mCamera.takePicture(null, null, null, this);
        }
        // Disabled so a second tap cannot start another capture while one is pending.
        txvwShot.setEnabled(false);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (data != null) {
            try {
                helper.handlePictureTaken(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The picture is taken whether or not focusing succeeded.
        camera.takePicture(null, null, null, this);
    }

    /**
     * Replaces the cached parameters that onOrientationChanged writes back; the next
     * surfaceChanged overwrites them with the camera's own.
     */
    public void setParameters(Camera.Parameters parameters) {
        mParameters = parameters;
    }
}
