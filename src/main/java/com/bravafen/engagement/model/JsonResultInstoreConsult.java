/*
 * Same shape as JsonResultAppointmentConsultForm: service, title, description, tracking and field
 * list.
 */
package com.bravafen.engagement.model;

import java.util.ArrayList;

public class JsonResultInstoreConsult {
	public String service;
	public String title;
	public String description;
	public String tracking;
	public ArrayList<JsonResultConsultField> fields;
}
