/*
 * Configuration holder mapped by Gson; fields without SerializedName match JSON keys by their own
 * names, while the three annotated fields read the webconsult, consult and call objects under
 * differently named Java fields.
 */
package com.bravafen.engagement.model;

import com.google.gson.annotations.SerializedName;

public class JsonResultConfig {
	public String url;
	public String mobileurl;
	public String appurl;
	public String difference;

	public String bridalJewelry;
	public String privacyPolicy;

	public boolean expertconsult;
	@SerializedName("webconsult")
	public JsonResultWebconsult webconsult;

	@SerializedName("consult")
	public JsonResultConsult consultData;

	@SerializedName("call")
	public JsonResultCall callData;

	public boolean facebook;
	public boolean twitter;

	public String ringdata;
	public boolean engPrices;
	public boolean ecomPrices;
	public boolean ecom;

	public String onboardingPath;
}
