/*
 * Shows the email and password sign-in form plus a Facebook login button, and forwards each action
 * to the hosting activity through SignInFragmentHelper. A Facebook login goes through the SDK's
 * CallbackManager: the button is tied to this fragment, the result comes back through
 * onActivityResult into mCallback, and on success the token goes to the controller's
 * loginWithFacebook. In dev mode two buttons fill in test credentials; otherwise they are hidden,
 * and the Facebook button is also hidden for the zh-Hans_CN region.
 */
package com.bravafen.engagement.ui.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;

import java.util.ArrayList;
import java.util.List;

public class SignInFragment extends BaseFragment {
    private static final String TAG = SignInFragment.class.getName();
    private static final boolean DEBUG = true;

    private static void logd(String msg) {    if (DEBUG) Log.d(TAG, msg);  }

        public interface SignInFragmentHelper extends SkipHelper {
        void handleSignInClicked(String email, String password);
        void handleResetPasswordClicked();
        void handleCreateAccountClicked();
        void handleLoginWithFacebook();
    }

    private SignInFragmentHelper helper;
    private EditText edtxEmail;
    private EditText edtxPassword;

    private LoginButton facebookLoginBtn;
    /**
     * Created in onCreate, before onCreateView registers the callback on it; onActivityResult
     * feeds it the login result.
     */
    private CallbackManager mCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackManager = CallbackManager.Factory.create();
    }

    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        final View vw = inflater.inflate( R.layout.sign_in_fragment, container, false );
        edtxEmail = (EditText) vw.findViewById(R.id.sif_edtx_email);
        edtxPassword = (EditText) vw.findViewById(R.id.sif_edtx_password);
        facebookLoginBtn = (LoginButton)vw.findViewById(R.id.facebook_login);

        List<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        // Asks for read access to email and public profile; setFragment makes the login start from
        // this fragment, so its result reaches this fragment's onActivityResult.
        facebookLoginBtn.setReadPermissions(permissions);
        facebookLoginBtn.setFragment(this);
        // mCallback is a field initialized with the instance, so it already exists when
        // onCreateView registers it.
        facebookLoginBtn.registerCallback(mCallbackManager, mCallback);

        // The text is passed exactly as typed; no validation happens here.
        setOnClick( vw, R.id.sif_btn_signin, new View.OnClickListener() { @Override public void onClick( View v ) {
            String email = edtxEmail.getText().toString();
            String password = edtxPassword.getText().toString();
            helper.handleSignInClicked( email, password );
        } } );

        setOnClick( vw, R.id.sif_btn_reset_password, new View.OnClickListener() { @Override public void onClick( View v ) {
            helper.handleResetPasswordClicked();
        } } );

        setOnClick( vw, R.id.sif_btn_register, new View.OnClickListener() { @Override public void onClick( View v ) {
            helper.handleCreateAccountClicked();
        } } );

        if ( getCtrl().isDevModeEnabled() ) {
            // Dev mode: buttons that fill in test account credentials
            setOnClick( vw, R.id.sif_btn_test_tim, new View.OnClickListener() { @Override public void onClick( View v ) {
                edtxEmail.setText( "tester.one@mail.example" );
                edtxPassword.setText( "<TEST_PASSWORD>" );
            } } );
            setOnClick( vw, R.id.sif_btn_test_joe, new View.OnClickListener() { @Override public void onClick( View v ) {
                edtxEmail.setText( "tester.two@mail.example" );
                edtxPassword.setText( "<TEST_PASSWORD>" );
            } } );
        } else {
            vw.findViewById( R.id.sif_btn_test_tim ).setVisibility( View.GONE );
            vw.findViewById( R.id.sif_btn_test_joe ).setVisibility( View.GONE );
        }

        // Only the visibility changes; the callback stays registered on the hidden button.
        if(getCtrl().isRegionCode("zh-Hans_CN")){
            vw.findViewById(R.id.facebook_login).setVisibility(View.GONE);
        }

        return vw;
    }

    /**
     * An anonymous inner class, so it reaches getActivity, helper and getCtrl of the fragment that
     * created it.
     */
    private FacebookCallback<LoginResult> mCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The result can arrive after the fragment is detached. Without an activity there is
            // nothing to hand the token to.
            if (getActivity() != null) {
                Log.d(TAG,"onSuccess: face book sucessfully login");
                // Only the token string is passed on; the rest of the LoginResult is not used.
                String accessToken = loginResult.getAccessToken().getToken();
                hideProgressDialog();
                // Order matters: handleLoginWithFacebook sets the host's facebook flag and shows
                // progress before loginWithFacebook starts the request, so updateView tags the
                // result as facebook and hides that dialog.
                helper.handleLoginWithFacebook();
                getCtrl().loginWithFacebook(accessToken);
            }
        }

        @Override
        public void onCancel() {
            // A cancel leaves the form as it is and shows no dialog.
            Log.d(TAG,"onCancel: face book login fail");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d(TAG,"onError: face book login error");
            // Same guard as onSuccess: without an activity no dialog can be built.
            if(getActivity() != null) {
                hideProgressDialog();
                BaseTiffanyDialog dialog = new BaseTiffanyDialog(getActivity(), getString(R.string.err_login_error_title));
                dialog.show();
            }
        }
    };

    public void showLoginError(String message){

    }



    /**
     * Binds the helper that the click handlers and mCallback use, failing at attach time if the
     * host does not implement it, and records the sign-in screen view.
     */
    @Override public void onAttach( Activity activity ) {
        super.onAttach( activity );
        try {
            helper = (SignInFragmentHelper) activity;
        }
        catch (ClassCastException cce) {
            throw new ClassCastException("Activity must define SignInFragmentHelper" );
        }
        trackingSendView("/account/sign-in");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is how the Facebook result reaches mCallback; without it the login
        // callback would never run.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

    }
}
