/*
 * Builds the appointment landing screen. It inflates the layout, loads a store photo and wires
 * four buttons that forward to the hosting activity through AppointmentLandingFragmentHelper. It
 * then shows or hides each section according to what the controller from getCtrl reports for the
 * current region. The host is cast to the helper in onAttach, which the fragment lifecycle runs
 * before onCreateView, so the click listeners can rely on helper being set. When flagship
 * appointments are allowed, an appointment count is requested; its answer lands in updateView. The
 * footer shows hours and a phone number, each only when the controller supplies it.
 */
package com.bravafen.engagement.ui.appointments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.ImgCacheHelper;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ResourcesURLHelper;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;
import com.bravafen.engagement.ui.widget.PhoneNbrWidget;

public class AppointmentLandingFragment extends BaseFragment {
    private static final String TAG = AppointmentLandingFragment.class
            .getName();

    /**
     * These views are found once in onCreateView and reused later by updateView, so they hold
     * nothing before the view is created.
     */
    private ImageView storeImage;
    private TextView scheduleApptBtn;
    private TextView viewApptBtn;
    private LinearLayout visitNycContainer;
    private TextView visitNycScheduleApptBtn;
    private LinearLayout phoneContainer;
    private TextView consultExpertBtn;
    private TextView header;
    private TextView subheader;
    private RelativeLayout footerContainer;
    /**
     * Kept as fields because the hours click listeners and the footer check read them after
     * onCreateView fetches them; a null in either one hides its part of the footer.
     */
    private String hoursOfOperation;
    private String phoneNbr;

    /**
     * The hosting activity, set in onAttach; every button click is forwarded to it.
     */
    private AppointmentLandingFragmentHelper helper;

    private static void logd(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.schedule_appt_landing_fragment,
                container, false);

        storeImage = (ImageView) vw.findViewById(R.id.salf_store_image);
        scheduleApptBtn = (TextView) vw.findViewById(R.id.salf_btn_scheduleappt);
        viewApptBtn = (TextView) vw.findViewById(R.id.salf_btn_viewappts);
        visitNycContainer = (LinearLayout) vw
                .findViewById(R.id.salf_visitnyc_container);
        visitNycScheduleApptBtn = (TextView) vw
                .findViewById(R.id.salf_visitnyc_btn_scheduleappt);
        phoneContainer = (LinearLayout) vw
                .findViewById(R.id.salf_phone_container);
        consultExpertBtn = (TextView) vw
                .findViewById(R.id.salf_btn_speaktoexpert);
        footerContainer = (RelativeLayout) vw.findViewById(R.id.salf_footer);

        // Runs after storeImage has been found above, because populateStoreInfo loads the photo
        // into it.
        populateStoreInfo();

