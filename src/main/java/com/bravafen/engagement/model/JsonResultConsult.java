/*
 * Holds two strings, phone and instore, for the consult options.
 */
package com.bravafen.engagement.model;

public class JsonResultConsult {
	public String phone;
	public String instore;
}
