/*
 * Base for the appointment step fragments: newInstance stores a mode, EDIT_MODE or NEW_MODE, and
 * an optional appointment id in the arguments, and getApptId and getMode read them back.
 */
package com.bravafen.engagement.ui.appointments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bravafen.engagement.ui.BaseFragment;

public class ScheduleApptBaseFragment extends BaseFragment {

	private static final String APPT_ID = "appt-id";
	private static final String MODE = "mode";

	protected static final int EDIT_MODE = 1;
	protected static final int NEW_MODE = 2;

	/**
	 * Callers pass in a fresh fragment, which is returned with these arguments attached.
	 */
	protected static Fragment newInstance(Fragment fragment, int mode, String apptId) {
		Bundle args = new Bundle();
		args.putString(APPT_ID, apptId);
		args.putInt(MODE, mode);

		fragment.setArguments(args);

		return fragment;
	}

	protected String getApptId() {
		return getArguments().getString(APPT_ID);
	}

	protected int getMode() {
		return getArguments().getInt(MODE);
	}

}
