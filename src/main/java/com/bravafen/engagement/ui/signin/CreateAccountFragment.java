/*
 * Shows the create-account form with name, email, password and confirmation fields, and hands a
 * save request to the hosting activity through CreateAccountFragmentHelper only when the two
 * password fields match. The helper is taken from the activity in onAttach, so onAttach must run
 * before any click handler uses it. In dev mode an extra button fills the form with a generated
 * test account; otherwise that button is hidden.
 */
package com.bravafen.engagement.ui.signin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;

import java.util.Random;

public class CreateAccountFragment extends BaseFragment {
    private static final String TAG = CreateAccountFragment.class.getName();
    private static final boolean DEBUG = true;

    private static void logd(String msg) { if (DEBUG) Log.d(TAG, msg); }

    /**
     * Callbacks the hosting activity must implement; onAttach casts the activity to this type, and
     * the skip action is inherited from SkipHelper.
     */
    public interface CreateAccountFragmentHelper  extends SkipHelper {

        void handleSaveAccountClicked(String name, String email, String password);
        void handleGotoSignInClicked();
        void handleCreateAccountWithFacebook();

    }

    private CreateAccountFragmentHelper helper;

    private EditText edtxName;
    private EditText edtxEmail;
    private EditText edtxPassword;
    private EditText edtxConfirmPassword;

    /**
     * Inflates the layout, keeps the four fields for saveAccountClicked and the dev-mode filler,
     * and wires the buttons; clicks reach the helper, which onAttach has already set because
     * attach comes before view creation in the fragment lifecycle.
     */
    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View vw = inflater.inflate( R.layout.create_account_fragment, container, false );
        edtxName = (EditText) vw.findViewById(R.id.caf_edtx_name);
        edtxEmail = (EditText) vw.findViewById(R.id.caf_edtx_email);
        edtxPassword = (EditText) vw.findViewById(R.id.caf_edtx_password);
        edtxConfirmPassword = (EditText) vw.findViewById(R.id.caf_edtx_confirm_password);

        setOnClick(vw, R.id.caf_btn_save_account, new View.OnClickListener() { @Override
        public void onClick(View v) { saveAccountClicked(); }});


        setOnClick( vw, R.id.caf_btn_sign_in, new View.OnClickListener() { @Override public void onClick( View v ) {
            helper.handleGotoSignInClicked();
        } } );

        if ( getCtrl().isDevModeEnabled() ) {
            // Dev mode: fill the form with a random test account
            setOnClick(vw, R.id.caf_btn_test_random, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // nextInt(9990) gives 0 to 9989, so adding 10 yields 10 to 9999; for example a
                    // draw of 42 becomes 52, giving the name User 52 and an email built from the
                    // same number.
                    int randomNumber = new Random().nextInt(10000 - 10) + 10;
                    edtxName.setText("User " + randomNumber);
                    edtxEmail.setText("user" + randomNumber + "@aol.com");
                    edtxPassword.setText("password1");
                    edtxConfirmPassword.setText("password1");
                }
            });
        } else {
            // The view stays in the layout but is gone from screen, so the filler cannot be
            // reached outside dev mode.
            vw.findViewById(R.id.caf_btn_test_random).setVisibility(View.GONE);
        }

        return vw;
    }

    /**
     * Fails at attach time with a ClassCastException if the host does not implement the helper,
     * since every click handler calls through helper with no null check; it also records the
     * create-account screen view.
     */
    @Override public void onAttach( Activity activity ) {
        super.onAttach( activity );
        try {
            helper = (CreateAccountFragmentHelper) activity;
        }
        catch (ClassCastException cce) {
            throw new ClassCastException("Activity must define CreateAccountFragmentHelper" );
        }
        trackingSendView( "/account/create-account" );
    }

    /**
     * Compares the raw field text exactly, with no trimming, so a trailing space in one field
     * counts as a mismatch; name and email are passed on unchecked, and two empty passwords count
     * as matching.
     */
    private void saveAccountClicked(){
        String name = edtxName.getText().toString();
        String email = edtxEmail.getText().toString();
        String password = edtxPassword.getText().toString();
        String confirmPassword = edtxConfirmPassword.getText().toString();

        if(password.equals(confirmPassword)){
            helper.handleSaveAccountClicked(name, email,password);
        }else{
            // On a mismatch only this dialog is shown and the helper is not called.
            BaseTiffanyDialog dialog = new BaseTiffanyDialog(getActivity(),"", getString( R.string.consult_appt_error_msg ));
            dialog.show();
        }
    }
}
