/*
 * Hosts the create-account, sign-in and reset-password screens in one container, acting as the
 * helper for all three fragments and turning their taps into controller calls. The INITIAL_CODE
 * extra picks the first screen, and the DESTINATION_CODE extra picks where to go after a
 * successful login. Each request shows a progress dialog; the controller's answer arrives in
 * updateView, which hides it, records analytics using the facebook flag set by the handler that
 * started the request, and on success routes by destination code. Screen changes go through
 * replaceFragment, which pushes onto the inherited fragStack that onBackPressed walks back.
 */
package com.bravafen.engagement.ui.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.SettingsActivity;
import com.bravafen.engagement.ui.mycircle.MyCircleActivity;
import com.bravafen.engagement.ui.savedrings.SavedRingsActivity;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;

public class SignInActivity extends BaseFragmentActivity implements CreateAccountFragment.CreateAccountFragmentHelper,
    SignInFragment.SignInFragmentHelper, ResetPasswordFragment.ResetPasswordFragmentHelper
{
    private static final String TAG = SignInActivity.class.getName();

    private static final boolean DEBUG = true;

    private static void logd(String msg) { if (DEBUG) Log.d(TAG, msg); }

    private static final int FRAGMENT_CONTAINER = R.id.sia_frag_container;

    private static final String DESTINATION_CODE = "DESTINATION_CODE";
    private static final String INITIAL_CODE = "INITIAL_CODE";

    /**
     * Static, so the value read from the last launch intent is shared by all instances and stays
     * set after this activity finishes; -1 matches no case in onSuccessfulLogin.
     */
    private static int destinationCode = -1;

    private SignInFragment signInFragment;
    private CreateAccountFragment createAccountFragment;
    private ResetPasswordFragment resetPasswordFragment;
    /**
     * Read from the INITIAL_CODE extra in onCreate; -1 when the extra is absent.
     */
    private int initialCode = -1;

    /**
     * Set by whichever handler starts a request and read in updateView to tag analytics events as
     * facebook or typed, so it must be set before the controller call.
     */
    private boolean facebook = false;


    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, SignInActivity.class));
    }

    /**
     * The destination code doubles as the request code, so the caller gets its own code back in
     * onActivityResult.
     */
    public static void startForResult(Activity activity, int destinationCode) {
        Intent intent = getStartIntent(activity);
        intent.putExtra(DESTINATION_CODE, destinationCode);
        activity.startActivityForResult(intent, destinationCode);
    }

    public static Intent getStartIntent(Activity activity) {
        return new Intent(activity, SignInActivity.class);
    }

    public static void start(Context ctx, int initialCode, int destinationCode) {
        Intent intent = new Intent(ctx, SignInActivity.class);
        intent.putExtra(INITIAL_CODE, initialCode);
        intent.putExtra(DESTINATION_CODE, destinationCode);
        ctx.startActivity(intent);
    }

    /**
     * Phones get the full theme before super.onCreate is given the layout, since setTheme must
     * precede inflating views; tablets keep the default theme and dim the window behind by the
     * dim_amount resource.
     */
    @Override
    protected void onCreate( Bundle bundle ) {

        if(!AppUtils.isDeviceATablet()){
            setTheme(R.style.TiffanyTheme);
        }else {
            WindowManager.LayoutParams windowManager = getWindow().getAttributes();
            TypedValue outValue = new TypedValue();
            // Passing true resolves resource references, so getFloat reads the final value.
            getResources().getValue(R.dimen.dim_amount,outValue,true);
            float dim = outValue.getFloat();
            windowManager.dimAmount = dim;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }


        super.onCreate( bundle, R.layout.sign_in_activity );
        findViewById( R.id.txvw_skip ).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                handleSkipClicked();
                trackingSendEvent( "skip - sign in", "section",null,0 );
            }
        } );

        Intent intent = getIntent();
        if ( intent != null ) {
            // Unknown codes fall to the default branch, so the -1 from a missing extra opens
            // create account just like code 0.
            initialCode = intent.getIntExtra(INITIAL_CODE, -1);
            // 0: create account, 1: sign in, 2: reset password
            switch ( initialCode) {
                case 0:
                    displayFragment( FRAGMENT_CONTAINER, getCreateAccountFragment() );
                    break;
                case 1:
                    displayFragment( FRAGMENT_CONTAINER, getSignInFragment() );
                    break;
                case 2:
                    displayFragment( FRAGMENT_CONTAINER, getResetPasswordFragment() );
                    break;
                default:
                    displayFragment( FRAGMENT_CONTAINER, getCreateAccountFragment() );
                    break;
            }
            // Read after the screen is chosen; -1 when absent, in which case onSuccessfulLogin
            // starts nothing and just finishes with RESULT_OK.
            destinationCode = intent.getIntExtra( DESTINATION_CODE, -1 );
        } else {
            // With no intent, create account is shown and destinationCode keeps whatever the
            // static field already held.
            displayFragment( FRAGMENT_CONTAINER, getCreateAccountFragment() );
        }
    }

    /**
     * Clears the facebook flag so the login result is tracked as typed; the progress dialog stays
     * up until updateView hides it.
     */
    public void handleSignInClicked( String email, String password ) {
        facebook = false;
        showProgressDialog();
        getCtrl().loginAccount( email, password );
    }

    public void handleResetPasswordClicked() {
        replaceFragment( getResetPasswordFragment() );
    }

    public void handleBackToSigninClicked() {
        replaceFragment( getSignInFragment() );
    }

    public void handleCreateAccountClicked() {
        replaceFragment( getCreateAccountFragment() );
    }

    /**
     * RESULT_CANCELED tells a caller that used startForResult that no login happened.
     */
    public void handleSkipClicked() {
        setResult( Activity.RESULT_CANCELED );
        getActivity().finish();
    }

    @Override public void handleSaveAccountClicked( String name, String email, String password ) {
        facebook = false;
        showProgressDialog();
        getCtrl().createAccount( name, email, password );
    }

    @Override public void handleGotoSignInClicked() {
        replaceFragment(getSignInFragment());
    }

    /**
     * The facebook flag is left as it is, because the RESET_PASSWORD branch of updateView does not
     * read it.
     */
    @Override public void handleResetPasswordSubmitted( String email ) {
        showProgressDialog();
        getCtrl().resetPassword( email );
    }

    /**
     * Each fragment getter creates its instance lazily and reuses it, so returning to a screen
     * shows the same fragment object rather than a new one.
     */
    private SignInFragment getSignInFragment() {
        if ( signInFragment == null ) {
            signInFragment = new SignInFragment();
        }
        return signInFragment;
    }

    private CreateAccountFragment getCreateAccountFragment() {
        if ( createAccountFragment == null ) {
            createAccountFragment = new CreateAccountFragment();
        }
        return createAccountFragment;
    }

    private ResetPasswordFragment getResetPasswordFragment() {
        if ( resetPasswordFragment == null ) {
            resetPasswordFragment = new ResetPasswordFragment();
        }
        return resetPasswordFragment;
    }

    @Override public void handleCreateAccountWithFacebook() {
        handleLoginWithFacebook();
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Called by the create-account Facebook button and by SignInFragment once a Facebook token
     * arrives; it only sets the flag and shows progress, while SignInFragment itself calls
     * loginWithFacebook, whose result comes back in updateView.
     */
    @Override
    public void handleLoginWithFacebook() {
        facebook = true;
       showProgressDialog();

    }

    /**
     * Calling super lets the support library route results back to the fragment that started the
     * request, such as the Facebook login in SignInFragment.
     */
    @Override public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        logd( "signingActivity.onActivityResult()" );
        super.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * Starts the screen for the destination code (1 saved rings, 21 my circle, 34 settings) and
     * then finishes with RESULT_OK so the sign-in screens leave the back stack; any other code
     * starts nothing.
     */
    public void onSuccessfulLogin() {
        logd( "onSuccessfulLogin() destinationCode:" + destinationCode );
        switch ( destinationCode) {
            case 1:
                SavedRingsActivity.start( this, SavedRingsActivity.MODE_NORMAL );
                break;
            case 21:
                MyCircleActivity.start(this);

                break;

            case 34:
                SettingsActivity.start(this,false);
                break;

            case 40:
                finish();
            default:
                break;
        }

        setResult( Activity.RESULT_OK );
        finish();
    }

    /**
     * The progress dialog is hidden first for every task key. For create account and login, null
     * data leaves the screen as it is; only non-null data sets RESULT_OK, sends the analytics
     * event and goes on to onSuccessfulLogin.
     */
    @Override
    protected void updateView(Response response) {
        hideProgressDialog();

        switch (response.getTaskKey()) {

            case CREATE_ACCOUNT:
                if(response.getData() != null){
                    setResult( Activity.RESULT_OK );

                    // Custom dimension 3 is set to yes only on account creation, not on sign-in.
                    trackingSetCustomDimension(3,"yes");
                    if(facebook){
                        trackingSendEvent("create - account", "facebook","",0);
                    }else{
                        trackingSendEvent("create - account", "typed","",0);
                    }

                    onSuccessfulLogin();
                }
                break;

            case ACCOUNT_LOGIN:
                if (response.getData() != null) {
                    setResult( Activity.RESULT_OK );
                    if(facebook){
                        trackingSendEvent("sign in - account", "facebook","",0);
                    }else{
                        trackingSendEvent("sign in - account", "typed","",0);
                    }
                    onSuccessfulLogin();
                }
                break;
            // Shows the sent dialog without checking getData, so this runs whenever the task key
            // is RESET_PASSWORD.
            case RESET_PASSWORD:
                logd("successful reset password email sent");
                BaseTiffanyDialog dialog = new BaseTiffanyDialog(this,getString(R.string.reset_email_sent));
                dialog.show();
                break;
        }

    }


    /******Handling fragment replace********/
    public void replaceFragment(Fragment displayFragment){

        // Both the forward and the pop transitions use the same fade pair.
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction txn = mgr.beginTransaction();

        txn.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout,
                R.anim.fragment_fadein, R.anim.fragment_fadeout);

        txn.replace( FRAGMENT_CONTAINER, displayFragment );
        txn.commit();

        // Every call pushes after the commit, so the top of fragStack is the screen now shown,
        // which onBackPressed relies on.
        fragStack.push(new FragStack(FRAGMENT_CONTAINER, displayFragment));

    }

    /**
     * Pops the current screen and the one before it, then replaceFragment pushes the earlier one
     * back, so the stack shrinks by one: with A, B, C it shows B and leaves A, B. With one entry
     * or fewer, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if(fragStack != null && fragStack.size() > 1){

            FragStack current = fragStack.pop();
            FragStack goBackTo = fragStack.pop();

            if(current != null && goBackTo != null){
                replaceFragment(goBackTo.frag);
            }else{
                super.onBackPressed();
            }

        }else{
            super.onBackPressed();
        }

    }

}
