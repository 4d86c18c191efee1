/*
 * Phone layout that shows the items as a ViewPager of CardWidgets. loadData turns each item into a
 * TiffanyCard with a one-based index, the total count and an image URL under the CLOUDFRONT base,
 * then installs a new MyAdapter. The adapter builds a CardWidget for each page with this fragment
 * as its helper. Arrow taps therefore move the pager, video taps launch a viewer and images load
 * through the base fragment. onCreateView must run before loadData or the move methods, since it
 * sets cardPager.
 */
package com.bravafen.engagement.ui.tiffanydifference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravafen.engagement.R;
import com.bravafen.engagement.ResourcesURLHelper;
import com.bravafen.engagement.URLHelper;
import com.bravafen.engagement.model.JsonResultTiffanyDifference;
import com.bravafen.engagement.model.JsonResultTiffanyDifferenceItem;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.widget.DataLoadingImageView;

public class TiffanyDifferenceHorizontalScrollFragment extends BaseFragment implements CardWidget.CardWidgetHelper,
        TiffanyDifferenceDataHandler {
    private static final String TAG = TiffanyDifferenceHorizontalScrollFragment.class.getName();
    private static void logd(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.tiffdiff_horizontal_scroll_fragment, container, false);

        // loadData, moveLeft and moveRight use the pager, so they depend on the view having been
        // created first.
        cardPager = (ViewPager) vw.findViewById(R.id.tdhs_viewpgr);

        return vw;
    }

    private ViewPager cardPager;
    /**
     * Null until the first loadData; each load replaces it with a new adapter over freshly built
     * cards.
     */
    MyAdapter adapter;

    public TiffanyDifferenceHorizontalScrollFragment() {}

    @Override
    public boolean isLeftMostCard() {
        logd("left current item " + cardPager.getCurrentItem() + " count " + adapter.getCount());
        return cardPager.getCurrentItem() == 0;
    }

    @Override
    public boolean isRightMostCard() {
        logd("right current item " + cardPager.getCurrentItem() + " count " + adapter.getCount());
        // With an empty adapter the bound is -1, so current item 0 still counts as rightmost.
        return cardPager.getCurrentItem() >= adapter.getCount() - 1;
    }

    @Override
    public void moveLeft() {
        // The card hides its left arrow on the first page, so this is reached only from index 1 or
        // more.
        cardPager.setCurrentItem(cardPager.getCurrentItem() - 1);
    }

    @Override
    public void moveRight() {
        cardPager.setCurrentItem(cardPager.getCurrentItem() + 1);
    }

    @Override
    public boolean regionSupportsVideos() {
        logd("Supports videos " + getCtrl().doesRegionSupportTiffanyDifferenceVideos());
        // Asked each time a card with a video link is built, not cached.
        return getCtrl().doesRegionSupportTiffanyDifferenceVideos();
    }

    @Override
    public void playVideo(String videoUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse(videoUrl);
        // The MIME type is fixed to video/mp4; the tracking label is the URL's last path segment,
        // so a link ending in /clip.mp4 sends clip.mp4.
        intent.setDataAndType(data, "video/mp4");
        startActivity(intent);
        super.trackingSendEvent("video - about", Uri.parse(videoUrl).getLastPathSegment(), "", 0L);
    }

    /**
     * An inner class, so each instance needs an enclosing fragment; cardIdx runs from 1 to maxIdx.
     */
    public class TiffanyCard {
            public String title;
            public String description;
            public int cardIdx, maxIdx;
            public String videoHref = null;
            public String imgUrl;
            public String legal;

            public TiffanyCard(String title, String description, String legal, int idx, int max, String imgUrl, String href) {
                this.title = title;
                this.description  = description;
                cardIdx = idx;
                maxIdx = max;
                videoHref = href;
                this.imgUrl = imgUrl;
                this.legal = legal;
            }
    }

    public class MyAdapter extends PagerAdapter {

        private TiffanyCard[] cards;

        private Context ctx;

        /**
         * Starts at -1 so the first setPrimaryItem, even for position 0, counts as a change and is
         * tracked.
         */
        int currentlyViewedPage = -1;

        public MyAdapter(TiffanyCard[] cards, Context ctx) {
            this.cards = cards;
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (this.cards != null) {
                count = this.cards.length;
            }

            return count;
        }

        /**
         * The pager can report the same primary page many times; the comparison sends one tracking
         * view per change, using /about for position 0 and a one-based suffix otherwise, so
         * position 2 sends /about/3.
         */
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (currentlyViewedPage != position) {
                if (position == 0) {
                    trackingSendView("/about");
                } else {
                    trackingSendView(String.format("/about/%s", position+1));
                }
                currentlyViewedPage = position;
            }
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // Built fresh for each page the pager asks for, reading the region flag each time; the
            // fragment serves as the card's helper.
            CardWidget widget = new CardWidget(ctx, this.cards[position],
                    TiffanyDifferenceHorizontalScrollFragment.this.getCtrl().isRegionCodeAsian(),
                    TiffanyDifferenceHorizontalScrollFragment.this);
            ((ViewPager) collection).addView(widget, 0);
            // Returning the widget makes it the page key that isViewFromObject and destroyItem
            // receive.
            return widget;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((CardWidget) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is the widget itself, so identity comparison finds it.
            return view == ((CardWidget) object);
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved; pages are rebuilt from the cards.
            return null;
        }
    }

    /**
     * Stores the card at idx with display number idx + 1, so idx 0 of 4 shows 1 of 4; the image
     * URL is the CLOUDFRONT base followed by item.img.
     */
    private void constructCard(TiffanyCard[] cards, JsonResultTiffanyDifference data, int idx, int max) {
        JsonResultTiffanyDifferenceItem item = data.items.get(idx);
        URLHelper urlHelper = new ResourcesURLHelper();
        String prefix = urlHelper.getURL(URLHelper.URLType.CLOUDFRONT);
        cards[idx] = new TiffanyCard(item.header, item.content, item.legal, idx + 1, max, prefix + item.img, item.video);

        logd("tiffany difference " + item.header);
    }

    @Override
    public void loadImage(DataLoadingImageView imgvw, String imgUrl) {
        // Card image loads go through the base fragment's loader.
        super.loadImage(imgvw, imgUrl);
    }

    @Override
    public void loadData(JsonResultTiffanyDifference data) {
        if (data != null) {
            // Builds one card for each entry in items.
            TiffanyCard[] cards = new TiffanyCard[data.items.size()];
            for (int i = 0; i < cards.length; i++) {
                constructCard(cards, data, i, cards.length);
            }

            // The activity is the context the card widgets are built with.
            adapter = new MyAdapter(cards, getActivity());
            // Installing a new adapter replaces the pages of any earlier load.
            cardPager.setAdapter(adapter);
        }
    }
}
