/* Stand-in for the GPUImage for Android library (a GL renderer, not rebuilt here: no GL under the JVM host): only the members this app calls; it makes no GL calls. */
package jp.co.cyberagent.android.gpuimage;

/** Only the shared coordinate tables are used by the app. */
public class GPUImageRenderer {

    /** Full-screen quad as a triangle strip: bottom left, bottom right, top left, top right. */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** Texture coordinates matching CUBE, unrotated. */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private GPUImageRenderer() {
    }
}
