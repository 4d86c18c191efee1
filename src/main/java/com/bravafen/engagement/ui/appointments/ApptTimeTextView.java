/*
 * A text view for one appointment time slot: setTime stores the hour, minute and callback, and a
 * click reports them through that callback, then paints the view in the selected colour. deselect
 * restores the light colour; nothing here deselects the other slots.
 */
package com.bravafen.engagement.ui.appointments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.widget.TCOTextView;

public class ApptTimeTextView extends TCOTextView {
	public interface ApptTimeTextViewHelper {
		public void handleTimeChosen(int apptHour, int apptMin);
	}
	
	private int apptHour;
	private int apptMin;
	private ApptTimeTextViewHelper apptHelper;
	
	public ApptTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				apptHelper.handleTimeChosen(apptHour, apptMin);
				select();
			}
		});
	}
	
	/**
	 * Must run before the first click, since the click handler calls apptHelper directly.
	 */
	public void setTime(int apptHour, int apptMin, ApptTimeTextViewHelper apptHelper) {
		this.apptHour = apptHour;
		this.apptMin = apptMin;
		this.apptHelper = apptHelper;
	}
	
	public void deselect() {
		setBackgroundColor(getContext().getResources().getColor(R.color.tiffany_light_blue));
	}
	
	public void select() {
		setBackgroundColor(getContext().getResources().getColor(R.color.tiffany_dark_blue));
	}

}