        // Each listener first hands the action to the activity, then records a tracking event with
        // an empty label and a value of 0.
        scheduleApptBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleInStoreAppointment();
                trackingSendEvent(
                        "other appt",
                        "start",
                        "", 0);
            }
        });

        viewApptBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleViewAppListClicked();
                trackingSendEvent(
                        "my appts",
                        "view",
                        "", 0);
            }
        });

        visitNycScheduleApptBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleScheduleAppointmentInNYC();
                trackingSendEvent(
                        "flagship appt",
                        "start",
                        "", 0);
            }
        });

        consultExpertBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleSpeakToExpertClicked();
                trackingSendEvent(
                        "phone appt",
                        "start",
                        "", 0);
            }
        });

        // Sections the region lacks are hidden by device type: on tablets INVISIBLE keeps the
        // space they take in the layout, on phones GONE gives that space up.
        if (getCtrl().doesRegionHaveInstoreConsult()) {
            if (scheduleApptBtn != null) {
                scheduleApptBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (scheduleApptBtn != null) {
                if (AppUtils.isDeviceATablet()) {
                    scheduleApptBtn.setVisibility(View.INVISIBLE);
                } else {
                    scheduleApptBtn.setVisibility(View.GONE);
                }
            }
        }

        // Only in this branch does this fragment request the count, so without flagship
        // appointments viewApptBtn keeps the visibility its layout gives it.
        if (getCtrl().allowFlagshipAppts()) {
            visitNycContainer.setVisibility(View.VISIBLE);

            // hide the "View Appointment" button if the user doesn't have any
            // appointments scheduled on start up
            getCtrl().fetchAppointmentCount(EngagementApp.instance().getUserId());
        } else {
            if (AppUtils.isDeviceATablet()) {
                visitNycContainer.setVisibility(View.INVISIBLE);
            } else {
                visitNycContainer.setVisibility(View.GONE);
            }
        }

        // Same tablet/phone hiding rule as above, applied to the phone consultation section.
        if (getCtrl().doesRegionHavePhoneConsult()) {
            phoneContainer.setVisibility(View.VISIBLE);
        } else {
            if (AppUtils.isDeviceATablet()) {
                phoneContainer.setVisibility(View.INVISIBLE);
            } else {
                phoneContainer.setVisibility(View.GONE);
            }
        }

        // show hours of operation
        hoursOfOperation = getCtrl().getHoursOfOperation();
        TextView txvwHours = (TextView) vw.findViewById(R.id.salf_txvw_hours);
        View btnInfo = vw.findViewById(R.id.salf_info_button);
        // Both the hours text and the info icon open the same dialog and send the same tracking
        // event; with no hours from the controller both stay hidden but keep their space.
        if (hoursOfOperation != null) {
            txvwHours.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HoursOfOperationDialog dialog = new HoursOfOperationDialog(
                            getActivity(), hoursOfOperation);
                    dialog.show();
                    trackingSendEvent(
                            "hours - appt",
                            "", "", 0);
                }
            });

            btnInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HoursOfOperationDialog dialog = new HoursOfOperationDialog(
                            getActivity(), hoursOfOperation);
                    dialog.show();
                    trackingSendEvent(
                            "hours - appt",
                            "", "", 0);
                }
            });
        } else {
            txvwHours.setVisibility(View.INVISIBLE);
            btnInfo.setVisibility(View.INVISIBLE);
        }

        // show phone number
        PhoneNbrWidget txvwPhone = (PhoneNbrWidget) vw.findViewById(R.id.salf_txvw_callus);
        // A null number removes the call-us widget with GONE; otherwise the widget gets the
        // number, the schedland_call_us string and a section name.
        phoneNbr = getCtrl().getTiffanyContactNumber();
        if (phoneNbr != null) {
            txvwPhone.setRemoveUnderline(true);
            txvwPhone.setPhoneNbr(phoneNbr, R.string.schedland_call_us);

            txvwPhone.setSectionName("Schedule appt screen");
        } else {
            txvwPhone.setVisibility(View.GONE);
        }

        // With neither hours nor a number the footer would hold nothing, so it is hidden;
        // INVISIBLE keeps its height in the layout.
        if (hoursOfOperation == null && phoneNbr == null) {
            footerContainer.setVisibility(View.INVISIBLE);
        }

        // Hide footer for JP
        if (getCtrl().isRegionCode("ja_JP")) {
            // For the ja_JP region the footer is hidden whatever hours or number were found,
            // overriding the checks above.
            footerContainer.setVisibility(View.INVISIBLE);
        }

        return vw;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rethrowing with a message names the required interface, so a host activity that does not
        // implement it fails when the fragment attaches rather than on the first button click.
        try {
            helper = (AppointmentLandingFragmentHelper) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must define AppointmentLandingFragmentHelper");
        }
    }

    @Override
    protected void updateView(Response response) {
        // Only FETCH_APPOINTMENT_COUNT is handled; any other task key leaves the view unchanged.
        switch (response.getTaskKey()) {
            case FETCH_APPOINTMENT_COUNT:
                // On tablets the button keeps the visibility its layout gives it. On phones a
                // count of 0 removes the button; any other value, e.g. 3, is formatted into
                // schedland_btn_view_us_appts and the button is shown.
                if (!AppUtils.isDeviceATablet()) {
                    Integer count = (Integer) response.getData();
                    if (count != null && count == 0) {
                        viewApptBtn.setVisibility(View.GONE);
                    } else {
                        viewApptBtn.setText(getString(R.string.schedland_btn_view_us_appts, count));
                        viewApptBtn.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * display the image of the store
     */
    protected void populateStoreInfo() {

        // The phone image path is the default and tablets swap in the portrait tablet image; the
        // path is appended to the base URL from ResourcesURLHelper and loaded into storeImage
        // through ImgCacheHelper.
        String imgUrl = "/graphics/store2.jpg";
        if (AppUtils.isDeviceATablet()) {
            imgUrl = "/graphics/store_tablet_portrait_10.jpg";
        }

        ResourcesURLHelper urlHelper = new ResourcesURLHelper();
        ImgCacheHelper.displayImage(urlHelper.getCloudfrontServerURL() + imgUrl, storeImage);
    }

    /**
     * Passes the schedland_hours string and the given hours text to the base dialog; both hours
     * listeners create a new one on every tap.
     */
    public static class HoursOfOperationDialog extends BaseTiffanyDialog {
        public HoursOfOperationDialog(Context context, String hoursOfOperation) {
            super(context, context.getString(R.string.schedland_hours), hoursOfOperation);
        }
    }

    /**
     * Must be implemented by the activity hosting this fragment, as onAttach checks; each method
     * receives one of the four button clicks.
     */
    public interface AppointmentLandingFragmentHelper {
        public void handleSpeakToExpertClicked();

        public void handleViewAppListClicked();

        public void handleInStoreAppointment();

        public void handleScheduleAppointmentInNYC();
    }
}
