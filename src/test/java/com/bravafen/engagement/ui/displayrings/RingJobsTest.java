/*
 * Robolectric tests that drive the app from its setup screen to the home screen, then through ring
 * browsing, filters, product pages, prices, the ring sizer, the expert phone link and the shopping
 * bag. Each test starts from home(), clicks a labelled button, follows the started activity with
 * Run.next and polls with Run.until, because the screens load their data asynchronously from the
 * test server. The `server` rule supplies the backend, and expected names, descriptions and groups
 * are read from its catalogue rather than written into the tests. Tests that replace a backend
 * route do so before the screen that fetches it is opened, so the screen loads the replaced
 * response.
 */
package com.bravafen.engagement.ui.displayrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Http;
import com.bravafen.engagement.R;
import com.bravafen.engagement.Run;
import com.bravafen.engagement.SetupActivity;
import com.bravafen.engagement.model.Sku;
import com.bravafen.engagement.ui.displayrings.filter.FilterSelectFragment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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

/** The ring jobs after "Start": browsing, filters, the product page, prices, the sizer and the bag. */
@RunWith(RobolectricTestRunner.class)
public class RingJobsTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets its own server, and a
     * route replaced in one test does not carry over to another.
     */
    @Rule
    public final Run.Server server = new Run.Server();

    /**
     * Null until home() first runs in the current test, after which it is reused so the setup and
     * tutorial steps run only once per test.
     */
    private Activity home;

    /** The home screen: on first use starts the app and skips the tutorial. */
    private Activity home() throws Exception {
        if (home == null) {
            // The setup activity is built through its full lifecycle, and the screen it starts is
            // the onboarding screen that carries the skip button.
            Activity onboarding = Run.next(Robolectric.buildActivity(SetupActivity.class).setup().get());
            onboarding.findViewById(R.id.skip_tutorial).performClick();
            // Skipping the tutorial starts the home screen, which is followed and cached.
            home = Run.next(onboarding);
        }
        return home;
    }

    private static RecyclerView carousel(Activity browse) {
        return (RecyclerView) browse.findViewById(R.id.rba_vw_ring_gallery);
    }

    /**
     * Reads names from the adapter's groups array in adapter order, up to getItemCount(), so the
     * result reflects everything the adapter holds and not only the children currently laid out.
     */
    private static List<String> shown(Activity browse) {
        List<String> names = new ArrayList<>();
        RecyclerView rings = carousel(browse);
        for (int i = 0; i < rings.getAdapter().getItemCount(); i++) {
            // The cast requires the carousel's adapter to be a RingBrowserAdapter; any other
            // adapter throws ClassCastException.
            names.add(((RingBrowseActivity.RingBrowserAdapter) rings.getAdapter()).getGroups()[i].getName());
        }
        return names;
    }

    /**
     * Expected order comes straight from the backend: the names of its groups for one catalogue
     * type key, in the order the backend lists them.
     */
    private List<String> catalogue(String type) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> group : server.backend().catalogue().groups(type)) {
            names.add((String) group.get("name"));
        }
        return names;
    }

    @Test
    public void browseShowsEachTypeInCatalogueOrder() throws Exception {
        Activity home = home();
        // Each pair holds the visible button label and the catalogue type key whose groups that
        // screen must show.
        String[][] buttons = {{"Engagement rings", "engagement"}, {"Wedding bands", "wedding"}, {"Ring pairings", "pairs"}};
        for (String[] button : buttons) {
            Run.click(home, button[0]);
            Activity browse = Run.next(home);
            // The carousel fills after its data arrives, so the comparison waits until the adapter
            // holds at least one item.
            Run.until(() -> carousel(browse).getAdapter().getItemCount() > 0);
            assertEquals(catalogue(button[1]), shown(browse));
        }

        // click returns the activity it clicked, which lets the click be chained straight into
        // Run.next.
        Activity browse = Run.next(click(home, "Engagement rings"));
        Run.until(() -> carousel(browse).getAdapter().getItemCount() > 0);
        Run.click(browse, "Actual size");
        // "Actual size" must set the first item's image width to exactly the
        // ring_browse_actual_size dimension; "Large" is only required to move it away from that
        // width.
        Run.until(() -> ringImage(browse).getLayoutParams().width
                == browse.getResources().getDimensionPixelSize(R.dimen.ring_browse_actual_size));
        Run.click(browse, "Large");
        Run.until(() -> ringImage(browse).getLayoutParams().width != browse.getResources().getDimensionPixelSize(R.dimen.ring_browse_actual_size));
    }

    @Test
    public void theSizesOfAnEmptyCarouselChangeNothingAndATurnedScreenKeepsOneFilterPanel() throws Exception {
        // The pairs type gets an empty groups array in a copy of the catalogue, and the copy is
        // served from the rings.json route before the pairings screen opens.
        JSONObject catalogue = new JSONObject(server.backend().catalogue().text());
        catalogue.getJSONObject("pairs").put("groups", new JSONArray());
        server.backend().route("/cdn/json/en_US/rings.json", exchange -> Http.json(exchange, catalogue.toString()));
        // Only the intent is taken here, so the test can build the activity itself with a
        // controller that is able to recreate it later.
        Intent pairs = Run.untilNextActivity(click(home(), "Ring pairings"));
        ActivityController<RingBrowseActivity> controller = Robolectric.buildActivity(RingBrowseActivity.class, pairs).setup();
        Run.untilSettled();
        // Both size buttons are pressed on a carousel with no items; the test passes only if this
        // throws nothing and the item count stays 0.
        Run.click(controller.get(), "Actual size");
        Run.click(controller.get(), "Large");
        assertEquals(0, carousel(controller.get()).getAdapter().getItemCount());

        // recreate() tears the activity down and rebuilds it as a configuration change does, with
        // the fragment manager restoring its fragments; exactly one FilterSelectFragment must
        // exist afterwards, so adding a second panel on re-creation fails the test.
        RingBrowseActivity turned = controller.recreate().get();
        int panels = 0;
        for (Fragment fragment : turned.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FilterSelectFragment) panels++;
        }
        assertEquals(1, panels);
    }

    private static View ringImage(Activity browse) {
        return carousel(browse).getChildAt(0).findViewById(R.id.ringitem_imageview);
    }

    private static Activity click(Activity activity, String text) {
        Run.click(activity, text);
        return activity;
    }

    @Test
    public void filtersNarrowTheCarouselRefuseInvalidCombinationsAndReset() throws Exception {
        Activity browse = Run.next(click(home(), "Engagement rings"));
        // The default engagement catalogue yields five groups, and that count is used both as the
        // ready signal and as the baseline after reset.
        Run.until(() -> carousel(browse).getAdapter().getItemCount() == 5);
        Run.click(browse, "Filter");
        // The filter panel counts as open once its ROUND option is on screen.
        Run.until(() -> Run.withText(browse.getWindow().getDecorView(), "ROUND") != null);
        for (String category : new String[] {"SHAPE", "SETTING", "METAL"}) {
            assertNotNull(category, Run.withText(browse.getWindow().getDecorView(), category));
        }
        Run.click(browse, "ROUND");
        // Choosing ROUND narrows the carousel to the single group named here.
        Run.until(() -> shown(browse).equals(Arrays.asList("Classic Solitaire")));
        // Other shapes stay open; round is sold only as a solitaire, so halo would find nothing and is refused.
        assertTrue(Run.withText(browse.getWindow().getDecorView(), "OVAL").isEnabled());
        assertTrue(Run.withText(browse.getWindow().getDecorView(), "CUSHION").isEnabled());
        Run.click(browse, "SETTING");
        assertFalse(Run.withText(browse.getWindow().getDecorView(), "HALO").isEnabled());
        assertTrue(Run.withText(browse.getWindow().getDecorView(), "SOLITAIRE").isEnabled());

        // Reset must restore all five groups and enable HALO again.
        browse.findViewById(R.id.fsf_reset_button).performClick();
        Run.until(() -> carousel(browse).getAdapter().getItemCount() == 5);
        assertTrue(Run.withText(browse.getWindow().getDecorView(), "HALO").isEnabled());
    }

    /** Opens the product page of the first group in the carousel of a home-screen button. */
    private RingPDPActivity productPage(String button) throws Exception {
        Activity browse = Run.next(click(home(), button));
        // A view holder at position 0 exists only once the first item has been bound and laid out,
        // so the click waits for it.
        Run.until(() -> carousel(browse).findViewHolderForAdapterPosition(0) != null);
        carousel(browse).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ringitem_imageview).performClick();
        return opened(browse);
    }

    /** Follows the product page that activity opens, once its group has loaded. */
    private static RingPDPActivity opened(Activity activity) throws Exception {
        // The cast requires the opened screen to be a product page; a selected SKU is the sign
        // that its group has loaded.
        RingPDPActivity pdp = (RingPDPActivity) Run.next(activity);
        Run.until(() -> pdp.getSelectedSku() != null);
        return pdp;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Picks entry index of a product page's carat or size selector. */
    private static void choose(Activity pdp, int index) {
        // Clicking the selector opens a list dialog; the item click goes to the android list of
        // the most recent dialog, so no other dialog may open in between.
        pdp.findViewById(R.id.rpdp_sku_selector).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(index);
    }

    /** Clicks the first ring of the associated-designs grid in container. */
    private static void clickFirstRing(Activity activity, int container) throws Exception {
        // The container fills asynchronously; the search is run again after the wait because the
        // lambda's result is not kept.
        Run.until(() -> firstRing(activity.findViewById(container)) != null);
        firstRing(activity.findViewById(container)).findViewById(R.id.ringitem_imageview).performClick();
    }

    /**
     * Depth-first search that returns root itself when it is a RingItemView, otherwise the first
     * match among its children in child order, and null for a leaf or an empty group.
     */
    private static RingItemView firstRing(View root) {
        if (root instanceof RingItemView) {
            return (RingItemView) root;
        }
        // The instanceof check sits in the loop condition, so a root that is not a ViewGroup skips
        // the loop and yields null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RingItemView found = firstRing(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void productPageShowsTheGroupTakesACaratAndOpensAssociatedDesigns() throws Exception {
        RingPDPActivity pdp = productPage("Engagement rings");
        // GRP10001 is the group behind the first engagement carousel item, and its name and
        // description are the expected title and description.
        Map<String, Object> group = server.backend().catalogue().group("GRP10001");
        assertEquals(group.get("name"), text(pdp, R.id.rpdp_title));
        assertEquals(group.get("description"), text(pdp, R.id.rpdp_description));
        assertEquals(3, ((ViewPager) pdp.findViewById(R.id.rpdp_image_pager)).getAdapter().getCount());
        // The default SKU shows as 1.00 Carat; choose(pdp, 2) picks the third entry, which must
        // select SKU 23870003 and relabel the selector as 1.50 Carat.
        assertEquals("1.00 Carat", text(pdp, R.id.ddw_txvw));

        choose(pdp, 2);
        assertEquals("23870003", pdp.getSelectedSku().getId());
        assertEquals("1.50 Carat", text(pdp, R.id.ddw_txvw));

        // The recommended container fills with content that includes a Close button, and Close
        // must empty it again.
        Run.click(pdp, "Recommended pairings");
        Run.until(() -> ((ViewGroup) pdp.findViewById(R.id.rpdp_recommended_container)).getChildCount() > 0);
        assertTrue(pdp.findViewById(R.id.rpdp_recommended_container).isShown());
        Run.withText(pdp.findViewById(R.id.rpdp_recommended_container), "Close").performClick();
        Run.until(() -> ((ViewGroup) pdp.findViewById(R.id.rpdp_recommended_container)).getChildCount() == 0);

        // The associated-designs grids are separate from the recommended container; groupOf maps
        // the opened page's selected SKU back to its catalogue group.
        clickFirstRing(pdp, R.id.rpdp_recommended_pairing_container);
        RingPDPActivity pairing = opened(pdp);
        assertEquals("GRP10001_GRP20001", server.backend().catalogue().groupOf(pairing.getSelectedSku().getId()));
        // Both follow-up clicks start from the same pairing page, and opened(pairing) follows
        // whichever product page each click starts.
        clickFirstRing(pairing, R.id.rpdp_recommended_pairing_container);
        assertEquals("GRP10002_GRP20004", server.backend().catalogue().groupOf(opened(pairing).getSelectedSku().getId()));
        clickFirstRing(pairing, R.id.rpdp_featured_designs_container);
        assertEquals("GRP10001", server.backend().catalogue().groupOf(opened(pairing).getSelectedSku().getId()));
    }

    @Test
    public void pricesComeFromTheServiceAndOpenThePriceInfo() throws Exception {
        RingPDPActivity ring = productPage("Engagement rings");
        // The engagement ring's price is formatted with a thousands separator, and its add-to-cart
        // button is GONE, while the band's button is shown, enabled and labelled for the bag.
        Run.until(() -> text(ring, R.id.rpdp_price).equals("Priced from $11,500"));
        assertEquals(View.GONE, ring.findViewById(R.id.rpdp_add_to_cart_button).getVisibility());
        // Tapping the price opens a PriceInfoDialog, which repeats the expert phone line.
        ring.findViewById(R.id.rpdp_price).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof PriceInfoDialog);
        assertEquals("Call our diamond experts at 800-555-0100", text(info.getWindow().getDecorView(), R.id.dlgpi_phone_nbr));

        RingPDPActivity band = productPage("Wedding bands");
        Run.until(() -> text(band, R.id.rpdp_price).equals("Priced from $1,150"));
        assertTrue(band.findViewById(R.id.rpdp_add_to_cart_button).isEnabled());
        assertEquals("Add to Shopping Bag", text(band, R.id.rpdp_add_to_cart_button));
    }

    @Test
    public void aSkuLeftOutOrWithoutAWholeNumberPriceShowsNoPriceAndCannotBeBought() throws Exception {
        // The price route is replaced before the product page loads. It lists only 25870001 with
        // the whole-number price "1150" and 25870003 with "1,150.00"; the band's default SKU
        // 25870002 (as the sizer test asserts) is absent, so no price shows and the bag button is
        // disabled.
        server.backend().route("/Shopping/DataProvider.aspx/GetProductsBySku", exchange -> Http.json(exchange, "{\"d\":{\"ResponseObject\":{\"Items\":[{\"GroupItems\":{\"SKUList\":["
                + "{\"Sku\":\"25870001\",\"Price\":\"1150\",\"isPurchasable\":true},"
                + "{\"Sku\":\"25870003\",\"Price\":\"1,150.00\",\"isPurchasable\":true}]}}]}}}"));
        RingPDPActivity band = productPage("Wedding bands");
        View bag = band.findViewById(R.id.rpdp_add_to_cart_button);
        // The bag button becoming visible marks that the price response has been applied.
        Run.until(() -> bag.getVisibility() == View.VISIBLE);
        assertEquals("", text(band, R.id.rpdp_price));
        assertFalse(bag.isEnabled());
        // Entry 2 lands on a SKU whose price is not a whole number, giving an empty price and
        // "Currently Unavailable"; entry 0 lands on the whole-number "1150", shown as $1,150 with
        // the button enabled.
        choose(band, 2);
        assertEquals("", text(band, R.id.rpdp_price));
        assertEquals("Currently Unavailable", text(band, R.id.rpdp_add_to_cart_button));
        choose(band, 0);
        assertEquals("Priced from $1,150", text(band, R.id.rpdp_price));
        assertTrue(bag.isEnabled());
    }

    /**
     * The landscape tablet qualifiers select the layout in which a pairing shows its two rings as
     * left_ring and right_ring, each with its own title, price and buttons.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletPairingShowsEachPartSideBySideWithItsPriceAndLearnMore() throws Exception {
        RingPDPActivity pairing = productPage("Ring pairings");
        // The right ring's view may not exist until the pairing loads, so its presence is checked
        // before its price is read.
        Run.until(() -> pairing.findViewById(R.id.right_ring) != null
                && text(pairing.findViewById(R.id.right_ring), R.id.price).length() > 0);
        View left = pairing.findViewById(R.id.left_ring);
        View right = pairing.findViewById(R.id.right_ring);
        assertEquals("Classic Solitaire", text(left, R.id.title));
        assertEquals("Priced from $11,500", text(left, R.id.price));
        assertEquals("Classic Band", text(right, R.id.title));
        assertEquals("Priced from $1,150", text(right, R.id.price));
        assertTrue(right.findViewById(R.id.add_to_cart_button).isEnabled());
        assertEquals(View.VISIBLE, right.findViewById(R.id.save_button).getVisibility());

        // The right ring's sizer button must open the sizer widget, and the left ring's learn-more
        // must open the engagement ring's own product page.
        right.findViewById(R.id.ringsizer_button).performClick();
        Run.until(() -> pairing.findViewById(R.id.rsf_widget_ring_size) != null);
        left.findViewById(R.id.learnmore).performClick();
        assertEquals("GRP10001", server.backend().catalogue().groupOf(opened(pairing).getSelectedSku().getId()));
    }

    @Test
    public void ringSizerConvertsTheChosenSizeAndTheBandFollowsIt() throws Exception {
        RingPDPActivity band = productPage("Wedding bands");
        assertEquals("25870002", band.getSelectedSku().getId());
        band.findViewById(R.id.rpdp_ringsizer_button).performClick();
        Run.until(() -> band.findViewById(R.id.mygallery) != null);
        ((Spinner) band.findViewById(R.id.country_spinner)).setSelection(9);
        // Spinner position 9 must convert the default band size to the German scale, 52.
        Run.until(() -> text(band, R.id.country_approximate).equals("Germany: approximate size 52"));
        // Tapping 7 in the size gallery updates the sizer label, switches to SKU 25870003,
        // relabels the selector and converts the German size to 54.5.
        Run.withText(band.findViewById(R.id.mygallery), "7").performClick();
        assertEquals("7", text(band, R.id.rsf_txvw_size));
        assertEquals("25870003", band.getSelectedSku().getId());
        assertEquals("Size 7", text(band, R.id.ddw_txvw));
        assertEquals("Germany: approximate size 54.5", text(band, R.id.country_approximate));
    }

    /**
     * Collects every ClickableSpan over the whole text; plain unspanned text yields an empty
     * array, so the test can assert that no link is present.
     */
    private static ClickableSpan[] links(TextView view) {
        CharSequence text = view.getText();
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
    }

    @Test
    public void callingAnExpertDialsTheConfiguredNumberWhereTheDeviceCanPhone() throws Exception {
        RingPDPActivity ring = productPage("Engagement rings");
        TextView phone = (TextView) ring.findViewById(R.id.rpdp_phonenumber);
        assertEquals("Call our diamond experts at 800-555-0100", phone.getText().toString());
        // The first span's click must start an ACTION_DIAL intent, which the shadow records
        // instead of launching.
        links(phone)[0].onClick(phone);
        Intent dial = shadowOf(ring).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:800-555-0100", dial.getDataString());

        // With the phone type set to none, the price dialog's phone line must carry no link, so a
        // device that cannot place calls gets no dial link.
        shadowOf((TelephonyManager) ring.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // Waits until a price is shown before tapping it, so the tap happens after the price has
        // loaded.
        Run.until(() -> text(ring, R.id.rpdp_price).length() > 0);
        ring.findViewById(R.id.rpdp_price).performClick();
        assertEquals(0, links((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlgpi_phone_nbr)).length);
    }

    /**
     * The WebView shadow records the last URL given to it; this is null until the page loads.
     */
    private static String loaded(Activity cart) {
        return shadowOf((WebView) cart.findViewById(R.id.ring_detail_webview)).getLastLoadedUrl();
    }

    @Test
    public void theBagPageLoadsAndAProductPageAddsItsBandToIt() throws Exception {
        Activity emptyBag = Run.next(click(home(), "Shopping bag"));
        // Opened from the home screen, the bag page must load with an empty wcid parameter.
        assertTrue(loaded(emptyBag), loaded(emptyBag).startsWith(server.backend().baseUrl() + "/Customer/ShoppingBag.aspx?wcid=&"));

        RingPDPActivity band = productPage("Wedding bands");
        Run.until(() -> band.findViewById(R.id.rpdp_add_to_cart_button).isEnabled());
        // Adding the band must open the bag page with wcid WC1.
        Activity cart = Run.next(click(band, "Add to Shopping Bag"));
        Run.until(() -> loaded(cart) != null);
        assertTrue(loaded(cart), loaded(cart).startsWith(server.backend().baseUrl() + "/Customer/ShoppingBag.aspx?wcid=WC1&"));
        // The loaded URL is fetched directly from the test backend, and its body must list the
        // band's name, SKU, a quantity of 1 and its price.
        try (InputStream page = new URL(loaded(cart)).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Classic Band (25870002) x1 $1150"));
        }
    }
}
