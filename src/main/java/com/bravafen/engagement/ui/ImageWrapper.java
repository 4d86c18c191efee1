/*
 * Adapts an ImageView to the ImgHandler callbacks. A delivered bitmap is applied only when its URI
 * equals the path the wrapper currently expects, and the view update is posted to the activity's
 * UI thread. setImagePath lets a reused wrapper ignore results from older requests.
 */
package com.bravafen.engagement.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.bravafen.engagement.precache.ImgHandler;
import com.bravafen.engagement.ui.widget.DataLoadingImageView;

import java.lang.ref.WeakReference;

public class ImageWrapper implements ImgHandler
{
    private static final String TAG = ImageWrapper.class.getName();

    private static void logd(String msg) 
    {
        Log.d(TAG, msg);
    }

    private ImageView imgvw;
    /**
     * Held weakly so a pending load does not keep a closed activity alive; once the activity has
     * been collected, the bitmap is dropped.
     */
    private WeakReference<Activity> activityReference;
    private String imgPath;
    
    public ImageWrapper(Activity activity, ImageView imgvw, String imgPath)
    {
        this.imgvw = imgvw;
        this.imgPath = imgPath;
        activityReference = new WeakReference<Activity>(activity);
    }
    
    public void setImagePath(String imgPath)
    {
        this.imgPath = imgPath;
    }
    
    @Override
    public void imageLoadInitiated(String imgUri)
    {
        // Do nothing
    }

    @Override
    public void handleBitmap(Bitmap bm, String imgUri)
    {
        // imgPath must be non-null. A URI that does not match means the result belongs to another
        // request, so it is ignored.
        if (imgPath.equals(imgUri))
        {
            handleBitmap(bm);
        }
    }

    @Override
    public void handleUnableToFetchBitmap(String imgUri)
    {
        // Only a DataLoadingImageView has a loading state to clear.
        if (imgPath.equals(imgUri) && imgvw instanceof DataLoadingImageView)
        {
            ((DataLoadingImageView) imgvw).setLoading(false);
        }
    }
    
    public void handleBitmap(final Bitmap bm)
    {
        if (activityReference.get() != null)
        {
            activityReference.get().runOnUiThread(new Runnable() {
                
                @Override
                public void run()
                {
                    imgvw.setImageBitmap(bm);    
                }
            });
        }
    }
}
