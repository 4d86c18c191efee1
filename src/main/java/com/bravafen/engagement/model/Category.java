package com.bravafen.engagement.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter category for one product type and ring type, holding the ids of its filters in the
 * order they were added.
 */
public class Category {

	public enum RingType {
		EngagementRing,
		WeddingBand
	}

	private String categoryId;
	private String name;
	private ProductGroup.ProductType productType;
	private RingType ringType;
	private List<String> filterList = new ArrayList<String>();

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ProductGroup.ProductType getProductType() {
		return productType;
	}

	public void setProductType(ProductGroup.ProductType productType) {
		this.productType = productType;
	}

	public RingType getRingType() {
		return ringType;
	}

	public void setRingType(RingType ringType) {
		this.ringType = ringType;
	}

	public void addFilterId(String filterId) {
		filterList.add(filterId);
	}

	public List<String> getFilterList() {
		return filterList;
	}
}
