package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bravafen.engagement.R;

/**
 * Draws a ring outline, centred, whose inner diameter on screen is the given size in millimetres,
 * so a real ring laid on the screen can be compared with it.
 */
public class RingSizeWidget extends View {
    private static final float MM_PER_INCH = 25.4f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float innerDiameterMm;

    public RingSizeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.tiffany_blue));
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
    }

    public void setSize(float innerDiameterMm) {
        this.innerDiameterMm = innerDiameterMm;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (innerDiameterMm <= 0) {
            return;
        }
        float diameterPx = innerDiameterMm / MM_PER_INCH * getResources().getDisplayMetrics().xdpi;
        // The stroke sits outside the inner diameter, so the inside edge matches the size.
        float radius = diameterPx / 2 + paint.getStrokeWidth() / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
