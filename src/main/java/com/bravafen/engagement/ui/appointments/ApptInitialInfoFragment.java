/*
 * Collects a customer's details for an appointment request: language, first and last name, email,
 * phone, preferred contact method and an optional preferred associate. onCreateView builds the
 * form, registers the fragment as text watcher on five fields so the Next button's colour follows
 * whether required fields are filled, and, for a logged-in user, asks the controller for the last
 * scheduled appointment. updateView fills the form from that appointment, or, when none comes
 * back, requests user settings and splits the account name into first and last names. Tapping Next
 * validates every field, then either marks errors and shows a dialog or builds an Appointment and
 * passes it to the hosting activity, which onAttach requires to implement the helper interface.
 */
package com.bravafen.engagement.ui.appointments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.ImgCacheHelper;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ResourcesURLHelper;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.Appointment;
import com.bravafen.engagement.model.UserSettings;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;
import com.bravafen.engagement.ui.widget.DropDownWidget;
import com.bravafen.engagement.ui.widget.RadioBtn;
import com.bravafen.engagement.ui.widget.ToggleWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ApptInitialInfoFragment extends BaseFragment implements TextWatcher {
	
	/**
	 * Callback the hosting activity must implement; onAttach casts the activity to it, and the
	 * Next click handler passes it the finished Appointment.
	 */
	public interface ApptInitialInfoFragmentHelper {
		
		public void handleSelectADatePressed(Appointment appt);
		
	}

	/**
	 * Values given to the two radio buttons; getPreferredCommunication returns one of them and it
	 * is stored on the Appointment.
	 */
	protected final String PREF_COMM_PHONE = "phone";
	protected final String PREF_COMM_EMAIL = "email";
	
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
	  "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
	  "\\@" +
	  "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
	  "(" +
	  "\\." +
	  "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
	  ")+"
	);
	
	public final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^(1\\-)?[0-9]{3}\\-?[0-9]{3}\\-?[0-9]{4}$");
	
	private ApptInitialInfoFragmentHelper helper;

	private EditText edtxAssociateName;
	private EditText edtxFirstName;
	private EditText edtxLastName;
	private EditText edtxEmail;
	private EditText edtxPhoneNbr;
	private DropDownWidget dropdownLanguage;
	private ToggleWidget tglPreferredAssociate;
	private TextView txvwNext;
	
	private RadioBtn radioBtnPhone;
	private RadioBtn radioBtnEmail;
	private List<RadioBtn> radioBtnList;
	
	private String[] languageNames;
	private String[] languageValues;
	
	/**
	 * Index shared by languageNames and languageValues; starts at 0, changes only through the
	 * dropdown listener, and picks the language value when Next builds the Appointment.
	 */
	private int selectedLanguagePos;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vw = inflater.inflate(R.layout.appt_initial_info_fragment, container, false);
		
		edtxAssociateName = (EditText) vw.findViewById(R.id.aiif_edtx_associates_name);
		// Hidden until the preferred-associate toggle is set to yes.
		edtxAssociateName.setVisibility(View.GONE);

		dropdownLanguage = (DropDownWidget) vw.findViewById(R.id.aiif_dropdown_language);
		edtxFirstName = (EditText) vw.findViewById(R.id.aiif_edtx_firstname);
		edtxLastName = (EditText) vw.findViewById(R.id.aiif_edtx_lastname);
		edtxPhoneNbr = (EditText) vw.findViewById(R.id.aiif_edtx_phonenbr);
		edtxEmail = (EditText) vw.findViewById(R.id.aiif_edtx_email);
		
		txvwNext = (TextView) vw.findViewById(R.id.aiif_txw_select_date);
		
		// Each entry is "display name|value"
		String[] arr = getResources().getStringArray(R.array.schedule_appt_languages);
		// The two arrays are parallel: an entry "Label|code" puts "Label" in languageNames and
		// "code" in languageValues at the same index.
		languageNames = new String[arr.length];
		languageValues = new String[arr.length];
		for(int i=0; i<arr.length; i++) {
			// The bar is wrapped in a character class because a bare | is regex alternation; an
			// entry without a bar would throw at split[1].
			String[] split = arr[i].split("[|]");
			String name = split[0];
			String value = split[1];
			languageNames[i] = name;
			languageValues[i] = value;
		}
		
		dropdownLanguage.setItems(languageNames);
		dropdownLanguage.setDialogTitle(getString(R.string.appt_language_options));
		// Restores the last choice, since selectedLanguagePos lives on the fragment and outlasts a
		// recreated view.
		dropdownLanguage.setSelected(selectedLanguagePos);
		dropdownLanguage.setListener(new DropDownWidget.DropDownWidgetListener() {
			public void handleItemSelected(int pos, Object selected) {
				selectedLanguagePos = pos;
			}
		});
		
		radioBtnPhone = (RadioBtn) vw.findViewById(R.id.aiif_radiobtn_phone);
		radioBtnPhone.setValue(PREF_COMM_PHONE);
		setRadioBtnClickListener(radioBtnPhone);
		
		radioBtnEmail = (RadioBtn) vw.findViewById(R.id.aiif_radiobtn_email);
		radioBtnEmail.setValue(PREF_COMM_EMAIL);
		setRadioBtnClickListener(radioBtnEmail);
		
		radioBtnList = new ArrayList<RadioBtn>();
		radioBtnList.add(radioBtnPhone);
		radioBtnList.add(radioBtnEmail);
		
		// Phone is the default contact method until prefill replaces it.
		setPreferredCommunication(radioBtnPhone.getValue());
		
		// Every edit to these fields ends in afterTextChanged, which recolours the Next button.
		edtxFirstName.addTextChangedListener(this);
		edtxLastName.addTextChangedListener(this);
		edtxEmail.addTextChangedListener(this);
		edtxPhoneNbr.addTextChangedListener(this);
		edtxAssociateName.addTextChangedListener(this);

		
		tglPreferredAssociate = (ToggleWidget) vw.findViewById(R.id.aiif_tgl_associate);
		tglPreferredAssociate.setTrueText(getString(R.string.yes).toUpperCase(Locale.getDefault()));
		tglPreferredAssociate.setFalseText(getString(R.string.no).toUpperCase(Locale.getDefault()));
		tglPreferredAssociate.setSelectedBackgroundColor(R.color.white);
		tglPreferredAssociate.setUnselectedBackgroundColor(R.color.white);
		tglPreferredAssociate.setSelectedTextColor(R.color.tiffany_blue);
		tglPreferredAssociate.setUnselectedTextColor(R.color.black);
		// Starts on no; the listener below shows the associate field on yes and clears and hides
		// it on no, then recolours Next.
		tglPreferredAssociate.setToggledTrue(false);
		tglPreferredAssociate.setToggleStateListener(new ToggleWidget.ToggleStateListener() {
			public void handleToggleStateChanged(String toggle, ToggleWidget.ToggleState state) {
				if(state.equals(ToggleWidget.ToggleState.TRUE)) {
					edtxAssociateName.setVisibility(View.VISIBLE);
					edtxAssociateName.requestFocus();
				}
				else {
					// Clearing on no means a later Appointment gets an empty associate name and
					// validEntry no longer waits for one.
					edtxAssociateName.setText("");
					edtxAssociateName.setVisibility(View.GONE);
				}
				
				determineAllowNextStep();
			}
		});
		
		// Press feedback only: ACTION_DOWN paints the clicked colour, ACTION_UP falls through into
		// ACTION_CANCEL so both restore the colour from determineAllowNextStep. Returning false
		// lets the click listener still fire.
		txvwNext.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        int action = event.getAction();
		        switch (action) {
		        case MotionEvent.ACTION_DOWN: {
		        	txvwNext.setBackgroundColor(getResources().getColor(R.color.btn_clicked));
		            break;
		        }
		        case MotionEvent.ACTION_UP: {}
		        case MotionEvent.ACTION_CANCEL: {
		        	determineAllowNextStep();
		        	break;
		        }
		        }
				return false;
		    }
		});

		txvwNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every check runs instead of stopping at the first failure, so all bad fields
				// show their errors at once.
				boolean fail = false;
				// Clears errors from the previous attempt so corrected fields drop their markers.
				removeErrors();
				String associateName = edtxAssociateName.getText().toString();
				if (!isValidAssociate(associateName)) {
					fail = true;
					String estring = getResources().getString(R.string.associate_error);
					// The font wrapper renders the error text in black.
					edtxAssociateName.setError(Html.fromHtml("<font color='black'>" + estring + "</font>"));
				}
				
				String firstName = edtxFirstName.getText().toString();	
				if(!isValidFirstName(firstName)) {	
					fail = true;
					String estring = getResources().getString(R.string.firstname_error);
					edtxFirstName.setError(Html.fromHtml("<font color='black'>" + estring + "</font>"));
				}
				
				String lastName = edtxLastName.getText().toString();	
				if (!isValidLastName(lastName)) {
					fail = true;
					String estring = getResources().getString(R.string.lastname_error);
					edtxLastName.setError(Html.fromHtml("<font color='black'>" + estring + "</font>"));
				}
				
				String email = edtxEmail.getText().toString();
				if(!isValidEmail(email)) {
					fail = true;
					String estring = getResources().getString(R.string.email_error);
					edtxEmail.setError(Html.fromHtml("<font color='black'>" + estring + "</font>"));
				}
				
				String phoneNum = edtxPhoneNbr.getText().toString();
				if(!isValidPhone(phoneNum)) {
					fail = true;
					String estring = getResources().getString(R.string.phone_error);
					edtxPhoneNbr.setError(Html.fromHtml("<font color='black'>" + estring + "</font>"));
				}
				
				if(!fail) {
					// The keyboard is hidden only when there is an activity and a focused view,
					// because the window token comes from that focused view.
					if(getActivity() != null && 
							getActivity().getCurrentFocus() != null) {
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
					}
					Appointment appt = new Appointment();
					appt.setLanguage(languageValues[selectedLanguagePos]);
					appt.setPreferredAssociate(associateName);
					appt.setFirstName(firstName);
					appt.setLastName(lastName);
					appt.setPhoneNbr(phoneNum);
					appt.setEmail(email);
					appt.setUserId(EngagementApp.instance().getUserId());
					appt.setPreferredCommunication(getPreferredCommunication());
					
					helper.handleSelectADatePressed(appt);
				} else {
					// Any failed field also brings up one general error dialog besides the
					// per-field errors.
					BaseTiffanyDialog dialog = new BaseTiffanyDialog(getActivity(), 
							null, getString(R.string.consult_appt_error_msg));
					dialog.show();
				}
			}
		});
		
		View btnInfo = vw.findViewById(R.id.aiif_info_button);
		// The info button and the image are looked up with null checks, so a layout may leave
		// either out.
		if (btnInfo != null) {
		    btnInfo.setOnClickListener(new View.OnClickListener() {

            
            @Override
            public void onClick(View v) {
            
		
		        BaseTiffanyDialog dialog = new BaseTiffanyDialog(getActivity(), getString(R.string.appt_expect_dialog_title),
		                getString(R.string.appt_expect_dialog_body));
		        dialog.show();
		    }});
		}
		
		// Runs after every view is wired, because the response handled in updateView writes into
		// these fields.
		prepopulateForm();
		
		ImageView img = (ImageView) vw.findViewById(R.id.aaif_img);
        if(img != null) {
            ResourcesURLHelper urlHelper = new ResourcesURLHelper();
            ImgCacheHelper.displayImage(urlHelper.getCloudfrontServerURL() + "/graphics/appointments_tablet.jpg", img);
        }
		
		super.trackingSendView("/appointments/flagship/info");
		
		return vw;
	}	
	
	/**
	 * The buttons form a group by hand: a click unchecks all, then checks the clicked one, leaving
	 * exactly one checked.
	 */
	private void setRadioBtnClickListener(final RadioBtn radioBtn) {
		radioBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uncheckAllRadioBtns();
				radioBtn.setChecked(true);
			}
		});
	}
	
	private void uncheckAllRadioBtns() {
		for(RadioBtn btn : radioBtnList) {
			btn.setChecked(false);
		}
	}
	
	/**
	 * Returns the value of the first checked button, or null if none is checked.
	 */
	public String getPreferredCommunication() {
		String value = null;
		for(RadioBtn btn : radioBtnList) {
			if(btn.getIsChecked()) {
				value = btn.getValue();
				break;
			}
		}
		return value;
	}
	
	/**
	 * Everything is unchecked first; a value matching no button, such as null from an appointment,
	 * leaves none checked.
	 */
	public void setPreferredCommunication(String value) {
		uncheckAllRadioBtns();
		for(RadioBtn btn : radioBtnList) {
			if(btn.getValue().equals(value)) {
				btn.setChecked(true);
				break;
			}
		}
	}
	
	/**
	 * Only a logged-in user triggers the fetch; its result comes back through updateView as
	 * FETCH_LAST_SCHEDULED_APPOINTMENT, which also hides the progress dialog shown here.
	 */
	private void prepopulateForm() {
		EngagementApp.instance().getLocale();
		if(getCtrl().isUserLoggedIn()) {
			showProgressDialog(null);
			getCtrl().fetchLastScheduledAppt(EngagementApp.instance().getUserId());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// An activity lacking the interface fails the cast, rethrown with a message naming what is
		// required.
		try {
			helper = (ApptInitialInfoFragmentHelper) activity;
			
		} catch (final ClassCastException e) {
			throw new ClassCastException("Activity must define ApptInitialInfoFragmentHelper");
		}
	}
	
	@Override
	protected void updateView(Response response) {
		super.updateView(response);
		// Hidden before the switch, so both task results close the dialog opened for their
		// request.
		hideProgressDialog();
		switch (response.getTaskKey()) {
		case FETCH_USER_SETTINGS:
			UserSettings settings = (UserSettings) response.getData();
            edtxEmail.setText(settings.getEmail());
            
            String fullName = settings.getName();
            String firstName = fullName;
            String lastName = "";
            // The last word becomes the last name and the rest are rejoined with single spaces:
            // "Ann Marie Lee" gives "Ann Marie" and "Lee"; a single word "Ann" gives first name
            // "Ann" and an empty last name.
            String[] names = fullName.split(" ");
            if(names.length > 1) {
                firstName = "";
                lastName = names[names.length - 1];
                for(int i=0; i<names.length - 1; i++) {
                    if(!firstName.equals("")) {
                        firstName += " ";
                    }
                    firstName += names[i];
                }
            }
            
            edtxFirstName.setText(firstName);
            edtxLastName.setText(lastName);
			
			break;
		case FETCH_LAST_SCHEDULED_APPOINTMENT:
			Appointment appt = (Appointment) response.getData();			
			if(appt != null) {
			    String lang = appt.getLanguage();
				// A language missing from languageValues falls back to index 0 through
				// getLanguageValueIndex.
				dropdownLanguage.setSelected(getLanguageValueIndex(lang));
			
				edtxFirstName.setText(appt.getFirstName());
				edtxLastName.setText(appt.getLastName());
				edtxEmail.setText(appt.getEmail());
				edtxPhoneNbr.setText(appt.getPhoneNbr());
				
				String prefRep = appt.getPreferredAssociate();
				// Only switches the toggle on; an empty associate leaves the toggle as it is.
				if(!AppUtils.isEmpty(prefRep)) {
				    tglPreferredAssociate.setToggledTrue(true);    
				    edtxAssociateName.setVisibility(View.VISIBLE);
				    edtxAssociateName.setText(prefRep);
				}
				
				setPreferredCommunication(appt.getPreferredCommunication());
				
			} else {
			    // No previous appointment: a second request follows, and its answer re-enters
			    // updateView as FETCH_USER_SETTINGS.
			    showProgressDialog(null);
                getCtrl().fetchUserSettings();
			}
			break;
		}
	}
	
	/**
	 * Looser than the Next checks: each field only needs non-blank text after trimming, with no
	 * email pattern, and the associate name counts only while the toggle is yes. It drives just
	 * the button colour.
	 */
	private boolean validEntry() {
		boolean valid = false;
		
		String firstName = edtxFirstName.getText().toString();	
		String lastName = edtxLastName.getText().toString();	
		String email = edtxEmail.getText().toString();
		String phone = edtxPhoneNbr.getText().toString();
		String associateName = edtxAssociateName.getText().toString();
		
		if(firstName.trim().length()  > 0 && 
		    lastName.trim().length() > 0 && 
		    email.trim().length() > 0 && 
		    phone.trim().length() > 0) {
		    if(tglPreferredAssociate.getState() == ToggleWidget.ToggleState.TRUE) {
		        if(associateName.trim().length() > 0) {
		            valid = true;
		        }		        
		    }
		    else {
		        valid = true;
		    }
		}
		
		return valid;
	}
	
	/**
	 * Fails only when the toggle is yes and the name is empty; with the toggle on no any text
	 * passes.
	 */
	private boolean isValidAssociate(String associateName) {
	    boolean isValid = true;
	    
	    if(tglPreferredAssociate.getState() == ToggleWidget.ToggleState.TRUE &&
	                AppUtils.isEmpty(associateName)) {
	        isValid = false;
	    }
	    
	    return isValid;
	}
	
    private boolean isValidFirstName(String firstName) {
        boolean isValid = false;
        
        if(!AppUtils.isEmpty(firstName)) {
            isValid = true;
        }
        
        return isValid;
    }
    
    private boolean isValidLastName(String lastName) {
        boolean isValid = false;
        
        if(!AppUtils.isEmpty(lastName)) {
            isValid = true;
        }
        
        return isValid;
    }
    
	private boolean isValidEmail(String email) {
	    return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	
    private boolean isValidPhone(String phoneNum) {
        boolean isValid = false;
        
        if(!AppUtils.isEmpty(phoneNum)) {
            isValid = true;
        }
        
        return isValid;
    }
	
	private void removeErrors() {
	    edtxAssociateName.setError(null);
	    edtxFirstName.setError(null);
	    edtxLastName.setError(null);
	    edtxEmail.setError(null);
	    edtxPhoneNbr.setError(null);
	}
	
	/**
	 * Changes colour only; the button stays clickable and the click handler does the real
	 * validation.
	 */
	private void determineAllowNextStep() {
		if(validEntry()) {
			txvwNext.setBackgroundColor(getResources().getColor(R.color.btn_not_clicked));
		} else {
			txvwNext.setBackgroundColor(getResources().getColor(R.color.gray_background));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		// Nothing to do before text is changed
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing required while text is being changed
	}

	/**
	 * Fires for any of the five watched fields, since one watcher instance is shared.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		determineAllowNextStep();
	}
	
	/**
	 * Returns the first matching index, or 0 when nothing matches, including a null value, since
	 * equals(null) is false.
	 */
	private int getLanguageValueIndex(String langValue) {
	    int index = 0;
	    
	    for(int i=0; i<languageValues.length; i++) {
	        String value = languageValues[i];
	        if(value.equals(langValue)) {
	            index = i;
	            break;
	        }
	    }
	    
	    return index;
	}
	
}
