/*
 * Drives the appointment flow by swapping fragments in this activity's containers: landing,
 * appointment list, initial info, date, time and consult form. Each fragment reports back through
 * the helper callbacks, which advance the flow and hold the shared state: the appointment being
 * built (appt) and its chosen day (apptDateTime). The time step submits that appointment through
 * the controller. Controller results return through updateView, which closes the progress dialog
 * and then shows the success dialog or the fetched consult form. Tablets show date and time side
 * by side and submit from a separate button, while phones step through single screens.
 */
package com.bravafen.engagement.ui.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.oblatix.bitlyj.utils.DateUtil;
import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.CalendarHelper;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.Appointment;
import com.bravafen.engagement.model.JsonResultAppointmentConsultForm;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScheduleApptActivity extends BaseFragmentActivity implements
		AppointmentLandingFragment.AppointmentLandingFragmentHelper,
		AppointmentListFragment.AppointmentListFragmentHelper,
		ApptInitialInfoFragment.ApptInitialInfoFragmentHelper,
		SelectApptDateFragment.SelectApptDateFragmentHelper,
		SelectApptTimeFragment.SelectApptTimeFragmentHelper,
		ApptConsultFormFragment.ApptConsultFormFragmentHelper {

	/**
	 * Mode values passed to start(ctx, mode, apptId) and read back from the intent in onCreate.
	 */
	public static final int PICK_DATE_MODE = 0;
	public static final int PICK_TIME_MODE = 1;
	public static final int CONSULT_FORM = 2;

	private static final String MODE_EXTRA = "mode";
	private static final String APPT_ID_EXTRA = "apptId";
	/**
	 * Created once by getLandingFragment and reused whenever the flow returns to the landing
	 * screen.
	 */
	private AppointmentLandingFragment landingFragment;
	/**
	 * The appointment being built. It is set by the initial-info step or, in date-picking mode, in
	 * onCreate, and it is passed to the controller and to the success dialog.
	 */
	private Appointment appt;
	/**
	 * The day chosen in the date step; the confirm step adds the hour and minute to this same
	 * object.
	 */
	private Calendar apptDateTime;
	/**
	 * Holds a fetched consult form only until getConsultFormConfiguration hands it out once.
	 */
	private JsonResultAppointmentConsultForm consultFormConfiguration;
	/**
	 * Layout container ids that also identify each step when one fragment is hidden and another
	 * shown.
	 */
	private static final int APPT_LANDING_FRAGMENT = R.id.saa_frag_landing;
	private static final int APPT_LIST_FRAGMENT = R.id.saa_frag_appt_list;
	private static final int APPT_INITIAL_INFO_FRAGMENT = R.id.saa_frag_appt_initial_info;
	private static final int SELECT_DATE_FRAGMENT = R.id.saa_frag_appt_date;
	private static final int SELECT_TIME_FRAGMENT = R.id.saa_frag_appt_time;
	private static final int APPT_CONSULT_FORM_FRAGMENT = R.id.saa_frag_appt_consult_form;

	/**
	 * Used by the success dialog. The date reads as weekday, full month name and day of month, and
	 * the time like 2:30PM followed by the zone name.
	 */
	private static final SimpleDateFormat SUBMITTED_DATE = new SimpleDateFormat(
			"EEEE, MMMM d");
	private static final SimpleDateFormat SUBMITTED_TIME = new SimpleDateFormat(
			"h:mma z");
	/**
	 * Hour and minute last chosen on a tablet, kept until the submit button sends them; both stay
	 * 0 until a time is picked.
	 */
	private int mHour;
	private int mMin;
	/**
	 * Separate submit button; null when the current layout has no such view.
	 */
	private View mSubmitBtn;

	/**
	 * The id is added only when given, so onCreate can tell an edit of an existing appointment
	 * from a new one by whether the extra exists.
	 */
	public static void start(Context ctx, int mode, String apptId) {
		Intent intent = new Intent(ctx, ScheduleApptActivity.class);
		intent.putExtra(MODE_EXTRA, mode);
		if (apptId != null) {
			intent.putExtra(APPT_ID_EXTRA, apptId);
		}
		ctx.startActivity(intent);
	}

	/**
	 * With no mode extra, onCreate shows the landing screen.
	 */
	public static void start(Context ctx) {
		ctx.startActivity(new Intent(ctx, ScheduleApptActivity.class));
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle, R.layout.schedule_appt_activity);
		displayScreenTitle(R.string.make_appt);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra(MODE_EXTRA)) {
			int mode = intent.getIntExtra(MODE_EXTRA, -1);
			String apptId = null;
			if (intent.hasExtra(APPT_ID_EXTRA)) {
				apptId = intent.getStringExtra(APPT_ID_EXTRA);
			}

			// A mode stored with another type reads as -1 and, like any unknown value, falls to
			// the default case and shows no fragment.
			switch (mode) {
			case PICK_DATE_MODE:
				// This mode skips the initial-info step, so the appointment starts empty here.
				appt = new Appointment();
				if (apptId == null) {
					displayFragment(SELECT_DATE_FRAGMENT,
							SelectApptDateFragment.newApptInstance());
				} else {
					displayFragment(SELECT_DATE_FRAGMENT,
							SelectApptDateFragment.editApptInstance(apptId));
				}
				break;
			case PICK_TIME_MODE:
				// A time can only be picked after a date, so nothing is shown here.
				break;
			case CONSULT_FORM:
				displayFragment(APPT_LANDING_FRAGMENT, getLandingFragment());
				// Start fetching the consult form right away.
				getCtrl().fetchInstoreConsultForm();
				break;
			default:
				break;
			}
		} else {
			displayFragment(APPT_LANDING_FRAGMENT, getLandingFragment());
		}
		super.trackingSendView("/appointments");

		// Only layouts that include this view get a separate submit step, which sends the hour and
		// minute stored by handleConfirmApptClicked.
		mSubmitBtn = findViewById(R.id.satf_txvw_tablet_submit);
		if (mSubmitBtn != null) {
			mSubmitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doHandleConfirmApptClicked(mHour, mMin);
				}
			});
		}
	}

	/**
	 * Lazily creates the landing fragment so that the same instance is shown each time the flow
	 * goes back to it.
	 */
	private AppointmentLandingFragment getLandingFragment() {
		if (landingFragment == null) {
			landingFragment = new AppointmentLandingFragment();
		}
		return landingFragment;
	}

	@Override
	protected void updateView(Response response) {
		// Every controller result first closes the progress dialog, including the one opened when
		// an appointment is submitted.
		hideProgressDialog();
		switch (response.getTaskKey()) {
		case SCHEDULE_APPOINTMENT:
			super.trackingSendView("/appointments/flagship/submission");
			// After a successful booking the time step is replaced by the landing screen, and the
			// dialog confirms the booked date and time taken from appt.
			hideFragmentThenDisplayAnother(SELECT_TIME_FRAGMENT,
					APPT_LANDING_FRAGMENT, getLandingFragment(), false, true);
			ApptScheduledDialog dialog = new ApptScheduledDialog(this, appt);
			dialog.show();
			break;

		case FETCH_INSTORE_CONSULT_FORM:
			// Stored so the consult form fragment can pull it through getConsultFormConfiguration
			// once it is shown.
			consultFormConfiguration = (JsonResultAppointmentConsultForm) response
					.getData();
			// Tablets show the consult form as a dialog.
			if (AppUtils.isDeviceATablet()) {
				ApptConsultFormFragment frag = ApptConsultFormFragment
						.newInstance("/appointments/other-stores", "other appt");
				frag.show(getSupportFragmentManager(), "dialog");
			} else {
				hideFragmentThenDisplayAnother(APPT_LANDING_FRAGMENT,
						APPT_CONSULT_FORM_FRAGMENT, ApptConsultFormFragment
								.newInstance("/appointments/other-stores",
										"other appt"));
			}

			break;
		case FETCH_PHONE_CONSULT_FORM:
			consultFormConfiguration = (JsonResultAppointmentConsultForm) response
					.getData();
			// Tablets show the consult form as a dialog.
			if (AppUtils.isDeviceATablet()) {
				ApptConsultFormFragment frag = ApptConsultFormFragment
						.newInstance("/appointments/phone", "phone appt");
				frag.show(getSupportFragmentManager(), "dialog");
			} else {
				hideFragmentThenDisplayAnother(APPT_LANDING_FRAGMENT,
						APPT_CONSULT_FORM_FRAGMENT, ApptConsultFormFragment
								.newInstance("/appointments/phone",
										"phone appt"));
			}
			break;
		case CANCEL_APPOINTMENT:
			super.trackingSendView("/appointments/flagship/cancellation");
			break;
		}
	}

	@Override
	public void handleScheduleAppointmentInNYC() {
		hideFragmentThenDisplayAnother(APPT_LANDING_FRAGMENT,
				APPT_INITIAL_INFO_FRAGMENT, new ApptInitialInfoFragment());

	}

	@Override
	public void handleInStoreAppointment() {
		// Without an in-store page, the region's in-store consult form is shown instead.
		if (getCtrl().getWebConsultByInStore() == null) {
			getCtrl().fetchInstoreConsultForm();
			return;
		}
		// Opens the in-store consult page in the browser.
		Uri link = prepareConsultInStoreLink();
		Log.i("apptlink", "real store Link is " + link.toString());
		Intent i = new Intent(Intent.ACTION_VIEW, link);
		startActivity(i);
	}

	/**
	 * Builds the browser link from the controller's mobile base URL. Phones get an extra "Mobile"
	 * segment, then the in-store path, appended as already encoded, and an omcid query parameter
	 * whose value differs between phone and tablet. For a base path /shop and store path consult,
	 * a phone gets /shop/Mobile/consult?omcid=....
	 */
	private Uri prepareConsultInStoreLink() {
		Uri.Builder b = Uri.parse(getCtrl().getMobileurl()).buildUpon();
		Uri linkUrl;

		if (!AppUtils.isDeviceATablet()) {
			linkUrl = b.appendPath("Mobile")
					.appendEncodedPath(getCtrl().getWebConsultByInStore())
					.appendQueryParameter("omcid", "RFAPPAM_APPT").build();
		} else {
			linkUrl = b.appendEncodedPath(getCtrl().getWebConsultByInStore())
					.appendQueryParameter("omcid", "RFAPPAT_APPT").build();
		}

		return linkUrl;
	}

	@Override
	public void handleSpeakToExpertClicked() {
		// Likewise, without a phone consult page the phone consult form is shown.
		if (getCtrl().getWebConsultByPhone() == null) {
			getCtrl().fetchPhoneConsultForm();
			return;
		}
		Uri link = prepareConsultByPhoneLink();
		Intent i = new Intent(Intent.ACTION_VIEW, link);
		startActivity(i);
	}

	/**
	 * Same construction as prepareConsultInStoreLink, using the phone consult path instead.
	 */
	private Uri prepareConsultByPhoneLink() {
		Uri.Builder b = Uri.parse(getCtrl().getMobileurl()).buildUpon();
		Uri linkUrl;

		if (!AppUtils.isDeviceATablet()) {
			linkUrl = b
					.appendPath("Mobile")
					.appendEncodedPath(getCtrl().getWebConsultByPhone())
					.appendQueryParameter("omcid", "RFAPPAM_APPT").build();
		} else {
			linkUrl = b.appendEncodedPath(getCtrl().getWebConsultByPhone())
					.appendQueryParameter("omcid", "RFAPPAT_APPT").build();
		}

		return linkUrl;
	}

	@Override
	public void handleSelectADatePressed(Appointment appt) {
		if (AppUtils.isDeviceATablet()) {
			hideFragment(APPT_INITIAL_INFO_FRAGMENT);
			findViewById(R.id.saa_date_container).setVisibility(View.VISIBLE);
			displayFragment(R.id.calendar_container,
					SelectApptDateFragment.newApptInstance(), false, true);
			displayFragment(R.id.time_container,
					SelectApptTimeFragment.newApptInstance(null), false, false);
			findViewById(R.id.time_container).setVisibility(View.GONE);
		} else {
			hideFragmentThenDisplayAnother(APPT_INITIAL_INFO_FRAGMENT,
					SELECT_DATE_FRAGMENT,
					SelectApptDateFragment.newApptInstance());
		}
		// Kept so the confirm step can add the date and time to the details entered so far.
		this.appt = appt;
	}

	@Override
	public void handlePickTimeClicked(Calendar chosenDate) {
		super.trackingSendEvent("flagship appt", "select date", "", 0);
		// Saved for the confirm step, which sets the hour and minute on this same Calendar.
		apptDateTime = chosenDate;

		if (AppUtils.isDeviceATablet()) {
			// Both panes animate over 300 ms to half the container width, so 1000 px gives 500 px
			// each and the calendar and time picker sit side by side. The time container is made
			// visible before its animation starts.
			int width = findViewById(R.id.saa_date_container).getWidth();
			View calendarView = findViewById(R.id.calendar_container);
			ResizeAnimation resizeAnimation = new ResizeAnimation(calendarView,
					(width / 2));
			resizeAnimation.setDuration(300);
			calendarView.startAnimation(resizeAnimation);

			View timeView = findViewById(R.id.time_container);
			timeView.setVisibility(View.VISIBLE);
			ResizeAnimation resizeAnimation2 = new ResizeAnimation(timeView,
					(width / 2));
			resizeAnimation2.setDuration(300);
			timeView.startAnimation(resizeAnimation2);

		} else {
			hideFragmentThenDisplayAnother(SELECT_DATE_FRAGMENT,
					SELECT_TIME_FRAGMENT,
					SelectApptTimeFragment.newApptInstance(chosenDate));
		}
	}

	@Override
	public void handleCancelAppointment(Appointment appt) {
		// Cancels through the controller, then looks up the device calendar event for the
		// appointment's date and removes it.
		getCtrl().cancelAppointment(appt);
		CalendarHelper calHelper = new CalendarHelper(getApplicationContext());
		long eventId = calHelper.getEventId(appt.getApptDate());
		calHelper.removeEvent(eventId);

	}

	@Override
	public void handleDownloadAppointmentToCalendar(Appointment appt) {
		// Opens the device calendar's edit screen with a one-hour event: endTime is beginTime plus
		// 60 * 60 * 1000 = 3,600,000 ms.
		Calendar cal = appt.getApptDateTime();
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", cal.getTimeInMillis());
		intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
		intent.putExtra("title", getString(R.string.appt_cal_title));
		intent.putExtra("eventLocation",
				getString(R.string.appt_fifth_ave_location));
		startActivity(intent);
	}

	@Override
	public void handleViewAppListClicked() {
		hideFragmentThenDisplayAnother(APPT_LANDING_FRAGMENT,
				APPT_LIST_FRAGMENT, new AppointmentListFragment());
	}

	@Override
	public JsonResultAppointmentConsultForm getConsultFormConfiguration() {
		// Hands out the stored configuration and clears it, so a second call returns null until
		// another fetch arrives.
		JsonResultAppointmentConsultForm localConfig = consultFormConfiguration;
		consultFormConfiguration = null;
		return localConfig;
	}

	@Override
	public void handleSuccessfulConsultFormDelivery() {
		// Only phones swap screens here. After popTopFragmenet, the consult form fragment is
		// removed, its container hidden, the landing container shown and the landing fragment
		// added back. On tablets the form was shown as a dialog and nothing is done here.
		if (!AppUtils.isDeviceATablet()) {
			popTopFragmenet();
			FragmentManager mgr = getSupportFragmentManager();
			FragmentTransaction txn = mgr.beginTransaction();
			findViewById(R.id.saa_frag_landing).setVisibility(View.VISIBLE);
			findViewById(R.id.saa_frag_appt_consult_form).setVisibility(
					View.GONE);
			txn.remove(mgr.findFragmentById(R.id.saa_frag_appt_consult_form));
			txn.add(R.id.saa_frag_landing, getLandingFragment());
			txn.commit();
		}
	}

	@Override
	public void handleConfirmApptClicked(int hour, int min) {
		if (AppUtils.isDeviceATablet()) {
			mHour = hour;
			mMin = min;
			if (mSubmitBtn != null) {
				mSubmitBtn.setEnabled(true);
			}
		} else {
			doHandleConfirmApptClicked(hour, min);
		}
	}

	/**
	 * Only reached after a date was picked, since apptDateTime and appt are set by the date and
	 * initial-info steps (in date-picking mode, appt is set when the activity starts). On phones
	 * this runs as soon as a time is chosen; on tablets it runs from the submit button using the
	 * stored mHour and mMin.
	 */
	private void doHandleConfirmApptClicked(int hour, int min) {
		// The zone is set before the fields so that hour and minute are read in that zone. Seconds
		// and milliseconds are cleared, so a pick of 14:30 becomes exactly 14:30:00.000.
		apptDateTime.setTimeZone(DateUtil.getTimezoneNY());
		apptDateTime.set(Calendar.HOUR_OF_DAY, hour);
		apptDateTime.set(Calendar.MINUTE, min);
		apptDateTime.set(Calendar.SECOND, 0);
		apptDateTime.set(Calendar.MILLISECOND, 0);

		// The progress dialog stays up until updateView receives the controller's result.
		showProgressDialog();
		appt.setApptDateTime(apptDateTime);
		// The request time is the current moment, kept apart from the booked time.
		appt.setRequestDateTime(Calendar.getInstance());
		getCtrl().scheduleAppointment(appt);

		super.trackingSetCustomDimension(4, "yes");
		super.trackingSendEvent("flagship appt", "request appt", "", 0);

	}

	/**
	 * Confirmation shown after a successful booking, with the appointment's date and time and a
	 * link that adds it to the device calendar.
	 */
	public class ApptScheduledDialog extends BaseTiffanyDialog {

		public ApptScheduledDialog(Context context, final Appointment appt) {
			super(context);
			setContentView(R.layout.dialog_appointment_scheduled);
			// The booked instant is passed through DateUtil.getCalendarInLocalTime before both
			// text fields are formatted from it.
			Date d = appt.getApptDateTime().getTime();
			Date local = DateUtil.getCalendarInLocalTime(d.getTime()).getTime();
			TextView txvw = (TextView) findViewById(R.id.dlgas_txvw_date);
			txvw.setText(SUBMITTED_DATE.format(local));
			txvw = (TextView) findViewById(R.id.dlgas_txvw_time);
			txvw.setText(SUBMITTED_TIME.format(local));

			TextView downloadTxvw = (TextView) findViewById(R.id.dlgas_txvw_download_to_cal);
			downloadTxvw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					trackingSendEvent("flagship appt", "download calendar",
							"submission page", 0);
					handleDownloadAppointmentToCalendar(appt);
				}
			});
			TextView okTxvw = (TextView) findViewById(R.id.dlgas_txvw_ok);
			okTxvw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// Both the OK text and the close button only dismiss the dialog.
			View vw = findViewById(R.id.pw_btn_close);
			vw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Animates a view's width from the width it had at construction to targetWidth.
	 */
	public class ResizeAnimation extends Animation {
		final int targetWidth;
		View view;
		final int startWidth;

		public ResizeAnimation(View view, int targetWidth) {
			this.view = view;
			this.targetWidth = targetWidth;
			startWidth = view.getWidth();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear step, so from 800 to 500 at interpolatedTime 0.5 gives 800 + (-300 * 0.5) =
			// 650. Setting the layout width and requesting layout resizes the view itself rather
			// than scaling its drawing.
			int newWidth = (int) (startWidth + (targetWidth - startWidth)
					* interpolatedTime);
			view.getLayoutParams().width = newWidth;
			view.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}
}
