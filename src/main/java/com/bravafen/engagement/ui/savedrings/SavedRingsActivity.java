/*
 * Hosts the saved-rings screens as fragments in three containers (friends dashboard, ring list,
 * ring detail) and swaps them as the hosted fragments call back through the helper interfaces.
 * Launch reads a mode from the intent; in normal mode it either shows the list for a known circle
 * id or first fetches the dashboard, whose response arrives in updateView, sets the id and
 * re-enters displayDashboard. A circleToken query parameter instead accepts an invitation before
 * the dashboard is shown. circleId and pickedRingSku are shared state, set by push extras,
 * callbacks and responses and read whenever a list fragment is built.
 */
package com.bravafen.engagement.ui.savedrings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.core.SignInDialogListener;
import com.bravafen.engagement.core.ViewDelegate;
import com.bravafen.engagement.model.CircleContainer;
import com.bravafen.engagement.model.Ring;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.appointments.ScheduleApptActivity;
import com.bravafen.engagement.ui.signin.SignInActivity;
import com.bravafen.engagement.ui.widget.MyCircleNotStartedDialog;

/**
 * SavedRings Activity displays
 * LEFT FRAG -> SavedRingsListFragment
 * {@link SavedRingsListFragment}
 * RIGHT FRAG -> SavedRingDetailFragment
 * {@link SavedRingDetailFragment}
 *
 */
public class SavedRingsActivity extends BaseFragmentActivity implements FriendSavedRingsDashboardFragment.SavedRingsDashboardFragmentHelper, SavedRingsListFragment.MyRingsFragmentHelper, SavedRingDetailFragment.MyDetailFragmentHelper {
    private static final String TAG = SavedRingsActivity.class.getName();

    /**
     * Intent extra read in onCreate; when it is absent the activity stays in MODE_NORMAL.
     */
    public static final String KEY_MODE = "MODE";
    public static final int MODE_NORMAL = 0;
    public static final int MODE_DISPLAY_FRIEND_RINGS = 1;

    /**
     * Accepted in onActivityResult but nothing is done for it.
     */
    private static final int TRY_IT_ON_REQUEST_CODE = 2;

    private SavedRingsListFragment ringListFragment;
    private SavedRingDetailFragment detailFragment;
    private FriendSavedRingsDashboardFragment friendsFriendSavedRingsDashboardFragment;
    /**
     * A value of 0 or less means no circle is known yet, which makes displayDashboard fetch the
     * dashboard instead of showing a list.
     */
    private int circleId;
    private CircleContainer circleContainer;

    /**
     * Container view ids passed to displayFragment and hideFragment to pick where each fragment
     * lives.
     */
    private static final int FRIENDS_SAVED_RINGS_DASHBOARD = R.id.sra_frag_dashboard;
    private static final int RING_LIST_FRAGMENT = R.id.sra_frag_ringlist;
    private static final int RING_DETAIL_FRAGMENT = R.id.sra_frag_ringdetail;
    private static final boolean DEBUG = true;

    private int mMode = MODE_NORMAL;
    public boolean backPressed = false;
    private String pickedRingSku;

