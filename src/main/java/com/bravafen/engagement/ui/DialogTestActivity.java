/*
 * Opens one of several app dialogs according to which button was pressed, so each can be viewed on
 * its own. onButtonClick checks the id of the pressed view and builds the matching dialog with
 * fixed sample text or a resource string array; one dialog, AppointmentDialog, is defined here and
 * shows the appointment-scheduled layout.
 */
package com.bravafen.engagement.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.appointments.AppointmentLandingFragment;
import com.bravafen.engagement.ui.appointments.ApptConsultFormFragment;
import com.bravafen.engagement.ui.displayrings.PriceInfoDialog;
import com.bravafen.engagement.ui.displayrings.tryiton.PreviewActivity;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;
import com.bravafen.engagement.ui.widget.ListDialog;

public class DialogTestActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_test_activity);
    }

    /**
     * Public with a single View parameter so a layout onClick attribute can route every button
     * here; an id that matches no case does nothing.
     */
    public void onButtonClick(View v) {
        BaseTiffanyDialog diag;
        switch (v.getId()) {
            case R.id.diag_eror:
                diag = new BaseTiffanyDialog(this, "error", "errorDialog");
                diag.show();
                break;

            case R.id.diag_list:
                // The list dialog is filled from the settings regions array, and its click
                // listener does nothing, so picking an item has no effect.
                String items[] = getResources().getStringArray(R.array.settings_regions);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.sku_selector_item, android.R.id.text1, items);
                diag = new ListDialog(this, "ok", adapter, new ListDialog.ListDialogListener() {

                    @Override
                    public void onItemClicked(int which, View view) {
                    }
                }, 0);
                diag.show();
                break;

            case R.id.diag_appointment:
                diag = new AppointmentDialog(this);
                diag.show();
                break;

            case R.id.diag_new_hand:
                diag = new PreviewActivity.NewHandPhotoDialog(this);
                diag.show();
                break;

            case R.id.diag_hours:
                diag = new AppointmentLandingFragment.HoursOfOperationDialog(this, "sdalfjaslafsjfl");
                diag.show();
                break;

            case R.id.diag_consult:
                diag = new ApptConsultFormFragment.ConfirmConsultApptDialog(this);
                diag.show();
                break;

            case R.id.diag_price: {
                diag = new PriceInfoDialog(this, "America", "1800-TESTER-WAS-HERE", true);
                diag.show();
            }
            break;
        }
    }


    /**
     * Passes the six-argument form of the dialog constructor its own style and values, then sets
     * the appointment-scheduled layout as its content.
     */
    private class AppointmentDialog extends BaseTiffanyDialog {

        public AppointmentDialog(Context context) {
            super(context, R.style.My_New_Dialog, 2, 700, null, null);
            setContentView(R.layout.dialog_appointment_scheduled);
        }
    }


}
