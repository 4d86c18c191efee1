/*
 * Robolectric tests that drive the saved rings, ring detail, friends' rings, bridal and
 * circle-invitation screens against the backend held by the Run.Server rule. They also feed XML
 * straight to two request parsers. Before each test, two accounts are created and GCMIntentService
 * is started. Most tests then sign Chris in through myRings() or signIn(). A test seeds the
 * backend's saved rings, circles or pictures, acts on the views, and checks both the screen and
 * the backend's own record, such as the order of saved SKUs.
 */
package com.bravafen.engagement.ui.savedrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Accounts;
import com.bravafen.engagement.GCMIntentService;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ResourcesURLHelper;
import com.bravafen.engagement.Run;
import com.bravafen.engagement.model.Comment;
import com.bravafen.engagement.model.Ring;
import com.bravafen.engagement.model.SkuPriceInfo;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.AuthTokenException;
import com.bravafen.engagement.module.server.request.FetchSavedRingRequest;
import com.bravafen.engagement.module.server.request.FetchSavedRingsListRequest;
import com.bravafen.engagement.ui.HomeScreenActivity;
import com.bravafen.engagement.ui.displayrings.RingPDPActivity;
import com.mobeta.android.dslv.DragSortListView;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Saved rings, their detail, friends' rings and joining a circle, against the backend's saved rings. */
@RunWith(RobolectricTestRunner.class)
public class SavedRingsTest {
    /**
     * The three SKUs the tests save. PAIR is SOLITAIRE and BAND joined by an underscore, and the
     * list shows it as "Classic Solitaire with Classic Band".
     */
    private static final String SOLITAIRE = "23870001";
    private static final String BAND = "25870002";
    private static final String PAIR = "23870001_25870002";

    /**
     * Gives each test a backend() whose accounts, saved rings, circles and catalogue the tests
     * seed and inspect, and whose baseUrl() the expected URLs are built from.
     */
    @Rule
    public final Run.Server server = new Run.Server();
    private Accounts.Account chris;
    private Accounts.Account sam;
    /**
     * Set by myRings() or Run.startToHome(), so later steps can start activities from the home
     * screen or reopen saved rings from it.
     */
    private HomeScreenActivity home;

    @Before
    public void start() throws Exception {
        // Accounts.add returns null for an email that is already taken, so the two accounts need
        // different emails for chris and sam to be usable.
        chris = server.backend().accounts().add("Chris", "chris@mail.example", "diamonds1");
        sam = server.backend().accounts().add("Sam", "sam@mail.example", "diamonds2");
        Run.service(GCMIntentService.class);
    }

    /** Signs Chris in on the sign-in screen that from started, which shows account creation first. */
    private static Activity signIn(Activity from) throws Exception {
        Activity signIn = Run.next(from);
        // The screen opens on account creation, so this link switches to the sign-in form. Idling
        // the main looper runs the switch before the fields are typed into.
        Run.click(signIn, "Already have an account? Sign in");
        shadowOf(Looper.getMainLooper()).idle();
        Run.type(signIn, R.id.sif_edtx_email, "chris@mail.example");
        Run.type(signIn, R.id.sif_edtx_password, "diamonds1");
        // These credentials match Chris's account from start(). The backend's login compares the
        // password exactly and looks up the email trimmed and lower-cased.
        signIn.findViewById(R.id.sif_btn_signin).performClick();
        // Returned so callers can start the next screen from it or read its result code, as the
        // friends test does.
        return signIn;
    }

    /** The home screen's saved rings, which sign Chris in first, once their list has loaded. */
    private SavedRingsActivity myRings() throws Exception {
        home = Run.startToHome();
        Run.click(home, "Saved rings");
        // Saved rings opened while signed out goes through sign-in, and the activity started after
        // sign-in is the saved rings screen.
        SavedRingsActivity rings = (SavedRingsActivity) Run.next(signIn(home));
        // The list view and its adapter are not there until the rings load. names() and the tests
        // read the adapter, so they need both.
        Run.until(() -> list(rings) != null && list(rings).getAdapter() != null);
        return rings;
    }

