/*
 * Shows the appointment slots offered on a chosen date and reports the picked hour and minute to
 * the hosting activity. initView reads the string array for the date's weekday and parses each
 * JSON entry into an ApptTime. It then splits the slots into morning and afternoon and lays each
 * group out under a header in rows of three. Each time view gets the fragment as its helper, so a
 * pick arrives in handleTimeChosen, which clears old selections and stores hour and min. Tablets
 * confirm the pick at once, and phones confirm through a button.
 */
package com.bravafen.engagement.ui.appointments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectApptTimeFragment extends ScheduleApptBaseFragment implements ApptTimeTextView.ApptTimeTextViewHelper
{
	private static final String TAG = SelectApptTimeFragment.class.getName();
	private static void logd(final String msg) { Log.d(TAG, msg); }

	/**
	 * Argument key holding the chosen date as epoch milliseconds.
	 */
	private static final String CHOSEN_DATE = "chosen-date";
	private static final SimpleDateFormat DAY_DATE_FORMAT = new SimpleDateFormat("EEEE, MMMM d", EngagementApp.instance().getLocale());
	
	/**
	 * A null date falls back to the current time.
	 */
	public static Fragment newApptInstance(Calendar chosenDate)
	{
		Fragment fragment = new SelectApptTimeFragment();
		Bundle args = new Bundle();
		args.putLong(CHOSEN_DATE, chosenDate == null ? System.currentTimeMillis() : chosenDate.getTimeInMillis());
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Needs the arguments set by newApptInstance. Each call returns a new Calendar, so changing it
	 * affects nothing else.
	 */
	protected Calendar getChosenDate()
	{
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(getArguments().getLong(CHOSEN_DATE));
		return date;
	}

	private ListView lstvwTimes;
	private TextView txvwApptTime;
	private TextView txvwPickTime;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View vw =inflater.inflate(R.layout.select_appt_time_fragment, container, false);
		lstvwTimes = (ListView) vw.findViewById(R.id.satf_lstvw);
		txvwApptTime = (TextView) vw.findViewById(R.id.satf_txvw_appt_date);
		txvwPickTime = (TextView) vw.findViewById(R.id.satf_txvw_confirm);
		// Phones confirm through this button, which calls the helper only after both hour and min
		// have been set.
		if (!AppUtils.isDeviceATablet())
		{
			txvwPickTime.setVisibility(View.VISIBLE);
			txvwPickTime.setOnClickListener(new View.OnClickListener() 
			{
				@Override public void onClick(View v) 
				{ 
					logd("onClick " + hour + " " + min);
					if ((hour != -1) && (min != -1))
					{
						helper.handleConfirmApptClicked(hour, min);
					}
				}
			});
		}
		// initView writes to lstvwTimes and txvwApptTime, so it must run after they are found.
		// helper was already set in onAttach, which comes before onCreateView.
		initView();
		super.trackingSendView("/appointments/flagship/time");
		return vw;
	}
	
	public static interface SelectApptTimeFragmentHelper
	{
		public void handleConfirmApptClicked(int hour, int min);
	}
	
	private SelectApptTimeFragmentHelper helper;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			helper = (SelectApptTimeFragmentHelper) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException("Activity must define SelectApptTimeFragmentHelper");
		}
	}

	/**
	 * Collects every slot passed to an ItemRow, null fillers included. It is static, shared by all
	 * instances, and initView clears it before rebuilding.
	 */
	private static ArrayList<ApptTime> times = new ArrayList<ApptTime>();
	private static final int HEADER_TYPE = 0;
	private static final int ITEM_TYPE = 1;
	
	/**
	 * One slot as a 24-hour hour and minute.
	 */
	private static class ApptTime
	{
		int hour;
		int min;
		public ApptTime(int hour, int min)
		{
			this.hour = hour;
			this.min = min;
		}
		/**
		 * Formats through the shared static cal and DISPLAY_TIME. For example, hour 14 and minute
		 * 30 give 2:30PM in an English locale.
		 */
		public String getDisplayTime()
		{
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			return DISPLAY_TIME.format(cal.getTime());
		}
	}
	
	private static final SimpleDateFormat DISPLAY_TIME = new SimpleDateFormat("h:mma");
	private static Calendar cal = Calendar.getInstance();
	
	/**
	 * Marker type so headers and slot rows can share one list.
	 */
	private interface TblRow {}
	
	private static class HeaderRow implements TblRow
	{
		public String header;
		
		public HeaderRow(final String header)
		{
			this.header = header;
		}
	}
	
	/**
	 * Up to three slots shown side by side, with missing slots null. setTextViews records the
	 * views currently drawing the row so deselectTextView can reach them.
	 */
	private static class ItemRow implements TblRow
	{
		public ApptTime t1;
		public ApptTime t2;
		public ApptTime t3;
		public ApptTimeTextView txvw1;
		public ApptTimeTextView txvw2;
		public ApptTimeTextView txvw3;
		
		public ItemRow(ApptTime t1, ApptTime t2, ApptTime t3)
		{
			this.t1 = t1;
			this.t2 = t2;
			this.t3 = t3;
			
			times.add(t1);
			times.add(t2);
			times.add(t3);
		}
		
		public void setTextViews(ApptTimeTextView txvw1, ApptTimeTextView txvw2, ApptTimeTextView txvw3)
		{
			this.txvw1 = txvw1;
			this.txvw2 = txvw2;
			this.txvw3 = txvw3;
		}
		
		public void deselectTextView()
		{
			if (txvw1 != null) txvw1.deselect();
			if (txvw2 != null) txvw2.deselect();
			if (txvw3 != null) txvw3.deselect();
		}
	}
	
	/**
	 * Header rows and slot rows use separate layouts and view types, so ListView hands back a
	 * recycled view only to a row of the same type.
	 */
	class ApptTimeAdapter extends BaseAdapter 
	{
		private static final String INFLATER_SVC = "layout_inflater";
		
		public final ArrayList<TblRow> rows;
		private LayoutInflater inflater;

		public ApptTimeAdapter(Context ctx, ArrayList<TblRow> rows) 
		{
			super();
			this.rows = rows;
			inflater = (LayoutInflater) ctx.getSystemService(INFLATER_SVC);
		}

		@Override public int getCount() { return rows.size(); }
		@Override public TblRow getItem(int position) { return rows.get(position); }
		@Override public long getItemId(int position) { return position; }
		/**
		 * Must match the two type ids, HEADER_TYPE 0 and ITEM_TYPE 1, each of which ListView
		 * requires to be below this count.
		 */
		@Override public int getViewTypeCount() { return 2; }
		/**
		 * No row is clickable as a list item. Picks come only from the time views inside slot
		 * rows.
		 */
		@Override public boolean isEnabled(int position) { return false; }

		/**
		 * Clears the selection on the views each slot row last recorded, before handleTimeChosen
		 * stores the new pick.
		 */
		public void deselectAllTimes()
		{
			int len = getCount();
			for (int idx = 0; idx < len; ++idx)
			{
				TblRow row = getItem(idx);
				if (row != null && row instanceof ItemRow)
				{
					((ItemRow) getItem(idx)).deselectTextView();
				}
			}
		}
		
		@Override
		public int getItemViewType(int position)
		{
			int type;
			if (rows.get(position) instanceof HeaderRow)
			{
				type = HEADER_TYPE;
			}
			else
			{
				type = ITEM_TYPE;
			}
			return type;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (getItemViewType(position) == HEADER_TYPE)
			{
				HeaderViewHolder holder = null;
				if (convertView == null)
				{
					convertView = inflater.inflate(R.layout.appt_time_list_hdr, null);				
					holder = new HeaderViewHolder();			
					holder.txvwHdr = (TextView) convertView.findViewById(R.id.atlh_txvw);
					convertView.setTag(holder);
				}
				else
				{
					holder = (HeaderViewHolder) convertView.getTag();
				}
				
				HeaderRow obj = (HeaderRow) getItem(position);
				holder.txvwHdr.setText(obj.header);
			}
			else
			{
				ItemViewHolder holder = null;
				if (convertView == null)
				{
					convertView = inflater.inflate(R.layout.appt_time_list_item, null);				
					holder = new ItemViewHolder();				
					holder.txvwTime1 = (ApptTimeTextView) convertView.findViewById(R.id.atli_txvw_time1);
					holder.txvwTime2 = (ApptTimeTextView) convertView.findViewById(R.id.atli_txvw_time2);
					holder.txvwTime3 = (ApptTimeTextView) convertView.findViewById(R.id.atli_txvw_time3);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ItemViewHolder) convertView.getTag();
				}
				
				ItemRow obj = (ItemRow) getItem(position);
				setTime(obj.t1, holder.txvwTime1);
				setTime(obj.t2, holder.txvwTime2);
				setTime(obj.t3, holder.txvwTime3);
				obj.setTextViews(holder.txvwTime1, holder.txvwTime2, holder.txvwTime3);
			}
			return convertView;
		}

		/**
		 * Binds one slot to its view. A null slot makes the view INVISIBLE rather than GONE, so
		 * the other slots keep their columns. Selection is worked out again from hour and min
		 * because a recycled view may still show another slot's state.
		 */
		private void setTime(final ApptTime time, final ApptTimeTextView txvw)
		{
			Log.d("jordan", "time: " + time);
			if (time != null)
			{
				txvw.setTime(time.hour, time.min, SelectApptTimeFragment.this);
				txvw.setText(time.getDisplayTime());
				txvw.setVisibility(View.VISIBLE);
				if (time.hour == hour && time.min == min)
				{
					txvw.select();
				}
				else
				{
					txvw.deselect();
				}
			}
			else
			{
				txvw.setVisibility(View.INVISIBLE);
			}
		}
	}
		
	static class HeaderViewHolder 
	{
		TextView txvwHdr;
	}
	
	static class ItemViewHolder 
	{
		ApptTimeTextView txvwTime1;
		ApptTimeTextView txvwTime2;
		ApptTimeTextView txvwTime3;
	}
	
	/**
	 * Weekdays follow Calendar numbering, 1 for Sunday to 7 for Saturday, so a Sunday reads
	 * flagship_store_appt_times_1. All seven arrays must exist: getIdentifier returns 0 for an
	 * unknown name, and getStringArray then throws.
	 */
	private void initView()
	{		
		times.clear();
		txvwApptTime.setText(DAY_DATE_FORMAT.format(getChosenDate().getTime()));

		int dayOfWeek = getChosenDate().get(Calendar.DAY_OF_WEEK);
		int resId = getResources().getIdentifier("flagship_store_appt_times_" + dayOfWeek, "array", 
				getActivity().getPackageName());
		String[] at = getResources().getStringArray(resId);
		
		List<ApptTime> apptTimesMorning = new ArrayList<ApptTime>();
		List<ApptTime> apptTimesAfternoon = new ArrayList<ApptTime>();
		
		for (String s : at)
		{
			ApptTime time = getApptTime(s);
			// Hour 12 and later goes to the afternoon, so 12:00 counts as afternoon. A group with
			// no slots gets no header.
			if (time.hour < 12)
			{
				apptTimesMorning.add(time);
			}
			else
			{
				apptTimesAfternoon.add(time);
			}
		}
		
		ArrayList<TblRow> rows = new ArrayList<TblRow>();
		if (apptTimesMorning.size() > 0)
		{
			rows.add(new HeaderRow(getString(R.string.morning)));
			addApptTimesToRows(rows, apptTimesMorning);
		}
		
		if (apptTimesAfternoon.size() > 0)
		{
			rows.add(new HeaderRow(getString(R.string.afternoon)));
			addApptTimesToRows(rows, apptTimesAfternoon);
		}
		
		adapter = new ApptTimeAdapter(getActivity(), rows);
		lstvwTimes.setAdapter(adapter);
	}
	
	/**
	 * Cuts the list into rows of three. Seven slots give rows of 0–2, 3–5, and 6 followed by two
	 * null fillers.
	 */
	private void addApptTimesToRows(ArrayList<TblRow> rows, List<ApptTime> apptTimes)
	{
		for (int idx = 0; idx < apptTimes.size(); idx += 3)
		{
			ApptTime time1 = null;
			if (idx < apptTimes.size())
			{
				time1 = apptTimes.get(idx);
			}
			
			ApptTime time2 = null;
			if (idx + 1 < apptTimes.size())
			{
				time2 = apptTimes.get(idx + 1);
			}
			
			ApptTime time3 = null;
			if (idx + 2 < apptTimes.size())
			{
				time3 = apptTimes.get(idx + 2);
			}
			
			rows.add(new ItemRow(time1, time2, time3));
		}
	}
	
	/**
	 * Returns null when index is past the end of at.
	 */
	private ApptTime getApptTime(String[] at, int index) 
	{
		ApptTime time = null;
		if (index < at.length)
		{
			String s = at[index];
			time = getApptTime(s);
		}
		return time;
	}
	
	/**
	 * Each entry is a JSON object with integer hour and minute fields. Null input or a JSON parse
	 * error gives null.
	 */
	private ApptTime getApptTime(String s)
	{
		ApptTime time = null;
		if (s != null)
		{
			try
			{
				JSONObject obj = new JSONObject(s);
				int hour = (Integer) obj.get("hour");
				int minute = (Integer) obj.get("minute");
				time = new ApptTime(hour, minute);
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return time;
	}
	
	/**
	 * -1 means no time has been picked yet. setTime also compares each slot with these to mark the
	 * selection.
	 */
	private int hour = -1;
	private int min = -1;
	private ApptTimeAdapter adapter;
	
	/**
	 * Callback from the time views. Old selections are cleared before the new hour and min are
	 * stored, and then tablets confirm at once while phones only enable the confirm button.
	 */
	@Override
	public void handleTimeChosen(int hour, int min)
	{
		adapter.deselectAllTimes();
		this.hour = hour;
		this.min = min;
		if (AppUtils.isDeviceATablet())
		{
			helper.handleConfirmApptClicked(hour, min);
		}
		else
		{
			txvwPickTime.setEnabled(true);
		}
		logd("selected time is " + hour + ":" + min);
	}	
}
