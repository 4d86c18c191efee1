/*
 * Shows a single email field for requesting a password reset and forwards the submit and
 * back-to-sign-in taps to the hosting activity through ResetPasswordFragmentHelper. The helper is
 * bound in onAttach, which also records a screen view; the email text is passed on exactly as
 * typed, with no validation.
 */
package com.bravafen.engagement.ui.signin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.BaseFragment;

public class ResetPasswordFragment extends BaseFragment {

    /**
     * Implemented by the hosting activity; the skip action is inherited from SkipHelper.
     */
    public interface ResetPasswordFragmentHelper extends SkipHelper{
        void handleResetPasswordSubmitted(String email);
        void handleBackToSigninClicked();
    }

    private ResetPasswordFragmentHelper helper;
    private EditText edtxEmail;

    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View vw = inflater.inflate( R.layout.reset_password_fragment, container, false );

        edtxEmail = (EditText)vw.findViewById(R.id.rpf_edtx_email);
        setOnClick(vw, R.id.rpf_txvw_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleResetPasswordSubmitted(edtxEmail.getText().toString());
            }
        });
        setOnClick(vw, R.id.rpf_txvw_signin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleBackToSigninClicked();
            }
        });
        return vw;
    }




    /**
     * Casting here makes a host without the helper fail when attached, rather than on the first
     * tap.
     */
    @Override public void onAttach( Activity activity ) {
        super.onAttach( activity );
        try {
            helper = (ResetPasswordFragmentHelper) activity;
        }
        catch (ClassCastException cce) {
            throw new ClassCastException("Activity must define ResetPasswordFragmentHelper" );
        }
        trackingSendView("/account/reset-password");
    }
}
