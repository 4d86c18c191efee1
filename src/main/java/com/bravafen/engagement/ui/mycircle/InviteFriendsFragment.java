/*
 * Lets the user pick a friend's phone number or email address, typed or chosen from the device
 * contacts, and passes it to the host activity with a message and a reason. Two cursor adapters
 * over the contacts provider feed one auto-complete field. chooseChannel swaps which adapter, hint
 * and highlighted button is active, and the field's listeners turn the text or the picked row into
 * the shared invitationContact. The send button is enabled after a valid entry or a contact pick,
 * and sending hands invitationContact, the message and askingBecause to the InviteFriendsHelper
 * that the host must implement. After the host calls invitationSent, a dialog lets the user reset
 * the form for another invite or finish.
 */
package com.bravafen.engagement.ui.mycircle;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;
import com.bravafen.engagement.ui.widget.DropDownWidget;

public class InviteFriendsFragment extends BaseFragment {	

	private static final String TAG = InviteFriendsFragment.class.getName();
	private static final String USER_NAME = "user-name";
	private static final boolean DEBUG = true;
	/**
	 * Column order matters: the item-click lookup reads the name at index 2 and the number at
	 * index 3, and the SMS row binder reads the type at index 4.
	 */
	private static final String[] PHONE_NBR_PROJECTION = new String[] {
	 	    Phone._ID,
	 	    Phone.CONTACT_ID,
	 	    Phone.DISPLAY_NAME,
	 	    Phone.NUMBER,
	 	    Phone.TYPE,
	 	};
	
	/**
	 * Keeps the display name at index 2 and the address at index 3, matching the phone projection,
	 * so the item-click lookup reads both tables with the same indexes.
	 */
	private static final String[] EMAIL_PROJECTION = new String[] {
 	    Email._ID,
 	    Email.CONTACT_ID,
 	    Email.DISPLAY_NAME,
 	    Email.ADDRESS,
 	};
	
	private TextView btnSms;
	private TextView btnEmail;
    private AutoCompleteTextView actTxtVwInvite;
    private EditText edtxMsg;
    private DropDownWidget dropdownAskingBecause;
	private Spinner spinAskingBecause;
	private TextView txvwSendInvitation;
    Cursor smsContactCursor;
    private CursorAdapter smsContactList;
    private CursorAdapter emailContactList;
    private InviteFriendsHelper helper;
    /**
     * Current channel, set only by chooseChannel; the text watcher and item-click listener read it
     * at event time to choose how to validate and which table to query.
     */
    private ChannelType channelType;
    /**
     * Reason sent with the invitation; it starts as the first resource choice and is overwritten
     * by whichever of the dropdown or spinner the user changed last.
     */
    private String askingBecause;
    private String[] askingBecauseChoices;
    /**
     * Recipient handed to the helper on send; null until the user types a valid entry, picks a
     * contact or one is added through addContactMethodToInviteList, and set back to null by
     * resetForm.
     */
    private ContactMethod invitationContact = null;
    
    /**
     * Stored in each row view's tag by newView so bindView can reuse the two text views without
     * looking them up again.
     */
    private static class ViewHolder {
        TextView txvwTop;
        TextView txvwBottom;
    }
    
    private static void logd(String msg) {
    	Log.d(TAG,msg);
    }
    
    /**
     * Stores the user name in the arguments bundle so it survives fragment re-creation;
     * getUserName reads it back for the header text.
     */
    protected static InviteFriendsFragment newInstance(String userName) {
    	InviteFriendsFragment fragment = new InviteFriendsFragment();
    	
    	Bundle args = new Bundle();
    	logd("new instance of invite with username " + userName);
    	args.putString(USER_NAME, userName);
    	fragment.setArguments(args);
    	return fragment;
    }
    
