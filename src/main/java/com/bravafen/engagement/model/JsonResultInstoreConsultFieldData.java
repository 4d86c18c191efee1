/*
 * One selectable choice: the stored value and its title.
 */
package com.bravafen.engagement.model;

public class JsonResultInstoreConsultFieldData {

	public String value;
	public String title;
}
