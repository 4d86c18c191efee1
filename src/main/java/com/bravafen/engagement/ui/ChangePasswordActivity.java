/*
 * Lets a signed-in user change their password on a screen built on BaseFragmentActivity. Three
 * text fields feed validEntry after every edit, which enables or disables the save text; tapping
 * save sends the old and new passwords to the controller. Results come back through the base
 * class: a CHANGE_PASSWORD success finishes the activity, while a server error shows the server's
 * message in a dialog, and any other error is left to the base handling.
 */
package com.bravafen.engagement.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.ErrorCode;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;

public class ChangePasswordActivity extends BaseFragmentActivity {
    private static final String TAG = ChangePasswordActivity.class.getName();
    private static void logd(final String msg) {
        Log.d(TAG, msg);
    }

    public static void start(final Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate sets the content view, or it will not
        // apply to the layout; tablets keep their default theme and dim the window behind instead.
        if (!AppUtils.isDeviceATablet()) {
            setTheme(R.style.TiffanyTheme);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            TypedValue tv = new TypedValue();
            // Reads the dim amount as a float from a dimension resource and applies it to the
            // window attributes, and FLAG_DIM_BEHIND turns the dimming on.
            getResources().getValue(R.dimen.dim_amount, tv, true);
            float dim = tv.getFloat();
            lp.dimAmount = dim;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        super.onCreate(savedInstanceState, R.layout.change_password_activity);
        // Only the tablet layout gives a skip control, which moves on to the settings screen.
        if (AppUtils.isDeviceATablet()) {
            findViewById(R.id.txvw_skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsActivity.start(ChangePasswordActivity.this, true);
                }
            });
        }
        displayScreenTitle(getString(R.string.menu_settings).toUpperCase());

        edtxOldPw = (EditText) findViewById(R.id.cpw_edtx_old_pw);
        edtxNewPw = (EditText) findViewById(R.id.cpw_edtx_new_pw);
        edtxConfirmPw = (EditText) findViewById(R.id.cpw_edtx_confirm_pw);

        // All three fields share one watcher logic, so an edit to any of them re-checks the whole
        // form.
        addTextChangeListener(edtxOldPw);
        addTextChangeListener(edtxNewPw);
        addTextChangeListener(edtxConfirmPw);

        txvwSave = (TextView) findViewById(R.id.cpw_txvw_save);
        txvwSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm field is not sent; it only gates the enabled state of save through
                // validEntry.
                String oldPw = edtxOldPw.getText().toString();
                String newPw = edtxNewPw.getText().toString();
                getCtrl().changePassword(oldPw, newPw);
            }
        });

        // Logs a screen view under this path each time the activity is created.
        trackingSendView("/account/settings/change-password");
    }

    private TextView txvwSave;
    private EditText edtxOldPw;
    private EditText edtxNewPw;
    private EditText edtxConfirmPw;

    private void addTextChangeListener(EditText edtx) {
        edtx.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only while validEntry holds, so the click handler does not
                // re-check the fields.
                txvwSave.setEnabled(validEntry());
            }
        });
    }

    /**
     * Old must have a non-blank character, new must be at least 8 characters after trimming, and
     * confirm must equal new exactly; for example, old "x" with new and confirm "abcdefgh" passes,
     * but a 7-letter new password or a confirm that differs in case fails.
     */
    private boolean validEntry() {
        boolean valid = false;
        String oldPw = edtxOldPw.getText().toString();
        String newPw = edtxNewPw.getText().toString();
        String confirmPw = edtxConfirmPw.getText().toString();
        if (oldPw.trim().length() > 0 &&
                newPw.trim().length() >= 8 &&
                newPw.equals(confirmPw)) {
            return true;
        }
        return valid;
    }

    @Override
    protected void updateView(Response response) {
        hideProgressDialog();
        // Only CHANGE_PASSWORD is acted on, by closing the screen; other task keys just hide the
        // progress dialog.
        switch (response.getTaskKey()) {
            case CHANGE_PASSWORD:
                logd("successfully changed password");
                finish();
                break;
        }
    }

    @Override
    public void handleTaskError(Response response) {
        logd("task error detected");
        // A server error for this task shows the server's own text as a one-message dialog instead
        // of the base class's titled error.
        if (response.getErrorCode() == ErrorCode.SERVER_ERROR) {
            hideProgressDialog();
            switch (response.getTaskKey()) {
                case CHANGE_PASSWORD:
                    BaseTiffanyDialog dialog = new BaseTiffanyDialog(this, response.getData().toString());
                    dialog.show();
                    break;
            }
        } else {
            // Network, auth and other errors go to the base handling, which also notifies any
            // child fragments.
            super.handleTaskError(response);
        }
    }
}
