package com.bravafen.engagement.model;

/**
 * Plain holder; carat weight, ring size and image references are all kept as unparsed strings, and
 * the setters accept null without checks.
 */
public class Sku {

	private String id;
	private String caretWt;
	private String ringSize;
	private String image;
	private String tabletImage;
	
	// get the sku id
	public String getId() {
		return id;
	}
	
	// set the sku id
	public void setId(String _id) {
		id = _id;
	}
	
	// get carets
	public String getCaretWt() {
		return caretWt;
	}
	
	// set carets
	public void setCaretWt(String _caretWt) {
		caretWt = _caretWt;
	}
	
	public String getRingSize() {
		return ringSize;
	}
	
	public void setRingSize(String _ringSize) {
		ringSize = _ringSize;
	}
	
	// get the associated image
	public String getImage() {
		return image;
	}
	
	// set image
	public void setImage(String _image) {
		image = _image;
	}
	
	// get tablet image
	public String getTabletImage() {
		return tabletImage;
	}
	
	public void setTabletImage(String _image) {
		tabletImage = _image;
	}
}
