/*
 * Runs the account screens end to end under Robolectric against the Run.Server backend; before
 * each test the backend holds one account for Chris and the push service is started. The helpers
 * open whichever activity a screen started, switch the sign-in screen from account creation to its
 * sign-in form, fill and submit that form, and reach the settings screen signed in either with a
 * password or with the Facebook button. Most steps click a view, wait with Run.until for the app's
 * background work to answer, then read the backend's records or the token, user id and region that
 * EngagementApp stores. Results between activities are passed on by hand with receiveResult,
 * because Robolectric does not deliver them on its own.
 */
package com.bravafen.engagement.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import backend.Accounts;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.GCMIntentService;
import com.bravafen.engagement.R;
import com.bravafen.engagement.Run;
import com.bravafen.engagement.ui.displayrings.RingPDPActivity;
import com.bravafen.engagement.ui.savedrings.SavedRingsActivity;
import com.bravafen.engagement.ui.signin.SignInActivity;
import com.bravafen.engagement.ui.widget.ToggleWidget;
import com.bravafen.engagement.ui.widget.ToggleWidget.ToggleState;
import com.facebook.AccessToken;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in, account, password, settings and sign-out jobs, against the backend's accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final Run.Server server = new Run.Server();
    /**
     * Chris's backend record, created again before each test; tests read his push tokens, names,
     * notification settings and password from it.
     */
    private Accounts.Account chris;

    @Before
    public void start() throws Exception {
        chris = server.backend().accounts().add("Chris", "chris@mail.example", "diamonds1");
        // The push service is started before any screen because the sign-in test checks that the
        // device's push token reaches the backend.
        Run.service(GCMIntentService.class);
    }

    private static <T extends Activity> T open(Class<T> screen, Activity from) throws InterruptedException {
        // The new activity is built from the intent the from screen started, so its extras reach
        // it as they would on a device.
        return Robolectric.buildActivity(screen, Run.untilNextActivity(from)).setup().get();
    }

    /** Opens the sign-in activity the screen started, which shows account creation first, at sign-in. */
    private static SignInActivity signInFrom(Activity from) throws InterruptedException {
        SignInActivity signIn = open(SignInActivity.class, from);
        Run.click(signIn, "Already have an account? Sign in");
        // Idling the main looper lets the switch to the sign-in form run before any field is typed
        // into.
        shadowOf(Looper.getMainLooper()).idle();
        return signIn;
    }

    /** The sign-in the home screen's saved-rings button opens for a signed-out user. */
    private static SignInActivity signInFromHome() throws InterruptedException {
        HomeScreenActivity home = Run.startToHome();
        Run.click(home, "Saved rings");
        SignInActivity signIn = signInFrom(home);
        // The home screen must have started sign-in for a result, with request code 1.
        assertEquals(1, shadowOf(home).getNextStartedActivityForResult().requestCode);
        return signIn;
    }

    private static void submit(Activity signIn, String email, String password) {
        Run.type(signIn, R.id.sif_edtx_email, email);
        Run.type(signIn, R.id.sif_edtx_password, password);
        signIn.findViewById(R.id.sif_btn_signin).performClick();
    }

    private static SettingsActivity settingsFromHome() throws InterruptedException {
        HomeScreenActivity home = Run.startToHome();
        Run.click(home, "Settings");
        return open(SettingsActivity.class, home);
    }

    /** Signs in from the settings screen, as Chris or with Facebook, and opens the signed-in settings. */
    private ActivityController<SettingsActivity> signInFromSettings(boolean facebook) throws InterruptedException {
        SettingsActivity settings = settingsFromHome();
        Run.click(settings, "Sign in");
        SignInActivity signIn = open(SignInActivity.class, settings);
        if (facebook) {
            signIn.findViewById(R.id.facebook_login).performClick();
            // Facebook sign-in must not finish before setting its result, since the RESULT_OK
            // check below reads that result.
            assertFalse("finished before its result was set", signIn.isFinishing());
        } else {
            submit(signIn, "chris@mail.example", "diamonds1");
        }
        ActivityController<SettingsActivity> signedIn =
                Robolectric.buildActivity(SettingsActivity.class, Run.untilNextActivity(signIn)).setup();
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The email field is filled only after the account has loaded from the backend, so waiting
        // for it means later reads see the loaded values.
        Run.until(() -> text(signedIn.get(), R.id.sa_txvw_email).length() > 0);
        return signedIn;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ToggleState toggle(Activity activity, int id) {
        return ((ToggleWidget) activity.findViewById(id)).getState();
    }

    @Test
    public void signInRefusesAWrongPasswordThenStoresTheTokenRegistersTheDeviceAndOpensTheDestination() throws Exception {
        SignInActivity signIn = signInFromHome();
        submit(signIn, "chris@mail.example", "rubies22");
        // A wrong password shows the server's message and leaves no auth token stored.
        Run.until(() -> Run.dialogShows("Invalid email or password"));
        assertNull(EngagementApp.instance().getAuthToken());

        submit(signIn, "chris@mail.example", "diamonds1");
        Intent next = Run.untilNextActivity(signIn);
        // A correct password opens the saved-rings screen that the home button asked for and sets
        // RESULT_OK for the home screen.
        assertEquals(SavedRingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertNotNull(EngagementApp.instance().getAuthToken());
        String pushToken = GCMRegistrar.getRegistrationId(signIn);
        // The registration id must be non-empty and stored on the backend under this device's
        // UDID, so registering the push token is part of signing in.
        assertFalse(pushToken.isEmpty());
        assertEquals(pushToken, chris.pushTokens().get(EngagementApp.instance().getUDID()));
    }

    @Test
    public void createAccountNeedsMatchingPasswordsThenSignsIn() throws Exception {
        SettingsActivity settings = settingsFromHome();
        Run.click(settings, "Create account");
        SignInActivity signIn = open(SignInActivity.class, settings);
        Run.type(signIn, R.id.caf_edtx_name, "Alex");
        Run.type(signIn, R.id.caf_edtx_email, "alex@mail.example");
        Run.type(signIn, R.id.caf_edtx_password, "sapphire9");
        Run.type(signIn, R.id.caf_edtx_confirm_password, "sapphire8");
        signIn.findViewById(R.id.caf_btn_save_account).performClick();
        // The mismatched confirmation is refused at once: the error dialog is checked without any
        // wait.
        assertTrue(Run.dialogShows(signIn.getString(R.string.consult_appt_error_msg)));

        Run.type(signIn, R.id.caf_edtx_confirm_password, "sapphire9");
        signIn.findViewById(R.id.caf_btn_save_account).performClick();
        // Once the confirmation matches, creating the account signs in and goes back to settings,
        // the screen that started it.
        Intent next = Run.untilNextActivity(signIn);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertNotNull(EngagementApp.instance().getAuthToken());
        // The backend holds the new account under the typed email with the typed name.
        assertEquals("Alex", server.backend().accounts().find("alex@mail.example").name());
    }

    @Test
    public void resetPasswordSendsTheMailOrShowsTheServersError() throws Exception {
        SignInActivity signIn = signInFromHome();
        Run.click(signIn, "Forgot your password?");
        // Idling runs the switch to the reset form before its email field is typed into.
        shadowOf(Looper.getMainLooper()).idle();
        Run.type(signIn, R.id.rpf_edtx_email, "nobody@mail.example");
        signIn.findViewById(R.id.rpf_txvw_submit).performClick();
        // An unknown address shows the backend's error text as it is.
        Run.until(() -> Run.dialogShows("No such email"));

        Run.type(signIn, R.id.rpf_edtx_email, "chris@mail.example");
        signIn.findViewById(R.id.rpf_txvw_submit).performClick();
        // A known address shows the app's own sent-confirmation string instead.
        Run.until(() -> Run.dialogShows(signIn.getString(R.string.reset_email_sent)));
    }

    @Test
    public void signingInToSaveARingSavesItOnceSignedIn() throws Exception {
        HomeScreenActivity home = Run.startToHome();
        // The id of the first group in the backend's engagement list is the ring opened on the
        // detail screen.
        String group = (String) server.backend().catalogue().groups("engagement").get(0).get("groupID");
        RingPDPActivity.start(home, group);
        RingPDPActivity pdp = open(RingPDPActivity.class, home);
        pdp.findViewById(R.id.rpdp_save_button).performClick();
        SignInActivity signIn = signInFrom(pdp);
        IntentForResult forResult = shadowOf(pdp).getNextStartedActivityForResult();
        // The detail screen's save button starts sign-in for a result, with request code 100.
        assertEquals(100, forResult.requestCode);
        submit(signIn, "chris@mail.example", "diamonds1");
        // Waiting until sign-in finishes makes sure its result code is set before it is passed to
        // the detail screen.
        Run.until(signIn::isFinishing);

        // Delivering sign-in's result by hand is what triggers the pending save; afterwards the
        // backend holds exactly one saved SKU, from the opened group.
        shadowOf(pdp).receiveResult(forResult.intent, shadowOf(signIn).getResultCode(), null);
        Run.until(() -> server.backend().savedRings().skus(chris).size() == 1);
        assertEquals(group, server.backend().catalogue().groupOf(server.backend().savedRings().skus(chris).get(0)));
    }

    @Test
    public void settingsShowTheAccountAndSendItsChanges() throws Exception {
        // The partner name is set on the backend before sign-in, so the settings screen can only
        // show it by loading it from there.
        chris.setPartnerName("Jordan");
        ActivityController<SettingsActivity> controller = signInFromSettings(false);
        SettingsActivity settings = controller.get();
        assertEquals("chris@mail.example", text(settings, R.id.sa_txvw_email));
        assertEquals("Chris", text(settings, R.id.sa_edtx_name));
        assertEquals("Jordan", text(settings, R.id.sa_edtx_partner_name));
        assertEquals(chris.id(), EngagementApp.instance().getUserId());
        // Every notification kind is on for this account, so the all toggle starts TRUE.
        assertEquals(ToggleState.TRUE, toggle(settings, R.id.sa_tgl_all));

        settings.findViewById(R.id.sa_tgl_likes).performClick();
        // Turning off likes sends that change to the backend and turns the all toggle FALSE, since
        // not every kind is on any more.
        Run.until(() -> !chris.notification("ring_liked") && toggle(settings, R.id.sa_tgl_all) == ToggleState.FALSE);
        assertEquals(ToggleState.FALSE, toggle(settings, R.id.sa_tgl_likes));
        settings.findViewById(R.id.sa_tgl_all).performClick();
        // Turning all on turns each kind back on, checked here on the likes toggle and on two of
        // the backend's kinds.
        Run.until(() -> toggle(settings, R.id.sa_tgl_likes) == ToggleState.TRUE);
        assertTrue(chris.notification("ring_liked") && chris.notification("user_engaged"));

        Run.type(settings, R.id.sa_edtx_name, "Chris Sample");
        Run.type(settings, R.id.sa_edtx_partner_name, "Jordan Lee");
        // Pausing the screen is the step the test relies on to send the typed names to the
        // backend.
        controller.pause();
        Run.until(() -> chris.name().equals("Chris Sample") && "Jordan Lee".equals(chris.partnerName()));

        settings.findViewById(R.id.sa_signed_in_txvw_privacy_policy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy link opens a VIEW intent for the backend's /privacy page.
        assertEquals(server.backend().baseUrl() + "/privacy", privacy.getDataString());
    }

    @Test
    public void namesTypedBeforeTheNotificationsAnswerAreKeptAndSent() throws Exception {
        chris.setPartnerName("Jordan");
        ActivityController<SettingsActivity> controller = signInFromSettings(false);
        SettingsActivity settings = controller.get();
        Run.type(settings, R.id.sa_edtx_name, "Chris Sample");
        Run.type(settings, R.id.sa_edtx_partner_name, "Jordan Lee");
        // Toggling all while the typed names are still unsent starts a notifications request whose
        // answer must not overwrite the names.
        settings.findViewById(R.id.sa_tgl_all).performClick();
        Run.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the answer has been shown
        // The name field still holds the typed text after the answer, and the pause below still
        // sends both names.
        assertEquals("Chris Sample", text(settings, R.id.sa_edtx_name));
        controller.pause();
        Run.until(() -> chris.name().equals("Chris Sample") && "Jordan Lee".equals(chris.partnerName()));
    }

    @Test
    public void choosingARegionDownloadsItsDataAndGoesHome() throws Exception {
        SettingsActivity settings = settingsFromHome();
        settings.findViewById(R.id.sa_dropdown_region).performClick();
        ListView regions = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Clicks the second entry of the region list dialog; the test expects it to select en_GB.
        regions.performItemClick(regions.getAdapter().getView(1, null, regions), 1, 1);

        Intent next = Run.untilNextActivity(settings);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("en_GB", EngagementApp.instance().getRegionCode());
        // Choosing a region downloads its data again before going home, so every catalogue group
        // is stored for the new region.
        assertEquals(server.backend().catalogue().groupCount(), Run.ringGroupCount());
    }

    @Test
    public void changePasswordShowsTheServersErrorThenSavesTheNewOne() throws Exception {
        SettingsActivity settings = signInFromSettings(false).get();
        Run.click(settings, "Change password");
        ChangePasswordActivity change = open(ChangePasswordActivity.class, settings);
        Run.type(change, R.id.cpw_edtx_old_pw, "rubies22");
        Run.type(change, R.id.cpw_edtx_new_pw, "emeralds3");
        Run.type(change, R.id.cpw_edtx_confirm_pw, "emeralds3");
        change.findViewById(R.id.cpw_txvw_save).performClick();
        // The backend's wrong-password message is shown and the screen stays open for another try.
        Run.until(() -> Run.dialogShows("Your current password is incorrect"));
        assertFalse(change.isFinishing());

        Run.type(change, R.id.cpw_edtx_old_pw, "diamonds1");
        change.findViewById(R.id.cpw_txvw_save).performClick();
        // With the right old password the screen finishes and the backend accepts the new
        // password.
        Run.until(change::isFinishing);
        assertTrue(chris.passwordIs("emeralds3"));
    }

    @Test
    public void changePasswordSavesOnlyAFilledOldPasswordAndAConfirmedNewOneOfEightCharacters() {
        // Built with no sign-in and no request, since enabling save depends only on the typed
        // fields.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row is old, new and confirm: a blank old password, a new one that trims to seven
        // characters, a mismatched confirmation, and a valid entry.
        String[][] entries = {{"  ", "emeralds3", "emeralds3"}, {"diamonds1", " emerald ", " emerald "},
                {"diamonds1", "emeralds3", "emeralds4"}, {"diamonds1", "emeralds4", "emeralds4"}};
        for (String[] entry : entries) {
            Run.type(change, R.id.cpw_edtx_old_pw, entry[0]);
            Run.type(change, R.id.cpw_edtx_new_pw, entry[1]);
            Run.type(change, R.id.cpw_edtx_confirm_pw, entry[2]);
            // The message is the row's confirm value, so a failure names its row; save must be
            // enabled for the fourth row and for no other.
            assertEquals(entry[2], entry == entries[3], change.findViewById(R.id.cpw_txvw_save).isEnabled());
        }
    }

    @Test
    public void facebookSignInThenSignOutEndsTheSessionEverywhereAndGoesHome() throws Exception {
        SettingsActivity settings = signInFromSettings(true).get();
        // Facebook sign-in created a backend account under this address, and the device's push
        // token was registered on it.
        Accounts.Account facebookUser = server.backend().accounts().find("facebook2@facebook.invalid");
        assertFalse(facebookUser.pushTokens().isEmpty());

        Run.click(settings, "Sign out");
        Intent next = Run.untilNextActivity(settings);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means home replaces the whole back stack after sign-out.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Sign-out must remove the push token on the backend and clear the Facebook token, the
        // auth token, the user id (to -1), the device's registration id and the stored ring
        // groups.
        Run.until(() -> facebookUser.pushTokens().isEmpty() && AccessToken.getCurrentAccessToken() == null);
        assertNull(EngagementApp.instance().getAuthToken());
        assertEquals(-1, EngagementApp.instance().getUserId());
        assertEquals("", GCMRegistrar.getRegistrationId(settings));
        assertEquals(0, Run.ringGroupCount());
    }

    @Test
    public void anExpiredTokenSendsTheUserToSignInWithCode23() throws Exception {
        HomeScreenActivity home = Run.startToHome();
        // A token the backend does not accept makes the settings screen's first request fail with
        // an auth error.
        EngagementApp.instance().setAuthToken("expired");
        Run.click(home, "Settings");
        SettingsActivity settings = open(SettingsActivity.class, home);

        Intent signIn = Run.untilNextActivity(settings);
        IntentForResult forResult = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // The settings screen starts sign-in for a result, with request code 23.
        assertEquals(23, forResult.requestCode);
        // Cancelling sign-in closes the settings screen instead of leaving it open signed out.
        shadowOf(settings).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        assertTrue(settings.isFinishing());
    }
}
