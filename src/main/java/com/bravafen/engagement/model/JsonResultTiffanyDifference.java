/*
 * Holds the list under the JSON key difference; the annotation lets the field be named items.
 */
package com.bravafen.engagement.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class JsonResultTiffanyDifference {

	@SerializedName("difference")
	public ArrayList<JsonResultTiffanyDifferenceItem> items;
}
