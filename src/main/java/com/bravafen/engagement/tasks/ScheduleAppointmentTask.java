/*
 * Background task that books an appointment, first resolving the user's circle and customer record
 * when signed in. For a signed-in user, the circle id comes from the app's stored user id, or from
 * the server's circle when that id is -1. The appointment's email is then checked, and if exactly
 * one customer matches, that record is updated. The appointment is sent with the circle id, the
 * customer flag and the stored saved rings, and on success its returned id is saved locally.
 */
package com.bravafen.engagement.tasks;

import android.util.Log;

import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.TaskKey;
import com.bravafen.engagement.core.AbstractTask;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.core.TaskListener;
import com.bravafen.engagement.model.Appointment;
import com.bravafen.engagement.model.Circle;
import com.bravafen.engagement.model.CircleContainer;
import com.bravafen.engagement.module.ModuleFactory;
import com.bravafen.engagement.module.server.request.FetchMyCircleRequest;
import com.bravafen.engagement.module.server.request.IsCustomerRequest;
import com.bravafen.engagement.module.server.request.ScheduleAppointmentRequest;
import com.bravafen.engagement.module.server.request.UpdateCustomerRequest;

import java.util.List;

public class ScheduleAppointmentTask extends AbstractTask {
	
	private static final String TAG = ScheduleAppointmentTask.class.getName();
	
	private static void logd(String msg) {
		Log.d(TAG, msg);
	}

	private Appointment appt;
	private boolean isUserLoggedIn;
	
	public ScheduleAppointmentTask(Appointment appt, boolean isUserLoggedIn, ModuleFactory moduleFactory, TaskListener listener) {
		super(TaskKey.SCHEDULE_APPOINTMENT, moduleFactory, listener);
		this.appt = appt;
		this.isUserLoggedIn = isUserLoggedIn;
	}
	
	@Override
	protected Response doInBackground(Void... params) {
		
		// Signed-out users keep the default circle id and a false userExists.
		int circleId = ScheduleAppointmentRequest.DEFAULT_CIRCLE_ID;
		boolean userExists = false;
		
		if (isUserLoggedIn) {
			circleId = EngagementApp.instance().getUserId();
			// -1 marks an unknown user id; if the circle request fails, -1 is what gets sent.
			if (circleId == -1) {
				
				Response response = getServerModule().processRequest(new FetchMyCircleRequest());
				if (response.wasSuccessful()) {
					CircleContainer circleContainer = (CircleContainer)response.getData();
					Circle myCircle = circleContainer.getMyCircle();
					circleId = myCircle.getUserId();
				}
			}
			
			Response response = getServerModule().processRequest(new IsCustomerRequest(appt.getEmail()));
			if (response.wasSuccessful()) {
				int count = (Integer)response.getData();
				// A count of 0 or 2 leaves userExists false, so only a single exact match updates
				// the customer.
				if (count == 1) {
					userExists = true;
				} else {
					userExists = false;
				}
			}
			
			if (userExists) {
				// update the customer info
				getServerModule().processRequest(new UpdateCustomerRequest(appt.getEmail(), appt.getFirstName(), 
						appt.getLastName(), appt.getPhoneNbr(), appt.getLanguage(), appt.getPreferredAssociate(), 
						appt.getPreferredCommunication(), circleId));
			}
		}
		
		
		List<String> rings = getStorageMgr().fetchSavedRings();
		

		// schedule the appointment
		Response response = getServerModule().processRequest(new ScheduleAppointmentRequest(appt, circleId, userExists, rings));
		
        if (response.wasSuccessful()) {

        	int apptId = (Integer)response.getData();

            appt.setApptId(apptId);
            logd("received appt id from server " + appt.getApptId() + 
            		" task key " + response.getTaskKey());

            getStorageMgr().persistAppointment(appt);
        }
        // The response is returned under this task's key whether or not it succeeded.
        response.setTaskKey(this.getTaskKey());
        return response;
	}

}
