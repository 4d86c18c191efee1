/*
 * Runs the selected filter on a hand photo and a ring image off the UI thread and passes the
 * results to the try-on screen. The constructor marks the loading view busy and clears
 * PreviewActivity.canChangeFilter at once, and onPostExecute restores both, so no new filter can
 * be chosen while this task runs. doInBackground takes shader asset paths and a vignette resource
 * from Filters by filter id. It renders the hand through a two-input GPU filter with a scaled
 * vignette, and the ring through a single-input GLSL filter. onPostExecute stores both bitmaps in
 * PreviewActivity's static fields, shows them, and rescales the ring overlay through
 * PanAndZoomListener.
 */
package com.bravafen.engagement.ui.displayrings.tryiton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.ui.widget.DataLoadingImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputImage;

/**
 * Asynchronously applies a filter.
 */
public class FilterTask extends AsyncTask<FilterMeta, Void, FilterTask.HandAndRingBitmaps> {

    private static final String TAG = FilterTask.class.getName();

    private DataLoadingImageView loadingView;
    /**
     * Assigned only when doInBackground starts, which is why getFilterId can report -1 before
     * then.
     */
    private FilterMeta filterMeta;

    private static void logd(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Carries both results from the background thread to onPostExecute; handBitmap is null when no
     * hand bitmap was supplied.
     */
    static class HandAndRingBitmaps {
        public Bitmap handBitmap;
        public Bitmap ringBitmap;
    }


    public FilterTask(DataLoadingImageView loadingView) {
        this.loadingView = loadingView;
        loadingView.setLoading(true);
        PreviewActivity.canChangeFilter = false;
    }

    private Context getAppCtx() {
        return EngagementApp.instance().getApplicationContext();
    }

    @Override
    protected HandAndRingBitmaps doInBackground(FilterMeta... params) {
        // Only the first parameter is read; an empty argument array fails here with
        // ArrayIndexOutOfBoundsException before the null check.
        filterMeta = params[0];
        if (filterMeta == null)
            throw new IllegalArgumentException("params[0] should contain a non-null FilterMeta object");
        HandAndRingBitmaps result = new HandAndRingBitmaps();
        int filterId = filterMeta.getFilterId();

        // For an id not registered in Filters, the SparseArray lookups give null shader paths and
        // the SparseIntArray lookup gives 0 as the vignette resource.
        String handShader = Filters.HAND_FILTERS.get(filterId);
        int handFilterVignette = Filters.FILTER_OVERLAYS.get(filterId);
        String ringShader = Filters.RING_FILTERS.get(filterId);
        // request garbage collection before allocating the filtered bitmaps
        System.gc();
        logd("apply hand filter");
        result.handBitmap = applyHandFilter(getAppCtx(), filterMeta.getHand(),
                handFilterVignette, handShader);
        logd("apply ring filter");

        result.ringBitmap = applyRingFilter(getAppCtx(), filterMeta.getRing(), ringShader);

        filterMeta.getFilterId();
        return result;
    }

    public int getFilterId() {
        return (filterMeta != null) ? filterMeta.getFilterId() : -1;
    }

    @Override
    protected void onPostExecute(HandAndRingBitmaps finalBitmaps) {
        // Runs on the UI thread after doInBackground returns, so filter changes are re-enabled
        // only once both bitmaps exist.
        loadingView.setLoading(false);
        PreviewActivity.canChangeFilter = true;
        ImageView handImageView = filterMeta.getHandImageView();

        // Stored even when null, so PreviewActivity sees a null hand when none was filtered.
        PreviewActivity.filteredHand = finalBitmaps.handBitmap;
        PreviewActivity.filteredRing = finalBitmaps.ringBitmap;

        if (handImageView != null) handImageView.setImageBitmap(finalBitmaps.handBitmap);
        ImageView ringImageView = filterMeta.getRingImageView();
        if (ringImageView != null) {
            ringImageView.setImageBitmap(finalBitmaps.ringBitmap);
            // Clears any background colour so only the ring's own pixels show over the hand.
            ringImageView.setBackgroundColor(EngagementApp.instance().getResources().getColor(android.R.color.transparent));
            // make sure image has right scale
            PanAndZoomListener.applyNewImage(finalBitmaps.ringBitmap);
        }
    }


    /**
     * Loads the ring fragment shader text from assets and renders the ring bitmap through a
     * GLSLFilter in GPUImage, returning the filtered bitmap GPUImage produces; ring must not be
     * null, as its size is read first.
     */
    private Bitmap applyRingFilter(Context context, Bitmap ring, String ringFilter) {
        Bitmap outMask =  Bitmap.createBitmap(ring.getWidth(),
                ring.getHeight(), Bitmap.Config.ALPHA_8);

        String ringShader = GlUtils.readFragmentShaderAssetFile(context, ringFilter);
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(ring);
        GLSLFilter glslFilter = new GLSLFilter(ringShader);
        gpuImage.setFilter(glslFilter);
        Bitmap  ringMask = gpuImage.getBitmapWithFilterApplied();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas tmpCanvas = new Canvas(outMask);
        tmpCanvas.drawBitmap(ringMask, 0, 0, paint);

        Bitmap finalBitmap = gpuImage.getBitmapWithFilterApplied();

        return finalBitmap;
    }


    /**
     * Applies the hand shader to the hand image, using the scaled vignette as second input.
     * @param ctx context
     * @param hand original hand, may be null.
     * @param localId raw resource id of the vignette.
     * @param fragmentShader asset path of the hand fragment shader.
     * @return filtered hand, or null if no hand was given.
     */
    private Bitmap applyHandFilter(Context ctx, Bitmap hand, int localId, String fragmentShader) {
        Bitmap finalBitmap = null;

        if (hand == null) {
            finalBitmap = null;
        } else {
            String handFilter = GlUtils.readFragmentShaderAssetFile(ctx, fragmentShader);
            GPUImageTwoInputImage twoInputImage = new GPUImageTwoInputImage(ctx);
            logd("hand image size w " + hand.getWidth() + " h " + hand.getHeight());
            twoInputImage.setImage(hand);

            // The vignette is scaled to exactly the hand's width and height so both shader inputs
            // line up pixel for pixel.
            Bitmap vignette = getVignette(ctx, hand.getWidth(), hand.getHeight(), localId);

            twoInputImage.setVignette(vignette);
            GPUImageTwoInputFilter twoInputFilter = new GPUImageTwoInputFilter(handFilter);
            twoInputImage.setFilter(twoInputFilter);
            finalBitmap = twoInputImage.getBitmapWithFilterApplied();
        }

        return finalBitmap;
    }

    /**
     * Decodes the raw vignette resource, scales it to width by height, and copies it into an
     * ALPHA_8 bitmap so only its alpha channel survives. The scaled full-colour copy is recycled
     * before returning, leaving the caller with just the alpha bitmap.
     */
    private Bitmap getVignette(Context ctx, int width, int height, int vignetteId) {
        Bitmap orig = BitmapFactory.decodeResource(ctx.getResources(), vignetteId);
        orig = Bitmap.createScaledBitmap(orig, width, height, true);
        Bitmap vignette = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(vignette);
        canvas.drawBitmap(orig, new Rect(0, 0, width, height), new Rect(0, 0, width, height), new Paint(Paint.ANTI_ALIAS_FLAG));
        orig.recycle();
        return vignette;
    }
}
