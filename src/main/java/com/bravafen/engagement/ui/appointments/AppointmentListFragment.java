/*
 * Shows the user's appointments in a list split into an upcoming section and a past section, each
 * under a header row. onCreateView asks the controller for the user's appointments; the answer
 * reaches updateView, which either shows the no-appointments text or builds an ApptAdapter from
 * the list. Row buttons report back through handleBtnClicked: cancel opens a confirmation dialog
 * and, once confirmed, tells the host activity and removes the row from the adapter, while
 * download goes straight to the host. The host activity must implement
 * AppointmentListFragmentHelper, which onAttach checks.
 */
package com.bravafen.engagement.ui.appointments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.bitlyj.utils.PhoneUtil;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.Appointment;
import com.bravafen.engagement.model.AppointmentListHeader;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.widget.ApptBtn;
import com.bravafen.engagement.ui.widget.URLSpanNoUnderline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * lists all the user's appointments.
 */
public class AppointmentListFragment extends BaseFragment implements
        ApptBtn.AppointmentBtnHandler {
    private static final String TAG = AppointmentListFragment.class.getName();

    private ListView listvw;
    private TextView txvwNoAppts;

    private AppointmentListFragmentHelper helper;
    private ApptAdapter adapter;

    /**
     * Static formatters shared by every row, built with the default locale: full month name, day
     * of month without padding, and weekday with 12-hour time, AM/PM marker and time zone.
     */
    private static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat(
            "MMMM");
    private static final SimpleDateFormat DAY_DATE_FORMAT = new SimpleDateFormat(
            "d");
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
            "EEEE, h:mma z");

    private static void logd(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.appt_list_fragment, container,
                false);

        listvw = (ListView) vw.findViewById(R.id.alf_listvw);
        txvwNoAppts = (TextView) vw.findViewById(R.id.alf_txvw_no_appts);

        // The list stays empty until the fetched appointments arrive in updateView.
        getCtrl().fetchAppointmentsForUser(EngagementApp.instance().getUserId());
        super.trackingSendView("/appointments/flagship/my-appts");
        return vw;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Rethrowing with a message names the required interface, so a host that does not
            // implement it fails at attach time instead of on the first cancel or download.
            helper = (AppointmentListFragmentHelper) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must define AppointmentListFragmentHelper");
        }
    }

    @Override
    protected void updateView(Response response) {
        switch (response.getTaskKey()) {
            case FETCH_APPOINTMENTS:
                // The response data is cast unchecked to a list of Appointment; null or empty data
                // only shows the no-appointments text and sets no adapter, so adapter stays null
                // in that case.
                ArrayList<Appointment> list = (ArrayList<Appointment>) response
                        .getData();

                if (list == null || list.size() == 0) {
                    txvwNoAppts.setVisibility(View.VISIBLE);
                } else {
                    logd("appt list size " + list.size());
                    adapter = new ApptAdapter(getActivity(), list);
                    listvw.setAdapter(adapter);
                }
                break;
        }

    }

    @Override
    public void handleBtnClicked(ApptBtn.BtnType type, final Appointment appt) {
        switch (type) {
            case CANCEL: {
                trackingSendEvent(
                        "flagship appt",
                        "cancel",
                        "cancel", 0);
                // Cancelling takes two steps: on confirm the host is asked to cancel and the row
                // is dropped from the adapter as soon as that call returns; declining only records
                // a tracking event.
                CancelApptDialog dialog = new CancelApptDialog(getActivity(),
                        appt, new CancelApptDialog.CancelApptDialogHelper() {

                    @Override
                    public void handleCancelConfirmed(Appointment appt) {
                        helper.handleCancelAppointment(appt);
                        adapter.removeUpcomingAppt(appt);

                        trackingSendEvent(
                                "flagship appt",
                                "cancel",
                                "yes", 0);
                    }

                    @Override
                    public void handleCancelUnconfirmed() {
                        trackingSendEvent(
                                "flagship appt",
                                "cancel",
                                "no", 0);
                    }
                });
                dialog.show();
            }
            break;
            case DOWNLOAD:
                super.trackingSendEvent(
                        "flagship appt",
                        "download calendar",
                        "main page", 0);
                helper.handleDownloadAppointmentToCalendar(appt);
                break;
            // Any other button type is ignored.
            default:
                // nothing
        }
    }

    /**
     * Turns the fixed phone number literal inside the address text into a tap-to-dial link, but
     * only on devices PhoneUtil reports as able to make calls. The cast to Spannable holds because
     * getView sets this text with BufferType.SPANNABLE. When the number is not in the text, start
     * is -1 and nothing is changed. Three spans cover the same range: the clickable one opens the
     * dialer pre-filled with the number through ACTION_DIAL, the color span tints it, and a
     * URLSpanNoUnderline is added as well.
     */
    public void makePhoneTextClickable(TextView txvwAddress) {
        if (PhoneUtil.hasPhoneAbility(getActivity())) {
            String address = txvwAddress.getText().toString();
            Spannable span = (Spannable) txvwAddress.getText();

            int start = address.indexOf("555-010-0100");
            int end = start + "555-010-0100".length();

            if (start >= 0) {
                // LinkMovementMethod is what lets the TextView pass taps on to a ClickableSpan;
                // without it the span would not respond.
                txvwAddress.setMovementMethod(LinkMovementMethod.getInstance());
                ClickableSpan myClickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String uri = "tel:555-010-0100";
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(uri));
                        getActivity().startActivity(intent);
                    }
                };
                span.setSpan(myClickableSpan, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.tiffany_blue)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new URLSpanNoUnderline(getActivity(),
                        "555-010-0100"), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Stored in each row's tag so a recycled row skips findViewById; header rows fill only
     * headerTitle and appointment rows fill the others, so only the fields of the row's own type
     * are set.
     */
    static class ViewHolder {
        TextView txvwMonth;
        TextView txvwDay;
        TextView txvwTime;
        TextView headerTitle;
        TextView txvwLocation;
        TextView txvwAddress;

        ApptBtn btnCancel;
        ApptBtn btnDownload;
        LinearLayout btnHolder;
    }

    /**
     * Adapter over one flat list mixing AppointmentListHeader and Appointment objects, laid out as
     * the upcoming header, upcoming appointments, past header, past appointments, with either
     * section left out when it is empty. apptsUpcoming and apptsPast mirror the two sections, and
     * getItemViewType works out each row's type from their sizes alone, so items and both lists
     * have to be changed together.
     */
    class ApptAdapter extends BaseAdapter {

        private final static String INFLATER_SVC = "layout_inflater";
        private final static int RESOURCE = R.layout.appts_list_item;
        private final static int RESOURCE_HEADER = R.layout.appts_list_item_header;

        private final static int TYPE_APPT_UPCOMING = 0;
        private final static int TYPE_APPT_PAST = 1;
        private final static int TYPE_HEADER = 2;

        private Context context;
        private LayoutInflater inflater;

        private List<Object> items = new ArrayList<Object>();
        private List<Appointment> apptsUpcoming;
        private List<Appointment> apptsPast;

        /**
         * Orders appointments newest first, since appt2 is compared against appt1; it reads
         * getApptDateTime, while the split in populateItems reads getApptDate.
         */
        private Comparator<Appointment> apptDateComparator = new Comparator<Appointment>() {
            @Override
            public int compare(Appointment appt1, Appointment appt2) {
                Date appt1Date = appt1.getApptDateTime().getTime();
                Date appt2Date = appt2.getApptDateTime().getTime();
                return appt2Date.compareTo(appt1Date);
            }
        };

        /**
         * Builds the whole item list right away, so the adapter is complete as soon as it is
         * constructed.
         */
        @SuppressWarnings("all")
        public ApptAdapter(Context context, List<Appointment> appts) {
            this.context = context;

            inflater = (LayoutInflater) context
                    .getSystemService(INFLATER_SVC);

            populateItems(appts);
        }

        private void populateItems(List<Appointment> appts) {

            // split the appointments into "upcoming"/future and past
            // appointments
            apptsUpcoming = new ArrayList<Appointment>();
            apptsPast = new ArrayList<Appointment>();
            // An appointment at or after the current moment counts as upcoming, so one set for
            // exactly now goes into the upcoming section.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            for (Appointment appt : appts) {
                long apptTime = appt.getApptDate();
                if (apptTime >= currentTime) {
                    apptsUpcoming.add(appt);
                } else {
                    apptsPast.add(appt);
                }
            }

            if (apptsUpcoming.size() > 0) {
                // Sorting newest-first and then reversing puts the soonest appointment on top,
                // e.g. times 10, 30, 20 become 30, 20, 10 and then 10, 20, 30; past appointments
                // stay newest-first, so the latest past one leads its section.
                Collections.sort(apptsUpcoming, apptDateComparator);
                Collections.reverse(apptsUpcoming); // we want the recent on top
                // Each header is appended before its appointments and the upcoming section before
                // the past one; getItemViewType and removeHeaderUpcoming depend on that order.
                addHeaderUpcoming();
                addMultipleAppts(apptsUpcoming);
            }

            if (apptsPast.size() > 0) {
                Collections.sort(apptsPast, apptDateComparator);
                addHeaderPast();
                addMultipleAppts(apptsPast);
            }
        }

        public void addHeaderUpcoming() {
            AppointmentListHeader header = new AppointmentListHeader(
                    getString(R.string.appt_upcoming));
            items.add(header);
        }

        public void removeHeaderUpcoming() {
            // Assumes the upcoming header sits at index 0, which holds while the upcoming section
            // exists because populateItems always builds it first.
            items.remove(0);

            notifyDataSetChanged();
        }

        public void addHeaderPast() {
            AppointmentListHeader header = new AppointmentListHeader(
                    getString(R.string.appt_past));
            items.add(header);
        }

        public void addMultipleAppts(List<Appointment> appts) {
            items.addAll(appts);
        }

        public void removeUpcomingAppt(Appointment appt) {
            // Removes the first item whose id matches from items and then from apptsUpcoming; each
            // loop breaks right after its remove, so the iterator is never advanced after its list
            // has changed. Once the last upcoming appointment is gone its header is removed too,
            // and when both sections are empty the no-appointments text is shown while the list
            // view keeps the now empty adapter.
            Iterator<Object> itemIter = items.iterator();
            while (itemIter.hasNext()) {
                Object item = itemIter.next();
                if (item instanceof Appointment) {
                    if (((Appointment) item).getApptId() == appt.getApptId()) {
                        items.remove(item);
                        break;
                    }
                }
            }

            Iterator<Appointment> upcomingIter = apptsUpcoming.iterator();
            while (upcomingIter.hasNext()) {
                Appointment upcoming = upcomingIter.next();
                if (upcoming.getApptId() == appt.getApptId()) {
                    apptsUpcoming.remove(upcoming);
                    break;
                }
            }

            if (apptsUpcoming.size() == 0) {
                removeHeaderUpcoming();
            }

            notifyDataSetChanged();

            if (apptsUpcoming.size() == 0 && apptsPast.size() == 0) {
                txvwNoAppts.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever a row is removed.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three types, upcoming, past and header, so recycled rows are only reused for items
            // of the same layout.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int type = TYPE_APPT_UPCOMING;
            int apptUpcomingSize = 0;
            if (apptsUpcoming.size() > 0) {
                apptUpcomingSize = apptsUpcoming.size() + 1;
            }

            if (apptsUpcoming.size() > 0 && position <= apptsUpcoming.size()) {
                if (position == 0) {
                    type = TYPE_HEADER;
                } else {
                    type = TYPE_APPT_UPCOMING;
                }
            } else if (apptsPast.size() > 0) {
                if (position == apptUpcomingSize) {
                    type = TYPE_HEADER;
                } else if (position > apptUpcomingSize) {
                    type = TYPE_APPT_PAST;
                }
            }
            return type;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions past the end of items produce no row.
            if (position >= items.size()) {
                return null;
            }

            View row = convertView;
            ViewHolder viewholder;

            int type = getItemViewType(position);

            // A recycled convertView already carries the holder for its type in its tag, because
            // the list only hands back views of the same view type.
            if (row == null) {
                viewholder = new ViewHolder();

                switch (type) {
                    case TYPE_APPT_PAST:
                    case TYPE_APPT_UPCOMING:
                        row = inflater.inflate(RESOURCE, null);
                        viewholder.txvwMonth = (TextView) row
                                .findViewById(R.id.ali_txvw_month);
                        viewholder.txvwDay = (TextView) row
                                .findViewById(R.id.ali_txvw_date);
                        viewholder.txvwTime = (TextView) row
                                .findViewById(R.id.ali_txvw_time);
                        viewholder.txvwAddress = (TextView) row
                                .findViewById(R.id.ali_txvw_location_address);
                        viewholder.btnCancel = (ApptBtn) row
                                .findViewById(R.id.ali_txvw_cancel);
                        viewholder.btnDownload = (ApptBtn) row
                                .findViewById(R.id.ali_txvw_download);
                        viewholder.btnHolder = (LinearLayout) row
                                .findViewById(R.id.ali_btn_holder);
                        break;
                    case TYPE_HEADER:
                        row = inflater.inflate(RESOURCE_HEADER, null);
                        viewholder.headerTitle = (TextView) row
                                .findViewById(R.id.alih_title);
                        break;
                }

                row.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) row.getTag();
            }

            switch (type) {
                case TYPE_APPT_UPCOMING:
                case TYPE_APPT_PAST:
                    Appointment appt = (Appointment) getItem(position);
                    // Displays getApptDate, the same millisecond value populateItems splits on.
                    Date apptDate = new Date(appt.getApptDate());

                    viewholder.txvwMonth.setText(MONTH_FORMAT.format(apptDate));
                    viewholder.txvwDay
                            .setText(DAY_DATE_FORMAT.format(apptDate));
                    viewholder.txvwTime.setText(TIME_FORMAT.format(apptDate));
                    // The address is a fixed string resource, not data from the appointment; it is
                    // set as SPANNABLE so makePhoneTextClickable can add spans to it.
                    viewholder.txvwAddress.setText(
                            getString(R.string.viewappts_location_nyc_address),
                            TextView.BufferType.SPANNABLE);
                    makePhoneTextClickable(viewholder.txvwAddress);

                    // Both buttons are bound to this row's appointment on every call, so recycled
                    // rows report the right one; past rows then hide the whole button holder.
                    viewholder.btnCancel.configure(ApptBtn.BtnType.CANCEL,
                            AppointmentListFragment.this, appt);
                    viewholder.btnDownload.configure(ApptBtn.BtnType.DOWNLOAD,
                            AppointmentListFragment.this, appt);
                    if (type == TYPE_APPT_PAST) {
                        viewholder.btnHolder.setVisibility(View.GONE);
                    } else {
                        viewholder.btnHolder.setVisibility(View.VISIBLE);
                    }

                    break;
                case TYPE_HEADER:
                    AppointmentListHeader header = (AppointmentListHeader) getItem(position);
                    // Header titles are shown upper-cased using the default locale.
                    viewholder.headerTitle.setText(header.getTitle()
                            .toUpperCase(Locale.getDefault()));
                    break;
            }

            return row;
        }
    }

    // handlers
    public interface AppointmentListFragmentHelper {
        /**
         * Called once the user confirms in the cancel dialog, just before the row is removed from
         * the adapter.
         */
        public void handleCancelAppointment(Appointment appt);

        /**
         * Called directly when a row's download button is tapped, after the tracking event is
         * sent.
         */
        public void handleDownloadAppointmentToCalendar(Appointment appt);
    }
}
