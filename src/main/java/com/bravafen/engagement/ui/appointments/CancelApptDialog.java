/*
 * A dialog asking to confirm cancelling an appointment: the constructor shows the appointment's
 * weekday, date and time and wires four buttons. Yes reports confirmation to the helper and turns
 * the same dialog into a cancelled message with an OK button, leaving it open; No reports refusal
 * and dismisses. OK and close only dismiss, so closing tells the helper nothing.
 */
package com.bravafen.engagement.ui.appointments;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.engagement.R;
import com.bravafen.engagement.model.Appointment;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;

import java.text.SimpleDateFormat;

public class CancelApptDialog extends BaseTiffanyDialog {

    public interface CancelApptDialogHelper {
        public void handleCancelConfirmed(Appointment appt);
        public void handleCancelUnconfirmed();
    }
    
    /**
     * Three formats in the default locale split one moment into weekday name, full date and a time
     * such as "3:05PM".
     */
    private static final SimpleDateFormat SUBMITTED_DAYOFWEEK = new SimpleDateFormat("EEEE");
    private static final SimpleDateFormat SUBMITTED_DATE = new SimpleDateFormat("MMMM d, yyyy");
    private static final SimpleDateFormat SUBMITTED_TIME = new SimpleDateFormat("h:mma");
    
    TextView msg1;
    LinearLayout buttonHolder;
    LinearLayout cancelConfirmationHolder;
    TextView txvwYes;
    TextView txvwNo;
    TextView txvwOk;
    
    private CancelApptDialogHelper cancelHelper;
    
    public CancelApptDialog(Context context, final Appointment appt, CancelApptDialogHelper helper) {
        super(context, R.style.Theme_Dialog_Translucent);
        setContentView(R.layout.dialog_cancel_appointment);
        
        cancelHelper = helper;
        
        msg1 = (TextView) findViewById(R.id.dlgca_txvw_msg1);
        buttonHolder = (LinearLayout) findViewById(R.id.dlgca_button_holder);
        cancelConfirmationHolder = (LinearLayout) findViewById(R.id.dlgca_cancel_confirmation_holder);
        txvwYes = (TextView) findViewById(R.id.dlgca_txvw_yes);
        txvwYes.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The helper hears first, then the buttons are swapped for the cancelled message
                // and OK; the dialog is not dismissed here.
                cancelHelper.handleCancelConfirmed(appt);
                
                buttonHolder.setVisibility(View.GONE);
                msg1.setText(R.string.appt_cancelled_message);
                cancelConfirmationHolder.setVisibility(View.VISIBLE);
            }
        });
        
        txvwNo = (TextView) findViewById(R.id.dlgca_txvw_no);
        txvwNo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                cancelHelper.handleCancelUnconfirmed();
                dismiss();
            }
        });
        
        txvwOk = (TextView) findViewById(R.id.dlgca_txvw_ok);
        txvwOk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        TextView txvwDayOfWeek = (TextView) findViewById(R.id.dlgca_txvw_dayofweek);
        // All three fields read getApptDateTime(), so the appointment must already carry a date
        // and time.
        txvwDayOfWeek.setText(SUBMITTED_DAYOFWEEK.format(appt.getApptDateTime().getTime()));
        TextView txvwDate = (TextView) findViewById(R.id.dlgca_txvw_date);
        txvwDate.setText(SUBMITTED_DATE.format(appt.getApptDateTime().getTime()));
        TextView txvwTime = (TextView) findViewById(R.id.dlgca_txvw_time);
        txvwTime.setText(SUBMITTED_TIME.format(appt.getApptDateTime().getTime()));
        
        View vw = findViewById(R.id.pw_btn_close);
        vw.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
    }
    

}
