/*
 * Same two strings as JsonResultConsult, phone and instore, for the web consult.
 */
package com.bravafen.engagement.model;

public class JsonResultWebconsult {
	public String phone;
	public String instore;
}
