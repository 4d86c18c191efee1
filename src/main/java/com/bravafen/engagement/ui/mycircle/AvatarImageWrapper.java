/*
 * Turns each loaded bitmap into a round avatar before the inherited ImageWrapper handling shows
 * it. A non-null bitmap is replaced by a new square bitmap cut by toCircle.
 */
package com.bravafen.engagement.ui.mycircle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bravafen.engagement.ui.ImageWrapper;

/**
 * ImageWrapper that shows the bitmap as a round avatar.
 */
public class AvatarImageWrapper extends ImageWrapper {

    public AvatarImageWrapper(Activity activity, ImageView imgvw, String imgPath) {
        super(activity, imgvw, imgPath);
    }

    @Override
    public void handleBitmap(Bitmap bm) {
        // A null bitmap skips the crop and still reaches the base class as null.
        super.handleBitmap(bm == null ? null : toCircle(bm));
    }

    /**
     * Crops the centred square of the bitmap to a circle; the corners become transparent.
     */
    private static Bitmap toCircle(Bitmap bm) {
        int size = Math.min(bm.getWidth(), bm.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Canvas canvas = new Canvas(out);
        // Example: a 200x100 bitmap gives size 100, and the shift of (-50, 0) moves the circle
        // drawn at the source centre (100, 50) to (50, 50), filling the 100x100 output.
        canvas.translate(-(bm.getWidth() - size) / 2f, -(bm.getHeight() - size) / 2f);
        float radius = size / 2f;
        canvas.drawCircle(bm.getWidth() / 2f, bm.getHeight() / 2f, radius, paint);
        return out;
    }
}
