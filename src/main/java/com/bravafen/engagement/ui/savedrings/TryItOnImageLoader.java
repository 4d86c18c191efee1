/*
 * Loads the picture URLs of a list of try-it-on pictures one at a time through an ImageLoader,
 * with this object as the callback target. start stores the result handler and requests the first
 * URL, and each success or failure callback requests the next one, so loads run one after another
 * in list order. When the queue is empty, the collected bitmaps go to the handler in a single
 * call; pictures that failed to load are left out.
 */
package com.bravafen.engagement.ui.savedrings;

import android.graphics.Bitmap;

import com.bravafen.engagement.model.TryItOnRingPicture;
import com.bravafen.engagement.precache.ImgHandler;
import com.bravafen.engagement.ui.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads a list of images into memory. The loading is asynchronous and asynchronous calls can be chained to happen serially.
 */
public class TryItOnImageLoader implements ImgHandler {

    public interface ResultHandler {
        void onImagesLoaded(List<Bitmap> images);
    }

    private List<Bitmap> images = new ArrayList<Bitmap>();
    private LinkedList<String> urlsToLoad = new LinkedList<String>();
    private ImageLoader imageLoader;
    private ResultHandler resultHandler;

    public TryItOnImageLoader(List<TryItOnRingPicture> imagesToLoad, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        for (TryItOnRingPicture image : imagesToLoad) {
            urlsToLoad.add(image.getImgUrl());
        }
    }

    /**
     * A null handler still works through the queue but reports nothing at the end.
     */
    public void start(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        loadNext();
    }

    private void loadNext() {
        if (urlsToLoad.size()==0) {
            if (resultHandler != null) {
                resultHandler.onImagesLoaded(images);
            }
        } else {
            // pop removes the head of the queue, so each URL is requested once.
            String url = urlsToLoad.pop();
            imageLoader.loadImage(this, url);
        }
    }

    public int getWidth () {
        return 150;
    }

    public int getHeight () {
        return 150;
    }

    @Override
    public void imageLoadInitiated(String imageUri) {
    }

    @Override
    public void handleBitmap(Bitmap bm, String imageUri) {
        // Bitmaps are added in the order their loads finish, which is list order because only one
        // load runs at a time.
        images.add(bm);
        loadNext();
    }

    @Override
    public void handleUnableToFetchBitmap(String imageUri) {
        loadNext();
    }

}
