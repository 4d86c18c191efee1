/* Stand-in for the GPUImage for Android library (a GL renderer, not rebuilt here: no GL under the JVM host): only the members this app calls; it makes no GL calls. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * Off-screen drawing surface. With no GL, the renderer is never called (the app's
 * GPUImageTwoInputRenderer calls GLES20 in every callback), and getBitmap returns a blank
 * ARGB_8888 bitmap of the buffer's size.
 */
public class PixelBuffer {

    private final int width;
    private final int height;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
    }

    public Bitmap getBitmap() {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public void destroy() {
    }
}
