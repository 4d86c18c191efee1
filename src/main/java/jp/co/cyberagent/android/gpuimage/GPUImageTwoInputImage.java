/*
 * Runs a two-input filter once, offscreen, over a main bitmap and a vignette bitmap and returns
 * the result as a bitmap. setFilter must be called before rendering, and the constructor rejects
 * devices without OpenGL ES 2.0.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImageTwoInputImage {

    private Bitmap mBitmap;
    private Bitmap mVignette;

    private GPUImageTwoInputFilter mFilter;

    public GPUImageTwoInputImage(final Context context) {
        if (!OpenGlUtils.supportsOpenGLES2(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }
    }

    public void setFilter(final GPUImageTwoInputFilter filter) {
        mFilter = filter;
    }

    public void setImage(final Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setVignette(final Bitmap vignette) {
        mVignette = vignette;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(mBitmap, mVignette);
    }

    /**
     * The buffer takes the main bitmap's size. Each call builds a new renderer and destroys the
     * filter afterwards, while texture deletion is only queued for the renderer's next draw.
     */
    public Bitmap getBitmapWithFilterApplied(final Bitmap bitmap, final Bitmap vignette) {
        GPUImageTwoInputRenderer renderer = new GPUImageTwoInputRenderer(mFilter);

        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(renderer);

        renderer.setImageBitmaps(bitmap, vignette);

        Bitmap result = buffer.getBitmap();
        mFilter.onDestroy();
        renderer.deleteImages();
        buffer.destroy();
        return result;
    }
}
