/*
 * One form field's attributes, including required and checked flags, a float width, placeholder
 * and a list of value-title choices.
 */
package com.bravafen.engagement.model;

import java.util.ArrayList;

public class JsonResultConsultField {

	public String name;
	public String value;
	public String type;
	public String label;
	public boolean required;
	public boolean checked;
	public float width;
	public String placeholder;
	public ArrayList<JsonResultInstoreConsultFieldData> data;
}
