/*
 * Builds one page of the phone carousel from a card, inflating its layout into this LinearLayout.
 * The constructor fills in the title, the description, the optional legal text and an
 * index-of-total counter. It asks the helper to load the image, and adds a play arrow that hands
 * taps to the helper when the card has a video link and the region supports video. It shows left
 * and right arrows only where a neighbour exists, and routes their taps to the helper's move
 * methods. As an ImgHandler it takes a delivered bitmap and posts it to the handler before setting
 * it on the image view.
 */
package com.bravafen.engagement.ui.tiffanydifference;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.precache.ImgHandler;
import com.bravafen.engagement.ui.widget.DataLoadingImageView;

public class CardWidget extends LinearLayout implements ImgHandler {

    /**
     * Callbacks the card uses to reach its host; the horizontal fragment implements them, and this
     * class calls only moveLeft, moveRight, regionSupportsVideos, playVideo and loadImage.
     */
    public interface CardWidgetHelper {
        boolean isLeftMostCard();

        boolean isRightMostCard();

        void moveLeft();

        void moveRight();

        boolean regionSupportsVideos();

        void playVideo(String videoUrl);

        void loadImage(DataLoadingImageView imgvw, String imgUrl);
    }

    private CardWidgetHelper helper;
    /**
     * Bound to the looper of the thread that constructs the card, so handleBitmap can send the
     * bitmap back to that thread before touching the view.
     */
    private Handler handler = new Handler();
    /**
     * Set only when the card has an image URL; it stays null otherwise, which is what handleBitmap
     * checks before posting.
     */
    private DataLoadingImageView imgvw;

    public CardWidget(Context context, final TiffanyDifferenceHorizontalScrollFragment.TiffanyCard card,
            boolean isRegionAsian, final CardWidgetHelper helper) {
        super(context);

        this.helper = helper;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views as children of the card, so vw
        // is the card itself and the lookups below search those children.
        View vw = inflater.inflate(R.layout.tiffany_card_widget, this);

        TextView txvwTitle = (TextView) vw.findViewById(R.id.tcw_txvw_title);
        TextView txvwDescription = (TextView) vw.findViewById(R.id.tcw_txvw_description);
        TextView txvwLegal = (TextView) vw.findViewById(R.id.tcw_txvw_legal);
        TextView txvwPageCnt = (TextView) vw.findViewById(R.id.tcw_txvw_page);

        txvwTitle.setText(card.title);
        txvwDescription.setText(card.description);
        // Legal text is optional; the italic typeface is applied only when there is text,
        // otherwise the view keeps what the layout gives it.
        if (card.legal != null) {
            txvwLegal.setTypeface(AppUtils.getTiffayItalicTypeface());
            txvwLegal.setText(card.legal);
        }
        if (isRegionAsian) {
            txvwDescription.setGravity(Gravity.LEFT);
        }
        // The counter uses the one-based cardIdx, so the third of five cards formats
        // count_of_count with 3 and 5.
        txvwPageCnt.setText(getContext().getString(R.string.count_of_count, card.cardIdx, card.maxIdx));

        if (card.imgUrl != null) {
            imgvw = (DataLoadingImageView) vw.findViewById(R.id.tcw_imgvw_img);
            imgvw.setLoading(true);
            helper.loadImage(imgvw, card.imgUrl);
            // The play arrow and the tap handler need both a video link and region support;
            // without either, the image shows with no arrow and taps do nothing.
            if (card.videoHref != null) {
                if (helper.regionSupportsVideos()) {
                    ImageView imgvwPlayArrow = (ImageView) vw.findViewById(R.id.tcw_imgvw_video_play);
                    imgvwPlayArrow.setVisibility(View.VISIBLE);
                    imgvw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helper.playVideo(card.videoHref);
                        }
                    });
                }
            }
        }

        ImageView btnLeft = (ImageView) vw.findViewById(R.id.tcw_imgvw_leftarrow);
        // cardIdx is one-based, so 1 is the first card; INVISIBLE rather than GONE keeps the
        // arrow's space so the layout does not shift between cards.
        if (card.cardIdx == 1) {
            btnLeft.setVisibility(View.INVISIBLE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    helper.moveLeft();
                }
            });
        }

        ImageView btnRight = (ImageView) vw.findViewById(R.id.tcw_imgvw_rightarrow);
        // The last card has cardIdx equal to maxIdx, as in 5 of 5; a lone card, 1 of 1, hides both
        // arrows.
        if (card.cardIdx == card.maxIdx) {
            btnRight.setVisibility(View.INVISIBLE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    helper.moveRight();
                }
            });
        }
    }

    /**
     * Nothing to do when a load starts, because the loading state was already set in the
     * constructor.
     */
    @Override
    public void imageLoadInitiated(String imageUri) {

    }

    @Override
    public void handleBitmap(final Bitmap bm, String imageUri) {
        // imageUri is ignored, so any bitmap delivered here goes to this card's image; posting
        // runs setImageBitmap on the handler's thread whichever thread delivers it.
        if (imgvw != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imgvw.setImageBitmap(bm);
                }
            });
        }
    }

    /**
     * A failed fetch leaves the image view as it is.
     */
    @Override
    public void handleUnableToFetchBitmap(String imageUri) {

    }
}
