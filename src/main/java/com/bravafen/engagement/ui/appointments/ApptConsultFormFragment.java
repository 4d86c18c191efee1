/*
 * Builds an appointment-request form inside a dialog from a JsonResultAppointmentConsultForm that
 * the host activity supplies, then sends the entered values. onAttach must run first, because
 * onCreateView uses the helper it stores to get the form configuration and passes it to buildView.
 * buildView creates one widget per configured field, packs fields narrower than full width into
 * horizontal rows, and registers DataFetcher objects in field order. The send button reads a key
 * and value from every fetcher into a map and passes it to getCtrl(). updateView then reacts to
 * the SEND_APPT_CONSULT_FORM result by confirming or showing an error.
 */
package com.bravafen.engagement.ui.appointments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatix.bitlyj.utils.PhoneUtil;
import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.JsonResultAppointmentConsultForm;
import com.bravafen.engagement.model.JsonResultConsultField;
import com.bravafen.engagement.model.SelectorItem;
import com.bravafen.engagement.ui.BaseDialogFragment;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;
import com.bravafen.engagement.ui.widget.DropDownWidget;
import com.bravafen.engagement.ui.widget.ItalicHintEditText;
import com.bravafen.engagement.ui.widget.TCOTextView;
import com.bravafen.engagement.ui.widget.URLSpanNoUnderline;

import java.util.ArrayList;
import java.util.HashMap;

public class ApptConsultFormFragment extends BaseDialogFragment {
    /**
     * Because DEBUG is a compile-time true, logd always writes to the debug log.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = ApptConsultFormFragment.class.getName();
    private static final String SCREEN_NAME = "screen-name";
	private static final String EVENT_CATEGORY = "event-category";

	
    /**
     * TEXT_VIEW_HEIGHT is in dp and goes through dpToPx, but the two larger heights are assigned
     * to height as raw pixels with no conversion.
     */
    private static final int TEXT_VIEW_HEIGHT = 50;
    private static final int XXLARGE_TEXT_VIEW_HEIGHT = 95;
    private static final int XXDENSITY_TEXT_VIEW_HEIGHT = 115;
	private static void logd(String str) { if (DEBUG) Log.d(TAG, str); }

	/**
	 * The host activity must implement this; onAttach enforces it. The form configuration is
	 * fetched on each onCreateView, and the success callback fires only when a send returns null
	 * data.
	 */
	public interface ApptConsultFormFragmentHelper {
		public JsonResultAppointmentConsultForm getConsultFormConfiguration();
		public void handleSuccessfulConsultFormDelivery();
	}
	