    /**
     * Writes to the debug log only while DEBUG is true.
     */
    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Starts the activity in the given mode ({@link #MODE_NORMAL} or {@link #MODE_DISPLAY_FRIEND_RINGS}).
     *
     * @param ctx
     */
    public static void start(Context ctx, int mode) {
        Intent intent = new Intent(ctx, SavedRingsActivity.class);
        intent.putExtra(KEY_MODE, mode);
        ctx.startActivity(intent);
    }


    /**
     * Checks login through the controller first; a logged-in user gets an intent with no mode
     * extra, so the activity opens in MODE_NORMAL. Otherwise sign-in starts with request code 1,
     * and its result goes back to ctx, not to this activity.
     */
    public static <T extends FragmentActivity & ViewDelegate & SignInDialogListener>
    void start(T ctx) {
        if (EngagementApp.instance().getController((ViewDelegate) ctx).isUserLoggedIn()) {
            Intent contentIntent = new Intent(ctx, SavedRingsActivity.class);
            ctx.startActivity(contentIntent);
        } else {
            SignInActivity.startForResult(ctx, 1);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle, R.layout.saved_rings_activity);
        super.trackingSendView("/saved-rings");
        // onNewIntent is called by hand so push extras also apply on a fresh launch, and this runs
        // before displayDashboard reads circleId.
        if (getIntent() != null && getIntent().getExtras() != null) {
            logd("INTENT DATA::" + getIntent().getExtras());
            mMode = getIntent().getExtras().getInt(KEY_MODE, MODE_NORMAL);
            onNewIntent(getIntent());
        }

        if (getIntent() != null && getIntent().getData() != null) {
            // Invitation links carry a circleToken; the dashboard is shown later, when updateView
            // receives ACCEPT_CIRCLE_INVITATION.
            String circleToken = getIntent().getData().getQueryParameter("circleToken");
            if (circleToken != null) {
                showProgressDialog("Accepting circle invitation");
                getCtrl().acceptCircleInvitation(circleToken);
            } else {
                displayDashboard();
            }
        } else {
            displayDashboard();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logd("NEW INTENT::::" + intent.getExtras());
        // Both push values must be non-empty to be used. For example, uid "42" sets circleId to
        // 42, so displayDashboard shows that list directly. parseInt throws NumberFormatException
        // on a non-numeric uid.
        if (intent.hasExtra("push_extra_from")) {
            String ringUid = intent.getStringExtra("push_extra_ring_uid");
            String sku = intent.getStringExtra("push_extra_ring_sku");
            if (!TextUtils.isEmpty(ringUid) && !TextUtils.isEmpty(sku)) {
                this.circleId = Integer.parseInt(ringUid);
                this.pickedRingSku = sku;
            }
        }
    }

    /**
     * Normal mode shows the list when circleId is known and otherwise fetches the dashboard;
     * friend mode always shows a new friends dashboard fragment.
     */
    private void displayDashboard() {
        if (mMode == MODE_NORMAL) {
            logd("normal mode" + circleId);
            if (circleId > 0) {
                ringListFragment = SavedRingsListFragment.newInstance(circleId, true, null /*name*/, pickedRingSku);
                ringListFragment.setTitle(getString(R.string.your_rings_dashboard_title));
                // On tablets the list is added beside the other panes without replacing or
                // animating; phones use the default displayFragment behaviour.
                if (AppUtils.isDeviceATablet()) {
                    displayFragment(RING_LIST_FRAGMENT, ringListFragment, false, false); //replace = false, animate = false
                } else {
                    displayFragment(RING_LIST_FRAGMENT, ringListFragment);
                }
            } else {
                fetchSavedRingsDashboard();
            }
        } else {
            friendsFriendSavedRingsDashboardFragment = new FriendSavedRingsDashboardFragment();
            displayFragment(FRIENDS_SAVED_RINGS_DASHBOARD, friendsFriendSavedRingsDashboardFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logd("onActivityResult");
        // Request code 1 comes from this activity's own sign-in launches. On success the list is
        // rebuilt from the circleId stored before sign-in started.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    ringListFragment = SavedRingsListFragment.newInstance(circleId, true, null /*name*/, pickedRingSku);
                    ringListFragment.setTitle(getString(R.string.your_rings_dashboard_title));
                    hideFragmentThenDisplayAnother(FRIENDS_SAVED_RINGS_DASHBOARD, RING_LIST_FRAGMENT, ringListFragment);
                } else {
                    finish(); //finish saved rings activity as user did not sign in
                }
                break;
            case TRY_IT_ON_REQUEST_CODE:
                break;

            default:
                break;
        }
    }


    @Override
    protected void updateView(Response response) {
        // Every response closes the progress dialog, including responses for requests that never
        // opened one.
        hideProgressDialog();
        switch (response.getTaskKey()) {
            case FETCH_SAVED_RINGS_DASHBOARD: {
                if (mMode == MODE_NORMAL) {
                    circleContainer = (CircleContainer) response.getData();
                    // The user's own circle id becomes circleId, so the second displayDashboard
                    // call takes the list branch when that id is positive.
                    circleId = circleContainer.getMyCircle().getUserId();
                    displayDashboard();
                } else {
                    // In friend mode the data is only delivered if the dashboard fragment is still
                    // visible; otherwise the response is discarded.
                    if (friendsFriendSavedRingsDashboardFragment != null && friendsFriendSavedRingsDashboardFragment.isVisible()) {
                        circleContainer = (CircleContainer) response.getData();
                        friendsFriendSavedRingsDashboardFragment.loadSavedRingsInformation(circleContainer);
                    } else {
                        logd("Appears that fragment has closed, dropping SavedRingsDashboard Request");
                    }
                }
                break;
            }
            case ACCEPT_CIRCLE_INVITATION: {
                displayDashboard();
                super.trackingSendEvent("join - share rings", "", "", 0L);
                break;
            }
            case NOTIFY_ENGAGEMENT: {
                // Null data means the user's circle is not live, so no notification went out and a
                // dialog explains this.
                if (response.getData() == null) {
                    logd("Users circle is not live, notification was not sent");
                    MyCircleNotStartedDialog dialog = new MyCircleNotStartedDialog(this);
                    dialog.show();
                } else {
                    super.trackingSendEvent("notify - engaged", "notify", "", 0L);
                }
            }
            default:
                break;
        }
    }


    @Override
    public void handleMyRingsClicked(int circleId, String pickedRingSku) {
        Log.d(TAG, "handleMyRingsClicked circleId:" + circleId + " pickedRingSku:" + pickedRingSku);
        // Stored before the login check so it is still available if sign-in has to run first.
        this.pickedRingSku = pickedRingSku;
        // The previous list is hidden, without animation, before the new one is built.
        if (ringListFragment != null) {
            hideFragment(R.id.sra_frag_ringlist, false);
        }
        if (getCtrl().isUserLoggedIn()) {
            ringListFragment = SavedRingsListFragment.newInstance(circleId, true, null /*name*/, pickedRingSku);
            ringListFragment.setTitle(getString(R.string.your_rings_dashboard_title));

            if (AppUtils.isDeviceATablet()) {
                displayFragment(R.id.sra_frag_ringlist, ringListFragment, false, false); //replace = false, animate = false
            } else {
                hideFragmentThenDisplayAnother(FRIENDS_SAVED_RINGS_DASHBOARD, RING_LIST_FRAGMENT, ringListFragment);
            }
        } else {
            // Remembered so onActivityResult can build the list for this circle once sign-in
            // succeeds.
            this.circleId = circleId;
            SignInActivity.startForResult(this, 1);
        }
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    public void handleAuthTokenError() {
        // Removes the list, which cannot load without a valid token, then asks the user to sign in
        // again with request code 1.
        hideFragment(R.id.sra_frag_ringlist);
        SignInActivity.startForResult(this, 1);
    }

    @Override
    public void handleRingClicked(int circleId, Ring ring, boolean myCircle, String name) {
        // A detail fragment that already exists is hidden and the new one replaces it; the first
        // one is added.
        boolean replace = false;
        if (detailFragment != null) {
            replace = true; //because we are replacing
        }
        // Opening a specific ring clears the picked SKU, so later lists are built without it.
        pickedRingSku = null;
        if (replace) {
            hideFragment(R.id.sra_frag_ringdetail);
        }
        detailFragment = SavedRingDetailFragment.newInstance(circleId, ring, myCircle);
        if (AppUtils.isDeviceATablet()) {
            hideFragment(FRIENDS_SAVED_RINGS_DASHBOARD, false);
            displayFragment(R.id.sra_frag_ringdetail, detailFragment, replace);
        } else {
            // On phones an empty back stack is seeded with the list fragment so going back from
            // the detail returns to the list.
            if ((fragStack != null) && (fragStack.size() == 0)) {
                fragStack.add(new FragStack(R.id.sra_frag_ringlist, ringListFragment));
            }
            hideFragmentThenDisplayAnother(RING_LIST_FRAGMENT, RING_DETAIL_FRAGMENT, detailFragment);
        }

    }

    @Override
    public void fetchSavedRingsDashboard() {
        // The dialog is closed in updateView when the FETCH_SAVED_RINGS_DASHBOARD response
        // arrives.
        showProgressDialog();

        getCtrl().fetchSavedRingsDashboard();
    }

    @Override
    public void handleScheduleAppointmentClicked() {
        super.trackingSendEvent("homepage saved rings", "make an appointment", "", 0L);
        ScheduleApptActivity.start(this);
    }

    @Override
    public void handleFriendsRingsClicked(int circleId, String name, String pickedRingSku) {
        Log.d(TAG, "handleFriendsRingsClicked circleId:" + circleId
                + " pickedRingSku:" + pickedRingSku
                + " name:" + name
                + " title:" + getString(R.string.friends_rings, name));
        if (ringListFragment != null) {
            hideFragment(R.id.sra_frag_ringlist, false);
        }
        ringListFragment = SavedRingsListFragment.newInstance(circleId, false, name, pickedRingSku);
        ringListFragment.setTitle(getString(R.string.friends_rings, name));

        if (AppUtils.isDeviceATablet()) {
            displayFragment(R.id.sra_frag_ringlist, ringListFragment, false, false); //replace = false, animate = false
        } else {
            hideFragmentThenDisplayAnother(FRIENDS_SAVED_RINGS_DASHBOARD, RING_LIST_FRAGMENT, ringListFragment);
        }

        // Saved so a later sign-in result or list rebuild uses the friend's circle and picked
        // ring.
        this.circleId = circleId;
        this.pickedRingSku = pickedRingSku;
    }

    @Override
    public void removeRingFromSavedRingList(String ringSku) {
        getCtrl().removeRingFromSavedRingsList(ringSku);
        // If the removed SKU was the picked one, both the activity's copy and the user's circle
        // model are cleared so neither still points at it.
        if (ringSku.equals(pickedRingSku)) {
            pickedRingSku = null;
            if (circleContainer != null) {
                circleContainer.getMyCircle().setPickedRingSku(null);
            }
        }
    }

    @Override
    public void handleCommentPost() {
        ringListFragment.refreshAdapter();
    }

    @Override
    public void handleFreshDetialFragment() {
        if (detailFragment != null) {
            // Detaching and re-attaching the same fragment rebuilds its view so it shows current
            // data.
            getSupportFragmentManager().beginTransaction().detach(detailFragment).attach(detailFragment).commit();
        }
    }

    @Override
    public void reloadSavedRingsListFragment() {
        // Only tablets show list and detail together, so only there does the stale detail pane
        // need hiding.
        if (AppUtils.isDeviceATablet() && detailFragment != null) {
            hideFragment(RING_DETAIL_FRAGMENT);
        }
    }

    @Override
    public void handleBridalClick(String bridalUrl) {
        super.trackingSendEvent("shop bridal - saved rings", "", "", 0L);
        Intent intent = new Intent(this, SavedRingsBridalActivity.class);
        // SavedRingsBridalActivity opens this URL; without it, its OK button only closes.
        intent.putExtra("bridalUrl", bridalUrl);
        // NEW_TASK lets the bridal screen start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }
}
