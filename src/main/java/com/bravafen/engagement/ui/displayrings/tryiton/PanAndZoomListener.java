/*
 * Lets the user drag, pinch-scale and twist a ring overlay ImageView placed by RelativeLayout
 * margins. A touch-down strictly inside the minX..maxX, minY..maxY box starts a drag; a second
 * finger more than 10 pixels away starts a zoom that rotates the image matrix and rescales the
 * bitmap. The overlay, source bitmap, centre, scale and rotation are static, shared by every
 * instance and by the static applyNewImage, which FilterTask also calls. A listener must therefore
 * be constructed before applyNewImage is first used.
 */
package com.bravafen.engagement.ui.displayrings.tryiton;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravafen.engagement.AppUtils;

public class PanAndZoomListener implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static ImageView ringImageOverlay;
    public static Bitmap newImage;
    public static float finalScale;
    private static Bitmap ringBitmap;
    private static PointF ringCenter = new PointF();
    /**
     * Committed rotation in degrees; rotationTemp holds the live value during a gesture and is
     * copied here when a finger lifts. The constructor resets both to -350.
     */
    private static float rotation = -350;

    /**
     * Used both to decide whether a touch-down starts a drag and to clamp the drag margins.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int mode = NONE;
    private PointF start = new PointF();
    public static float rotationTemp = -350;
    private float startRotationPosition = 0.0f;
    private float oldDist = 1f;

    private Matrix matrix = new Matrix();
    private int parentWidth;
    private int parentHeight;
    private int ringPositionX;
    private int ringPositionY;
    private float oldScale;

    /**
     * Places the ring centre from the parent size, then shifts the margins by half the scaled
     * bitmap. For a 1080 by 1920 parent on a non-xlarge screen, handBitmapWidth is about 858.9 and
     * initialXPosition about 341, and initialYPosition is about 898. A 200 by 200 ring at scale
     * 0.5 then gets margins 291 and 848.
     */
    public PanAndZoomListener(ImageView ringImageOverlay, Bitmap newImageBMP, int parentWidth, int parentHeight, int minX, int maxX, int minY, int maxY, float scale) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        PanAndZoomListener.ringImageOverlay = ringImageOverlay;
        ringBitmap = newImageBMP;
        newImage = newImageBMP;

        double newPositionPercentage = 0.46772366930917325;
        double leftX = 0.2683544303797468;
        if (AppUtils.isDeviceXLargeScreen()) {
            newPositionPercentage = 0.41;
            leftX = 0.35;
        }
        double handBitmapWidth = parentHeight / 2.2354430379746835;
        double initialXPosition = handBitmapWidth * leftX;
        double centeringXPosition = (parentWidth - handBitmapWidth) / 2.0;
        initialXPosition = initialXPosition + centeringXPosition;

        double initialYPosition = parentHeight * newPositionPercentage;

        ringPositionX = (int) initialXPosition;
        ringPositionY = (int) initialYPosition;

        // ringCenter keeps the unshifted point so later rescales in applyNewImage stay centred on
        // it.
        ringCenter.set(ringPositionX, ringPositionY);
        // make sure ring center is in the center of the bitmap.
        ringPositionX = (int) (ringPositionX - ringBitmap.getWidth() * scale / 2.0f);
        ringPositionY = (int) (ringPositionY - ringBitmap.getHeight() * scale / 2.0f);

        finalScale = scale;
        oldScale = scale;
        rotation = -350.0f;
        rotationTemp = -350.0f;
    }

    public int getRingPositionX() {
        return ringPositionX;
    }

    public int getRingPositionY() {
        return ringPositionY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                start.set(event.getX(), event.getY());
                if (event.getX() > minX && event.getX() < maxX && event.getY() > minY && event.getY() < maxY) {
                    mode = DRAG;
                } else {
                    mode = NONE;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);

                // Finger angle when the second finger lands; zoom measures rotation relative to
                // it.
                startRotationPosition = rotation(event);

                if (oldDist > 10f) {
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Any finger lifting ends the gesture: the live rotation becomes the base and the
                // overlay's current margins become the origin for the next drag.
                rotation = rotationTemp;

                // saves ring position
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)ringImageOverlay.getLayoutParams();
                ringPositionX = relativeParams.leftMargin;
                ringPositionY = relativeParams.topMargin;
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    PointF curr = new PointF();
                    curr.set(event.getX(), event.getY());
                    // Example: start (100, 200), current (130, 190) and saved margins (50, 60)
                    // give left 80 and top 50 before clamping.
                    int left = (int) ((curr.x - start.x) + ringPositionX);
                    int top = (int) ((curr.y - start.y) + ringPositionY);
                    if (left > maxX) left = maxX;
                    if (left < minX) left = minX;
                    if (top < minY) top = minY;
                    if (top > maxY) top = maxY;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    ringCenter.set(newImage.getWidth() / 2 + left, newImage.getHeight() / 2 + top);
                    params.setMargins(left, top, 0, 0);
                    ringImageOverlay.setLayoutParams(params);

                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    float newRot = rotation(event);
                    zoom(newDist, newRot);
                }
                break;
        }
        return true; // indicate event was handled
    }

    public void zoom(float newDist, float rot) {
        // Example: the finger angle was 10 degrees at pointer-down and is 30 now, giving a
        // difference of -20. With a base of -350 the live rotation becomes -370, and the matrix
        // rotates by 370 degrees about the view centre.
        float rotationDiff = startRotationPosition - rot;
        rotationTemp = rotation + rotationDiff;

        matrix.setRotate(-rotationTemp, (ringImageOverlay.getWidth() / 2), (ringImageOverlay.getHeight() / 2));
        ringImageOverlay.setImageMatrix(matrix);
        if (newDist > 10f) {
            // With oldDist 100, newDist 120 and oldScale 0.5, newScale is 0.7. Steps reaching 0.2
            // or below or 1.5 or above are ignored and leave oldDist unchanged, so the next move
            // compares with the last accepted spacing.
            float scale = newDist / oldDist - 1;
            float newScale = oldScale + scale;
            if (newScale <= 0.2 || newScale >= 1.5) {
                return;
            }
            finalScale = newScale;
            oldDist = newDist;
            oldScale = finalScale;

            applyNewImage(ringBitmap);
        }

    }

    /**
     * Rebuilds the displayed bitmap from newRing at finalScale, resizes the view's layout params
     * to match and sets margins so the bitmap centre stays on ringCenter, then reapplies the live
     * rotation.
     */
    public static void applyNewImage(Bitmap newRing) {
        ringBitmap = newRing;
        Matrix matrix = new Matrix();
        matrix.setScale(finalScale, finalScale);
        newImage = Bitmap.createBitmap(newRing, 0, 0, newRing.getWidth(), newRing.getHeight(), matrix, true);
        ringImageOverlay.setImageBitmap(newImage);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) ringImageOverlay.getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ringImageOverlay.getLayoutParams();
        params.width = newImage.getWidth();
        params.height = newImage.getHeight();

        params.setMargins((int) ringCenter.x - newImage.getWidth() / 2, (int) ringCenter.y - newImage.getHeight() / 2, 0, 0);
        ringImageOverlay.setLayoutParams(params);
        matrix.setRotate(-rotationTemp, (ringImageOverlay.getWidth() / 2), (ringImageOverlay.getHeight() / 2));
        ringImageOverlay.setImageMatrix(matrix);
    }

    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Distance between the first two pointers, e.g. 50 for fingers at (0, 0) and (30, 40); the
     * event must hold at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void clearRingOverlay() {
        ringImageOverlay.setImageDrawable(null);
    }
}
