/*
 * Finds and deletes appointment entries in the Android calendar provider. getEventId looks up an
 * event by the appointment title and start time, and removeEvent deletes an event by that id. Both
 * pick the provider URI by SDK level and use the Context given to the constructor.
 */
package com.bravafen.engagement;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.Calendar;

public class CalendarHelper {
	private static final String DTSTART = "dtstart";
	private static final String CALENDAR_BASE_URI = "content://com.android.calendar";
	private static final String TITLE = "title";
	private static final String _ID = "_id";
	private static final String EVENT_URI = CALENDAR_BASE_URI + "/events";
	private Context context;

	public CalendarHelper(Context context) {
		this.context = context;
	}

	public long createEvent(long apptTime) {
		return 0;
	}

	public boolean removeEvent(long eventId) {
		ContentResolver cr = context.getContentResolver();

		Uri deleteUri = null;
		if (Build.VERSION.SDK_INT >= 14) {
			deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
		} else {
			deleteUri = ContentUris.withAppendedId(Uri.parse(EVENT_URI), eventId);
		}

		int rows = cr.delete(deleteUri, null, null);
		// A delete count of zero, as for an id that no longer exists, yields false.
		return rows > 0;
	}

	public long getEventId(Calendar cal) {
		return getEventId(cal.getTimeInMillis());
	}

	public long getEventId(long dtstart) {
		long eventId = 0;

		String[] proj = new String[] {
				_ID, DTSTART
		};
		// The match needs the localized appointment title and the exact start millis, so an event
		// moved by even one millisecond is not found, and the method then returns 0.
		String selection = "title = ? AND dtstart = ? ";
		String[] selArgs = new String[] {
				context.getString(R.string.appt_cal_title), String.valueOf(dtstart)
		};

		Uri uri = null;
		if (Build.VERSION.SDK_INT >= 14) {
			uri = CalendarContract.Events.CONTENT_URI;
		} else {
			uri = Uri.parse(EVENT_URI);
		}

		Cursor cursor = context.getContentResolver().query(uri, proj, selection, selArgs,
				DTSTART + " ASC");

		Log.d("DTSTART", "dtstart: " + dtstart);

		Log.d("CURSOR DUMP", DatabaseUtils.dumpCursorToString(cursor));

		// the last matching event wins
		while (cursor.moveToNext()) {
			eventId = cursor.getLong(0);
		}
		cursor.close();

		return eventId;
	}
}
