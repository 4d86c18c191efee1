/*
 * Loads an image by path into an ImageView or through an ImgHandler callback.
 */
package com.bravafen.engagement.ui;

import android.widget.ImageView;

import com.bravafen.engagement.precache.ImgHandler;

public interface ImageLoader 
{
    void loadImage(ImageView imgvw, String imgPath);
    void loadImage(ImgHandler imgHandler, String imgPath);
}
