/*
 * Draws an eight-step waiting animation of four coloured squares meeting at the centre of a view,
 * one step per drawWaiting call. The squares sit top-left, top-right, bottom-right and bottom-left
 * of the centre, each recOffset pixels wide.
 */
package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.bravafen.engagement.R;

public class ImageLoadingAnimationHelper {
    private Paint paint1, paint2, paint3, paint4;
    private View vw;
    /**
     * Frame index from 1 to 8; reset returns it to 1.
     */
    int loadingStep = 1;
    private int recOffset;

    public ImageLoadingAnimationHelper(Context context, View imgvw) {
        vw = imgvw;

        recOffset = context.getResources().getDimensionPixelSize(R.dimen.loading_square_size);

        paint1 = new Paint();
        paint1.setColor(context.getResources().getColor(R.color.image_loading_wait1));
        paint2 = new Paint();
        paint2.setColor(context.getResources().getColor(R.color.image_loading_wait2));
        paint3 = new Paint();
        paint3.setColor(context.getResources().getColor(R.color.image_loading_wait3));
        paint4 = new Paint();
        paint4.setColor(context.getResources().getColor(R.color.image_loading_wait4));
    }

    public void reset() {
        loadingStep = 1;
    }

    private void drawSquares(Canvas canvas, Paint square1Paint, Paint square2Paint, Paint square3Paint, Paint square4Paint) {
        // Integer division happens before the float conversion: a width of 101 gives 50.
        float midX = vw.getWidth() / 2;
        float midY = vw.getHeight() / 2;

        // A null paint leaves that quadrant empty.
        if (square1Paint != null) {
            canvas.drawRect(midX - recOffset, midY - recOffset, midX, midY, square1Paint);
        }

        if (square2Paint != null) {
            canvas.drawRect(midX, midY - recOffset, midX + recOffset, midY, square2Paint);
        }

        if (square3Paint != null) {
            canvas.drawRect(midX, midY, midX + recOffset, midY + recOffset, square3Paint);
        }

        if (square4Paint != null) {
            canvas.drawRect(midX - recOffset, midY, midX, midY + recOffset, square4Paint);
        }
    }

    /**
     * Steps 1 to 3 show one to three squares and steps 4 to 8 show all four; each step moves every
     * colour one quadrant clockwise and puts the next colour top-left. For example paint1 sits
     * top-left at step 1, top-right at 2, bottom-right at 3, bottom-left at 4 and top-left again
     * at 5.
     */
    public void drawWaiting(Canvas canvas) {
        switch(loadingStep) {
            case 1:
                this.drawSquares(canvas, paint1, null, null, null);
                break;

            case 2:
                this.drawSquares(canvas, paint2, paint1, null, null);
                break;

            case 3:
                this.drawSquares(canvas, paint3, paint2, paint1, null);
                break;

            case 4:
                this.drawSquares(canvas, paint4, paint3, paint2, paint1);
                break;

            case 5:
                this.drawSquares(canvas, paint1, paint4, paint3, paint2);
                break;

            case 6:
                this.drawSquares(canvas, paint2, paint1, paint4, paint3);
                break;

            case 7:
                this.drawSquares(canvas, paint3, paint2, paint1, paint4);
                break;

            case 8:
                this.drawSquares(canvas, paint4, paint3, paint2, paint1);
                break;
        }

        // Wraps after 8 so the cycle repeats; step 8 draws the same frame as step 4.
        loadingStep++;
        if (loadingStep > 8) {
            loadingStep = 1;
        }
    }

}
