package com.oblatix.bitlyj.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * EST here is a region ID, so its offsets follow the New York daylight-saving rules.
 */
public class DateUtil {
	public static final  String UTC    = "UTC";
	public static final  String EST    = "America/New_York";
	
	public static TimeZone getTimezoneGMT() {
		return TimeZone.getTimeZone(UTC);
	}
	
	public static TimeZone getTimezoneNY() {
		return TimeZone.getTimeZone(EST);
	}	
	
	public static Calendar getCalendarInLocalTime() {
		return Calendar.getInstance();
	}

	public static Calendar getCalendarInLocalTime(long timeInMillis) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(timeInMillis);
		return now;
	}

	public static Calendar getCalendarInGMT() {
		return Calendar.getInstance(getTimezoneGMT());
	}
	
	public static long moveToGMTTime(long time, TimeZone fromTZ) {
		if (time == 0) {
			return 0;
		}
		return time + fromTZ.getOffset(time);
	}
	
	/**
	 * Adds fromTZ's offset at that instant, then subtracts toTZ's. From New York to UTC in July,
	 * time + (-18000000 + 3600000) - 0 = time - 14400000; in January, time - 18000000. Zero passes through.
	 */
	public static long moveToTimezone(long time, TimeZone fromTZ, TimeZone toTZ) {
		if (time == 0) {
			return 0;
		}
		long gmt = moveToGMTTime(time, fromTZ);
		return gmt - toTZ.getOffset(gmt);
	}

}
