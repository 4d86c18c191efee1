/*
 * Shows a month grid where the user picks an appointment day, then passes the shared Calendar cal
 * to the hosting activity so it can go on to choosing a time. onCreateView starts cal at today and
 * builds the grid. The previous and next labels shift cal by a month, rebuild the grid through
 * buildCalendar and loadCal, and re-check the earlier pick with reapplyDayPicked. Grid taps reach
 * CalendarAdapter.handleItemClicked, which accepts only days that isAfterToday allows and records
 * them with dayOfMonthPicked. The picked day number stays in apptDayOfMonth across month changes,
 * while cal holds the displayed month and the picked day.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.widget.TCOTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SelectApptDateFragment extends ScheduleApptBaseFragment 
{	
	private static final String TAG = SelectApptDateFragment.class.getName();
	private static void logd(final String msg) { Log.d(TAG, msg); }

	private static final String BLANK = "";
	private static final SimpleDateFormat MONTH_YEAR_FORMAT = new SimpleDateFormat("MMMM yyyy", EngagementApp.instance().getLocale());
	private static final SimpleDateFormat SHORT_MONTH_FORMAT = new SimpleDateFormat("MMM", EngagementApp.instance().getLocale());
	private static final SimpleDateFormat DOW_FORMAT = new SimpleDateFormat("EE", EngagementApp.instance().getLocale());
	private static final SimpleDateFormat DAY_DATE_FORMAT = new SimpleDateFormat("E, MMM d", EngagementApp.instance().getLocale());
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a", EngagementApp.instance().getLocale());
		
	public static Fragment newApptInstance()
	{
		return ScheduleApptBaseFragment.newInstance(new SelectApptDateFragment(), 2, null);
	}
	
	public static Fragment editApptInstance(String apptId)
	{
		return ScheduleApptBaseFragment.newInstance(new SelectApptDateFragment(), 1, apptId);
	}

	/**
	 * Day number of the current pick, with 0 meaning none. getView compares it with each cell to
	 * draw the selection mark, and reapplyDayPicked clears it when it no longer fits the displayed
	 * month.
	 */
	private int apptDayOfMonth;
	
	/**
	 * Displayed month. buildCalendar and loadCal move its day field, and dayOfMonthPicked then
	 * sets it. This same object is what the helper receives.
	 */
	private Calendar cal;
	private TextView txvwPrevMonth;
	private TextView txvwNextMonth;
	private TextView txvwMonth;
	private TextView txvwNextStep;
	private GridView gridvwCal;
	/**
	 * Threshold for isAfterToday: one day after the view was created, at hour 1 with the minutes
	 * of that moment.
	 */
	private Calendar tomorrow;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View vw = inflater.inflate(R.layout.select_appt_date_fragment, container, false);
		txvwMonth = (TextView) vw.findViewById(R.id.sadf_txvw_month);
		txvwPrevMonth = (TextView) vw.findViewById(R.id.sadf_txvw_prevmonth);
		txvwPrevMonth.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// loadCal hides this label when the month before would be earlier than today's
				// month. The grid is rebuilt before the pick is re-checked, because
				// reapplyDayPicked tests the pick against the new month and sets cal's day after
				// buildCalendar has moved it.
				cal.add(Calendar.MONTH, -1);
				buildCalendar(cal);
				reapplyDayPicked();
			} 
		});
		txvwNextMonth = (TextView) vw.findViewById(R.id.sadf_txvw_nextmonth);
		txvwNextMonth.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				cal.add(Calendar.MONTH, +1);
				buildCalendar(cal);
				reapplyDayPicked();
			} 
		});
		
		gridvwCal = (GridView) vw.findViewById(R.id.sadf_grid_cal);
		gridvwCal.setHorizontalSpacing(1);
		gridvwCal.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// Positions map straight onto the adapter's cells, including the seven weekday
				// headers and the blanks, which handleItemClicked filters out by their -1 result.
				adapter.handleItemClicked(position);
			}
		});
		
		txvwNextStep = (TextView) vw.findViewById(R.id.sadf_txvw_picktime);
		// On phones a separate button moves on to the time step. On tablets it is not made visible
		// here, and handleItemClicked calls the helper instead.
		if (!AppUtils.isDeviceATablet())
		{
			txvwNextStep.setVisibility(View.VISIBLE);
			txvwNextStep.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					helper.handlePickTimeClicked(cal);
				}
			});
		} 
		
		// Comparing tomorrow at hour 1 with candidate days at hour 13 in isAfterToday leaves a
		// 12-hour margin each way, so tomorrow is selectable and today is not.
		tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 1);
		cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 1);
		buildCalendar(cal);
		// apptDayOfMonth outlives the view, so a rebuilt view reapplies the earlier pick when it
		// still fits the displayed month. This must come after buildCalendar, which moves cal's day.
		reapplyDayPicked();
		super.trackingSendView("/appointments/flagship/date");
		return vw;
	}
	
	public static interface SelectApptDateFragmentHelper
	{
		public void handlePickTimeClicked(Calendar cal);
	}
	
	private SelectApptDateFragmentHelper helper;
	
	/**
	 * The hosting activity must implement SelectApptDateFragmentHelper; any other activity fails
	 * here with a clearer ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			helper = (SelectApptDateFragmentHelper) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException("Activity must define SelectApptDateFragmentHelper");
		}
	}
	
	/**
	 * The title is formatted first because the later steps move cal. For March: cal is set to
	 * March 1 to read its weekday, moved forward a month to April 1, then back a day to March 31,
	 * which gives 31. cal is left on the month's last day.
	 */
	private void buildCalendar(Calendar cal)
	{	
		// get name of current month 
		final String currentMonth = MONTH_YEAR_FORMAT.format(cal.getTime()).toUpperCase(EngagementApp.instance().getLocale());
		
		// get number of days in current month
		cal.set(Calendar.DATE,1);
		final int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		cal.add(Calendar.MONTH,1);
		cal.add(Calendar.DATE,-1);
		final int lastDay = cal.get(Calendar.DATE);
		
		loadCal(currentMonth, lastDay, firstDayOfWeek);
	}

	/**
	 * Cell contract for the grid. handleClicked gives the day number, or -1 for a cell that cannot
	 * be picked, and equalsDayOfMonth decides whether the selection mark is drawn.
	 */
	private static interface GridItem
	{
		public int handleClicked();
		public boolean equalsDayOfMonth(int dayOfMonth);
	}
	
	/**
	 * Weekday headers and blank padding cells: they report -1 and never match a pick.
	 */
	private static class NonClickableGridItem implements GridItem
	{
		private String txt;
		public NonClickableGridItem(final String txt) { this.txt = txt; }
		@Override public int handleClicked() { return -1; }
		@Override public String toString() { return txt; }
		@Override public boolean equalsDayOfMonth(int dayOfMonth) { return false; }
	}

	private static class DayOfMonthGridItem implements GridItem
	{
		private int dayOfMonth;
		public DayOfMonthGridItem(final int dayOfMonth) { this.dayOfMonth = dayOfMonth; }
		@Override public int handleClicked() { return dayOfMonth; }
		@Override public String toString() { return Integer.toString(dayOfMonth); }
		@Override public boolean equalsDayOfMonth(int dayOfMonth) { return this.dayOfMonth == dayOfMonth; }
	}

	private GridItem[] days = null; 
	/**
	 * Scratch Calendar used by constructDOW only to format weekday names.
	 */
	private Calendar dow = Calendar.getInstance();
		
	/**
	 * Sets the scratch calendar's weekday and keeps the first letter of the upper-cased short
	 * name, giving a one-letter header in the app locale.
	 */
	private NonClickableGridItem constructDOW(final int day)
	{
		dow.set(Calendar.DAY_OF_WEEK, day);
		final String dayofweek = DOW_FORMAT.format(dow.getTime()).toUpperCase(EngagementApp.instance().getLocale());
		return new NonClickableGridItem(dayofweek.substring(0, 1));
	}
	
	/**
	 * Fills a seven-column grid: a header row, one blank per weekday before day 1, the dates, then
	 * blanks to finish the last week. A 31-day month starting on Wednesday (DAY_OF_WEEK 4) gives
	 * firstday 3 and (31 + 3) % 7 = 6, so one trailing blank and 7 + 3 + 31 + 1 = 42 cells. The
	 * neighbour labels come from the field cal, which must already be in the displayed month.
	 */
	public void loadCal(final String month, final int numDaysInMonth, final int firstDayOfWeek)
	{
		int firstday = firstDayOfWeek - 1;
		
		gridvwCal.setNumColumns(7);
		
		final int daysInNextMonth = (7 - ((numDaysInMonth + firstday) % 7)); 
		logd("loadCal month " + month + " firstday " + firstday + " numDaysInMonth " + numDaysInMonth + "daysInNextMonth " + daysInNextMonth);
		
		// allocate enough items for the day-of-week headers, the blanks before the first day, the dates and the blanks filling the last week
		days = new GridItem[7 + firstday + numDaysInMonth + daysInNextMonth];
		
		days[0] = constructDOW(Calendar.SUNDAY);
		days[1] = constructDOW(Calendar.MONDAY);
		days[2] = constructDOW(Calendar.TUESDAY);
		days[3] = constructDOW(Calendar.WEDNESDAY);
		days[4] = constructDOW(Calendar.THURSDAY);
		days[5] = constructDOW(Calendar.FRIDAY);
		days[6] = constructDOW(Calendar.SATURDAY);
		
		int baseidx = 7;
		
		for (int idx = 0; idx < firstday; idx++)
		{
			days[baseidx++] = new NonClickableGridItem(BLANK);
		}
		
        for (int idx = 0; idx < numDaysInMonth; idx++)
        {
        	days[baseidx++] = new DayOfMonthGridItem(idx+1);
        }
        
        for (int idx = 0; idx < daysInNextMonth; idx++)
        {
        	days[baseidx++] = new NonClickableGridItem(BLANK);
        }
        
        txvwMonth.setText(month);
        
        Calendar today = Calendar.getInstance();
        // Steps back a month to decide on the previous-month label, which is shown only when that
        // month is the current month or later. Calendar.add clamps the day, so in a non-leap year
        // March 31 lands on February 28.
        cal.add(Calendar.MONTH,-1);
        if (cal.get(Calendar.YEAR) > today.get(Calendar.YEAR)
        		|| (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) >= today.get(Calendar.MONTH)))
        {
            txvwPrevMonth.setVisibility(View.VISIBLE);
            txvwPrevMonth.setText(SHORT_MONTH_FORMAT.format(cal.getTime()).toUpperCase(EngagementApp.instance().getLocale()));
        }
        else
        {
    		txvwPrevMonth.setVisibility(View.INVISIBLE);
        }
        
        // Goes forward two months for the next label and back one to the displayed month. With
        // that clamping, March 31 ends as March 28, which is why callers reapply the pick
        // afterwards.
        cal.add(Calendar.MONTH,2);
        txvwNextMonth.setText(SHORT_MONTH_FORMAT.format(cal.getTime()).toUpperCase(EngagementApp.instance().getLocale()));
        cal.add(Calendar.MONTH,-1);

        adapter = new CalendarAdapter(getActivity(), days);
        gridvwCal.setAdapter(adapter);
        gridvwCal.setSelection(10);
	}
		
	private static class ViewHolder
	{
		ImageView selectedImage;
		TCOTextView txvwDay;
	}
	
	private CalendarAdapter adapter;
	
	/**
	 * Draws the cells and turns taps into picks. It reads apptDayOfMonth and cal from the
	 * fragment, so notifyDataSetChanged after a pick is enough to move the selection mark.
	 */
	private class CalendarAdapter extends ArrayAdapter<GridItem> 
	{
		private static final String INFLATER_SVC = "layout_inflater";
		private static final int RESOURCE = R.layout.calendar_item;
		
		private LayoutInflater inflater;

		public CalendarAdapter(Context context, GridItem[] list) 
		{
			super(context, RESOURCE, list);
			inflater = (LayoutInflater) getContext().getSystemService(INFLATER_SVC);
		}

		/**
		 * Ignores headers, blanks and days before tomorrow. On tablets it still calls the helper
		 * after every tap, ignored ones included, with cal as it stands.
		 */
		public void handleItemClicked(final int position)
		{
			GridItem dayStg = getItem(position);
			int dayClicked = dayStg.handleClicked();
			if (dayClicked != -1)
			{
				if (isAfterToday(dayClicked))
				{
					dayOfMonthPicked(dayClicked);
					notifyDataSetChanged();
				}
			}
			if (AppUtils.isDeviceATablet())
			{
				helper.handlePickTimeClicked(cal);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(RESOURCE, null);				
				holder = new ViewHolder();
				holder.selectedImage = (ImageView) convertView.findViewById(R.id.calitem_selectedimage);
				holder.txvwDay = (TCOTextView) convertView.findViewById(R.id.calitem_day);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			GridItem dayStg = getItem(position);
			holder.txvwDay.setText(dayStg.toString());
			holder.txvwDay.setTextSize(13f);
			
			// A recycled cell keeps the previous item's mark and colour, so both are reset before
			// being set for this item.
			holder.selectedImage.setVisibility(View.INVISIBLE);
			if (dayStg.equalsDayOfMonth(apptDayOfMonth))
			{
				holder.selectedImage.setVisibility(View.VISIBLE);
			}

			holder.txvwDay.setTextColorWithResId(android.R.color.black);
			int day = dayStg.handleClicked();
			if (day != -1)
			{
				// Days up to today are greyed but still drawn; handleItemClicked refuses them.
				if (!isAfterToday(day))
				{
					holder.txvwDay.setTextColorWithResId(R.color.build_nbr_gray);
				}
			}
				
			return convertView;
		}
	} // end class CalendarAdapter

	/**
	 * Re-checks a pick carried over from another month or from an earlier view. Day 31 picked in
	 * March is cleared when April is shown, because April has 30 days, and the next step is
	 * disabled. Day 15 would instead be re-selected in April.
	 */
	private void reapplyDayPicked()
	{
		if (apptDayOfMonth <= 0)
		{
			return;
		}
		if (apptDayOfMonth <= cal.getActualMaximum(Calendar.DAY_OF_MONTH) && isAfterToday(apptDayOfMonth))
		{
			dayOfMonthPicked(apptDayOfMonth);
		}
		else
		{
			apptDayOfMonth = 0;
			txvwNextStep.setEnabled(false);
		}
	}

	/**
	 * Moves cal to the chosen day so the helper receives a full date, and enables the phone's
	 * next-step button.
	 */
	private void dayOfMonthPicked(final int chosenDay)
	{
		apptDayOfMonth = chosenDay;
		cal.set(Calendar.DAY_OF_MONTH, chosenDay);
		txvwNextStep.setEnabled(true);
	}
	
	/**
	 * Builds the candidate in cal's year and month at hour 13 and compares it with tomorrow at
	 * hour 1. If today is the 10th, day 11 gives the 11th at 13h, later than the 11th at 1h, so
	 * the result is true. Day 10 gives the 10th at 13h, which is earlier, so the result is false.
	 */
	private boolean isAfterToday(int chosenDay)
	{		
		Calendar tmpcal = Calendar.getInstance();
		tmpcal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		tmpcal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		tmpcal.set(Calendar.DAY_OF_MONTH, chosenDay);
		tmpcal.set(Calendar.HOUR_OF_DAY, 13);
		return tmpcal.getTimeInMillis() > tomorrow.getTimeInMillis();
	}
	
}
