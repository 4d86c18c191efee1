/*
 * Runs the My circle screens and the got-engaged screen against the backend's circle records;
 * before each test the backend holds accounts for Chris and Sam and the push service is started.
 * The nested Contacts provider answers email queries with a single contact, so the invite field
 * has one suggestion to offer. Tests first shape the circle state directly on the backend with
 * start, invite and join, then drive the screens by clicking text, and wait with Run.until until
 * the backend or the views change. circleAfterSignIn is the common way in: it opens My circle
 * signed out, signs in from the sign-in screen that Manage friends starts for a result, and hands
 * that result back to the circle screen by hand.
 */
package com.bravafen.engagement.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Accounts;
import backend.Circles;
import backend.Png;
import com.bravafen.engagement.GCMIntentService;
import com.bravafen.engagement.R;
import com.bravafen.engagement.Run;
import com.bravafen.engagement.ui.engaged.GotEngagedActivity;
import com.bravafen.engagement.ui.mycircle.MyCircleActivity;
import com.bravafen.engagement.ui.signin.SignInActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** My circle jobs (open, create, invite, profile and avatar, leave) and "we got engaged", against the backend's circles. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    @Rule
    public final Run.Server server = new Run.Server();
    /**
     * The backend's circle records, where tests set up circles and check invites, members,
     * memberships and the engaged flag.
     */
    private Circles circles;
    private Accounts.Account chris;
    private Accounts.Account sam;

    /** The phone's contacts provider, holding one friend with an email address. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's own projection, so every column asked for gets filled.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A row is returned only for the email content URI, and then only with no selection, a
            // selection that does not start with _id, or an _id lookup for 7, the single row's id.
            if (uri.equals(Email.CONTENT_URI) && (selection == null || !selection.startsWith("_id") || args[0].equals("7"))) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Each requested column gets the single contact's matching value, and any
                    // column other than _id, contact_id and display name gets the email address.
                    row[i] = projection[i].equals("_id") ? 7 : projection[i].equals("contact_id") ? 3
                            : projection[i].equals(Email.DISPLAY_NAME) ? "Alex" : "alex@mail.example";
                }
                cursor.addRow(row);
            }
            // Any other URI gets an empty cursor with the requested columns.
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so queries to it go ahead.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() throws Exception {
        circles = server.backend().circles();
        chris = server.backend().accounts().add("Chris", "chris@mail.example", "diamonds1");
        sam = server.backend().accounts().add("Sam", "sam@mail.example", "pearls123");
        Run.service(GCMIntentService.class);
    }

    /**
     * Fills and submits the sign-in form as Chris.
     */
    private static void signIn(Activity signIn) {
        Run.type(signIn, R.id.sif_edtx_email, "chris@mail.example");
        Run.type(signIn, R.id.sif_edtx_password, "diamonds1");
        signIn.findViewById(R.id.sif_btn_signin).performClick();
    }

    /** The home screen, once Chris has signed in from its settings. */
    private static HomeScreenActivity signedInHome() throws Exception {
        HomeScreenActivity home = Run.startToHome();
        Run.click(home, "Settings");
        Activity settings = Run.next(home);
        Run.click(settings, "Sign in");
        Activity signIn = Run.next(settings);
        signIn(signIn);
        // Waiting for sign-in's next activity means sign-in has finished before the home screen is
        // returned.
        Run.untilNextActivity(signIn);
        return home;
    }

    /** My circle opened signed out: "Manage friends" asks for sign-in (code 21), whose result fetches the circle. */
    private static MyCircleActivity circleAfterSignIn() throws Exception {
        HomeScreenActivity home = Run.startToHome();
        Run.click(home, "Your circle of friends");
        MyCircleActivity circle = (MyCircleActivity) Run.next(home);
        Run.click(circle, "Manage friends");
        SignInActivity signIn = (SignInActivity) Run.next(circle);
        IntentForResult forResult = shadowOf(circle).getNextStartedActivityForResult();
        assertEquals(21, forResult.requestCode);
        Run.click(signIn, "Already have an account? Sign in");
        // Idling runs the switch to the sign-in form before its fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        signIn(signIn);
        Run.untilNextActivity(signIn);
        shadowOf(circle).receiveResult(forResult.intent, shadowOf(signIn).getResultCode(), null);
        return circle;
    }

    private static boolean shows(Activity activity, String text) {
        // The search covers the whole decor view, so text inside fragments and list rows counts
        // too.
        return Run.withText(activity.getWindow().getDecorView(), text) != null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void aSignedInFirstVisitExplainsTheCircleThenItsProfileShows() throws Exception {
        // Chris's circle for Jordan already exists on the backend before he signs in.
        circles.start(chris, "Jordan");
        HomeScreenActivity home = signedInHome();
        Run.click(home, "Your circle of friends");
        MyCircleActivity circle = (MyCircleActivity) Run.next(home);
        // A first visit shows the Get started explanation; once it is clicked, the profile with
        // the partner's name loads and the explanation is gone.
        Run.until(() -> shows(circle, "Get started"));
        Run.click(circle, "Get started");
        Run.until(() -> shows(circle, "Jordan"));
        assertFalse(shows(circle, "Get started"));

        // Opening My circle again skips the explanation and lands on Manage friends, so the first
        // visit is remembered.
        Run.click(home, "Your circle of friends");
        MyCircleActivity again = (MyCircleActivity) Run.next(home);
        Run.until(() -> shows(again, "Manage friends"));
    }

    @Test
    public void signingInFromMyCircleLeadsToCreatingTheCircleForThePartner() throws Exception {
        MyCircleActivity circle = circleAfterSignIn();
        Run.until(() -> circle.findViewById(R.id.mccf_txvw_save) != null);
        View save = circle.findViewById(R.id.mccf_txvw_save);
        // Save stays disabled until a partner name is typed.
        assertFalse(save.isEnabled());
        Run.type(circle, R.id.mccf_edtx_partners_name, "Jordan");
        save.performClick();

        // After saving, the create form is gone and the profile shows the name; the backend circle
        // is live and Chris's partner name is set.
        Run.until(() -> shows(circle, "Jordan") && circle.findViewById(R.id.mccf_txvw_save) == null);
        assertTrue(circles.circleOf(chris).live());
        assertEquals("Jordan", chris.partnerName());
    }

    @Test
    public void invitingByEmailAndSmsSendsTheTypedMessageAndTheInvitationLink() throws Exception {
        circles.start(chris, "Jordan");
        // Registering the provider under the contacts authority sends the app's contact queries to
        // the single test contact.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        MyCircleActivity circle = circleAfterSignIn();
        Run.until(() -> shows(circle, "Send more invitations"));
        Run.click(circle, "Send more invitations");
        Run.until(() -> circle.findViewById(R.id.iff_txvw_sendinvite) != null);
        View send = circle.findViewById(R.id.iff_txvw_sendinvite);
        AutoCompleteTextView to = circle.findViewById(R.id.iff_actxvw_invite);
        Run.click(circle, "Email");
        Run.type(circle, R.id.iff_actxvw_invite, "alex@");
        // A partial address leaves send disabled.
        assertFalse(send.isEnabled());
        // Picks the contact that the field's suggestion list offers.
        to.getOnItemClickListener().onItemClick(null, null, 0, to.getAdapter().getItemId(0));
        Run.type(circle, R.id.iff_edtx_msg, "Help me choose, please!");
        send.performClick();

        // Sending opens an email intent, and by then the backend has recorded Alex as the circle's
        // first member with his own token.
        Intent email = Run.untilNextActivity(circle);
        Circles.Member alex = circles.circleOf(chris).members().get(0);
        assertEquals("Alex", alex.name());
        assertArrayEquals(new String[] {"alex@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.startsWith("Help me choose, please!"));
        // The body starts with the typed message and contains the invitation URL built from that
        // member's token.
        assertTrue(body, body.contains(invitation(alex)));

        IntentForResult sent = shadowOf(circle).getNextStartedActivityForResult();
        // Reporting the email as sent brings up the dialog whose invite-another button goes back
        // to the form.
        shadowOf(circle).receiveResult(sent.intent, Activity.RESULT_OK, null);
        clickInDialog(R.id.dlgis_txvw_inviteanother);
        Run.click(circle, "Text message");
        Run.type(circle, R.id.iff_actxvw_invite, "call me");
        // Text that is not a phone number leaves send disabled as well.
        assertFalse(send.isEnabled());
        Run.type(circle, R.id.iff_actxvw_invite, "2125550100");
        Run.type(circle, R.id.iff_edtx_msg, "Your taste is great.");
        send.performClick();

        Intent sms = Run.untilNextActivity(circle);
        // The SMS intent is addressed to the typed number.
        assertEquals("sms:2125550100", sms.getDataString());
        String text = sms.getStringExtra("sms_body");
        assertTrue(text, text.startsWith("Your taste is great."));
        // The last space-separated word of the SMS is a link; reading it without following
        // redirects shows that it forwards to the second member's invitation URL.
        HttpURLConnection link = (HttpURLConnection) new URL(text.substring(text.lastIndexOf(' ') + 1)).openConnection();
        link.setInstanceFollowRedirects(false);
        assertEquals(invitation(circles.circleOf(chris).members().get(1)), link.getHeaderField("Location"));

        // A fresh My circle screen for a signed-in user opens at Manage friends, and the invite
        // form names the sender as Chris.
        MyCircleActivity again = (MyCircleActivity) Run.start(new Intent(circle, MyCircleActivity.class));
        Run.until(() -> shows(again, "Manage friends"));
        Run.click(again, "Manage friends");
        Run.until(() -> shows(again, "Send more invitations"));
        Run.click(again, "Send more invitations");
        Run.until(() -> again.findViewById(R.id.iff_txvw_username) != null);
        assertEquals("Chris", text(again.getWindow().getDecorView(), R.id.iff_txvw_username));
    }

    private String invitation(Circles.Member member) {
        // The invitation URL the tests expect: the backend's join page with the member's token and
        // the en_US locale.
        return server.backend().baseUrl() + "/static/joinCircle?token=" + member.token() + "&locale=en_US";
    }

    @Test
    public void profileShowsTheMembersChangesTheAvatarAndRemovesAMember() throws Exception {
        circles.start(chris, "Jordan");
        circles.invite(chris, "Alex");
        // invite's result is passed to join, so Sam accepts the invitation made for him while Alex
        // stays invited.
        circles.join(sam, circles.invite(chris, "Sam"));
        // External storage is set to mounted before the profile opens; the avatar button is then
        // awaited as visible.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyCircleActivity circle = circleAfterSignIn();
        Run.until(() -> circle.findViewById(R.id.mcpf_imgvw_set_avatar) != null
                && circle.findViewById(R.id.mcpf_imgvw_set_avatar).getVisibility() == View.VISIBLE);
        ListView list = circle.findViewById(R.id.mcpf_listvw);
        // The header row shows the invites left, and each member row shows a name and a state.
        assertEquals("8 invites left", text(list.getChildAt(0), R.id.mcpyfhli_txvw_title));
        assertEquals("Alex Invited", text(list.getChildAt(1), R.id.mcpcmli_txvw_name) + " " + text(list.getChildAt(1), R.id.mcpcmli_txvw_state));
        assertEquals("Sam Joined", text(list.getChildAt(2), R.id.mcpcmli_txvw_name) + " " + text(list.getChildAt(2), R.id.mcpcmli_txvw_state));

        circle.findViewById(R.id.mcpf_imgvw_set_avatar).performClick();
        IntentForResult pick = shadowOf(circle).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The test takes the cropper's part: it writes an image to the output URI named by the
        // pick intent and answers OK with that URI, and the same bytes must reach the backend as
        // Chris's avatar.
        Uri cropped = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] picture = Png.solid(200, 120, 160);
        Files.write(Paths.get(cropped.getPath()), picture);
        shadowOf(circle).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(cropped));
        Run.until(() -> chris.avatarImage() != null);
        assertArrayEquals(picture, chris.avatarImage());
        // A cropper may answer OK with no data, having written only the output file.
        circle.findViewById(R.id.mcpf_imgvw_set_avatar).performClick();
        pick = shadowOf(circle).getNextStartedActivityForResult();
        byte[] croppedOnly = Png.solid(60, 60, 200);
        Files.write(Paths.get(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), croppedOnly);
        shadowOf(circle).receiveResult(pick.intent, Activity.RESULT_OK, null);
        // With no data in the answer, the uploaded avatar must match the bytes written to the
        // output file.
        Run.until(() -> Arrays.equals(croppedOnly, chris.avatarImage()));

        Run.click(circle, "Edit");
        // Edit mode reveals the remove control on member rows; removing the first member row,
        // Alex, leaves only Sam on the backend and on screen.
        Run.until(() -> list.getChildAt(1).findViewById(R.id.mcpcmli_txvw_remove_member).getVisibility() == View.VISIBLE);
        list.getChildAt(1).findViewById(R.id.mcpcmli_txvw_remove_member).performClick();
        Run.until(() -> circles.circleOf(chris).members().size() == 1);
        assertEquals("Sam", circles.circleOf(chris).members().get(0).name());
        Run.until(() -> !shows(circle, "Alex"));
    }

    @Test
    public void leavingACircleIHelpSendsMyTokenAndTheCircleGoesAway() throws Exception {
        circles.start(sam, "Robin");
        // Chris joins Sam's circle for Robin, so his profile lists it among his memberships.
        circles.join(chris, circles.invite(sam, "Chris"));
        MyCircleActivity circle = circleAfterSignIn();
        Run.until(() -> shows(circle, "Sam for Robin"));
        ListView list = circle.findViewById(R.id.mcpf_listvw);
        // The last list row opens that membership, where the leave button is offered.
        shadowOf(list).performItemClick(list.getCount() - 1);
        Run.until(() -> shows(circle, "Leave circle"));
        Run.click(circle, "Leave circle");

        // Leaving removes the membership on the backend, empties Sam's member list, and the screen
        // stops listing Sam's circle.
        Run.until(() -> circles.memberships(chris).isEmpty());
        Run.until(() -> !shows(circle, "Sam for Robin") && shows(circle, "Chris"));
        assertTrue(circles.circleOf(sam).members().isEmpty());
    }

    /** "We got engaged" from the home screen. */
    private static GotEngagedActivity gotEngaged(HomeScreenActivity home) throws Exception {
        // Starts the intent that the home screen's got-engaged button sent.
        return (GotEngagedActivity) Run.start(Run.open(home, "We got engaged"));
    }

    @Test
    public void notifyingMyCircleAnnouncesTheEngagementOnlyOnceTheCircleIsLive() throws Exception {
        // Chris has an invitation out but no started circle, so the circle is not live.
        circles.invite(chris, "Alex");
        GotEngagedActivity engaged = gotEngaged(signedInHome());
        // Waits until the latest dialog has closed before the first click.
        Run.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        Run.click(engaged, "Tell my circle");
        clickInDialog(R.id.dlgwe_txvw_confirm);
        // With no live circle the backend's engaged flag stays off and the not-started message is
        // shown.
        Run.until(() -> Run.dialogShows("You have not started your circle yet. Invite friends to share the news with them."));
        assertFalse(circles.circleOf(chris).engaged());
        clickInDialog(R.id.pw_btn_close);

        // Once the circle is started, the same two clicks announce the engagement and set the
        // backend's flag.
        circles.start(chris, "Jordan");
        Run.click(engaged, "Tell my circle");
        clickInDialog(R.id.dlgwe_txvw_confirm);
        Run.until(() -> Run.dialogShows("Your circle has been told the good news."));
        assertTrue(circles.circleOf(chris).engaged());
    }

    @Test
    public void sharingTheNewsSendsAnEmailAnSmsAndATweet() throws Exception {
        // Both packages are installed so that the share buttons for those apps have something to
        // start.
        for (String app : new String[] {"com.twitter.android", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        GotEngagedActivity engaged = gotEngaged(Run.startToHome());
        String news = engaged.getString(R.string.engaged_we_got_engaged_text);
        int[] buttons = {R.id.dlgse_btn_mail, R.id.dlgse_btn_message, R.id.dlgse_btn_twitter, R.id.dlgse_btn_facebook};
        // The share dialog is reopened before each button, since each click is made on the latest
        // dialog.
        for (int button : buttons) {
            Run.click(engaged, "Share the news");
            clickInDialog(button);
        }
        // Started intents come back newest first, so the reads give the tweet, then the SMS, then
        // the mail.
        Intent tweet = shadowOf(engaged).getNextStartedActivity();
        assertEquals("com.twitter.android.PostActivity", tweet.getComponent().getClassName());
        // The tweet goes to the installed app's post activity with its own text, not the shared
        // news text.
        assertEquals(engaged.getString(R.string.engaged_we_got_engaged_tweet), tweet.getStringExtra(Intent.EXTRA_TEXT));
        Intent sms = shadowOf(engaged).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        // The SMS has no number and carries the news text, as the mail does.
        assertEquals(news, sms.getStringExtra("sms_body"));
        Intent mail = shadowOf(engaged).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(news, mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
