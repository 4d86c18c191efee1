/*
 * Mutable holder that pairs a hand bitmap and a ring bitmap, each with the ImageView that shows
 * it, under an integer filter ID. It only stores and returns these values.
 */
package com.bravafen.engagement.ui.displayrings.tryiton;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class FilterMeta {
	private ImageView handImageView;
	private Bitmap hand;
	private ImageView ringImageView;
	private Bitmap ring;
	/**
	 * An int here, while FilterSelectFragment keys filters by String ID, so matching the two needs
	 * a conversion.
	 */
	private int filterId;
	
	/**
	 * Keeps the given references as they are, so the bitmaps and views stay shared with the
	 * caller.
	 */
	public FilterMeta(ImageView handImageView, Bitmap hand, ImageView ringImageView, Bitmap ring, int filterId) {
		this.handImageView = handImageView;
		this.hand = hand;
		this.ringImageView = ringImageView;
		this.ring = ring;
		this.filterId = filterId;
	}
	
	public ImageView getHandImageView() {
		return handImageView;
	}
	public void setHandImageView(ImageView handImageView) {
		this.handImageView = handImageView;
	}
	public Bitmap getHand() {
		return hand;
	}
	public void setHand(Bitmap hand) {
		this.hand = hand;
	}
	public ImageView getRingImageView() {
		return ringImageView;
	}
	public void setRingImageView(ImageView ringImageView) {
		this.ringImageView = ringImageView;
	}
	public Bitmap getRing() {
		return ring;
	}
	public void setRing(Bitmap ring) {
		this.ring = ring;
	}
	public int getFilterId() {
		return filterId;
	}
	public void setFilterId(int filterId) {
		this.filterId = filterId;
	}
}
