/*
 * Serves as the base activity that screen activities extend, built on the support-library
 * FragmentActivity. It locks orientation by device type and swaps fragments between layout
 * containers, recording each shown fragment on its own stack so that Back returns to the previous
 * one. It also registers for the dev-mode broadcast while resumed, and keeps one progress dialog
 * shared by every instance. Fragments that ask for the controller through getCtrl(ViewDelegate)
 * are remembered, and each response or task error reaches them before this activity handles it.
 * Subclasses pass their layout to onCreate(Bundle, int) and override updateView and
 * handleSuccessfulSignIn.
 */
package com.bravafen.engagement.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bravafen.engagement.AppController;
import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.AnalyticsTracking;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.core.SignInDialogListener;
import com.bravafen.engagement.core.ViewDelegate;
import com.bravafen.engagement.dev.DevModeDetectedReceiver;
import com.bravafen.engagement.precache.ImgHandler;
import com.bravafen.engagement.ui.signin.SignInActivity;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

public class BaseFragmentActivity extends FragmentActivity implements ViewDelegate, BaseFragment.BaseFragmentHelper, DevModeDetectedReceiver.DevModeHandler {
    private static final String TAG = BaseFragmentActivity.class.getName();
    private static final boolean DEBUG = true;
    /**
     * Writes to logcat only while the DEBUG constant is true, so turning it off silences every
     * logd call in this class.
     */
    private static void logd(final String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
    /**
     * Static, so a single dialog is shared by all instances of every subclass; showing one
     * dismisses whichever was showing before, even if another activity opened it.
     */
    private static LoadingDialog loadingDialog;

    /**
     * Static handler that handleResponse posts to, so this activity's own handling runs after the
     * child delegates have been notified.
     */
    private static Handler handler = new Handler();

    // class to store fragment resource id and reference
    protected class FragStack {
        public int fragResId;
        public Fragment frag;
        /**
         * Entries for the fragStack field: the top entry is the fragment on screen, and the entry
         * below it is what onBackPressed redisplays.
         */
        public FragStack(int fragResId, Fragment frag) {
            this.fragResId = fragResId;
            this.frag = frag;
        }
    }

    // stack of fragments
    protected Stack<FragStack> fragStack = new Stack<FragStack>();

    /**
     * Cached by getTracker on first use rather than in a constructor.
     */
    private AnalyticsTracking tracking;

    /**
     * Registered in onResume and unregistered in onPause, so dev-mode broadcasts reach
     * handleDevModeDetected only while the activity is in the foreground.
     */
    private DevModeDetectedReceiver devModeReceiver = new DevModeDetectedReceiver(this);

    /**
     * Subclasses call this from their own onCreate with their layout id; the title feature must be
     * requested before setContentView, because Android rejects window features requested after
     * content is set.
     */
    protected void onCreate(final Bundle savedInstanceState,
                            final int activityResId) {
        logd("current Locale is::" + AppUtils.getLocale());
        super.onCreate(savedInstanceState);
        logd("SCREEN ORIENTATION isDeviceATablet?" + AppUtils.isDeviceATablet());
        // Tablets are held in landscape and phones in portrait; either way the sensor may still
        // flip between the two directions of that orientation.
        if (AppUtils.isDeviceATablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setContentView must be called before initialize activities
        setContentView(activityResId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay in matching lifecycle methods.
        unregisterReceiver(devModeReceiver);
        // Dismisses the shared dialog so it does not outlive this window when another activity
        // comes forward.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logd("SCREEN ORIENTATION isDeviceATablet?" + AppUtils.isDeviceATablet());
        // Orientation is set again on every start, not only on create.
        if (AppUtils.isDeviceATablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        EngagementApp.instance().getAnalyticsTracker().startTracking(this);
        // Sets the enter and exit animations for this activity from values held by the app
        // instance.
        overridePendingTransition(
                EngagementApp.instance().getNextInTransition(),
                EngagementApp.instance().getNextOutTransition());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dev-mode broadcast comes from outside the app; from Android 13 on, that must be said.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_EXPORTED lets broadcasts sent from outside the app reach the receiver.
            registerReceiver(devModeReceiver, new IntentFilter(DevModeDetectedReceiver.DETECT_DEVMODE), RECEIVER_EXPORTED);
        } else {
            registerReceiver(devModeReceiver, new IntentFilter(DevModeDetectedReceiver.DETECT_DEVMODE));
        }
        // Shows the offline dialog on every resume for as long as no network is available.
        if (!AppUtils.isNetworkAvailable(this)) {
            BaseTiffanyDialog diag = new BaseTiffanyDialog(this,
                    getString(R.string.offline_title),
                    getString(R.string.offline_msg));
            diag.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the tracking session begun in onStart.
        EngagementApp.instance().getAnalyticsTracker().stopTracking(this);
    }

    /**
     * Fragments that asked for the controller through getCtrl(ViewDelegate); as a set, the same
     * fragment asking twice is stored once, and detached ones are pruned before each dispatch.
     */
    private Set<ViewDelegate> childFragmentViewDelegates = new HashSet<ViewDelegate>();

    @Override
    protected void onDestroy() {
        // Drops the references to fragments and delegates; after this fragStack is null, which is
        // why onBackPressed and clearBackStack check it for null.
        childFragmentViewDelegates.clear();
        fragStack.clear();
        fragStack = null;
        super.onDestroy();
        System.gc();
    }

    /**
     * Indicate to derived classes whether the Activity has a Header View loaded.
     * If the overriding class wants a header, simply add the following layout to it's main content view:
     * <fragment class="com.bravafen.engagement.ui.HeaderFragment"
     android:id="@+id/hdrfrag"
     android:layout_width="match_parent"
     android:layout_height="wrap_content"
     android:layout_alignParentTop="true" />
     */
    @Override
    public HeaderFragment getHeaderFragment() {
        // Returns null when the layout has no fragment with id hdrfrag, so every header call below
        // checks for null.
        return (HeaderFragment) getSupportFragmentManager().findFragmentById(
                R.id.hdrfrag);
    }

    /**
     * Called by the receiver: it switches the controller's dev mode and, if a header is shown,
     * updates the header to match.
     */
    public void handleDevModeDetected(boolean isInDevMode) {
        getCtrl().enableDevMode(isInDevMode);
        HeaderFragment hdr = getHeaderFragment();
        if (hdr != null) {
            hdr.activateDevMode(isInDevMode);
        }
    }

    protected Locale getLocale() {
        return EngagementApp.instance().getLocale();
    }

    @Override
    public void onBackPressed() {
        // Needs at least two entries, one to leave and one to return to; with one or none, or
        // after onDestroy, Back falls through to the normal activity behaviour.
        if (fragStack != null && fragStack.size() > 1) {
            logd ("Fragstack size before back:" + fragStack.size());
            // Both entries are popped, and the redisplay pushes the returning one again, so the
            // stack shrinks by one: A, B, C becomes A, B with B on screen.
            FragStack currFs = fragStack.pop();
            FragStack gobackFs = fragStack.pop();
            if (currFs != null && gobackFs != null) {
                hideFragmentThenDisplayAnother(currFs.fragResId, gobackFs.fragResId, gobackFs.frag);
                logd ("Fragstack after hideThenDisplay::" + fragStack.size());
            } else {
                Log.w(TAG, "unable to go back");
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Drops the top entry without touching the views or the FragmentManager; an empty stack throws
     * EmptyStackException.
     */
    protected void popTopFragmenet() {
        fragStack.pop();
    }


    protected void showProgressDialog() {
        showProgressDialog(null);
    }

    protected void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    /**
     * The message is not used; a new LoadingDialog replaces any dialog that is already showing.
     */
    protected void showProgressDialog(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    protected void hideProgressDialog() {
        if (loadingDialog != null) {
            // Dismissing a dialog whose window is already detached throws
            // IllegalArgumentException, so that case is logged and ignored.
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                logd ("leaked bro");
            }
        }
    }

    @Override
    public void displayScreenTitle(int screenTitleResId) {
        displayScreenTitle(getString(screenTitleResId));
    }

    @Override
    public void displayScreenTitle(String screenTitle) {
        HeaderFragment hf = getHeaderFragment();
        if (hf != null) {
            hf.displayScreenTitle(screenTitle);
        }
    }

    @Override
    public void hideScreenTitle() {
        HeaderFragment hf = getHeaderFragment();
        if (hf != null) {
            hf.hideScreenTitle();
        }
    }

    /**
     * Detached delegates are collected first and removed afterwards, because removing from the set
     * while iterating over it would throw ConcurrentModificationException.
     */
    private void cleanupChildDelegates() {
        Set<ViewDelegate> invalidChildren = new HashSet<ViewDelegate>();
        for (ViewDelegate childDelegate : childFragmentViewDelegates) {
            if (childDelegate.isDetached()) {
                invalidChildren.add(childDelegate);
            }
        }
        childFragmentViewDelegates.removeAll(invalidChildren);
    }

    @Override
    public void handleResponse(final Response response) {
        // notify all child fragments clients
        cleanupChildDelegates();
        // Children are notified right away on the calling thread; this activity's own handling is
        // posted below.
        for (ViewDelegate childDelegate : childFragmentViewDelegates) {
            childDelegate.handleResponse(response);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null response is still passed to the children but is ignored here; a parse,
                // network or server error goes to handleTaskError, an auth token error opens
                // sign-in, and any other code is dropped.
                if (response != null) {
                    switch (response.getErrorCode()) {
                        case NO_ERROR:
                            updateView(response);
                            break;

                        case PARSE_ERROR:
                            handleTaskError(response);
                            break;

                        case GENERAL_NETWORK_ERROR:
                            handleTaskError(response);
                            break;

                        case SERVER_ERROR:
                            handleTaskError(response);
                            break;

                        case AUTH_TOKEN_ERROR:
                            handleAuthTokenError();
                            break;

                        default:
                            break;
                    }

                }
            }
        });
    }


    /**
     * Children get the error first. After that, an auth token error opens sign-in; otherwise at
     * most one error dialog is shown, and only while the activity is not finishing.
     */
    @Override
    public void handleTaskError(final Response response) {
        logd("task error response detected");

        // notify all collections fragment clients
        cleanupChildDelegates();
        // Children are notified before the progress dialog is hidden or any dialog is chosen.
        for (ViewDelegate childDelegate : childFragmentViewDelegates) {
            childDelegate.handleTaskError(response);
        }

        hideProgressDialog();

        String title = null;
        String msg = null;
        // A server error shows the response data as its message when there is any, else a stock
        // server message; codes other than network and server get the generic error texts.
        switch (response.getErrorCode()) {
            case AUTH_TOKEN_ERROR:
                handleAuthTokenError();
                return;

            case GENERAL_NETWORK_ERROR:
                title = getString(R.string.err_network_error_title);
                msg = getString(R.string.err_network_error_msg);
                break;

            case SERVER_ERROR:
                title = getString(R.string.err_server_error_title);
                msg = (response.getData() != null) ? response.getData().toString() : getString(R.string.err_server_error_msg);
                break;

            default:
                title = getString(R.string.err_base_error_title);
                msg = getString(R.string.err_base_error_msg);
                break;
        }

        // A dialog is shown only if none from this activity is still on screen, so a burst of
        // errors yields a single dialog.
        if (!isFinishing()) {
            if (title != null && msg != null &&
                    title != null && msg != null &&
                    (mErrorDialog == null || !mErrorDialog.isShowing())) {
                mErrorDialog = new BaseTiffanyDialog(this, title, msg);
                mErrorDialog.show();
            }
        } else {
            Log.w(TAG, "Fragment no longer visible, dropping TaskError");
        }
    }

    private BaseTiffanyDialog mErrorDialog;

    @Override
    public boolean isDetached() {
        // The activity acts as a delegate that is never pruned by cleanupChildDelegates.
        return false;
    }

    protected void updateView(Response response) {
        // do nothing, subclasses can override to do whatever they please
    }

    protected AppController getCtrl() {
        return EngagementApp.instance().getController(this);
    }

    @Override
    public void handleAuthTokenError() {
        hideProgressDialog();
        // Request code 23 is matched in onActivityResult: a successful sign-in calls
        // handleSuccessfulSignIn, and any other result finishes this activity.
        SignInActivity.startForResult(this, 23);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 23:
                if (resultCode == RESULT_OK) {
                    handleSuccessfulSignIn();
                } else {
                    finish();
                }
                break;
            // Request 100 is only expected from subclasses that implement SignInDialogListener,
            // since the cast requires it.
            case 100:
                if (resultCode == RESULT_OK) {
                    ((SignInDialogListener) this).handleSignedIn();
                }
                break;
        }
    }

    protected void handleSuccessfulSignIn () {
        // do nothing, subclasses can override to act on a successful sign in
    }

    @Override
    public AppController getCtrl(ViewDelegate fragment) {
        // Asking for the controller is also how a fragment registers to receive responses and task
        // errors from this activity.
        childFragmentViewDelegates.add(fragment);
        return EngagementApp.instance().getController(this);
    }


    protected void hideFragment(int hideFragmentResId) {
        hideFragment(hideFragmentResId, true);
    }

    /**
     * Method used to hide an already displayed fragment
     */
    protected void hideFragment(int hideFragmentResId, boolean removeFromStack) {
        // get the activity's Fragmentmanager
        FragmentManager fragmentManager = getSupportFragmentManager();

        // begin a new transaction using the Fragmentmanager instance
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The container is hidden whether or not it holds a fragment; a missing view id throws
        // NullPointerException here.
        View hideView = findViewById(hideFragmentResId);
        hideView.setVisibility(View.GONE);

        try {
            if (fragmentManager.findFragmentById(hideFragmentResId) != null) {
                fragmentTransaction
                        .remove(fragmentManager.findFragmentById(hideFragmentResId));
            }

            fragmentTransaction.commitAllowingStateLoss();
            // Pops the top entry on the assumption that the hidden fragment is the one on top of
            // the stack.
            if (removeFromStack && fragStack.size() > 0) {
                fragStack.pop();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "Illegal Activity state when removing a fragment: " + e);
        }

    }

    /**
     * Method used to hide an already displayed fragment then display a new one
     */
    protected void hideFragmentThenDisplayAnother(int hideFragmentResId,
                                                  int displayFragmentResId, Fragment displayFragment) {
        hideFragmentThenDisplayAnotherPrivate(hideFragmentResId, displayFragmentResId, displayFragment, false, false);
    }

    /**
     * Method used to hide an already displayed fragment then display a new one
     */
    protected void hideFragmentThenDisplayAnotherAllowingStateLoss(int hideFragmentResId,
                                                                   int displayFragmentResId, Fragment displayFragment) {
        hideFragmentThenDisplayAnotherPrivate(hideFragmentResId, displayFragmentResId, displayFragment, true, false);
    }

    /**
     * Method used to hide an already displayed fragment then display a new one
     */
    protected void hideFragmentThenDisplayAnother(int hideFragmentResId,
                                                  int displayFragmentResId, Fragment displayFragment, boolean allowStateLoss, boolean clearBackstack) {

        hideFragmentThenDisplayAnotherPrivate(hideFragmentResId, displayFragmentResId, displayFragment, allowStateLoss, clearBackstack);
    }

    private void hideFragmentThenDisplayAnotherPrivate(int hideFragmentResId,
                                                       int displayFragmentResId, Fragment displayFragment, boolean allowStateLoss, boolean clearBackstack) {
        // get the activity's Fragmentmanager
        FragmentManager fragmentManager = getSupportFragmentManager();

        // begin a new transaction using the Fragmentmanager instance
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The same fade pair is used for every add, remove and replace made through these helpers.
        fragmentTransaction.setCustomAnimations(R.anim.activity_fadein, R.anim.activity_fadeout);

        // The hidden container is emptied as well as hidden, so no stale views stay behind in it.
        ViewGroup hideView = (ViewGroup) findViewById(hideFragmentResId);
        hideView.setVisibility(View.GONE);
        hideView.removeAllViews();

        // Any fragment still in the old container is removed in the same transaction that adds the
        // new one.
        Fragment f = fragmentManager.findFragmentById(hideFragmentResId);
        if (f != null) {
            fragmentTransaction.remove(f);
        }

        // Clearing the target container first keeps add from stacking a second fragment over one
        // already there, which matters when onBackPressed redisplays a fragment.
        f = fragmentManager.findFragmentById(displayFragmentResId);
        if (f != null) {
            fragmentTransaction.remove(f);
        }

        // Views left in the target container are removed before the new fragment is added.
        ViewGroup newView = (ViewGroup) findViewById(displayFragmentResId);
        newView.setVisibility(View.VISIBLE);
        newView.removeAllViews();
        fragmentTransaction.add(displayFragmentResId, displayFragment);

        fragmentTransaction.commitAllowingStateLoss();
        // With clearBackstack the stack is emptied first, so it ends up holding only the new entry
        // and Back will then leave the activity.
        if (clearBackstack) {
            fragStack.clear();
        }
        fragStack.push(new FragStack(displayFragmentResId, displayFragment));
    }

    protected void displayFragment(int displayFragmentResId, Fragment displayFragment) {
        displayFragment(displayFragmentResId, displayFragment, false);
    }

    /**
     * Always adds the new entry to the stack and never clears it.
     */
    protected void displayFragment(int displayFragmentResId, Fragment displayFragment, boolean clearBackstack) {
        displayFragment(displayFragmentResId, displayFragment, false, true);
    }

    protected void displayFragment(int displayFragmentResId,
                                   Fragment displayFragment, boolean clearBackstack,
                                   boolean addToBackstack) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // begin a new transaction using the Fragmentmanager instance
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.activity_fadein, R.anim.activity_fadeout);

        ViewGroup newView = (ViewGroup) findViewById(displayFragmentResId);
        newView.setVisibility(View.VISIBLE);
        newView.removeAllViews();
        // replace removes whatever fragment is in the container before adding the new one.
        fragmentTransaction.replace(displayFragmentResId, displayFragment);

        // commit the transaction
        fragmentTransaction.commitAllowingStateLoss();

        // Pass false for screens Back should skip; fragStack.add pushes onto the top like push.
        if (addToBackstack) {
            fragStack.add(new FragStack(displayFragmentResId, displayFragment));
        }

    }

    @Override
    public void loadImage(ImageView imgVw, String imgUrl) {
        ImageWrapper wrapper = new ImageWrapper(this, imgVw, imgUrl);
        loadImage(wrapper, imgUrl);
    }

    @Override
    public void loadImage(ImgHandler imgHandler, String imgUrl) {
        // A null URL is ignored and nothing is loaded.
        if (imgUrl != null) {
            getCtrl().fetchImage(imgHandler, imgUrl);
        }
    }

    private AnalyticsTracking getTracker() {
        // Taken from the app instance on first use and reused afterwards.
        if (tracking == null) {
            tracking = EngagementApp.instance().getAnalyticsTracker();
        }
        return tracking;
    }

    @Override
    public void trackingSendEvent(String category, String action, String label, long value) {
        getTracker().trackingSendEvent(category, action, label, value);
    }

    @Override
    public void trackingSetCustomDimension(int dimension, String value) {
        getTracker().trackingSetCustomDimension(dimension, value);
    }

    @Override
    public void trackingSendView(String screenName) {
        getTracker().trackingSendView(screenName);
    }

    public void clearBackStack() {
        if (fragStack != null) {
            fragStack.clear();
        }
        // The FragmentManager back stack is separate from fragStack; the helpers here never add to
        // it, so it holds only entries added elsewhere, popped one at a time with the count taken
        // before the loop.
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            fm.popBackStackImmediate();
        }
    }
}
