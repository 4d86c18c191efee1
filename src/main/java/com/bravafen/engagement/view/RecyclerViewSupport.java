/*
 * Turns a RecyclerView into a horizontal carousel whose items can sit centered in the visible
 * area. addHorizontalCenteredLayoutSupport installs a horizontal LinearLayoutManager, an item
 * decoration that pads the first and last items so they can reach the center, and a scroll
 * listener. When scrolling stops, that listener snaps the item under the center point and reports
 * start/stop and center-item changes. getCenterItem finds the child under the midpoint of the
 * padded area, and snapToCenter scrolls by the gap between that midpoint and the child's center;
 * the listener and the resize animation both reuse this pair.
 */
package com.bravafen.engagement.view;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RecyclerViewSupport {


    /**
     * Either holder may be null when RecyclerView has no holder for that position, as with the -1
     * position before the first report.
     */
    public interface OnCenterItemChangeListener {
        public void onCenterItemChanged(RecyclerView.ViewHolder oldItem, RecyclerView.ViewHolder newItem);
    }

    public interface OnScrollStateChangedListener {
        public void onStartScrolling();
        public void onStopScrolling();
    }

    /**
     * Replaces the view's layout manager and scroll listener, so a later setLayoutManager or
     * setOnScrollListener undoes this support; either listener argument may be null.
     */
    public static LinearLayoutManager addHorizontalCenteredLayoutSupport(RecyclerView recyclerView,
                                                                          boolean snapToCenter,
                                                                          OnCenterItemChangeListener itemChangeListener,
                                                                          OnScrollStateChangedListener scrollStateChangedListener) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration decorator = new HorizontalCenteredFirstAndLastItemDecorator();
        recyclerView.addItemDecoration(decorator);

        HorizontalCenteredScrollListener scrollListener = new HorizontalCenteredScrollListener();
        scrollListener.setSnapEnabled(snapToCenter);
        scrollListener.setOnCenterItemChangeListener(itemChangeListener);
        scrollListener.setOnScrollStateChangedListener(scrollStateChangedListener);
        recyclerView.setOnScrollListener(scrollListener);

        if (snapToCenter) {
            recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        }

        return layoutManager;
    }


    /**
     * Example: width 1000 with no padding gives a midpoint of 500; an item with decorated left
     * 300, no margin and decorated width 200 has its center at 400, so scrollAdjustX is 100 and
     * the view scrolls by -100, moving the content right until that center is at 500.
     */
    private static void snapToCenter(RecyclerView recyclerView, View centerItem, boolean smooth) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)centerItem.getLayoutParams();

        int leftDecorationWidth = layoutManager.getDecoratedLeft(centerItem) - params.leftMargin;
        int centerItemCenter = leftDecorationWidth + (layoutManager.getDecoratedMeasuredWidth(centerItem) / 2);
        int paddingLeft = layoutManager.getPaddingLeft();
        int viewWidth = layoutManager.getWidth() - layoutManager.getPaddingRight();
        int scrollCenterX = (viewWidth - paddingLeft) / 2;
        int scrollAdjustX = scrollCenterX - centerItemCenter;

        if (Math.abs(scrollAdjustX) > 0) {
            if (smooth) {
                recyclerView.smoothScrollBy(-scrollAdjustX, 0);
            } else {
                recyclerView.scrollBy(-scrollAdjustX, 0);
            }
        }
    }

    /**
     * Probes halfway across the padded width and halfway down the padded height; returns null when
     * no child covers that point, such as a gap between items.
     */
    public static View getCenterItem(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int center;
        int height;

        int paddingLeft = layoutManager.getPaddingLeft();
        int viewWidth = layoutManager.getWidth() - layoutManager.getPaddingRight();
        center = (viewWidth - paddingLeft) / 2;

        int paddingTop = layoutManager.getPaddingTop();
        int viewHeight = layoutManager.getHeight() - layoutManager.getPaddingBottom();
        height = (viewHeight - paddingTop) / 2;

        return recyclerView.findChildViewUnder(center, height);
    }

    public static void snapCenterItem(RecyclerView recyclerView) {
        View center = getCenterItem(recyclerView);
        if (center != null) {
            snapToCenter(recyclerView, center, true);
        }
    }


    /**
     * The animation runs on recyclerView itself, so its own width and x change; timeToResize is in
     * milliseconds.
     */
    public static void resizeAndRecenter(RecyclerView recyclerView, int newWidth,
                                         int timeToResize) {

        Animation resizeAndRecenterAnimation = new ResizeAndRecenterAnimation(recyclerView, newWidth);
        resizeAndRecenterAnimation.setDuration(timeToResize);
        recyclerView.startAnimation(resizeAndRecenterAnimation);
    }


    /**
     * Gives the first item a left offset and the last item a right offset of midpoint minus half
     * the item width. Example: a padded width of 1000 and a first item 200 wide give a 400 offset,
     * so the list starts with that item centered.
     */
    public static class HorizontalCenteredFirstAndLastItemDecorator extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int itemPosition = parent.getChildPosition(view);

            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

            int paddingLeft = layoutManager.getPaddingLeft();
            int viewWidth = layoutManager.getWidth() - layoutManager.getPaddingRight();
            int center = (viewWidth - paddingLeft) / 2;

            // we need to measure here (unless we know our specs)
            // as the decoration comes usually before the measurement
            view.measure(0, 0);
            // Measure specs of 0 are UNSPECIFIED, so this is the item's unconstrained preferred
            // width, which may differ from its laid-out width.
            int halfViewWidth = view.getMeasuredWidth() / 2;

            // A one-item list gets only the left offset, because position 0 matches here before
            // the last-item check.
            if (itemPosition == 0) {
                outRect.left = center - halfViewWidth;
            } else if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.right = center - halfViewWidth;
            }
        }
    }

    public static class HorizontalCenteredScrollListener extends RecyclerView.OnScrollListener {

        private final static String TAG = "[scroll] HorizListener";

        private OnCenterItemChangeListener onCenterItemChangeListener;

        private OnScrollStateChangedListener onScrollStateChangedListener;

        private boolean snapEnabled;

        /**
         * Cleared when a drag or settle starts and set after the idle handling, so repeated idle
         * callbacks with no motion between them snap and notify only once.
         */
        private boolean autoSet;

        private boolean isSnappingToCenter;

        private int lastCenterViewPosition = -1;

        public boolean isSnapEnabled() {
            return snapEnabled;
        }

        public void setSnapEnabled(boolean snapEnabled) {
            this.snapEnabled = snapEnabled;
        }

        public OnCenterItemChangeListener getOnCenterItemChangeListener() {
            return onCenterItemChangeListener;
        }

        public void setOnCenterItemChangeListener(OnCenterItemChangeListener onCenterItemChangedListener) {
            this.onCenterItemChangeListener = onCenterItemChangedListener;
        }

        public void setOnScrollStateChangedListener(OnScrollStateChangedListener onScrollStateChangedListener) {
            this.onScrollStateChangedListener = onScrollStateChangedListener;
        }

        /**
         * Reports only when the position under the center differs from the last one reported, then
         * records it so the same item is not reported twice.
         */
        protected void checkForNewCenterItem(RecyclerView recyclerView) {
            if (onCenterItemChangeListener != null) {
                View centerView = getCenterItem(recyclerView);
                int newCenterViewPosition = recyclerView.getChildPosition(centerView);
                if (newCenterViewPosition != lastCenterViewPosition) {
                    RecyclerView.ViewHolder oldCenter = recyclerView.findViewHolderForPosition(lastCenterViewPosition);
                    RecyclerView.ViewHolder newCenter = recyclerView.findViewHolderForPosition(newCenterViewPosition);
                    onCenterItemChangeListener.onCenterItemChanged(oldCenter, newCenter);
                    lastCenterViewPosition = newCenterViewPosition;
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Any settle, including the smooth scroll a snap starts, makes the next idle state
            // count as a fresh stop.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                autoSet = false;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                if (!autoSet) {
                    if (snapEnabled) {
                        snapCenterItem(recyclerView);
                    }
                    if (onScrollStateChangedListener != null) {
                        Log.d(TAG, "calling stop scrolling. we are snapping to center though");
                        onScrollStateChangedListener.onStopScrolling();
                    }
                    autoSet = true;
                }

                // Runs on every idle state, using positions as they are when scrolling stops.
                checkForNewCenterItem(recyclerView);

            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                autoSet = false;

                if (onScrollStateChangedListener != null) {
                    onScrollStateChangedListener.onStartScrolling();
                }
            }
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    public static class ResizeAndRecenterAnimation extends Animation {

        private RecyclerView recyclerView;

        private View centerItem;

        private int targetWidth;

        private int startWidth;

        private int parentWidth;


        public ResizeAndRecenterAnimation(RecyclerView recyclerView, int targetWidth) {
            this.recyclerView = recyclerView;
            this.targetWidth = targetWidth;

        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // Linear blend of the widths; startWidth 600, targetWidth 1000 and interpolatedTime
            // 0.5 give 800.
            int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);

            //adjust the starting position of the view relevant to its width
            recyclerView.setX(parentWidth - newWidth);
            // With x at parentWidth - newWidth, a 1080-wide parent and width 800 put the view at x
            // 280, keeping its right edge at 1080.
            recyclerView.getLayoutParams().width = newWidth;
            // Invalidating decorations makes the first and last offsets be recomputed from the new
            // width.
            recyclerView.invalidateItemDecorations();
            recyclerView.requestLayout();
            // Re-centers without animation on every frame; when nothing was under the center at
            // start, no re-centering happens.
            if (centerItem != null) {
                snapToCenter(recyclerView, centerItem, false);
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            startWidth = width;
            this.parentWidth = parentWidth;
            centerItem = getCenterItem(recyclerView);
        }
    }
}
