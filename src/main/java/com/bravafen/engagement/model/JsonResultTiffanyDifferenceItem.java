/*
 * One entry with header, content and legal text, a video, image strings for tablet, Android and
 * default, and a tablet height.
 */
package com.bravafen.engagement.model;

public class JsonResultTiffanyDifferenceItem {
	public String header;
	public String tabletimg;
	public String androidimg;
	public String content;
	public String legal;
	public String video;
	public int tabletheight;
	public String img;
}
