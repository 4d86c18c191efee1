/*
 * Drives the app's startup through SetupActivity against the local backend held by the Run.Server
 * rule, then checks which screen opens next, how many ring groups were stored and what the storage
 * module holds. startApp builds and sets up a SetupActivity and waits for the intent of the
 * activity it starts, and storage reaches the storage module through the app's module factory. The
 * tests depend on state that lasts between starts within one test: a completed first start changes
 * where the second start lands, and the region code follows the device locale or the failure
 * dialog's button.
 */
package com.bravafen.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravafen.engagement.module.storage.StorageMgr;
import com.bravafen.engagement.ui.HomeScreenActivity;
import com.bravafen.engagement.ui.OnboardingActivity;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The startup job: SetupActivity downloads the datasets from the backend and opens the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * The rule supplies the backend that every test talks to; tests stop it, reroute its paths or
     * read its catalogue through server.backend().
     */
    @Rule
    public final Run.Server server = new Run.Server();

    private Intent startApp() throws Exception {
        // setup() runs the activity through create, start and resume, so the setup job is already
        // running when the wait for its next activity begins.
        return Run.untilNextActivity(Robolectric.buildActivity(SetupActivity.class).setup().get());
    }

    private StorageMgr storage() {
        return (StorageMgr) EngagementApp.instance().getModuleFactory().getModule(ModuleKey.STORAGE_MODULE);
    }

    @Test
    public void firstRunLoadsTheCatalogueAndLandsOnOnboardingThenHome() throws Exception {
        Intent first = startApp();
        // On a first start the job lands on onboarding and has stored as many ring groups as the
        // backend's catalogue holds.
        assertEquals(OnboardingActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(server.backend().catalogue().groupCount(), Run.ringGroupCount());
        assertEquals(7, storage().fetchTiffanyDifference().items.size());

        // A second start in the same test goes straight to home, so the completed first start is
        // remembered between starts.
        Intent later = startApp();
        assertEquals(HomeScreenActivity.class.getName(), later.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void unreachableBackendShowsTheFailureDialogWhoseOkSwitchesToUsEnglish() throws Exception {
        // With the backend stopped the download cannot succeed, so the setup screen shows its
        // failure message instead of opening a screen.
        server.backend().stop();
        storage().clearConfiguration(); // as in a new process
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        Run.until(() -> Run.dialogShows(setup.getString(R.string.no_locale_msg)));
        // The de-rDE qualifier sets the device locale, so the region code reads de_DE until the
        // dialog is answered.
        assertEquals("de_DE", EngagementApp.instance().getRegionCode());
        // The dialog's close button is the one that switches the region to en_US, as the next
        // assertion checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.pw_btn_close).performClick();
        assertEquals("en_US", EngagementApp.instance().getRegionCode());
        // The start is tried again in en_US, which fails the same way.
        Run.until(() -> Run.dialogShows(setup.getString(R.string.no_locale_msg)));
    }

    @Test
    public void aNewPhoneLanguageStartsOverInItsRegionAndOpensOneScreen() throws Exception {
        startApp();
        // A first start has stored a region, and changing the default locale to the UK before the
        // next start makes the setup job start over for en_GB.
        Locale.setDefault(Locale.UK);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertEquals(HomeScreenActivity.class.getName(), Run.untilNextActivity(setup).getComponent().getClassName());
        // Settling first gives any late second navigation the chance to happen before the check
        // that none was started.
        Run.untilSettled();
        assertEquals("en_GB", EngagementApp.instance().getRegionCode());
        // The home intent was already taken by the wait above, so a null here shows that this
        // start opened exactly one screen.
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    @Test
    public void configWithoutOnboardingPathSkipsOnboardingData() throws Exception {
        // The regex blanks the onboardingPath value in the backend's config.json, with any
        // whitespace around the colon, so "onboardingPath" : "x" becomes "onboardingPath":"".
        String config = server.backend().dataset("config.json").replaceAll("\"onboardingPath\"\\s*:\\s*\"[^\"]*\"", "\"onboardingPath\":\"\"");
        // Routing the en_US config path replaces the backend's own reply for that file with the
        // edited text.
        server.backend().route("/cdn/json/en_US/config.json", exchange -> {
            byte[] bytes = config.getBytes("UTF-8");
            // The content length is the UTF-8 byte count, not the string length, so a multibyte
            // character cannot make the body come out short.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        startApp();
        assertEquals(server.backend().catalogue().groupCount(), Run.ringGroupCount());
        // An empty onboarding path leaves the stored onboarding list empty while the ring groups
        // still load in full.
        assertEquals(0, storage().fetchOnboarding().length);
    }
}
