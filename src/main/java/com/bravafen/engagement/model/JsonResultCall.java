/*
 * Holds a contact number string and its hours text.
 */
package com.bravafen.engagement.model;

public class JsonResultCall {
	public String hoursText;
	public String contactNumber;
}
