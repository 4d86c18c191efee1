/*
 * Builds a clickable ring tile out of an image view with a title text centred below it, sized and
 * styled from a parcelable Params bundle that callers can keep across instance saves. Clicks on
 * either child go to one OnItemClickListener, which receives the whole tile. As an ImgHandler it
 * is handed bitmaps from an image loader, and setImage records which path it expects so that
 * bitmaps for any other path are dropped. setImageSize and resetImageSize swap the image between a
 * square override size and the size given in Params.
 */
package com.bravafen.engagement.ui.displayrings;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.precache.ImgHandler;
import com.bravafen.engagement.ui.widget.DataLoadingImageView;

public class RingItemView extends RelativeLayout implements ImgHandler {

    /**
     * Layout settings for a tile; writeToParcel and the Parcel constructor must keep the same
     * field order, or values are read into the wrong fields when restored.
     */
    public static class Params implements Parcelable {
        public int imageWidth;
        public int imageHeight;
        public int imageLayoutRule = RelativeLayout.CENTER_IN_PARENT;
        public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
        public int titlePadding;
        public int fontSizeResourceId = R.dimen.h8;
        private Params(Parcel in) {
            imageWidth = in.readInt();
            imageHeight = in.readInt();
            imageLayoutRule = in.readInt();
            // The scale type is an enum, so it travels as a Serializable rather than as an int.
            scaleType = (ImageView.ScaleType) in.readSerializable();
            titlePadding = in.readInt();
            fontSizeResourceId = in.readInt();
        }

        public Params() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(imageWidth);
            out.writeInt(imageHeight);
            out.writeInt(imageLayoutRule);
            out.writeSerializable(scaleType);
            out.writeInt(titlePadding);
            out.writeInt(fontSizeResourceId);
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClicked(RingItemView item);
    }

    private DataLoadingImageView imageView;
    private TextView titleView;
    /**
     * Layout built from Params, reused by resetImageSize to undo setImageSize.
     */
    private RelativeLayout.LayoutParams imageSizeParams;
    /**
     * Square override layout whose width and height are filled in by setImageSize; the 0 width
     * given at 146 is only a starting value.
     */
    private RelativeLayout.LayoutParams altSizeParams;
    private OnItemClickListener listener;
    private ProductGroup group;

    //path of the expected image; bitmaps delivered for other paths are ignored
    private String imagePath;

    public RingItemView(Context context, OnItemClickListener listener, Params params) {
        super(context);

        this.listener = listener;
        imageView = new DataLoadingImageView(context, null);
        // The id must be set before the title's BELOW rule at 160 can refer to it.
        imageView.setId(R.id.ringitem_imageview);
        imageSizeParams = new RelativeLayout.LayoutParams(params.imageWidth, params.imageHeight);
        imageSizeParams.addRule(CENTER_HORIZONTAL);
        // With the default rule CENTER_IN_PARENT the image is centred both ways; other rules
        // combine with CENTER_HORIZONTAL.
        imageSizeParams.addRule(params.imageLayoutRule);
        imageView.setLayoutParams(imageSizeParams);
        imageView.setScaleType(params.scaleType);
        imageView.setLoading(true);
        addView(imageView);
        
        altSizeParams = new RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        altSizeParams.addRule(CENTER_HORIZONTAL);
        altSizeParams.addRule(params.imageLayoutRule);

        titleView = new TextView(context, null);
        titleView.setPadding(params.titlePadding, 0, params.titlePadding, 0);
        titleView.setTypeface(AppUtils.getTiffayTypeface());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(params.fontSizeResourceId));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        TypedValue outValue = new TypedValue();
        // The dimension is resolved as a float and used as the line-spacing multiplier, with 1.0
        // extra pixels added per line.
        getResources().getValue(R.dimen.text_line_height, outValue, true);
        float lineHeight = outValue.getFloat();
        titleView.setLineSpacing(1.0f, lineHeight);
        // The title is as wide as the image, so long names wrap within the image column.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(params.imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.BELOW, R.id.ringitem_imageview);
        titleParams.addRule(CENTER_HORIZONTAL);
        titleView.setLayoutParams(titleParams);
        addView(titleView);

        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcastOnClick();
            }
        });

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcastOnClick();
            }
        });
    }

    /**
     * A null listener makes clicks do nothing.
     */
    private void broadcastOnClick() {
        if (listener != null) {
            listener.onItemClicked(RingItemView.this);
        }
    }

    public void showText(boolean show) {
        if (show) {
            titleView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the title's space, so hidden-text tiles keep the
            // same height.
            titleView.setVisibility(INVISIBLE);
        }
    }

    public void setImageSize(int size) {
        altSizeParams.width = size;
        // The same params object is changed in place, so each call overrides the previous size;
        // for example, setImageSize(120) makes the image 120 by 120 until resetImageSize.
        altSizeParams.height = size;
        imageView.setLayoutParams(altSizeParams);
    }

    public void resetImageSize() {
        imageView.setLayoutParams(imageSizeParams);
    }

    public void setImage(String path) {
        // Setting the same path again keeps the current bitmap; a new or null path blanks the
        // image so an old ring is not shown while the new one loads.
        if (path == null || ! path.equals(imagePath)) {
            // Clear the previously shown image
            imageView.setImageBitmap(null);
        }
        imagePath = path;
    }

    public void setLoading(boolean awaitImage) {
        imageView.setLoading(awaitImage);
    }

    public void setGroup(ProductGroup group) {
        this.group = group;
        // group must be non-null; the title shows its formatted name.
        titleView.setText(group.getFormattedName());
    }

    public ProductGroup getGroup() {
        return group;
    }

    @Override
    public void imageLoadInitiated(String imageUri) { }

    @Override
    public void handleBitmap(Bitmap bm, String imageUri) {
        // imageUri must be non-null; a bitmap that arrives late for a path replaced by setImage is
        // discarded here.
        if ( imageUri.equals( imagePath )) {
            imageView.setImageBitmap(bm);
        }
    }

    @Override
    public void handleUnableToFetchBitmap(String imageUri) { }
}
