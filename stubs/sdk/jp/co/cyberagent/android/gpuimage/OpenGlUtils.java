/* Stand-in for the GPUImage for Android library (a GL renderer, not rebuilt here: no GL under the JVM host): only the members this app calls; it makes no GL calls. */
package jp.co.cyberagent.android.gpuimage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;

public class OpenGlUtils {

    public static final int NO_TEXTURE = -1;

    private OpenGlUtils() {
    }

    /** Uploads nothing and returns usedTexId; recycles the bitmap when asked to. */
    public static int loadTexture(Bitmap img, int usedTexId, boolean recycle) {
        if (recycle && img != null) {
            img.recycle();
        }
        return usedTexId;
    }

    public static boolean supportsOpenGLES2(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = activityManager == null ? null : activityManager.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }
}
