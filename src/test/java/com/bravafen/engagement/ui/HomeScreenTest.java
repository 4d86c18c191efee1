/*
 * Drives the app's start under Robolectric, from the setup screen through the onboarding slides to
 * the home screen and main menu, and into the screens they open. Each check compares what a screen
 * shows against the backend held by the test rule. The onboarding() and home() helpers chain the
 * screens by building each next activity from the intent the one before it started, so most tests
 * begin with home(). Tests that change a backend answer register the route before any screen is
 * built, so the screens' requests meet it. Locale and screen qualifiers on single tests pick
 * region configs and the tablet layout.
 */
package com.bravafen.engagement.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Http;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;
import com.bravafen.engagement.Run;
import com.bravafen.engagement.SetupActivity;
import com.bravafen.engagement.dev.DevModeActivity;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.ui.appointments.ScheduleApptActivity;
import com.bravafen.engagement.ui.displayrings.RingBrowseActivity;
import com.bravafen.engagement.ui.displayrings.web.CartActivity;
import com.bravafen.engagement.ui.engaged.GotEngagedActivity;
import com.bravafen.engagement.ui.mycircle.MyCircleActivity;
import com.bravafen.engagement.ui.signin.SignInActivity;
import com.bravafen.engagement.ui.tiffanydifference.TiffanyDifferenceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the app's start: onboarding, the home screen and main menu with what they open (the
 * difference screens, got engaged), dev mode, and the dialogs of a failed backend call.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * One backend per test; its routes, datasets, catalogue and base URL are what the assertions
     * below compare against.
     */
    @Rule
    public final Run.Server server = new Run.Server();

    /**
     * Starts the setup screen and builds the onboarding screen from the intent it launches, then
     * waits until the pager has an adapter so callers find the slides in place.
     */
    private OnboardingActivity onboarding() throws Exception {
        Intent next = Run.untilNextActivity(Robolectric.buildActivity(SetupActivity.class).setup().get());
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.pager);
        Run.until(() -> pager.getAdapter() != null);
        return onboarding;
    }

    /**
     * Reaches the home screen the way a user does by skipping the tutorial, building it from the
     * intent the onboarding screen starts on that click.
     */
    private HomeScreenActivity home() throws Exception {
        OnboardingActivity onboarding = onboarding();
        onboarding.findViewById(R.id.skip_tutorial).performClick();
        return Robolectric.buildActivity(HomeScreenActivity.class, Run.untilNextActivity(onboarding)).setup().get();
    }

    /**
     * Sends a down event and two moves along y = 100, spread over 20 ms; for drag(pager, 250, 50)
     * the pointer goes through 250, 150 and 50, a 200-pixel swipe to the left. No up event is
     * sent.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
    }

    @Test
    public void onboardingShowsTheSlidesAndSkipLeadsHome() throws Exception {
        OnboardingActivity onboarding = onboarding();
        ViewPager pager = onboarding.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Find Your Ring", ((TextView) pager.findViewById(R.id.title)).getText().toString());
        assertEquals("Skip Tutorial", ((TextView) onboarding.findViewById(R.id.skip_tutorial)).getText().toString());
        // The slide image loads after the text, so its drawable is awaited rather than read at
        // once.
        Run.until(() -> ((ImageView) pager.findViewById(R.id.background)).getDrawable() != null);

        pager.setCurrentItem(1);
        // An always-true condition, used only to give pending work one pass after the page change.
        Run.until(() -> true);
        // Shows that the skip button works from a middle slide and not just the first.
        Intent home = Run.open(onboarding, "Skip Tutorial");
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aTurnedScreenShowsTheSlidesAgain() throws Exception {
        Intent next = Run.untilNextActivity(Robolectric.buildActivity(SetupActivity.class).setup().get());
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class, next).setup();
        Run.until(() -> ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter() != null);
        // recreate() destroys the activity and builds a new one as a configuration change does, so
        // the pager is looked up again in the new instance rather than reused.
        ViewPager pager = controller.recreate().get().findViewById(R.id.pager);
        Run.until(() -> pager.getAdapter() != null);
        assertEquals("Find Your Ring", ((TextView) pager.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void swipingPastTheLastSlideLeadsHome() throws Exception {
        OnboardingActivity onboarding = onboarding();
        ViewPager pager = onboarding.findViewById(R.id.pager);
        // Jumps without animation to the last of the three slides, where the button text changes
        // to the one asserted below.
        pager.setCurrentItem(2, false);
        Run.until(() -> true);
        assertEquals("Get Started", ((TextView) onboarding.findViewById(R.id.skip_tutorial)).getText().toString());
        // There is no page after the last slide, so a leftward drag there makes the screen open
        // home.
        drag(pager, 250, 50);
        assertEquals(HomeScreenActivity.class.getName(), Run.untilNextActivity(onboarding).getComponent().getClassName());
    }

    @Test
    public void onboardingWithoutSlidesGoesStraightHome() throws Exception {
        // With an empty screens array in the onboarding file, the onboarding screen opens home by
        // itself, with no click.
        server.backend().route("/cdn/json/en_US/onboarding.json", exchange -> Http.json(exchange, "{\"screens\":[]}"));
        Intent next = Run.untilNextActivity(Robolectric.buildActivity(SetupActivity.class).setup().get());
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        assertEquals(HomeScreenActivity.class.getName(), Run.untilNextActivity(onboarding).getComponent().getClassName());
    }

    /**
     * Opens every entry from the same screen and checks the class of the activity it starts; the
     * label doubles as the assertion message, so a failure names the entry. Only the three ring
     * entries carry a product type, checked against the RING_TYPE_ID_EXTRA extra; a null third
     * column skips that check.
     */
    private static void assertEntries(Activity screen) throws Exception {
        Object[][] entries = {
            {"Engagement rings", RingBrowseActivity.class, ProductGroup.ProductType.Engagement},
            {"Wedding bands", RingBrowseActivity.class, ProductGroup.ProductType.Wedding},
            {"Ring pairings", RingBrowseActivity.class, ProductGroup.ProductType.Pairing},
            {"Saved rings", SignInActivity.class, null},
            {"Make an appointment", ScheduleApptActivity.class, null},
            {"The Difference", TiffanyDifferenceActivity.class, null},
            {"Your circle of friends", MyCircleActivity.class, null},
            {"Settings", SettingsActivity.class, null},
            {"Shopping bag", CartActivity.class, null},
        };
        for (Object[] entry : entries) {
            Intent next = Run.open(screen, (String) entry[0]);
            assertEquals(entry[0].toString(), ((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            if (entry[2] != null) {
                assertEquals(entry[2], next.getSerializableExtra("RING_TYPE_ID_EXTRA"));
            }
        }
    }

    @Test
    public void everyHomeAndMenuEntryOpensItsScreen() throws Exception {
        HomeScreenActivity home = home();
        assertEntries(home);
        // The main menu opened by the hamburger button must offer the same nine entries as the
        // home screen.
        home.findViewById(R.id.hamburger_menu).performClick();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, Run.untilNextActivity(home)).setup().get();
        assertEntries(menu);
        // Called directly with a null view; the test requires that this finishes the menu.
        menu.handleCloseClicked(null);
        assertTrue(menu.isFinishing());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void shoppingBagIsHiddenWhereTheConfigTurnsEcommerceOff() throws Exception {
        HomeScreenActivity home = home();
        // The en-GB config turns e-commerce off, so the shopping bag is gone from home, and in the
        // menu both the entry and its divider are gone.
        assertEquals(View.GONE, home.findViewById(R.id.home_screen_shopping_bag_text).getVisibility());
        home.findViewById(R.id.hamburger_menu).performClick();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, Run.untilNextActivity(home)).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.menu_shopping_bag_text).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.menu_shopping_bag_divider).getVisibility());
    }

    @Test
    public void homeWithEmptyStorageDownloadsAgain() throws Exception {
        // Built with no intent and without setup or onboarding running first, so the home screen
        // starts with nothing stored and has to fetch the catalogue itself.
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        // Done once the stored ring group count equals the number of groups in the backend's
        // catalogue.
        Run.until(() -> Run.ringGroupCount() == server.backend().catalogue().groupCount());
    }

    @Test
    public void devModeBroadcastShowsTheDevLabelThatOpensDevMode() throws Exception {
        HomeScreenActivity home = home();
        home.findViewById(R.id.hamburger_menu).performClick();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, Run.untilNextActivity(home)).setup().get();
        View label = menu.findViewById(R.id.hdrfrag_txvw_devmode);
        assertEquals(View.GONE, label.getVisibility());

        // The dev-mode broadcast with enabled set to true has to make the label visible and also
        // set the app-wide flag.
        menu.sendBroadcast(new Intent("com.bravafen.engagement.DEV_MODE").putExtra("enabled", true));
        Run.until(() -> label.getVisibility() == View.VISIBLE);
        assertTrue(EngagementApp.instance().isDevModeEnabled());
        label.performClick();
        assertEquals(DevModeActivity.class.getName(), Run.untilNextActivity(menu).getComponent().getClassName());
    }

    @Test
    public void failedCallShowsTheNetworkDialog() throws Exception {
        // Every call to the circles route fails with status 500 and a plain-text body.
        server.backend().route("/api/circles.xml", exchange -> Http.text(exchange, 500, "down"));
        HomeScreenActivity home = home();
        // The token is set only after reaching home, so the got-engaged screen opened next starts
        // with one.
        EngagementApp.instance().setAuthToken("token");
        Robolectric.buildActivity(GotEngagedActivity.class, Run.open(home, "We got engaged")).setup();
        // The dialog's views may not exist yet, so the title view is awaited before its text is
        // read.
        Run.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dlg_base_title) != null);
        assertEquals("Network Error", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_base_title)).getText().toString());
    }

    /**
     * Searches only the pager's current children, the pages it keeps built around the current
     * item, matching on the title text; a header not among them fails the test with an
     * AssertionError rather than returning null.
     */
    private static View cardShowing(ViewPager cards, String header) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (((TextView) card.findViewById(R.id.tcw_txvw_title)).getText().toString().equals(header)) {
                return card;
            }
        }
        throw new AssertionError("no card shows " + header);
    }

    @Test
    public void differenceCardsShowTheItemsAndPlayTheVideo() throws Exception {
        TiffanyDifferenceActivity difference = Robolectric.buildActivity(TiffanyDifferenceActivity.class,
                Run.open(home(), "The Difference")).setup().get();
        ViewPager cards = difference.findViewById(R.id.tdhs_viewpgr);
        Run.until(() -> cards.getAdapter() != null);
        // Card texts are checked against the same dataset the backend serves, with item i matched
        // to card i.
        JSONArray items = new JSONObject(server.backend().dataset("difference.json")).getJSONArray("difference");
        assertEquals(7, cards.getAdapter().getCount());
        // Each card is made current before it is searched for, since cardShowing only sees pages
        // the pager has built. Walking from the last card back to the first leaves the first card
        // built for the video checks below.
        for (int i = 6; i >= 0; i--) {
            cards.setCurrentItem(i, false);
            Run.until(() -> true);
            View card = cardShowing(cards, items.getJSONObject(i).getString("header"));
            assertEquals(items.getJSONObject(i).getString("content"),
                    ((TextView) card.findViewById(R.id.tcw_txvw_description)).getText().toString());
        }

        View first = cardShowing(cards, items.getJSONObject(0).getString("header"));
        ImageView image = first.findViewById(R.id.tcw_imgvw_img);
        Run.until(() -> image.getDrawable() != null);
        image.performClick();
        // The click on the first card's image starts a video viewer: an ACTION_VIEW intent of type
        // video/mp4 with a URL under the backend's base URL.
        Intent video = Run.untilNextActivity(difference);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        assertEquals(server.backend().baseUrl() + "/cdn/video/difference/d1.mp4", video.getDataString());
        // The right arrow on the first card moves the pager to index 1.
        first.findViewById(R.id.tcw_imgvw_rightarrow).performClick();
        assertEquals(1, cards.getCurrentItem());
    }

    @Test
    public void aDifferenceOfThreeItemsShowsThreeCards() throws Exception {
        JSONObject difference = new JSONObject(server.backend().dataset("difference.json"));
        JSONArray items = difference.getJSONArray("difference");
        while (items.length() > 3) items.remove(3);
        // The served difference file is cut to its first three items, and the trimmed copy is
        // served to the screen opened next.
        server.backend().route("/cdn/json/en_US/difference.json", exchange -> Http.json(exchange, difference.toString()));
        TiffanyDifferenceActivity screen = Robolectric.buildActivity(TiffanyDifferenceActivity.class,
                Run.open(home(), "The Difference")).setup().get();
        ViewPager cards = screen.findViewById(R.id.tdhs_viewpgr);
        Run.until(() -> cards.getAdapter() != null);
        assertEquals(3, cards.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void differenceOnATabletShowsTheItemsInOneScroll() throws Exception {
        TiffanyDifferenceActivity difference = Robolectric.buildActivity(TiffanyDifferenceActivity.class,
                Run.open(home(), "The Difference")).setup().get();
        // On a 720dp-wide landscape screen the items appear in one scroll view instead of the
        // pager, each in fixed slots numbered 0 to 6.
        View scroll = difference.findViewById(R.id.tdvsf_vw_root);
        Run.until(() -> scroll.getVisibility() == View.VISIBLE);
        JSONArray items = new JSONObject(server.backend().dataset("difference.json")).getJSONArray("difference");
        for (int i = 0; i < 7; i++) {
            assertEquals(items.getJSONObject(i).getString("header"), slotText(difference, "tdvw_txvw_hdr" + i));
            assertEquals(items.getJSONObject(i).getString("content"), slotText(difference, "tdvw_txvw_description" + i));
            // Each slot's image also has to load before the loop moves on.
            ImageView image = difference.findViewById(slotId(difference, "tdvw_img" + i));
            Run.until(() -> image.getDrawable() != null);
        }
    }

    /**
     * Resolves a view id from its resource name at run time, so the numbered slots are reached by
     * building names such as "tdvw_img3"; getIdentifier answers 0 for a name that has no such id.
     */
    private static int slotId(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static String slotText(Activity activity, String name) {
        return ((TextView) activity.findViewById(slotId(activity, name))).getText().toString();
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void differenceVideoDoesNotOpenWhereTheRegionHasNoVideos() throws Exception {
        TiffanyDifferenceActivity difference = Robolectric.buildActivity(TiffanyDifferenceActivity.class,
                Run.open(home(), "The Difference")).setup().get();
        ViewPager cards = difference.findViewById(R.id.tdhs_viewpgr);
        Run.until(() -> cards.getAdapter() != null);
        View first = cardShowing(cards, new JSONObject(server.backend().dataset("difference.json"))
                .getJSONArray("difference").getJSONObject(0).getString("header"));
        // In the ja-JP region the items have no video, so the play marker on the first card is
        // GONE.
        assertEquals(View.GONE, first.findViewById(R.id.tcw_imgvw_video_play).getVisibility());
        first.findViewById(R.id.tcw_imgvw_img).performClick();
        // A click on the image starts no activity, so the shadow has no next started activity to
        // return.
        assertNull(shadowOf(difference).getNextStartedActivity());
    }
}
