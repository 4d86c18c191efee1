/*
 * Pairs a US ring size with a local size string.
 */
package com.bravafen.engagement.model;

public class CountryRingSize {
	public String USsize;
	public String localSize;

	public CountryRingSize(String size,String local) {
		this.USsize = size;
		this.localSize = local;
	}

	/**
	 * Compares only localSize, null-safe, so two sizes with different USsize but equal localSize
	 * are equal.
	 */
	public boolean equals(Object obj) {
		if ((obj instanceof CountryRingSize))
		{
			CountryRingSize sz = (CountryRingSize)obj;
			if (sz.localSize == null ? this.localSize == null : sz.localSize.equals(this.localSize))
				return true;
		}
		
		return false;
	}

}
