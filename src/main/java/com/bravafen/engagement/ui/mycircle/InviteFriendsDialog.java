/*
 * Full-screen dialog for choosing or typing an email recipient, picking a reason and editing a
 * message, then handing all three to InviteFriendsHelper. The constructor builds the contacts
 * adapter first and then wires the views; chooseChannel attaches that adapter to the auto-complete
 * field, so it must run after the field is found. The current recipient lives in
 * invitationContact. Typing sets it from the raw text, and picking a suggestion sets it from a
 * contacts lookup; send forwards it only when it is non-null. invitationSent opens a confirmation
 * whose buttons either reset the form for another invite or report completion, while onStart and
 * onStop open and release the adapter's cursor.
 */
package com.bravafen.engagement.ui.mycircle;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;
import com.bravafen.engagement.ui.widget.DropDownWidget;

/**
 * Dialog for inviting a contact by email
 */
public class InviteFriendsDialog extends BaseTiffanyDialog {

    /**
     * Column order matters: onItemClick reads display name at index 2 and address at index 3 by
     * position. _ID comes first because CursorAdapter needs an _id column for row ids.
     */
    private static final String[] EMAIL_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID,
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA
    };

    private Spinner spinAskingBecause;
    private DropDownWidget dropdownAskingBecause;
    private TextView txvwSendInvitation;
    private EditText edtxMsg;

    private AutoCompleteTextView actTxtVwInvite;

    /**
     * Receives the send action, supplies the invites-left count to the confirmation and is told
     * when the user is done.
     */
    private InviteFriendsHelper helper;

    private String[] askingBecauseChoices;
    private String askingBecause;

    private CursorAdapter emailContactList;

    /**
     * Null means nothing can be sent. The text watcher and item click set it, and resetForm clears
     * it.
     */
    private ContactMethod invitationContact = null;

    public InviteFriendsDialog(Context context, InviteFriendsHelper inviteHelper, String username) {
        super(context);
        setContentView(R.layout.dialog_invite_friend);

        // Copying the existing window attributes before overriding width and height keeps the
        // other window settings while making the dialog fill the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);


        helper = inviteHelper;

        // Must come before chooseChannel, which passes emailContactList to the auto-complete
        // field; called later, the field would get a null adapter.
        setupInviteFilters();

        askingBecauseChoices = context.getResources().getStringArray(R.array.mycircle_asking_because_choices);
        // Starts at the first choice so a send without touching either control still carries a
        // reason. This relies on the string array having at least one entry.
        askingBecause = askingBecauseChoices[0];

        edtxMsg = (EditText) findViewById(R.id.iff_edtx_msg);

        TextView txvwUserName = (TextView) findViewById(R.id.iff_txvw_username);
        txvwUserName.setText(username);

        dropdownAskingBecause = (DropDownWidget) findViewById(R.id.iff_dropdown_asking_because);
        dropdownAskingBecause.setItems(askingBecauseChoices);
        dropdownAskingBecause.setSelected(0);
        // Both this dropdown and the spinner below write askingBecause, so whichever control fired
        // last decides the reason that is sent.
        dropdownAskingBecause.setListener(new DropDownWidget.DropDownWidgetListener() {
            @Override
            public void handleItemSelected(int idx, Object item) {
                askingBecause = item.toString();
            }
        });

        spinAskingBecause = (Spinner) findViewById(R.id.iff_spinner_asking_because);
        spinAskingBecause.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View vw, int pos, long id) {
                askingBecause = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Left blank intentionally
            }
        });

        txvwSendInvitation = (TextView) findViewById(R.id.iff_txvw_sendinvite);
        txvwSendInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while there is no recipient, independent of the button's
                // enabled state.
                if (invitationContact != null) {
                    helper.handleSendInvitation(invitationContact,
                            edtxMsg.getText().toString(),
                            askingBecause);
                }
            }
        });

        actTxtVwInvite = (AutoCompleteTextView) findViewById(R.id.iff_actxvw_invite);
        actTxtVwInvite.setTypeface(AppUtils.getTiffayTypeface());

        actTxtVwInvite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Left blank
            }

            // Every keystroke replaces the contact with the typed text as both address and name,
            // so a manually typed address can be sent. Empty text clears the contact.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // User could be entering email manually
                txvwSendInvitation.setEnabled(false);
                String stg = s.toString();
                invitationContact = stg.isEmpty() ? null : new ContactMethod(stg, ContactMethod.ContactTypes.EMAIL, stg);
                // No address format is checked, so any non-empty text such as "a" enables sending.
                txvwSendInvitation.setEnabled(invitationContact != null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Left blank
            }
        });

        actTxtVwInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field opens the suggestion list even before anything is typed.
                if (!actTxtVwInvite.isPopupShowing()) {
                    actTxtVwInvite.showDropDown();
                }
            }
        });

        chooseChannel();
    }

    private void chooseChannel() {
        actTxtVwInvite.setHint(R.string.mycircle_invite_email_hint);
        actTxtVwInvite.setAdapter(emailContactList);

        actTxtVwInvite.setThreshold(0);
        actTxtVwInvite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Opening the list on focus shows contacts as soon as the field is entered.
                if (hasFocus) actTxtVwInvite.showDropDown();
            }
        });

        actTxtVwInvite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name;
                String data;
                // For a CursorAdapter the row id is the cursor's _id column, which here is the
                // contacts Email._ID, so this query selects exactly the tapped row.
                String[] s = { Long.toString(id) };

                Cursor c = getContext().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        EMAIL_PROJECTION,
                        ContactsContract.CommonDataKinds.Email._ID + " = ?",
                        s,
                        null);
                // Reads the single matching row by position within EMAIL_PROJECTION.
                c.moveToFirst();
                name = c.getString(2);
                data = c.getString(3);
                // setText triggers onTextChanged, which sets invitationContact with the address
                // also used as the name. The assignment below must stay after this call so it
                // replaces that with the real display name.
                actTxtVwInvite.setText(data);
                c.close();

                txvwSendInvitation.setEnabled(true);

                invitationContact = new ContactMethod(data, ContactMethod.ContactTypes.EMAIL, name);
            }
        });
    }

    private void setupInviteFilters() {
        // Building the list
        Cursor emailContactCursor = getContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                EMAIL_PROJECTION,
                null,
                null,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);

        // Binds each contact email row to a two-line item with the name on top and the address
        // below.
        emailContactList = new CursorAdapter(getContext(), emailContactCursor) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                ViewHolder holder = (ViewHolder) view.getTag();

                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                if (name.equals(email)) {
                    holder.txvwBottom.setPadding(0, 15, 0, 15);
                    holder.txvwTop.setVisibility(View.GONE);
                } else {
                    holder.txvwBottom.setPadding(0, 5, 0, 5);
                    holder.txvwTop.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME)));
                    Typeface tf = holder.txvwTop.getTypeface();
                    // Takes the current typeface as the base so only the style changes to bold.
                    holder.txvwTop.setTypeface(tf, Typeface.BOLD);

                    holder.txvwTop.setVisibility(View.VISIBLE);
                }
                holder.txvwBottom.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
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

        // Runs on each filter request as the user types; CursorAdapter swaps the returned cursor
        // in as its data.
        emailContactList.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                String s = "";
                if (constraint != null) {
                    s = "%" + constraint.toString() + "%";
                }
                String[] args = new String[] { s, s, " " };
                // The blank-address exclusion applies to name and address matches alike.
                String sql = "(display_name LIKE ? OR data1 LIKE ?) and  data1 <> ?";
                // No sort order is given, unlike the initial list, which is sorted by display
                // name.
                return getContext().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        EMAIL_PROJECTION,
                        sql,
                        args,
                        null);
            }
        });
    }

    /**
     * Keeps a row's two text views in its tag, so bindView on a recycled row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        TextView txvwTop;
        TextView txvwBottom;
    }

    /**
     * Dialog showing invitation has been sent out, may choose to invite again or finish
     */
    private class InvitationSentDialog extends BaseTiffanyDialog {


        public InvitationSentDialog(Context context) {
            super(context, R.style.Theme_Dialog_Translucent);
            setContentView(R.layout.dialog_invitation_sent);

            TextView txvwInviteAnother = (TextView) findViewById(R.id.dlgis_txvw_inviteanother);
            // "Invite another" appears only while the helper reports more than zero invites left.
            // Its count is read once, when this confirmation is built.
            if (helper.getNumberOfInvitesLeft() <= 0) {
                txvwInviteAnother.setVisibility(View.GONE);
            } else {
                txvwInviteAnother.setVisibility(View.VISIBLE);
                txvwInviteAnother.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();

                        // Dismissing this confirmation and then resetting clears the outer
                        // dialog's fields for the next recipient.
                        resetForm();
                    }
                });
            }

            TextView txvwContinue = (TextView) findViewById(R.id.dlgis_txvw_continue);
            txvwContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports completion before dismissing the confirmation. The outer invite
                    // dialog is not dismissed here.
                    helper.handleInvitationsDone();
                    dismiss();
                }
            });

            // Close acts like "invite another", dismissing and resetting, and it does so even when
            // no invites remain.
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
     * Builds a fresh confirmation on each call, so the invites-left check reflects the helper at
     * that moment.
     */
    public void invitationSent() {
        InvitationSentDialog dialog = new InvitationSentDialog(getContext());
        dialog.show();
    }

    /**
     * setText("") fires onTextChanged, which sets the contact and send state from the text. The two lines
     * after it must stay last to undo that.
     */
    private void resetForm() {
        actTxtVwInvite.setText("");
        edtxMsg.setText(R.string.mycircle_invitation_msg);
        txvwSendInvitation.setEnabled(false);
        invitationContact = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The cursor from setupInviteFilters serves the first start. After onStop has cleared it,
        // an unfiltered query sorted by name is loaded here.
        if (emailContactList.getCursor() == null) {
            emailContactList.changeCursor(getContext().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    EMAIL_PROJECTION,
                    null,
                    null,
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // changeCursor closes the previous cursor, so stopping the dialog releases the contacts
        // query until onStart reopens it.
        emailContactList.changeCursor(null);
    }
}
