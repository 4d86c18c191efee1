package com.bravafen.engagement.adm;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Notification {

	public Data data;
	
	public static class Data{
		public R r;
	}
	
	public static class R{
		public String sku;
		public String grp;
		public String uid;
	}

	public Alert alert;

	public static class Alert{
		public String lockey;
		public ArrayList<String> locargs;
	}
	
	//the raw JSON uses the keys loc-args and loc-key, whose dashes cannot map to field names,
	//so they are renamed before parsing
	
	public static Notification parseRaw(String rawNotificationJSON) {
		// This is a plain text replace, so matching text inside values is renamed too. Gson then
		// fills Alert.lockey and Alert.locargs by field name.
		String json = rawNotificationJSON.replace("loc-args", "locargs");
		json = json.replace("loc-key", "lockey");
		Gson gson = new Gson(); 
		return gson.fromJson(json, Notification.class);

	}
}
