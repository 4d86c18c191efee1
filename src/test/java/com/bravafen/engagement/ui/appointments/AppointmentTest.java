/*
 * Exercises the appointment screen opened from the home screen. It covers the landing options,
 * booking the flagship visit with its date and time pickers, and the appointments list with
 * calendar export and cancellation. It also covers prefilling from a signed-in account, refused
 * bookings, and the consult forms or web pages a region gets instead. Bookings land in the backend
 * held by the test rule, and the tests read them back by email. The app's stored appointments are
 * cleared before and after every test, because that storage outlives a single test.
 */
package com.bravafen.engagement.ui.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Appointments;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.GCMIntentService;
import com.bravafen.engagement.ModuleKey;
import com.bravafen.engagement.R;
import com.bravafen.engagement.Run;
import com.bravafen.engagement.module.storage.StorageMgr;
import com.bravafen.engagement.ui.widget.DropDownWidget;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The appointment jobs: landing, booking the flagship store, list, cancel and calendar, consult forms and pages. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {
    /**
     * A backend for each test; the assertions read its appointment, account and consult stores.
     */
    @Rule
    public final Run.Server server = new Run.Server();
    /**
     * Reached once per test and reused, so each later appointments() call opens a fresh
     * appointment screen from the same home screen.
     */
    private Activity home;

    @Before
    public void start() throws Exception {
        removeAppointmentsFromTheApp();
    }

    @After
    public void stop() {
        removeAppointmentsFromTheApp();
    }

    /** The app's storage is held statically and outlives a test: each starts and ends with none booked. */
    private static void removeAppointmentsFromTheApp() {
        Object storage = EngagementApp.instance().getModuleFactory().getModule(ModuleKey.STORAGE_MODULE);
        ((StorageMgr) storage).removeAllAppointments();
    }

    /** The appointment screen, opened from the home screen. */
    private Activity appointments() throws Exception {
        // JUnit makes a new instance for each test, so home is null at the start of a test unless
        // the test has set it itself.
        if (home == null) home = Run.startToHome();
        Run.click(home, "Make an appointment");
        // The screen started by the click; idling the main looper afterwards lets its posted work
        // run before callers look at it.
        Activity appts = Run.next(home);
        idle();
        return appts;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True only when a view with the text was found and isShown() holds for it, so a view that is
     * present but hidden answers false.
     */
    private static boolean shows(Activity activity, String text) {
        View view = Run.withText(activity.getWindow().getDecorView(), text);
        return view != null && view.isShown();
    }

    /** Picks the 15th of next month and its first time, requests it, and answers the time shown. */
    private static String pickDateAndTime(Activity appts) throws Exception {
        pickTheFifteenthOfNextMonth(appts);
        return pickTimeAndRequest(appts);
    }

    private static void pickTheFifteenthOfNextMonth(Activity appts) {
        Run.click(appts, "Select a date");
        idle();
        theFifteenthOfNextMonth(appts);
    }

    /**
     * Advances the calendar one month, then clicks every grid cell whose item reads "15", so the
     * picked day is the 15th of the month after the one shown before the call.
     */
    private static void theFifteenthOfNextMonth(Activity appts) {
        appts.findViewById(R.id.sadf_txvw_nextmonth).performClick();
        GridView days = appts.findViewById(R.id.sadf_grid_cal);
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            if (days.getAdapter().getItem(i).toString().equals("15")) days.performItemClick(null, i, i);
        }
    }

    /**
     * Row 1 of the times list is built fresh with getView, and its first time is clicked. The
     * returned label is compared by tests with the booked time formatted as h:mma in Locale.US;
     * half past ten, for example, reads "10:30AM".
     */
    private static String pickTimeAndRequest(Activity appts) throws Exception {
        Run.click(appts, "Pick a time");
        idle();
        ListView times = appts.findViewById(R.id.satf_lstvw);
        TextView time = times.getAdapter().getView(1, null, times).findViewById(R.id.atli_txvw_time1);
        time.performClick();
        Run.click(appts, "Request appointment");
        return time.getText().toString();
    }

    /** From the landing, books the flagship store as a new customer and answers the time picked. */
    private static String bookAsNewCustomer(Activity appts) throws Exception {
        Run.click(appts, "Schedule a visit to our New York flagship");
        idle();
        return fillDetailsAndPick(appts);
    }

    /**
     * Fills the four customer fields, which the flagship booking requires before the date picker
     * opens, then picks the date and time.
     */
    private static String fillDetailsAndPick(Activity appts) throws Exception {
        Run.type(appts, R.id.aiif_edtx_firstname, "Chris");
        Run.type(appts, R.id.aiif_edtx_lastname, "Sample");
        Run.type(appts, R.id.aiif_edtx_email, "chris@mail.example");
        Run.type(appts, R.id.aiif_edtx_phonenbr, "800-555-0199");
        return pickDateAndTime(appts);
    }

    /**
     * Waits for a showing dialog that contains the scheduled-dialog OK button, so the wait does
     * not end while an earlier dialog is still the latest one.
     */
    private static void untilScheduledDialog() throws InterruptedException {
        Run.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlgas_txvw_ok) != null);
    }

    @Test
    @Config(qualifiers = "w320dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void landingShowsTheRegionsOptionsItsHoursAndNoAppointmentsYet() throws Exception {
        Activity appts = appointments();
        assertTrue(shows(appts, "Book an in-store appointment"));
        assertTrue(shows(appts, "Schedule a visit to our New York flagship"));
        assertTrue(shows(appts, "Speak to a diamond expert"));
        // The view-appointments button stays hidden while nothing is booked.
        Run.until(() -> appts.findViewById(R.id.salf_btn_viewappts).getVisibility() == View.GONE);
        // The footer's hours, "i" button and phone line sit side by side at 320dp.
        View info = appts.findViewById(R.id.salf_info_button);
        assertTrue(text(appts, R.id.salf_txvw_callus).startsWith("Call us at"));
        assertTrue(info.getLeft() >= appts.findViewById(R.id.salf_txvw_hours).getRight()
                && appts.findViewById(R.id.salf_txvw_callus).getLeft() >= info.getRight());

        // The hours link opens a dialog with the opening times.
        Run.click(appts, "Hours of operation");
        assertTrue(Run.dialogShows("Our diamond experts are available Monday to Friday, 10 AM to 6 PM."));
    }

    @Test
    public void bookingTheFlagshipRefusesAMissingFieldThenBooksANewCustomer() throws Exception {
        Activity appts = appointments();
        Run.click(appts, "Schedule a visit to our New York flagship");
        idle();
        // Without customer details the date picker refuses: the consult error dialog shows and the
        // time picker never appears.
        Run.click(appts, "Select a date");
        assertTrue(Run.dialogShows(appts.getString(R.string.consult_appt_error_msg)));
        assertFalse(shows(appts, "Pick a time"));

        String time = fillDetailsAndPick(appts);
        untilScheduledDialog();
        // The backend keys bookings by email: one appointment on the 15th at the picked time.
        // Since no contact choice was made, the customer is stored with phone as the preferred
        // contact.
        List<Appointments.Appointment> booked = server.backend().appointments().of("chris@mail.example");
        assertEquals(1, booked.size());
        assertEquals(15, booked.get(0).date().getDayOfMonth());
        assertEquals(time, booked.get(0).date().format(DateTimeFormatter.ofPattern("h:mma", Locale.US)));
        Appointments.Customer chris = server.backend().appointments().customer("chris@mail.example");
        assertEquals("800-555-0199", chris.field("phone"));
        assertEquals("phone", chris.field("preferred_communication"));

        // Closing the scheduled dialog updates the landing button to count the new booking.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlgas_txvw_ok).performClick();
        Run.until(() -> shows(appts, "View Appointments (1)"));
    }

    @Test
    public void bookingSendsTheNameInItsOwnLettersAndTheDayShownAfterPagingOn() throws Exception {
        Activity appts = appointments();
        Run.click(appts, "Schedule a visit to our New York flagship");
        idle();
        // Names with non-ASCII letters check that the text reaches the backend unchanged.
        Run.type(appts, R.id.aiif_edtx_firstname, "Łucja");
        Run.type(appts, R.id.aiif_edtx_lastname, "Wiśniewska");
        Run.type(appts, R.id.aiif_edtx_email, "lucja@mail.example");
        Run.type(appts, R.id.aiif_edtx_phonenbr, "800-555-0177");
        pickTheFifteenthOfNextMonth(appts);
        // The month is advanced after the 15th is picked, and the booking lands on the 15th of the
        // month after next, so the picked day is applied to the month shown. With today in March,
        // for example, the stored date is 15 May.
        appts.findViewById(R.id.sadf_txvw_nextmonth).performClick();
        pickTimeAndRequest(appts);
        untilScheduledDialog();
        LocalDateTime date = server.backend().appointments().of("lucja@mail.example").get(0).date();
        assertEquals(LocalDate.now().plusMonths(2).withDayOfMonth(15), date.toLocalDate());
        assertEquals("Wiśniewska", server.backend().appointments().customer("lucja@mail.example").field("last_name"));
    }

    @Test
    public void theDatePickingModeShowsTheRefusalOfABookingWithoutCustomerDetails() throws Exception {
        home = Run.startToHome();
        // Opens the screen directly in PICK_DATE_MODE with no customer data, so a request made
        // from it can only be refused with the generic error dialog.
        ScheduleApptActivity.start(home, ScheduleApptActivity.PICK_DATE_MODE, null);
        Activity appts = Run.next(home);
        idle();
        theFifteenthOfNextMonth(appts);
        pickTimeAndRequest(appts);
        Run.until(() -> Run.dialogShows(appts.getString(R.string.err_base_error_msg)));
    }

    /** The device's calendar: the calendar app adds the events that "add to calendar" hands it. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Each event is {id, title, begin time in ms}, kept in the order it was saved.
         */
        final List<Object[]> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /** What the calendar app does with an ACTION_EDIT event intent once the user saves it. */
        void save(Intent edit) {
            // Ids count up from 1 by list size, so the first saved event gets 1; a missing
            // beginTime extra is stored as 0.
            events.add(new Object[] {events.size() + 1L, edit.getStringExtra("title"), edit.getLongExtra("beginTime", 0)});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the selection string and matches on the arguments by position: args[0] must
            // equal the title and args[1] the begin time written in decimal. Each match answers
            // its _id and dtstart, and the cursor is empty when nothing matches.
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "dtstart"});
            for (Object[] event : events) {
                if (event[1].equals(args[0]) && event[2].toString().equals(args[1])) {
                    rows.addRow(new Object[] {event[0], event[2]});
                }
            }
            return rows;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The event id is taken from the URI's last path segment. The call answers 1 when an
            // event was removed and 0 otherwise, and a non-numeric segment throws
            // NumberFormatException from Long.valueOf.
            return events.removeIf(event -> event[0].equals(Long.valueOf(uri.getLastPathSegment()))) ? 1 : 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored through insert; events enter only through save.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void theListAddsToTheCalendarAndCancellingRemovesTheAppointmentEverywhere() throws Exception {
        // Registers the fake under the calendar provider's authority, so the app's calendar
        // queries and deletes reach it.
        DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        Activity appts = appointments();
        bookAsNewCustomer(appts);
        untilScheduledDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlgas_txvw_ok).performClick();
        Run.until(() -> shows(appts, "View Appointments (1)"));
        Run.click(appts, "View Appointments (1)");
        idle();
        ListView list = appts.findViewById(R.id.alf_listvw);
        Run.until(() -> list.getAdapter() != null);
        // A single booking gives two adapter rows; the test works with the row at position 1.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);

        row.findViewById(R.id.ali_txvw_download).performClick();
        Intent edit = shadowOf(appts).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The test acts as the calendar app: it takes the edit intent the download button started
        // and stores it as an event.
        calendar.save(edit);

        row.findViewById(R.id.ali_txvw_cancel).performClick();
        // Confirming the cancellation must also clear the calendar. The fake's list empties only
        // through its delete, which is keyed by the id in the URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlgca_txvw_yes).performClick();
        assertTrue(Run.dialogShows(appts.getString(R.string.appt_cancelled_message)));
        assertTrue(calendar.events.isEmpty());
        assertTrue(appts.findViewById(R.id.alf_txvw_no_appts).isShown());
        Run.until(() -> server.backend().appointments().of("chris@mail.example").isEmpty());
    }

    @Test
    public void anExistingCustomerIsPrefilledFromTheAccountThenTheLastAppointmentAndUpdated() throws Exception {
        // An account and an earlier appointment already exist in the backend before the app
        // reaches home.
        server.backend().accounts().add("Chris Sample", "chris@mail.example", "diamonds1");
        Map<String, String> earlier = new HashMap<>();
        earlier.put("date", "2040-06-01 10:00:00");
        earlier.put("email", "chris@mail.example");
        earlier.put("first_name", "Chris");
        earlier.put("last_name", "Sample");
        earlier.put("phone", "800-555-0100");
        server.backend().appointments().add(earlier);
        Run.service(GCMIntentService.class);
        home = Run.startToHome();
        Run.click(home, "Saved rings");
        Activity signIn = Run.next(home);
        Run.click(signIn, "Already have an account? Sign in");
        idle();
        Run.type(signIn, R.id.sif_edtx_email, "chris@mail.example");
        Run.type(signIn, R.id.sif_edtx_password, "diamonds1");
        signIn.findViewById(R.id.sif_btn_signin).performClick();
        // Signing in goes through the saved rings entry; the auth token being set marks it as
        // done.
        Run.until(() -> EngagementApp.instance().getAuthToken() != null);

        Activity appts = appointments();
        Run.click(appts, "Schedule a visit to our New York flagship");
        idle();
        // The email is awaited because the prefill arrives after the form opens. The names come
        // through, but the phone stays empty even though the earlier appointment has one.
        Run.until(() -> text(appts, R.id.aiif_edtx_email).equals("chris@mail.example"));
        assertEquals(Arrays.asList("Chris", "Sample", ""), Arrays.asList(text(appts, R.id.aiif_edtx_firstname),
                text(appts, R.id.aiif_edtx_lastname), text(appts, R.id.aiif_edtx_phonenbr)));
        Run.type(appts, R.id.aiif_edtx_phonenbr, "800-555-0177");
        // Choosing email changes the stored preferred contact, and the new phone number replaces
        // the customer's old one.
        appts.findViewById(R.id.aiif_radiobtn_email).performClick();
        pickDateAndTime(appts);
        untilScheduledDialog();
        // Index 1 is the new booking, after the earlier one; for this known customer it is stored
        // without details.
        assertFalse(server.backend().appointments().of("chris@mail.example").get(1).withDetails());
        Appointments.Customer chris = server.backend().appointments().customer("chris@mail.example");
        assertEquals("800-555-0177", chris.field("phone"));
        assertEquals("email", chris.field("preferred_communication"));

        Activity again = appointments();
        Run.click(again, "Schedule a visit to our New York flagship");
        idle();
        // On the next visit the phone field is prefilled with the number from the latest booking.
        Run.until(() -> text(again, R.id.aiif_edtx_phonenbr).equals("800-555-0177"));
    }

    @Test
    public void aSlotTakenMeanwhileIsRefusedWithoutStoringIt() throws Exception {
        Activity appts = appointments();
        bookAsNewCustomer(appts);
        untilScheduledDialog();
        // Dismissed rather than confirmed; the next booking repeats the same customer, day and
        // time.
        ShadowDialog.getLatestDialog().dismiss();

        Activity again = appointments();
        bookAsNewCustomer(again);
        // The repeated slot is refused with the generic error. The backend still holds one
        // appointment and the landing still counts one, so the refused booking was not kept in the
        // app either.
        Run.until(() -> Run.dialogShows(again.getString(R.string.err_base_error_msg)));
        assertEquals(1, server.backend().appointments().of("chris@mail.example").size());
        Activity landing = appointments();
        Run.until(() -> shows(landing, "View Appointments (1)"));
    }

    /** Opens the drop-down that shows the text and chooses the entry with the title. */
    private static void choose(Activity appts, String shown, String title) {
        // Walks up from the view showing the text to the DropDownWidget that holds it; if no
        // ancestor is one, the walk ends in an exception. The widget's click opens a dialog list,
        // and every entry whose title matches is clicked through a freshly built row view.
        View view = Run.withText(appts.getWindow().getDecorView(), shown);
        while (!(view instanceof DropDownWidget)) view = (View) view.getParent();
        view.performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
    }

    private static void untilForm(Activity appts, String title) throws InterruptedException {
        // The null check is needed because the form title view is absent until the form is shown.
        Run.until(() -> appts.findViewById(R.id.acff_txvw_title) != null && text(appts, R.id.acff_txvw_title).equals(title));
    }

    private static void typeInto(Activity appts, String hint, String text) {
        View form = appts.findViewById(R.id.acff_vw_fields);
        ((TextView) Run.withHint(form, hint)).setText(text);
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void aRegionWithoutWebPagesPostsTheInStoreConsultForm() throws Exception {
        Activity appts = appointments();
        // In en-GB the flagship option is absent, and the in-store button opens the in-app form
        // instead of a web page.
        assertFalse(shows(appts, "Schedule a visit to our New York flagship"));
        Run.click(appts, "Book an in-store appointment");
        untilForm(appts, "Schedule an In-Store Consultation");
        choose(appts, "Mr.", "Ms.");
        typeInto(appts, "First Name", "Chris");
        typeInto(appts, "Last Name", "Sample");
        typeInto(appts, "Your Phone Number", "020 7946 0000");
        typeInto(appts, "Your Email Address", "chris@mail.example");
        typeInto(appts, "City", "London");
        Run.click(appts, "Email");
        Run.click(appts, "Send");
        Run.until(() -> Run.dialogShows(
                "Thank you. Your appointment request has been sent and we will contact you shortly."));
        // The first posted consult carries the email type, the chosen title, name, city and
        // contact choice, and an empty message, since none was typed.
        Map<String, String> sent = server.backend().consults().requests().get(0);
        assertEquals(Arrays.asList("InStoreConsult", "Ms.", "Chris", "London", "email", ""),
                Arrays.asList(sent.get("emailType"), sent.get("title"), sent.get("firstname"), sent.get("city"),
                        sent.get("prefContact"), sent.get("message")));
        // After the thank-you dialog, the landing options are back.
        Run.until(() -> shows(appts, "Speak to a diamond expert"));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void thePhoneConsultFormShowsTheErrorTheServiceAnswers() throws Exception {
        Activity appts = appointments();
        Run.click(appts, "Speak to a diamond expert");
        untilForm(appts, "Speak to a Diamond Expert");
        typeInto(appts, "First Name", "Chris");
        typeInto(appts, "Last Name", "Sample");
        Run.click(appts, "Send");
        // With the phone missing, the form shows the consult error inline and posts nothing.
        Run.until(() -> appts.findViewById(R.id.acff_txvw_error).isShown());
        assertEquals(appts.getString(R.string.consult_appt_error_msg), text(appts, R.id.acff_txvw_error));
        assertTrue(server.backend().consults().requests().isEmpty());

        typeInto(appts, "Your Phone Number", "020 7946 0000");
        Run.click(appts, "Send");
        Run.until(() -> !server.backend().consults().requests().isEmpty());
        // The drop-down's shown first choice is sent without being picked.
        assertEquals("morning", server.backend().consults().requests().get(0).get("callTime"));
    }

    @Test
    public void inStoreAndExpertConsultsOpenTheirWebPages() throws Exception {
        Activity appts = appointments();
        Run.click(appts, "Book an in-store appointment");
        // In the default region both consult buttons open web pages under the backend's base URL
        // through ACTION_VIEW intents, not forms.
        Intent page = shadowOf(appts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.backend().baseUrl() + "/Mobile/Consult/InStore?omcid=RFAPPAM_APPT", page.getDataString());
        Run.click(appts, "Speak to a diamond expert");
        assertEquals(server.backend().baseUrl() + "/Mobile/Consult/Phone?omcid=RFAPPAM_APPT",
                shadowOf(appts).getNextStartedActivity().getDataString());
    }
}