	private ApptConsultFormFragmentHelper helper;
    /**
     * height and the four margins are pixel values set in onCreateView before buildView runs, and
     * every field builder reads them.
     */
    private int height;
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;
    /**
     * txvwError is hidden at the start of each send and shown by updateView when the send response
     * carries data.
     */
    private TextView txvwError;

    
	/**
	 * Arguments go into the fragment's Bundle, so the screen name and event category remain
	 * readable through getArguments after the system recreates the fragment.
	 */
	public static ApptConsultFormFragment newInstance(String screenName, String eventCategory) {
		ApptConsultFormFragment f = new ApptConsultFormFragment();
        Bundle args = new Bundle();
        args.putString(SCREEN_NAME, screenName);
        args.putString(EVENT_CATEGORY, eventCategory);
        f.setArguments(args);
        return f;
	}
	public String getScreenName() { return getArguments().getString(SCREEN_NAME); }
	public String getEventCategory() { return getArguments().getString(EVENT_CATEGORY); }

    
	/**
	 * The extra-high-density check comes first, so on a device that is both extra-high density and
	 * extra-large, height becomes 115 px rather than 95 px.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        height = dpToPx(TEXT_VIEW_HEIGHT);
        if (AppUtils.isDensityXXHigh()) {
            height = XXDENSITY_TEXT_VIEW_HEIGHT;
        } 
        else if (AppUtils.isDeviceXLargeScreen()) {
            height = XXLARGE_TEXT_VIEW_HEIGHT;
        }
        
        // getDimensionPixelSize returns whole pixels, so these margins go straight into
        // LayoutParams without conversion.
        leftMargin = getResources().getDimensionPixelSize(R.dimen.acff_field_margin_left);
        rightMargin = getResources().getDimensionPixelSize(R.dimen.acff_field_margin_right);
        topMargin = getResources().getDimensionPixelSize(R.dimen.acff_field_margin_top);
        bottomMargin = getResources().getDimensionPixelSize(R.dimen.acff_field_margin_bottom);

        
        View vw = inflater.inflate(R.layout.appt_consult_form_fragment, container, false);
        this.txvwError = (TextView) vw.findViewById(R.id.acff_txvw_error);
        
        //change font-size for Japanese
        if (getCtrl().isRegionCode("ja_JP")){
        	((TextView)vw.findViewById(R.id.acff_txvw_description)).setTextSize(10);
        }
        
        // helper is non-null here only because onAttach has already run; building must come after
        // the margins and height above are set.
        buildView(vw, helper.getConsultFormConfiguration());
        super.trackingSendView(getScreenName());
        return vw;
	}
	/**
	 * A host that does not implement the helper interface fails at attach time with a descriptive
	 * ClassCastException, not later at first use.
	 */
	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			helper = (ApptConsultFormFragmentHelper) activity;
		} 
		catch (ClassCastException e) {
			throw new ClassCastException("Activity must define ApptConsultFormFragmentHelper");
		}
	}
	
	/**
	 * Filled in field order by buildView and its add* helpers; the send handler iterates it to
	 * build the submission map.
	 */
	private ArrayList<DataFetcher> dataFetchers;
	private void buildView(final View vw, final JsonResultAppointmentConsultForm formConfiguration) {
	    dataFetchers = new ArrayList<DataFetcher>();
	    // Clearing the map keeps radio groups from an earlier build from collecting stale buttons
	    // under the same group name.
	    radioBtnMap.clear();
		TextView txvwTitle = (TextView)vw.findViewById(R.id.acff_txvw_title);
		if(txvwTitle != null) {
			txvwTitle.setText(formConfiguration.title);
		}

		//code for phone number clickable-dial feature
		final TextView txvwDescription = (TextView) vw.findViewById(R.id.acff_txvw_description);
		// The SPANNABLE buffer type is what makes the cast of getText() to Spannable valid below.
		txvwDescription.setText(formConfiguration.description, TextView.BufferType.SPANNABLE);
		final String contactNumber = getCtrl().getTiffanyContactNumber();
		if(PhoneUtil.hasPhoneAbility(getActivity()) && contactNumber!=null){
			Spannable span = (Spannable)txvwDescription.getText();
			// indexOf gives -1 when the contact number is absent from the description; end is
			// computed regardless but used only when start is at least 0.
			int start = formConfiguration.description.indexOf(contactNumber);
			
			int end = start+contactNumber.length();
			if (start>=0 ){ // string has been found

				// Without LinkMovementMethod, the TextView would not pass touches to the
				// ClickableSpan.
				txvwDescription.setMovementMethod(LinkMovementMethod.getInstance());
				// ACTION_DIAL opens the dialer with the tel: number filled in but places no call
				// itself.
				ClickableSpan myClickableSpan = new ClickableSpan(){

					@Override
					public void onClick(View widget) {
						String uri = "tel:" + contactNumber ;
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse(uri));
						getActivity().startActivity(intent);
						
						
					}
					
				};

				// Three spans cover the same range: the click handler, the tiffany_blue color, and
				// URLSpanNoUnderline. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
				// outside them.
				span.setSpan(myClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				//character styles can be applied as well
				span.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.tiffany_blue)), 
						start, end, 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new URLSpanNoUnderline(getActivity(), contactNumber), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
		}
		
		// HashMap.put lets a later fetcher with the same key overwrite an earlier one. Radio
		// buttons sharing a name share one fetcher, so a group contributes one entry. The progress
		// dialog opened here is closed in updateView.
		setOnClick(vw, R.id.acff_txvw_send, new OnClickListener() {
			@Override public void onClick(View v) {
			    txvwError.setVisibility(View.GONE);
			    HashMap<String, Object> formData = new HashMap<String, Object>();
			    for (DataFetcher fetcher : dataFetchers) {
			        formData.put(fetcher.fetchKey(), fetcher.fetchValue());
			    }
			    showProgressDialog(null);
			    getCtrl().sendApptConsultFormData(formConfiguration, formData);
			}
		});
		LinearLayout vwFields = (LinearLayout)vw.findViewById(R.id.acff_vw_fields);
		// hlayout is the current horizontal row and totalWidth the sum of widths in it. Example
		// widths 0.5, 0.5, 0.6: the first creates a row (total 0.5), the second joins it (total
		// 1.0, not above 1), and the third pushes the total to 1.6, so it opens a new row with the
		// total reset to 0.6.
		LinearLayout hlayout = null;
		float totalWidth = 0;
		for (JsonResultConsultField field : formConfiguration.fields) {
			LinearLayout vwToUse;
			// firstField becomes false only when a field joins an existing row. The builders then
			// give it a left margin; a first field gets a right margin.
			boolean firstField = true;
			// A width of 0 or exactly 1.0 means full width: the field goes straight into the
			// vertical container and the current row is closed.
			if (field.width == 1.0f || field.width == 0) {
				vwToUse = vwFields;
				totalWidth = 0;
				hlayout = null;
			}
			else {
				totalWidth += field.width;
				if (hlayout == null) {
					hlayout = new LinearLayout(getActivity());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					hlayout.setLayoutParams(params);
					hlayout.setOrientation(LinearLayout.HORIZONTAL);
					vwFields.addView(hlayout);
				}
				else {
					if (totalWidth > 1.0f) {
						totalWidth = field.width;
						hlayout = new LinearLayout(getActivity());
						hlayout.setOrientation(LinearLayout.HORIZONTAL);
						vwFields.addView(hlayout);
					}
					else {
						firstField = false;
					}
				}
				
				vwToUse = hlayout;
			}
						
			// Row bookkeeping above runs before the type is checked, so hidden fields and
			// unrecognized types still affect row totals. Unrecognized types add no view and no
			// fetcher.
			if (field.type.equals("hidden")) {
				addHiddenField(field);
			}
			else if (field.type.equals("TextField")) {
				// TextField builds a one-line edit text and TextView a five-line one; both go
				// through addEditText.
				addEditText(vwToUse, field, 1, firstField);
			}
			else if (field.type.equals("TextView")) {
				addEditText(vwToUse, field, 5, firstField);
			}
			else if (field.type.equals("Select")) {
				addSelect(vwToUse, field, firstField);
			}
			else if (field.type.equals("Empty")) {
				addEmptyField(vwToUse, field, firstField);
			}
			else if (field.type.equals("Label")) {
			    addLabel(vwToUse, field, firstField);
			}
			else if (field.type.equals("RadioButton")) {
			    addRadioBtn(vwToUse, field, firstField);
			}		
		}
	}
	
	/**
	 * The progress dialog is hidden for every response, including null ones, before the task key
	 * is examined.
	 */
	@Override protected void updateView(Response response) {
		hideProgressDialog();
		if (response != null) switch (response.getTaskKey()) {
			case SEND_APPT_CONSULT_FORM:
			    // Null data is treated as success. The form is dismissed only on tablets, but the
			    // confirmation dialog, helper callback and analytics run on every device.
			    if (response.getData() == null) {
			        //dismiss this dialog on tablets
			        if (AppUtils.isDeviceATablet()) {
			            dismiss();
			        }
			        //alert user that the appointment has been set
			        ConfirmConsultApptDialog dialog = new ConfirmConsultApptDialog(getActivity());
			        dialog.show();
			        //notify the helper of the successful delivery
			        helper.handleSuccessfulConsultFormDelivery();
			        //deliver analytics data
			        super.trackingSetCustomDimension(4, "yes");
			        super.trackingSendEvent(getEventCategory(), "request appt", "", 0L);
			    }
			    else {
			        this.txvwError.setVisibility(View.VISIBLE);
			        this.txvwError.setText(R.string.consult_appt_error_msg);
			    }
			    break;
		}
	}
	
    /**
     * This maps a radio group name to its buttons. It is cleared by buildView, so it holds only
     * the buttons of the latest build.
     */
    private HashMap<String, ArrayList<RadioBtn>> radioBtnMap = new HashMap<String, ArrayList<RadioBtn>>();
    
    /**
     * A TextView that acts as a radio button by swapping its left drawable. Buttons are grouped by
     * field.name through radioBtnMap, and each click writes its own field.value into the group's
     * shared fetcher.
     */
    class RadioBtn extends TextView{
        private JsonResultConsultField field;
        private boolean checked;
        private SelectDataFetcher fetcher;
                
        public RadioBtn(Context context, JsonResultConsultField consultField, SelectDataFetcher sdf) {
            super(context);
            this.field = consultField;
            this.setChecked(field.checked);
            fetcher = sdf;
            
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	logd("set radio btn " + field.name + " to " + field.value);
                	// The whole group, this button included, is unchecked first so that the
                	// setChecked(true) that follows is the only checked state left.
                	uncheckRadioBtnList(field.name);
                    setChecked(true);
                    //set fetch value.
                    fetcher.setValue(field.value);
                }
            });
        }
        
        /**
         * Only the left compound drawable and the checked flag change; no listener is notified.
         */
        public void setChecked(boolean isChecked){
            this.checked = isChecked;
            if (checked) {
                setCompoundDrawablesWithIntrinsicBounds(
                				getResources().getDrawable(R.drawable.radio_on), null, null, null);
            } 
            else {
                setCompoundDrawablesWithIntrinsicBounds(
                				getResources().getDrawable(R.drawable.radio_off), null, null, null);
            }
        }
    }
    
    
    /**
     * The list exists for any group name a RadioBtn carries, because addRadioBtn registers each
     * button under field.name before it can be clicked.
     */
    private void uncheckRadioBtnList(final String name){
        ArrayList<RadioBtn> btns = radioBtnMap.get(name);
        for (RadioBtn btn : btns) {
            btn.setChecked(false);
        }
    }
    
	/**
	 * Buttons with the same name reuse one SelectDataFetcher, found by key and type among
	 * dataFetchers. Example: buttons "contact"/"phone" and "contact"/"email" with the second
	 * checked yield one fetcher holding "email". If none is checked, the value stays "".
	 */
	private void addRadioBtn(LinearLayout vw, JsonResultConsultField field, boolean firstField){
        SelectDataFetcher sdf = null;
        boolean fetcherFound = false;
        for (DataFetcher fetcher : dataFetchers) {
            if (fetcher.fetchKey().equals(field.name) && fetcher instanceof SelectDataFetcher) {
                fetcherFound = true;
                sdf = (SelectDataFetcher) fetcher;
                
                if(field.checked){
                    sdf.setValue(field.value);
                }
            }
        }
        if (!fetcherFound) {
            sdf = new SelectDataFetcher(field.name);
            if(field.checked){
                sdf.setValue(field.value);
            }
            dataFetchers.add(sdf);
        }
        
        final RadioBtn radioBtn = new RadioBtn(getActivity(), field, sdf);  
        ArrayList<RadioBtn> btnList = radioBtnMap.get(field.name);
        if(btnList == null){
            btnList = new ArrayList<RadioBtn>();
            radioBtnMap.put(field.name, btnList);
        }
        btnList.add(radioBtn);
        
        LinearLayout.LayoutParams params;
        // This uses the same full-width test as buildView's row logic, so a row field always gets
        // weight-based width and a full-width field fills its parent.
        boolean hasCustomWidth = !(field.width == 0 || field.width == 1.0f);
        
        if (hasCustomWidth) {
            params = new LinearLayout.LayoutParams(0, height);
            params.weight = field.width;
            // For radio buttons and labels, this left margin is a fixed 10 raw pixels, not the
            // leftMargin dimension the other builders use.
            if(!firstField)
                params.leftMargin = 10; // these populate the leftMargin for second field
        }
        else {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            params.weight = 1.0f;
        }

        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;
        radioBtn.setLayoutParams(params);
        radioBtn.setTextSize(11.0f);
        radioBtn.setTypeface(AppUtils.getTiffayTypeface());
        radioBtn.setCompoundDrawablePadding(5);
        radioBtn.setText(field.label);
        radioBtn.setGravity(Gravity.CENTER_VERTICAL);
        radioBtn.setPadding(10, 0, 10, 0);
        radioBtn.setClickable(true);
        vw.addView(radioBtn);
    }
	
	/**
	 * The view is INVISIBLE rather than GONE, so it still takes its weight in the row as a spacer.
	 * It registers no fetcher and so adds nothing to the submission.
	 */
	private void addEmptyField(LinearLayout vw, JsonResultConsultField field, boolean firstField) {
		TextView txvw = new TextView(getActivity());
		txvw.setVisibility(View.INVISIBLE);
		
		LinearLayout.LayoutParams params;
		boolean hasCustomWidth = !(field.width == 0 || field.width == 1.0f);
		if (hasCustomWidth) {
    		params = new LinearLayout.LayoutParams(0, height);
    		params.weight = field.width;
    		if (!firstField)
    				params.leftMargin = leftMargin; // these populate the leftMargin for second field   			
    		else      			
    			    params.rightMargin = rightMargin; 
		}
		else {
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			params.weight = 1.0f;
		}

		
		txvw.setLayoutParams(params);
		vw.addView(txvw);
	}
    /**
     * A hidden field has no view; its configured value is sent exactly as given.
     */
    private void addHiddenField(JsonResultConsultField field) {
		dataFetchers.add(new StaticDataFetcher(field.name, field.value));
    }
	/**
	 * numLines is 1 or 5. A full-width multi-line field uses WRAP_CONTENT height so its lines are
	 * not cut to the fixed height, while a row-width multi-line field keeps the fixed height.
	 */
	private void addEditText(LinearLayout vw, JsonResultConsultField field, int numLines, boolean firstField) {
		ItalicHintEditText edtx = new ItalicHintEditText(getActivity());

		LinearLayout.LayoutParams params;
		boolean hasCustomWidth = !(field.width == 0 || Float.compare(field.width, 1.0f) == 0);
		if (hasCustomWidth) {
			params = new LinearLayout.LayoutParams(0, height);
			logd(field.label + " edit text field.width " + field.width);
			params.weight = field.width;
			if (!firstField)
				params.leftMargin = leftMargin; // these populate the leftMargin for second field
			else
				params.rightMargin = rightMargin;
		}
		else {
			if (numLines > 1) {
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			else {
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			}			
			params.weight = 1.0f;
		}
		
		// ids and input types for keyboard navigation
		if(field.name.equals("firstname")){
			edtx.setId(R.id.consultexpertform_firstname);
			edtx.setNextFocusDownId(R.id.consultexpertform_lastname);
		}else if(field.name.equals("lastname")){
			edtx.setId(R.id.consultexpertform_lastname);
		}else if(field.name.equals("phone")){
			edtx.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		else if(field.name.equals("email")){
			edtx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		
		params.topMargin = topMargin;
		params.bottomMargin = bottomMargin;
		edtx.setLayoutParams(params);
		
		// The fetcher reads the text when send is tapped, so it submits whatever is typed at that
		// moment.
		dataFetchers.add(new TextViewDataFetcher(field.name, edtx));
		
		edtx.setTextSize(11.0f);
		edtx.setBackgroundColor(getResources().getColor(R.color.gray_background));
		edtx.setHintTextColor(getResources().getColor(R.color.black));
		edtx.setHint(field.placeholder);
		if(1 == numLines) {
			edtx.setSingleLine(true);
		} 
		else {
			edtx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			edtx.setLines(numLines);
			edtx.setGravity(Gravity.TOP);
		}

		vw.addView(edtx);		
	}
	/**
	 * field.data entry 0 supplies the picker's dialog title and the rest become options. Example:
	 * four entries give three SelectorItems. At least one option is needed, or items[0] is out of
	 * range.
	 */
	private void addSelect(LinearLayout vw, JsonResultConsultField field, boolean firstField) {
		DropDownWidget dropdown = new DropDownWidget(getActivity());

		final SelectDataFetcher fetcher = new SelectDataFetcher(field.name);
		dataFetchers.add(fetcher);
		
		LinearLayout.LayoutParams params;
		boolean hasCustomWidth = !(field.width == 0 || field.width == 1.0f);
		if (hasCustomWidth) {
			params = new LinearLayout.LayoutParams(0, height);
			params.weight = field.width;
			if (!firstField)
				params.leftMargin = leftMargin; // these populate the leftMargin for second field
			else
				params.rightMargin = rightMargin;
		}
		else {
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			params.weight = 1.0f;
		}
		params.topMargin = topMargin;
		params.bottomMargin = bottomMargin;
		dropdown.setLayoutParams(params);
		dropdown.setTextSize(11);
		dropdown.setGravity(Gravity.CENTER_VERTICAL);
		// title and value are converted with toString, so they can be any object type.
		final SelectorItem[] items = new SelectorItem[field.data.size()-1];
		for (int idx = 1; idx < field.data.size(); idx++) {
			String title = field.data.get(idx).title.toString();
			String value = field.data.get(idx).value.toString();
			items[idx-1] = new SelectorItem(title, value);
		}
		dropdown.setDialogTitle(field.data.get(0).title);
		dropdown.setSelectorItems(items);
		// setSelected does not call the listener, so the shown first item's value is set here.
		dropdown.setSelected(0);			
		fetcher.setValue(items[0].getValue());
		// Each later choice overwrites the fetcher value, so send submits the last selection.
		dropdown.setListener(new DropDownWidget.DropDownWidgetListener() {
			@Override public void handleItemSelected(int idx, Object item) {
				fetcher.setValue(((SelectorItem)item).getValue());
			}
		});
		
		vw.addView(dropdown);
		
	}
	/**
	 * A label shows field.value as plain text and registers no fetcher, so it is never submitted.
	 * It fills the row height with MATCH_PARENT.
	 */
	private void addLabel(LinearLayout vw, JsonResultConsultField field, boolean firstField) {
	    TCOTextView txvw = new TCOTextView(getActivity());

	    LinearLayout.LayoutParams params;
	    boolean hasCustomWidth = !(field.width == 0 || field.width == 1.0f);
	    if (hasCustomWidth) {
	        params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
	        params.weight = field.width;
	        if (!firstField)
	            params.leftMargin = 10; // these populate the leftMargin for second field
	    }
	    else {
	        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        params.weight = 1.0f;
	    }
	    txvw.setLayoutParams(params);
	    txvw.setTextSize(12f);
	    txvw.setText(field.value);
	    txvw.setGravity(Gravity.CENTER_VERTICAL);
	    txvw.setPadding(10, 0, 10, 0);
	    vw.addView(txvw);     
	}
	
    /**
     * Being static, the confirmation dialog holds no reference to the fragment; its content comes
     * entirely from the layout.
     */
    public static class ConfirmConsultApptDialog extends BaseTiffanyDialog {
        
        public ConfirmConsultApptDialog(Context context) {
            super(context);
            
            setContentView(R.layout.dialog_confirm_consult_appt);
        }
    }


	/**
	 * Holds a mutable value that starts as "". Both drop-downs and radio groups write to it, and
	 * it is read when send is tapped.
	 */
	private class SelectDataFetcher implements DataFetcher {
		private String key;
		private String value;
		
		public SelectDataFetcher(String key) {			
			this.key = key;
			this.value = "";
		}

		@Override
        public String fetchKey() { return key; }

		public void setValue(String value) { this.value = value; }

		@Override
        public String fetchValue() { return value; }
	}
	/**
	 * Reads the widget's current text on each call, not a value copied at build time.
	 */
	private class TextViewDataFetcher implements DataFetcher {
		private String key;
		private TextView txvw;
		
		public TextViewDataFetcher(String key, TextView txvw) {			
			this.key = key;
			this.txvw = txvw;
		}

		@Override
        public String fetchKey() { return key; }

		@Override
        public String fetchValue() { return txvw.getText().toString(); }
	}
    /**
     * Returns the value fixed at construction on every call.
     */
    private class StaticDataFetcher implements DataFetcher {
        private String key;
        private String value;
        
        public StaticDataFetcher(String key, String value) {            
            this.key = key;
            this.value = value;
        }

        @Override
        public String fetchKey() { return key; }
        
        @Override
        public String fetchValue() { return value; }
    }	
	/**
	 * fetchKey is the field name and becomes the map key in the submission; fetchValue is the
	 * string sent for it.
	 */
	private interface DataFetcher {
		public String fetchKey();
		public String fetchValue();
	}
	/**
	 * This divides by xdpi/160, the physical horizontal dpi, not the logical density, so the
	 * inverse of dpToPx is also rounded.
	 */
	private int pxToDp(int px) {
		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
		int dp = Math.round(px/(displayMetrics.xdpi/DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}
	/**
	 * Example: xdpi 480 gives a factor of 3, so 50 dp becomes 150 px. The math is done in float
	 * and then rounded to the nearest int.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
		int px = Math.round(dp*(displayMetrics.xdpi/DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}
	
}