    private static DragSortListView list(Activity rings) {
        return (DragSortListView) rings.findViewById(R.id.mrf_listvw);
    }

    private static List<String> names(Activity rings) {
        // Reads the Ring items in the adapter's display order, so tests can compare it with the
        // order kept by the backend.
        String[] names = new String[list(rings).getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Ring) list(rings).getAdapter().getItem(i)).getName();
        }
        return Arrays.asList(names);
    }

    /** The text of the view, or "" while it is not on screen. */
    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // Returning "" instead of null lets wait conditions call startsWith or equals before the
        // view appears.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void savingARingWhenSignedInAddsItToTheSavedRings() throws Exception {
        myRings();
        RingPDPActivity.start(home, "GRP10001");
        RingPDPActivity pdp = (RingPDPActivity) Run.next(home);
        // The selected SKU must be known before saving, since the backend check compares against
        // it.
        Run.until(() -> pdp.getSelectedSku() != null);
        pdp.findViewById(R.id.rpdp_save_button).performClick();
        Run.until(() -> server.backend().savedRings().skus(chris).equals(Arrays.asList(pdp.getSelectedSku().getId())));
    }

    @Test
    public void myRingsShowTheTipFirstKeepADraggedOrderAndRemoveARingOnceConfirmed() throws Exception {
        // Saved in the order SOLITAIRE, BAND, PAIR, which the list is expected to show in the same
        // order.
        server.backend().savedRings().save(chris, SOLITAIRE, BAND, PAIR);
        SavedRingsActivity rings = myRings();
        assertEquals(Arrays.asList("Classic Solitaire", "Classic Band", "Classic Solitaire with Classic Band"), names(rings));
        // The removal tip shows on the first visit. It is dismissed before dragging, and the last
        // step checks that it does not show again.
        assertTrue(tipShows(rings));
        clickInDialog("Okay");

        // Moving position 0 to 2 turns [SOLITAIRE, BAND, PAIR] into [BAND, PAIR, SOLITAIRE], and
        // the backend must receive that order.
        list(rings).moveItem(0, 2);
        Run.until(() -> server.backend().savedRings().skus(chris).equals(Arrays.asList(BAND, PAIR, SOLITAIRE)));

        // Swiping BAND away only asks for confirmation. The next assert checks the backend still
        // holds all three SKUs until Remove is clicked.
        list(rings).removeItem(0);
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000); // past the swipe's animation
        Run.until(() -> Run.dialogShows("Remove this ring from your saved rings?"));
        assertEquals(3, server.backend().savedRings().skus(chris).size());
        clickInDialog("Remove");
        // [BAND, PAIR, SOLITAIRE] without BAND leaves [PAIR, SOLITAIRE], both on the backend and
        // in the list.
        Run.until(() -> server.backend().savedRings().skus(chris).equals(Arrays.asList(PAIR, SOLITAIRE)));
        assertEquals(Arrays.asList("Classic Solitaire with Classic Band", "Classic Solitaire"), names(rings));

        // Chris is already signed in, so the next activity is the saved rings screen itself, with
        // no sign-in in between.
        Run.click(home, "Saved rings");
        Activity again = Run.next(home);
        Run.until(() -> list(again) != null && list(again).getAdapter() != null);
        assertFalse(tipShows(again));
    }

    @Test
    public void ringDetailShowsTheRingTakesCommentsAndLikesDeletesAPhotoAndOpensTheProductPage() throws Exception {
        server.backend().savedRings().save(chris, SOLITAIRE);
        // The picture is given a URL on the backend so the detail screen can show it as its one
        // photo.
        server.backend().savedRings().addPicture(chris, SOLITAIRE, server.backend().baseUrl() + "/cdn/EngagementAssets/user_pictures/1.jpg");
        SavedRingsActivity rings = myRings();
        shadowOf((ListView) list(rings)).performItemClick(0);
        View detail = rings.findViewById(R.id.sra_frag_ringdetail);
        Run.until(() -> text(detail, R.id.price).startsWith("Priced from"));
        assertEquals("Classic Solitaire", text(detail, R.id.title));
        assertEquals("0.50 Carat", text(detail, R.id.sku_info));
        // The expected price is the catalogue price cast to int and formatted the way the app
        // formats it.
        assertEquals("Priced from " + SkuPriceInfo.formatPrice((int) server.backend().catalogue().price(SOLITAIRE)), text(detail, R.id.price));
        ViewGroup photos = (ViewGroup) detail.findViewById(R.id.try_it_on_photos_inner_container);
        Run.until(() -> photos.getChildCount() == 1);
        assertEquals("Photos (1)", text(detail, R.id.photo_size));

        // A comment of only spaces is posted first. The count of one and the backend's single
        // comment show that it was not sent.
        Run.type(rings, R.id.edit_text, "  ");
        rings.findViewById(R.id.post_comment_button).performClick();
        Run.type(rings, R.id.edit_text, "Love it, 100%!");
        rings.findViewById(R.id.post_comment_button).performClick();
        Run.until(() -> text(detail, R.id.comment_size).equals("Comments (1)"));
        assertEquals(Arrays.asList("Love it, 100%!"), server.backend().savedRings().comments(chris, SOLITAIRE));
        detail.findViewById(R.id.likethis).performClick();
        Run.until(() -> text(detail, R.id.likes).equals("1 Likes"));
        assertEquals(1, server.backend().savedRings().likes(chris, SOLITAIRE));

        // Tapping the photo opens a dialog that offers to delete it.
        photos.getChildAt(0).performClick();
        clickInDialog("Delete photo");
        // The detail is built again from the backend: the photo is gone, the comment and like stay.
        Run.until(() -> rings.findViewById(R.id.try_it_on_photos_container).getVisibility() == View.GONE
                && text(rings.findViewById(R.id.sra_frag_ringdetail), R.id.comment_size).equals("Comments (1)"));
        // Looked up again because the detail view was rebuilt, and the earlier reference no longer
        // shows the current state.
        View rebuilt = rings.findViewById(R.id.sra_frag_ringdetail);
        assertEquals("1 Likes", text(rebuilt, R.id.likes));
        // Once the ring is liked, the like button is hidden.
        assertEquals(View.GONE, rebuilt.findViewById(R.id.likethis).getVisibility());
        ListView comments = (ListView) rebuilt.findViewById(R.id.srdf_list);
        // In this list the posted comment is at position 1, not 0.
        assertEquals("Love it, 100%!", ((Comment) comments.getItemAtPosition(1)).getMsg());

        rebuilt.findViewById(R.id.view_details_button).performClick();
        Intent pdp = shadowOf(rings).getNextStartedActivity();
        assertEquals(RingPDPActivity.class.getName(), pdp.getComponent().getClassName());
        // The product page is opened for the ring's product group through this extra.
        assertEquals("GRP10001", pdp.getStringExtra("PRODUCT_GROUP_ID_EXTRA"));
    }

    @Test
    public void friendsRingsShowTheJoinedCirclesAndAFriendsTileOpensThatFriendsRings() throws Exception {
        server.backend().savedRings().save(sam, BAND, SOLITAIRE);
        // invite returns a token, and Chris joins Sam's circle with it, so Chris's friends' rings
        // should list Sam.
        server.backend().circles().join(chris, server.backend().circles().invite(sam, "Chris"));
        home = Run.startToHome();
        Run.click(home, "Your circle of friends");
        Activity circle = Run.next(home);
        Run.click(circle, "Friends' rings");
        Activity signIn = signIn(circle);
        // Friends' rings starts sign-in for a result. Robolectric does not deliver that result by
        // itself, so the test waits for sign-in to finish and hands its result code back to the
        // circle screen.
        IntentForResult forResult = shadowOf(circle).getNextStartedActivityForResult();
        Run.until(signIn::isFinishing);
        shadowOf(circle).receiveResult(forResult.intent, shadowOf(signIn).getResultCode(), null);

        Activity friends = Run.next(circle);
        RecyclerView tiles = (RecyclerView) friends.findViewById(R.id.srdf_listvw);
        Run.until(() -> tiles.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, tiles.getAdapter().getItemCount());
        View sams = tiles.findViewHolderForAdapterPosition(0).itemView;
        // The tile names Sam and counts Sam's two saved rings.
        assertEquals("Sam's Rings (2)", text(sams, R.id.fr_txvw_name));
        sams.findViewById(R.id.fr_imgvw_ring).performClick();
        Run.until(() -> list(friends) != null && list(friends).getAdapter() != null);
        // Sam's rings appear in the order Sam saved them, BAND then SOLITAIRE.
        assertEquals(Arrays.asList("Classic Band", "Classic Solitaire"), names(friends));
    }

    @Test
    public void shopBridalOpensWithItsImageAndItsLinkGoesToTheConfiguredPage() throws Exception {
        SavedRingsActivity rings = myRings();
        Run.click(rings, "Shop bridal jewelry");
        Activity bridal = Run.next(rings);
        ImageView image = (ImageView) bridal.findViewById(R.id.brial_backgroud);
        Run.until(() -> image.getDrawable() != null);
        Run.click(bridal, "Shop bridal");
        Intent web = shadowOf(bridal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The link opens a browser view of the backend's /bridal page.
        assertEquals(server.backend().baseUrl() + "/bridal", web.getDataString());
    }

    @Test
    public void anInvitationLinkOpensTheAppWhichJoinsTheCircleAndShowsTheRings() throws Exception {
        String token = server.backend().circles().invite(sam, "Chris");
        myRings();
        HttpURLConnection page = (HttpURLConnection) new URL(new ResourcesURLHelper().getInvitationURL(token)).openConnection();
        // With redirects off, the Location header gives the app link the invitation page points
        // to, instead of a followed response.
        page.setInstanceFollowRedirects(false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        // The activity the app declares for that link is found and named explicitly, so Run.start
        // opens it the way a tapped link would.
        link.setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Activity joined = Run.start(link);
        Run.until(() -> list(joined) != null && list(joined).getAdapter() != null);
        // Opening the link alone must make Chris a member of Sam's circle.
        assertTrue(server.backend().circles().circleOf(sam).hasMember(chris));
    }

    private static Object parse(AbstractServerRequest request, String xml) throws Exception {
        // Runs the request's parser on the XML as UTF-8 bytes, with no network involved.
        return request.getDataParser().parseStreamIntoObjects(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void theRingListParserReadsAnEmptyListAndTakesALoginAsAnExpiredSignIn() throws Exception {
        assertEquals(0, ((List<?>) parse(new FetchSavedRingsListRequest(), "<tiffanys><rings/></tiffanys>")).size());
        // <login/> is the backend's sign-in-required reply, and the list parser must turn it into
        // AuthTokenException.
        assertThrows(AuthTokenException.class, () -> parse(new FetchSavedRingsListRequest(), "<tiffanys><login/></tiffanys>"));
    }

    @Test
    public void aRingsCommentsAreUrlDecoded() throws Exception {
        // The comment is form-URL-encoded: + is a space, and %2C, %25 and %21 are the comma,
        // percent sign and exclamation mark.
        Ring ring = (Ring) parse(new FetchSavedRingRequest(1, SOLITAIRE), "<tiffanys><ring sku=\"" + SOLITAIRE + "\">"
                + "<comment by=\"Sam\">Love+it%2C+100%25%21</comment></ring></tiffanys>");
        assertEquals("Love it, 100%!", ring.getComments().get(0).getMsg());
    }

    private static boolean tipShows(Activity rings) {
        // The tip counts as shown while a child fragment tagged pop_remove_tip_dialog exists under
        // the ring list fragment.
        return ((FragmentActivity) rings).getSupportFragmentManager().findFragmentById(R.id.sra_frag_ringlist)
                .getChildFragmentManager().findFragmentByTag("pop_remove_tip_dialog") != null;
    }

    private static void clickInDialog(String text) {
        // Only the most recent dialog is searched, so this must be called while the intended
        // dialog is the latest one.
        Run.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }
}
