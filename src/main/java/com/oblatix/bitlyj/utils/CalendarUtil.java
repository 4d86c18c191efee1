package com.oblatix.bitlyj.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Converts epoch-millisecond values by adding or subtracting zone offsets at that instant. A time of 0 is
 * returned unchanged by every conversion.
 */
public class CalendarUtil {
	public static final  String UTC    = "UTC";
	public static final  String EST    = "EST";
	
	public static TimeZone getTimezoneGMT() {
		return TimeZone.getTimeZone(UTC);
	}
	
	public static TimeZone getTimezoneEST() {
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
	
	/**
	 * Subtracts the default zone's offset at that instant. With -5h and 1h of daylight time,
	 * 1000 becomes 1000 + 18000000 - 3600000.
	 */
	public static long moveToLocalTime(long time) {
		if (time == 0) {
			return 0;
		}
		return time - TimeZone.getDefault().getOffset(time);
	}
	
	public static long moveToLocalTime(long time, TimeZone fromTZ) {
		if (time == 0) {
			return 0;
		}
		// Converts through moveToGMTTime using fromTZ, then removes the default zone's offset.
		long gmt = moveToGMTTime(time, fromTZ);
		return gmt - TimeZone.getDefault().getOffset(gmt);
	}
	
	public static long moveToGMTTime(long time) {
		if (time == 0) {
			return 0;
		}
		return time + TimeZone.getDefault().getOffset(time);
	}
	
	public static long moveToGMTTime(long time, TimeZone fromTZ) {
		if (time == 0) {
			return 0;
		}
		return time + fromTZ.getOffset(time);
	}

	
}
