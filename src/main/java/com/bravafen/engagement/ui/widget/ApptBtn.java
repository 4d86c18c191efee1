/*
 * A text view used as an appointment button: configure stores a button type, a handler and an
 * appointment, and a click passes the stored type and appointment to the handler.
 */
package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravafen.engagement.model.Appointment;

public class ApptBtn extends TCOTextView {
    public enum BtnType {
        CANCEL, DOWNLOAD
    }

    public interface AppointmentBtnHandler {
        public void handleBtnClicked(BtnType btnType, Appointment appointment);
    }

    private BtnType btnType;
    private AppointmentBtnHandler bntHandler;
    private Appointment appointment;

    public ApptBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call again to rebind the button; the click listener reads the fields at click time, so the
     * latest values set here are the ones reported.
     */
    public void configure(BtnType btnType, AppointmentBtnHandler btnHandler, Appointment appointment) {
        this.btnType = btnType;
        this.bntHandler = btnHandler;
        this.appointment = appointment;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no handler set, a click does nothing.
                if (bntHandler != null) {
                    bntHandler.handleBtnClicked(ApptBtn.this.btnType, ApptBtn.this.appointment);
                }
            }
        });
    }

    public Appointment getAppointment() {
        return appointment;
    }
}