    protected String getUserName() {
    	if (getArguments() == null)
    		logd("get username get args is null!");
    	
    	return getArguments().getString(USER_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    	View vw = inflater.inflate(R.layout.invite_friends_fragment, container, false);
    	
    	// Must run before the chooseChannel call at the end of this method, because that call
    	// attaches one of the adapters built here.
    	setupInviteFilters();
    	
    	askingBecauseChoices  = getActivity().getResources().getStringArray(R.array.mycircle_asking_because_choices);
    	askingBecause = askingBecauseChoices[0];
    	    	
    	edtxMsg = (EditText) vw.findViewById(R.id.iff_edtx_msg);     	
    	
    	TextView txvwUserName = (TextView) vw.findViewById(R.id.iff_txvw_username);
    	txvwUserName.setText(getUserName());    	    	
    	
    	dropdownAskingBecause = (DropDownWidget) vw.findViewById(R.id.iff_dropdown_asking_because);    	
    	dropdownAskingBecause.setItems(askingBecauseChoices);
    	dropdownAskingBecause.setSelected(0);
    	dropdownAskingBecause.setListener(new DropDownWidget.DropDownWidgetListener() {
			
			@Override
			public void handleItemSelected(int idx, Object item) {
				askingBecause = item.toString();				
			}
		}); 
    	
    	spinAskingBecause = (Spinner) vw.findViewById(R.id.iff_spinner_asking_because);    	
    	spinAskingBecause.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View vw, int pos,
					long id) {
				askingBecause = parent.getItemAtPosition(pos).toString();				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}});
    	
    	txvwSendInvitation = (TextView) vw.findViewById(R.id.iff_txvw_sendinvite);
    	txvwSendInvitation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The button is disabled while no valid recipient exists, and this check also
				// keeps a null contact from reaching the helper.
				if (invitationContact != null)
					helper.handleSendInvitation(invitationContact, edtxMsg.getText().toString(), askingBecause);		
			}
		});
    	    	
    	actTxtVwInvite = (AutoCompleteTextView) vw.findViewById(R.id.iff_actxvw_invite);
    	actTxtVwInvite.setTypeface(AppUtils.getTiffayTypeface());
    	actTxtVwInvite.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit first disables sending; it is turned back on only if the whole text
				// is a valid phone number on the SMS channel or a valid address on the Email
				// channel, and the typed text then serves as both data and name.
				txvwSendInvitation.setEnabled(false);
				String stg = s.toString();
				if (channelType == ChannelType.SMS && isValidPhoneNbr(s)) {
					invitationContact = new ContactMethod(stg, ContactMethod.ContactTypes.PHONE, stg);
					txvwSendInvitation.setEnabled(true);
				} else if (channelType == ChannelType.Email && isValidEmail(s)) {
					invitationContact = new ContactMethod(stg, ContactMethod.ContactTypes.EMAIL, stg);
					txvwSendInvitation.setEnabled(true);					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}	
			
    	});
    	
    	// Tapping the field reopens the suggestion list when it is closed, so the user can browse
    	// contacts without typing.
    	actTxtVwInvite.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!actTxtVwInvite.isPopupShowing()) {
					actTxtVwInvite.showDropDown();
				}				
			}
		});
    	
    	btnSms = (TextView) vw.findViewById(R.id.iff_btn_sms);
    	btnEmail = (TextView) vw.findViewById(R.id.iff_btn_email);
    	btnSms.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				chooseChannel(ChannelType.SMS);
				// Clearing the text fires the watcher, which disables sending until a new entry
				// fits the newly chosen channel.
				actTxtVwInvite.setText("");
			}
		});
    	btnEmail.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				chooseChannel(ChannelType.Email);
				actTxtVwInvite.setText("");
			}
		});
    	// SMS is the initial channel, so the SMS adapter and hint are active when the view first
    	// appears.
    	chooseChannel(ChannelType.SMS);
        super.trackingSendView("/share-rings/invitation");
    	return vw;
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement InviteFriendsHelper; the cast fails here at attach
			// time instead of at the first send or dialog.
			helper = (InviteFriendsHelper) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must define InviteFriendsFragmentHelper");
		}
	}
    
    @Override
    public void onResume() {
    	super.onResume();    
    	// Runs on every resume, so any edited message is replaced with the default text.
    	edtxMsg.setText(R.string.mycircle_invitation_msg);
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Changing to a null cursor closes each adapter's current cursor, including ones returned
    	// by later filter queries.
    	smsContactList.changeCursor(null);
    	emailContactList.changeCursor(null);
    }
    
    /**
     * Null gives false; otherwise the whole text must match the platform email pattern, so partial
     * input such as "ann@" is rejected.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else 
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    
    /**
     * Null gives false; otherwise the text is formatted, keypad letters are turned into digits
     * (for example "ABC" becomes "222"), and the result must pass the platform's global phone
     * number check.
     */
    public static final boolean isValidPhoneNbr(CharSequence target) {    	
    	if (target == null) 
			return false; 
		else {
			String phoneNumber = PhoneNumberUtils.formatNumber(target.toString()); 
			return PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.convertKeypadLettersToDigits(phoneNumber));
		}   
       
    }
    
    /**
     * Both buttons go black first so only the selected one ends up highlighted; the hint and
     * adapter follow the same choice.
     */
    private void chooseChannel(ChannelType channel) {
    	channelType = channel;
    	btnSms.setTextColor(getResources().getColor(R.color.black));
    	btnEmail.setTextColor(getResources().getColor(R.color.black));
    	
    	if (channelType == ChannelType.SMS) {
    		btnSms.setTextColor(getResources().getColor(R.color.tiffany_blue));
    		actTxtVwInvite.setHint(R.string.mycircle_invite_sms_hint);
    		actTxtVwInvite.setAdapter(smsContactList);
    	}
    	else {
    		btnEmail.setTextColor(getResources().getColor(R.color.tiffany_blue));
    		actTxtVwInvite.setHint(R.string.mycircle_invite_email_hint);
    		actTxtVwInvite.setAdapter(emailContactList);
    	}
    	
    	// The listeners below are set again on each channel switch, replacing the previous ones;
    	// they read channelType when the event happens.
    	actTxtVwInvite.setThreshold(0);
    	actTxtVwInvite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) 
					actTxtVwInvite.showDropDown();
			}
		});
    	
    	actTxtVwInvite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// CursorAdapter uses each row's _ID as the item id, so the picked row is fetched
				// again by that id from the table of the current channel.
				String[] s = new String[] {Long.toString(id)};
				Cursor c;
				if (channelType == ChannelType.SMS)
					c = getActivity().getContentResolver().query(Phone.CONTENT_URI, PHONE_NBR_PROJECTION, Phone._ID + " = ?", s, null);
				else 
					c = getActivity().getContentResolver().query(Email.CONTENT_URI, EMAIL_PROJECTION, Email._ID + " = ?", s, null);
								
				c.moveToFirst();
				// Index 2 is the display name and index 3 the number or address in both
				// projections.
				String name = c.getString(2);
				String data = c.getString(3);
				// Setting the text fires the watcher, which may build a contact named after the
				// raw text; the lines after it then replace that with the contact's display name
				// and re-enable sending.
				actTxtVwInvite.setText(data);
				c.close();
				txvwSendInvitation.setEnabled(true);
				
				if (channelType == ChannelType.SMS) {
					invitationContact = new ContactMethod(data, ContactMethod.ContactTypes.PHONE, name);
				}
				else {
					invitationContact = new ContactMethod(data, ContactMethod.ContactTypes.EMAIL, name);
				}
			}
		});
    }
    
    private void setupInviteFilters() {
    	// Both adapters start with every phone row or email row sorted by display name; their
    	// filter providers run a fresh query for each typed constraint.
    	final ContentResolver resolver = getActivity().getContentResolver();
    	smsContactCursor = getActivity().getContentResolver().query(Phone.CONTENT_URI, PHONE_NBR_PROJECTION, null, null, Phone.DISPLAY_NAME);
    	smsContactList = new CursorAdapter(getActivity(),smsContactCursor) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.txvwTop.setText(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
				String nbr = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				// Index 4 is Phone.TYPE; its label, such as home or mobile, is shown before the
				// number.
				String s = (String) Phone.getTypeLabel(context.getResources(), cursor.getInt(4), "");
				holder.txvwBottom.setText(s + "   " + nbr);				
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				View view = LayoutInflater.from(context).inflate(R.layout.two_item_list, null);
				ViewHolder holder = new ViewHolder();
				holder.txvwTop = (TextView) view.findViewById(R.id.til_txvw_top);
				Typeface tf = holder.txvwTop.getTypeface();
				// Set bold once at creation, since the SMS row always shows the name line.
				holder.txvwTop.setTypeface(tf, Typeface.BOLD);
				holder.txvwBottom = (TextView) view.findViewById(R.id.til_txvw_bottom);
				view.setTag(holder);
				return view; 
			}
    	};
    	
    	smsContactList.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// The constraint is wrapped in % for a substring match, so "ann" becomes "%ann%"
				// and matches names or numbers containing it; a null constraint leaves the pattern
				// empty.
				String s = "";
				if (constraint != null)
					s = "%" + constraint.toString() + "%";
				
				logd("s is " + s);
				
				return resolver.query(Phone.CONTENT_URI,
																PHONE_NBR_PROJECTION,
																Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER +  " LIKE ?",
																new String[] { s, s }, 
																null);	
			}
    	});
    	Cursor emailContactCursor = getActivity().getContentResolver().query(Email.CONTENT_URI, EMAIL_PROJECTION, null, null, Email.DISPLAY_NAME);
    	
    	emailContactList = new CursorAdapter(getActivity(),emailContactCursor) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				ViewHolder holder = (ViewHolder) view.getTag();
				String name = cursor.getString(cursor.getColumnIndex(Email.DISPLAY_NAME));
				String email = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
				// Rows whose name equals the address hide the name line and pad the address more;
				// both branches set visibility and padding because recycled views may carry the
				// other state.
				if (name.equals(email)) {
					holder.txvwBottom.setPadding(0, 15, 0, 15);
					holder.txvwTop.setVisibility(View.GONE);
				}
				else {
					holder.txvwBottom.setPadding(0, 5, 0, 5);
					holder.txvwTop.setText(cursor.getString(cursor.getColumnIndex(Email.DISPLAY_NAME)));
					Typeface tf = holder.txvwTop.getTypeface();
					holder.txvwTop.setTypeface(tf, Typeface.BOLD);
					holder.txvwTop.setVisibility(View.VISIBLE);
				}
				holder.txvwBottom.setText(cursor.getString(cursor.getColumnIndex(Email.ADDRESS)));				
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				ViewHolder holder = new ViewHolder();
				View view = LayoutInflater.from(context).inflate(R.layout.two_item_list, null);
				holder.txvwTop = (TextView) view.findViewById(R.id.til_txvw_top);
				holder.txvwBottom = (TextView) view.findViewById(R.id.til_txvw_bottom);
				view.setTag(holder);
				return view; 
			}
    	};
    	
    	emailContactList.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				String s = "";
				if (constraint != null)
					s = "%" + constraint.toString() + "%";
				
				logd("s is " + s);
				// Same substring match on name or address, and rows whose address is a single
				// space are left out.
				String sql = "(" + Email.DISPLAY_NAME + " LIKE ? OR " + Email.ADDRESS +  " LIKE ?) and  " + Email.ADDRESS + " <> ?";
				return resolver.query(Email.CONTENT_URI,
																EMAIL_PROJECTION,
																sql,
																new String[] { s, s, " " }, 
																null);	
					
			}
    	});
    }
    
    /**
     * Called by the host after an invitation is sent; the dialog lets the user start another
     * invite or finish.
     */
    public void invitationSent() {
    	InvitationSentDialog dialog = new InvitationSentDialog(getActivity());
    	dialog.show();
    }
    
    /**
     * The cleared text fires the watcher first, then the contact is dropped; the channel and
     * reason keep their current values.
     */
    private void resetForm() {
    	actTxtVwInvite.setText("");
    	edtxMsg.setText(R.string.mycircle_invitation_msg);
    	txvwSendInvitation.setEnabled(false);
    	invitationContact = null;
    }
    
    /**
     * Inner class so its buttons can reach helper and resetForm. "Invite another" shows only while
     * the helper reports more than zero invites left; it and the close button dismiss and reset
     * the form, while continue tells the host the user is done.
     */
    private class InvitationSentDialog extends BaseTiffanyDialog {
		
		public InvitationSentDialog(Context context) {
			super(context, R.style.Theme_Dialog_Translucent);
			setContentView(R.layout.dialog_invitation_sent);
			TextView txvwInviteAnother = (TextView) findViewById(R.id.dlgis_txvw_inviteanother);
			if (helper.getNumberOfInvitesLeft() <= 0)
				txvwInviteAnother.setVisibility(View.GONE);
			else {
				txvwInviteAnother.setVisibility(View.VISIBLE);
				txvwInviteAnother.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						resetForm();
					}
				});
			}
			TextView txvwContinue = (TextView) findViewById(R.id.dlgis_txvw_continue);
			txvwContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					helper.handleInvitationsDone();
					dismiss();
				}
			});
	       	
			View vw = findViewById(R.id.pw_btn_close);
	    	vw.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dismiss();
					resetForm();
				}
			});
		}

	}
    
    /**
     * Setting the text fires the watcher first; the given contact then replaces whatever it built,
     * and sending is enabled even if the text would not pass validation.
     */
    public void addContactMethodToInviteList(ContactMethod contactMethod) {
    	actTxtVwInvite.setText(contactMethod.data);
    	invitationContact = contactMethod;
    	txvwSendInvitation.setEnabled(true);
    }

}
