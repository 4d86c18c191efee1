package com.bravafen.engagement.model;

import android.util.Log;

import com.bravafen.engagement.EngagementApp;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Class holding the price information associated with a SKU. 
 *
 */
public class SkuPriceInfo {
	private final static String TAG = "SkuPriceInfo";
	
	private String skuId;
	private Integer price;
	private boolean isPurchasable;
	private boolean isPriceShown;
	
	/**
	 * Get the Formatted price of the current sku
	 * @return formatted price
	 */
	public String getFormattedPrice() {
		// price must be set first: the Integer is unboxed into formatPrice(int), so a null price
		// throws NullPointerException.
		return formatPrice(price);
	}
	
	/**
	 * Get the skuId associated with this price.
	 * 
	 * @return
	 */
	public String getSkuId() {
		return skuId;
	}
	
	/**
	 * Set the skuId associated with this price.
	 * @param skuId
	 */
	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}
	
	/**
	 * Get the price associated with this sku
	 * @return
	 */
	public Integer getPrice() {
		return price;
	}
	
	/**
	 * Set the price associated with this sku.
	 * @param price price
	 */
	public void setPrice(Integer price) {
		this.price = price;
	}
	
	/**
	 * Get whether or not the sku is purchasable.
	 * 
	 * @return
	 */
	public boolean isPurchasable() {
		return isPurchasable;
	}
	
	/**
	 * Set whether or not this sku is purchasable
	 * 
	 * @param isPurchasable
	 */
	public void setPurchasable(boolean isPurchasable) {
		this.isPurchasable = isPurchasable;
	}
	
	/**
	 * Get whether or not this sku price has been selected to be shown in the UI.
	 * @return
	 */
	public boolean isPriceShown() {
		return isPriceShown;
	}
	
	/**
	 * Set whether or not this sku price should be shown in the UI.
	 * @param shown
	 */
	public void setPriceShown(boolean shown) {
		this.isPriceShown = shown;
	}
	
	/**
	 * The region code is split on "_": "en_US" gives language en and country US; a code with no
	 * underscore, or more than one, uses only its first part as the language. Fraction digits may
	 * drop to zero, so in en_US 1500 formats as "$1,500".
	 */
	public static String formatPrice( int price )
	{
		String country_language = EngagementApp.instance().getRegionCode();
		Locale locale;
		String[] parts = country_language.split("_");
		if (parts.length == 2) {
		  locale = new Locale(parts[0], parts[1]);
		} else {
		  locale = new Locale(parts[0]);
		}
		Log.d( TAG, "set Locale :" + locale.getDisplayCountry() );

		NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
		numberFormat.setMinimumFractionDigits( 0 );

		String ret = numberFormat.format(price).toString();

		return ret;
	}
}
