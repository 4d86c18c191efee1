/*
 * Hosts the circle-of-friends screens: it swaps landing, intro, create, profile, invite and
 * helping-circle fragments into their containers and serves as the callback target for all of
 * them. Controller requests made through getCtrl() finish later in updateView, which switches on
 * the reply's task key. The static state field decides what an empty circle fetch shows: the
 * create screen or the landing screen. Contact picking fills a dialog from the contacts provider,
 * and avatar picking writes into a temp file on external storage before the upload. Invitation
 * details are held in fields until the invite reply arrives, and then become an email or an SMS.
 */
package com.bravafen.engagement.ui.mycircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.core.SignInDialogListener;
import com.bravafen.engagement.model.Circle;
import com.bravafen.engagement.model.CircleContainer;
import com.bravafen.engagement.model.CircleInvitation;
import com.bravafen.engagement.model.UserSettings;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.HeaderFragment;
import com.bravafen.engagement.ui.savedrings.SavedRingsActivity;
import com.bravafen.engagement.ui.signin.SignInActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Each implemented helper interface lets a fragment call back here, and the fragments read circle
 * data through getCircleInformation, getHelpingCircle and getNumberOfInvitesLeft.
 */
public class MyCircleActivity extends BaseFragmentActivity implements
		MyCircleLandingFragment.MyCircleLandingHelper,
		InviteFriendsHelper,
		CreateCircleFragment.CreateCircleFragmentHelper,
		MyCircleProfileFragment.MyCircleProfileFragmentHelper,
		YourHelpingCircleFragment.YourHelpingCircleFragmentHelper,
		MyCircleIntroFragment.MyCircleIntroFragmentHelper,
		SignInDialogListener {

	/**
	 * Preferences file and key that hold the time, in milliseconds, when this screen was last
	 * opened; updateSettings reads and rewrites it.
	 */
	private static final String APP_SETTINGS = "app_settings";
	private static final String APP_SETTINGS_LAST_OPENED_CIRCLE = "app_settings_last_opened_circle";
	private static final String TAG = MyCircleActivity.class.getName();
	/**
	 * logd is a no-op when this flag is false.
	 */
	private static final boolean DEBUG = true;
	/**
	 * Created directly under the external storage root by getTempFile.
	 */
	private static final String TEMP_PHOTO_FILE = "temporary_holder.jpg";
	/**
	 * These ids name the fragment containers and are also looked up as views in leaveCircle; the
	 * INTRO_FRAGMENT container holds the landing fragment as well as the intro.
	 */
	private static final int INVITE_FRAGMENT = R.id.mca_frag_invite;
	private static final int CREATE_FRAGMENT = R.id.mca_frag_create;
	private static final int PROFILE_FRAGMENT = R.id.mca_frag_profile;
	private static final int YOUR_HELPING_FRAGMENT = R.id.mca_frag_yourhelping;
	private static final int INTRO_FRAGMENT = R.id.mca_frag_intro;

	/**
	 * Request code for the avatar picker; it must differ from 1, 2, 21 and 22, which
	 * onActivityResult also handles.
	 */
	private static final int RESULT_LOAD_IMAGE = 24;


	/**
	 * Stays null until the first FETCH_MY_CIRCLE_INFORMATION reply, so the invite and profile
	 * callbacks that dereference it rely on that fetch having finished.
	 */
	private CircleContainer circleCntr;
	/**
	 * Static, so the value survives from one instance of this activity to the next within the
	 * process; onCreate sets it to ACTIVITY_CREATED.
	 */
	private static ActivityState state = ActivityState.UNKNOWN;

	private com.bravafen.engagement.ui.mycircle.MyCircleLandingFragment mLandingFrag;

	/**
	 * Created on first use from this activity's circle user name.
	 */
	private InviteFriendsFragment inviteFrag;

	private com.bravafen.engagement.ui.mycircle.CreateCircleFragment mCreateCircleFragment;
	private com.bravafen.engagement.ui.mycircle.MyCircleProfileFragment mMyProfileFragment;

	private static final int PICK_CONTACT_REQUEST = 1; // The request code
	private static final int SEND_INVITATION = 2;

	/**
	 * Used only on tablets, in place of the invite fragment; created lazily by getInviteDialog.
	 */
	InviteFriendsDialog inviteDialog;

	private ContactMethod contactMethod;
	/**
	 * Phone numbers come first and emails after them, so an index chosen in the picker dialog maps
	 * straight to an entry here.
	 */
	private ContactMethod masterList[];
	/**
	 * Single shared query argument: the picked contact's id is written here before getName,
	 * getPhoneNumbers and getEmails run, because all of them pass it as the selection arguments.
	 */
	private static String selection[] = new String[1];
	/**
	 * getData reads column 1, so the number must stay second here.
	 */
	private final static String[] PHONE_NBR_PROJECTION = new String[] {


			Phone.CONTACT_ID, Phone.NUMBER };
	/**
	 * Column 1 is the email address that getData returns.
	 */
	private final static String[] EMAIL_PROJECTION = new String[] {


			Email.CONTACT_ID, Email.DATA, };

	/**
	 * getName reads column 1 as the display name, for both the phone and the email query.
	 */
	private final static String[] NAME_PROJECTION = new String[] { Phone._ID,

	Phone.DISPLAY_NAME };

	private String askingBecause;
	private String invitationMsg;
	/**
	 * Set by updateSettings when more than 60 days have passed since the last open; onCreate reads
	 * it.
	 */
	private boolean showExplanation = false;


	/**
	 * Lazily created by getTempFile; cleared after a failed or cancelled pick so that it is
	 * created again next time.
	 */
	private File mTempFile;

	private static void logd(final String message) {
		if (!DEBUG) {
			return;
		}
		// code that should only run in debug mode
		Log.d(TAG, message);
	}

	public static void start(final Context ctx) {
		final Intent intent = new Intent(ctx, MyCircleActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle icicle) {
		super.trackingSendView("/circle-of-friends-home");
		logd("onCreate");
		super.onCreate(icicle, R.layout.my_circle_activity);
		getHeaderFragment().displayScreenTitle(R.string.mycircle_screen_title);
		state = ActivityState.ACTIVITY_CREATED;
		// Must run before the branch below, because it sets showExplanation.
		updateSettings();
		// Logged-out users always get the landing fragment; logged-in users get the intro only
		// when the explanation is due.
		if (getCtrl().isUserLoggedIn()) {
			if (showExplanation){
				// The intro explains the circle; its start button goes on to manageFriends.
				displayFragment(INTRO_FRAGMENT, new MyCircleIntroFragment());
			} else {
				showLandingFragment();
			}

		} else {
			showLandingFragment();
		}
	}



	/**
	 * The same landing instance is reused on every call and placed in the intro container.
	 */
	private void showLandingFragment() {
		logd("showLandingFragment()");
		if (mLandingFrag == null) {
			mLandingFrag = new MyCircleLandingFragment();
		}
		this.displayFragment(INTRO_FRAGMENT, mLandingFrag, false, true);
	}

	public void hideGlobalMenu() {
		logd("hideGlobalMenu");
		final HeaderFragment frag = (HeaderFragment) getSupportFragmentManager()
				.findFragmentById(R.id.hdrfrag);
		frag.setVisibility(View.GONE);
	}

	public void displayGlobalMenu() {
		logd("displayGlobalMenu");
		final HeaderFragment frag = (HeaderFragment) getSupportFragmentManager()
				.findFragmentById(R.id.hdrfrag);
		frag.setVisibility(View.VISIBLE);
	}

	/**
	 * The picked contact comes back in onActivityResult under PICK_CONTACT_REQUEST.
	 */
	@Override
	public void handleOpenContactsClicked() {
		final Intent pickContact = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(pickContact, PICK_CONTACT_REQUEST);
	}

	@Override
	public void handleCreateCircleClicked(final String partnersName) {
		// The progress dialog stays up until updateView handles the SET_PARTNERS_NAME reply.
		showProgressDialog();
		getCtrl().setPartnersName(partnersName);
	}

	@Override
	public void handleSendInvitation(ContactMethod contactMethod, String name,
			String askingBecause) {
		this.contactMethod = contactMethod;
		this.askingBecause = askingBecause;
		this.invitationMsg = name;
		// The method, reason and message are stored because the reply comes back later in
		// updateView under INVITE_MEMBER_TO_MY_CIRCLE, where they build the email or SMS.
		getCtrl().inviteMemberToMyCircle(
				circleCntr.getMyCircle().getUserId(), this.contactMethod.name);
	}

	@Override
	public void handleInvitationsDone() {
		if (AppUtils.isDeviceATablet()) {
			getInviteDialog().dismiss();
		} else {
			// hide invitation fragment and display profile
			hideFragmentThenDisplayAnother(INVITE_FRAGMENT, PROFILE_FRAGMENT,
					getProfileFragment());
		}
	}

	@Override
	public void handleShareYourRingsClicked() {
		// With STARTING_CIRCLE set, a fetch that finds no live circle and no memberships shows the
		// create fragment instead of the landing one.
		state = ActivityState.STARTING_CIRCLE;
		showProgressDialog(R.string.fetching_my_circle_information_progress_msg);
		hideFragment(PROFILE_FRAGMENT);
		getCtrl().fetchMyCircleInformation();
	}

	@Override
	public void handleViewFriendSavedRingsClicked() {
		SavedRingsActivity.start(this, SavedRingsActivity.MODE_DISPLAY_FRIEND_RINGS);
	}

	@Override
	public int getNumberOfInvitesLeft() {
		// Needs circleCntr to be loaded already.
		return circleCntr.getMyCircle().getRemainingInvites();
	}

	@Override
	public CircleContainer getCircleInformation() {
		return circleCntr;
	}

	/**
	 * Built once; later calls return the same instance, with the user name taken when it was
	 * created.
	 */
	private InviteFriendsFragment getInviteFragment() {
		if (inviteFrag == null) {
			inviteFrag = InviteFriendsFragment.newInstance(circleCntr
					.getMyCircle().getUserName());
		}
		return inviteFrag;
	}

	private InviteFriendsDialog getInviteDialog() {
		if (inviteDialog == null) {
			inviteDialog = new InviteFriendsDialog(this, this, circleCntr
					.getMyCircle().getUserName());
		}
		return inviteDialog;
	}

	@Override
	public void handleSendMoreInvitationsClicked() {
		if (AppUtils.isDeviceATablet()) {
			getInviteDialog().show();
		} else {
			hideFragmentThenDisplayAnother(PROFILE_FRAGMENT, INVITE_FRAGMENT,
					getInviteFragment());
		}
	}

	@Override
	protected void handleSuccessfulSignIn() {
		// update profile with the latest information.
		logd("handle succesful login");
		showProgressDialog(R.string.fetching_my_circle_information_progress_msg);
		getCtrl().fetchMyCircleInformation();
	}

	@Override
	public void handleYourHelpingCircleChosen(final int circleId) {
		this.hideFragmentThenDisplayAnother(PROFILE_FRAGMENT,
				YOUR_HELPING_FRAGMENT, YourHelpingCircleFragment.newInstance(circleId));
	}

	@Override
	public void changeUserAvatarImage() {

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		photoPickerIntent.putExtra("crop", "true");
		photoPickerIntent.putExtra("aspectX", 200);
		photoPickerIntent.putExtra("aspectY", 200);
		photoPickerIntent.putExtra("outputX", 200);
		photoPickerIntent.putExtra("outputY", 200);
		photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(photoPickerIntent, RESULT_LOAD_IMAGE);
	}

	private Uri getTempUri() {
		// getTotalSpace gives the size of the partition that holds the path, or 0 when the path
		// does not resolve to one; when it is positive the old file is deleted so the picker
		// writes a fresh one.
		if (getTempFile().getTotalSpace() > 0) {
			getTempFile().delete();
		}

	    return Uri.fromFile(getTempFile());
	}

	private File getTempFile() {
		// The file is created only once and only while external storage is mounted; otherwise the
		// current field value, which may be null, is returned.
		if (mTempFile == null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file=new File(Environment.getExternalStorageDirectory(),TEMP_PHOTO_FILE);
			try {
				// An IOException here is ignored, and the field is set whether or not creation
				// succeeded.
				file.createNewFile();
			} catch (IOException e) {}
			mTempFile = file;
		}
		return mTempFile;
	}


	@Override
	public Circle getHelpingCircle(int circleId) {
		Circle retCircle = null;
		for (final Circle circle : circleCntr.getCircleMemberships()) {
			if (circle.getUserId() == circleId) {
				retCircle = circle;
			}
		}
		return retCircle;
	}

	@Override
	public void leaveCircle(int circleId, String userToken) {
		// The membership is dropped locally right away, without waiting for the server reply.
		getCtrl().leaveCircle(circleId, userToken);
		circleCntr.removeMembership(circleId);
		this.popTopFragmenet();

		// NOTE: The pop is done asynchronously so we need to do the
		// swap manually.
		final FragmentManager mgr = getSupportFragmentManager();
		final FragmentTransaction txn = mgr.beginTransaction();
		// Makes the profile container visible again and hides the helping-circle container before
		// the fragments are swapped.
		findViewById(PROFILE_FRAGMENT).setVisibility(View.VISIBLE);
		findViewById(YOUR_HELPING_FRAGMENT).setVisibility(View.GONE);
		txn.remove(mgr.findFragmentById(YOUR_HELPING_FRAGMENT));
		txn.add(PROFILE_FRAGMENT, getProfileFragment());
		txn.commit();
	}

	private MyCircleProfileFragment getProfileFragment() {
		if (mMyProfileFragment == null) {
			mMyProfileFragment = new MyCircleProfileFragment();
		}
		return mMyProfileFragment;
	}

	@Override
	protected void updateView(final Response response) {
		hideProgressDialog();
		logd("updateView:" + response.getTaskKey());
		switch (response.getTaskKey()) {
		case FETCH_MY_CIRCLE_INFORMATION:
			// Each fetch replaces the whole cached container.
			circleCntr = (CircleContainer) response.getData();
			logd("updateView: FETCH_MY_CIRCLE_INFORMATION isMyCircleLive:"
					+ circleCntr.isMyCircleLive() + " members:"
					+ circleCntr.getCircleMembershipCount());
			// Example: a live circle, or one or more memberships, leads to the profile; a circle
			// that is not live with 0 memberships leads to create when state is STARTING_CIRCLE,
			// and to landing otherwise.
			if (circleCntr.isMyCircleLive()
					|| circleCntr.getCircleMembershipCount() > 0) {
				hideFragment(INTRO_FRAGMENT, false);
				displayFragment(PROFILE_FRAGMENT, getProfileFragment());
			} else {
				if (state == ActivityState.STARTING_CIRCLE) {
					if (mCreateCircleFragment == null) {
						mCreateCircleFragment = new CreateCircleFragment();
					}
					hideFragment(INTRO_FRAGMENT, false);
					displayFragment(CREATE_FRAGMENT, mCreateCircleFragment);
				} else {
					showLandingFragment();
				}
			}
			break;
		case SET_PARTNERS_NAME:
			logd("updateView: SET_PARTNERS_NAME");
			// Reset so that later fetches no longer pick the create fragment when the circle comes
			// back empty.
			state = ActivityState.ACTIVITY_CREATED;
			// Force the fetch of the circle information to show the profile
			// fragment.
			getCtrl().fetchMyCircleInformation();
			// NOTE: we assume that the fetch of my circle information
			// showed the Profile fragment. It is asynchronous so we just
			// hide the create fragment
			hideFragment(CREATE_FRAGMENT);
			super.trackingSendEvent("start - share rings", "", "", 0);
			break;
		case INVITE_MEMBER_TO_MY_CIRCLE:
			final CircleInvitation circleInviation = (CircleInvitation) response
					.getData();
			// The reply's circle replaces my circle, so values read from it, such as the remaining
			// invites, come from the latest reply.
			circleCntr.setMyCircle(circleInviation.getCircle());
			logd("updateView: INVITE_MEMBER_TO_MY_CIRCLE token:"
					+ circleInviation.getInvitationToken());
			StringBuilder message;
			// When no contact method is stored, no message is sent, but the tracking event below
			// still is.
			if (this.contactMethod != null) {
				message = new StringBuilder();
				Intent emailIntent;
				switch (this.contactMethod.type) {
				case EMAIL:
					emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("html/text") ;

					final String aEmailList[] = {this.contactMethod.data};
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,  aEmailList);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,   getString(R.string.mycircle_email_invite_subject));
					emailIntent.setType("plain/text");
					// The reason is lowercased to fit the sentence, except for the de_DE region,
					// where it is kept as entered.
					String askingBecauseStg = "<p>" +getString(R.string.mycircle_asking_because)+ " " + askingBecause.toLowerCase() + "</p>";
					if (getCtrl().isRegionCode("de_DE")){ // For Germany
						askingBecauseStg = "<p>" +getString(R.string.mycircle_asking_because) + " " + askingBecause + "</p>";
					}

					String userName = circleCntr.getMyCircle().getUserName();

					String invitationMsgHtml = "<p>"+ invitationMsg + "</p>";

					String thanksHtml = "<p>" +getString(R.string.mycircle_thanks) + " " + userName + "</p>";
					String joinHtml = "<p>" +getString(R.string.join_circle) + "</p>";
					String urlHtml = "<p>" +getCtrl().getInvitationURL(circleInviation.getInvitationToken()) + "</p>";

					// The body is five paragraphs: the message, the reason, thanks with the user
					// name, the join text and the invitation URL; Html.fromHtml turns them into
					// styled text.
					emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, Html.fromHtml((invitationMsgHtml + askingBecauseStg + thanksHtml + joinHtml) + urlHtml));
					// Started for a result so that the SEND_INVITATION case of onActivityResult
					// can mark the invitation as sent.
					startActivityForResult(emailIntent, MyCircleActivity.SEND_INVITATION);

					break;
				case PHONE:
					// The SMS text is the message, the reason on a new line, then the short URL
					// from the reply.
					message.append(invitationMsg);
					message.append(" ");
					if (getCtrl().isRegionCode("de_DE")){ // For Germany
						message.append("\n" +getString(R.string.mycircle_asking_because) + " " + askingBecause);
					} else {
						message.append("\n" +getString(R.string.mycircle_asking_because) + " " + askingBecause.toLowerCase());
					}
					message.append(" ");
					message.append(circleInviation.getBitlyUrl().getShortUrl());

					 // The number is the sms: recipient, and the text goes in the sms_body extra;
					 // because this is started without a result, the SMS path never reaches the
					 // SEND_INVITATION case.
					 final Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
			                   Uri.parse("sms:" + this.contactMethod.data));
					 smsIntent.putExtra("sms_body", message.toString());
					 startActivity(smsIntent);

					 break;
				}
			}
			super.trackingSendEvent("invite - share rings", "", "", 0);

			break;
		case UPLOAD_USER_AVATAR_IMAGE:
			logd("updateView: UPLOAD_USER_AVATAR_IMAGE");
			// The temp file has served its purpose once the upload reply arrives.
			if (mTempFile != null) {
				mTempFile.delete();
			}

			final UserSettings settings = (UserSettings) response.getData();
			// With no settings in the reply, the avatar shown is left as it was.
			if (settings != null && getProfileFragment() != null) {
				getProfileFragment().loadMyAvatarImage(settings.getAvatarUrl());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the mini thumbnail of an image in the media store.
	 * @param context The activity context
	 * @param imagePath The complete path to the image.
	 * @return The path to the thumbnail version of that image.
	 */
	public static String getThumbnailPath(Context context, String imagePath){
		// Stays -1 when no media row matches the path, and the thumbnail query then runs with -1.
		long imageId = -1;
	    Cursor cursor = context.getContentResolver().query(
	        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	        new String[]{BaseColumns._ID},
	        MediaStore.Images.ImageColumns.DATA + "=?",
	        new String[]{imagePath},
	        null
	    );
	    if(cursor != null && cursor.moveToFirst()) {
	        imageId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
	    }
	    if (cursor != null) {
	        cursor.close();
	    }
	    String path = null;
	    // Two steps: first the image id is found from its file path, then the mini thumbnail for
	    // that id is looked up; null comes back when no thumbnail exists.
	    cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(),
	                                                                    imageId,
	                                                                    MediaStore.Images.Thumbnails.MINI_KIND,
	                                                                    null );
	    if (cursor != null && cursor.getCount() > 0){
	            cursor.moveToFirst();
	            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
	    }
	    if (cursor != null) {
	            cursor.close();
	    }
	    return path;
	}

	/**
	 * Same lookup, starting from a content Uri; unlike the static version it returns an empty
	 * string, not null, when there is no thumbnail.
	 */
	public String getThumbnailPath(Uri uri) {
	    String[] projection = { MediaStore.Images.Media.DATA, BaseColumns._ID };
	    CursorLoader cursorLoader = new CursorLoader(this, uri, projection, null, null, null);
	    // loadInBackground runs the query right away on the calling thread.
	    Cursor cursor =cursorLoader.loadInBackground();
	    int column_index = cursor.getColumnIndexOrThrow(BaseColumns._ID);
	    cursor.moveToFirst();
	    long imageId = cursor.getLong(column_index);
	    cursor.close();

	    String thumbnailPath = "";

	    cursor =MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(),
	                                                                    imageId,
	                                                                    MediaStore.Images.Thumbnails.MINI_KIND,
	                                                                    null);



	    if (cursor != null && cursor.getCount() > 0){
	        cursor.moveToFirst();
	        thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
	    }
	    if (cursor != null) {
	        cursor.close();
	    }
	    return thumbnailPath;
	}


	/**
	 * The invite fragment is created here on first use when it does not exist yet.
	 */
	private void addContactMethodToInviteList(final ContactMethod contactMethod) {
		getInviteFragment().addContactMethodToInviteList(contactMethod);
	}

	@Override
	public void onActivityResult(final int reqCode, final int resultCode,
			final Intent data) {
		logd("onActivityResult reqCode:" + reqCode);
        super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case PICK_CONTACT_REQUEST:
			if (resultCode == RESULT_OK) {
				// this returns the URI
				final Uri personUri = data.getData();
				final String contactName;
					contactName = getName(personUri);
					logd("personUri " + personUri + " contact name "
							+ contactName);
					// Must be set before getPhoneNumbers and getEmails, which both read selection.
					selection[0] = personUri.getLastPathSegment();
					final String[] nbrs = getPhoneNumbers();
					final String[] emails = getEmails();

					// Merge the phone numbers and emails.
					masterList = new ContactMethod[nbrs.length + emails.length];
					int idx = 0;
					for (final String str : nbrs) {
						masterList[idx] = new ContactMethod(str,
								ContactMethod.ContactTypes.PHONE, contactName);
						idx++;
					}
					for (final String str : emails) {
						masterList[idx] = new ContactMethod(str,
								ContactMethod.ContactTypes.EMAIL, contactName);
						idx++;
					}

					// now collect the contact data into an array suitable as
					// a list of dialog items
					final String list[] = new String[masterList.length];
					idx = 0;
					for (final ContactMethod method : masterList) {
						list[idx] = method.data;
						idx++;
					}

					// Show a widget that lets the user pick a contact method.
					final AlertDialog.Builder dialog = new AlertDialog.Builder(
							this);

					// The listener reads the masterList field when the click happens, and which is
					// the position of the item tapped.
					dialog.setItems(list, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A ContactMethod object has been selected
							addContactMethodToInviteList(masterList[which]);
						}
					});
					dialog.show();
			}
			break;
		case SEND_INVITATION:
			// The result code is ignored: coming back from the mail app always counts as sent.
			if (AppUtils.isDeviceATablet()) {
				getInviteDialog().invitationSent();
			} else {
				getInviteFragment().invitationSent();
			}
			break;
		// 21 is the sign-in started from manageFriends; 22 is the sign-in started from the friends'
		// rings button.
		case 21:
			if (resultCode == Activity.RESULT_OK) {
				// User has signed in
				hideFragment(INTRO_FRAGMENT, false);
				state = ActivityState.STARTING_CIRCLE;
				getCtrl().fetchMyCircleInformation();
			} else {
				// User cancelled the sign in
				finish();
			}
			break;
		case 22:
			if (resultCode == Activity.RESULT_OK) {
				// User has signed in
				SavedRingsActivity.start(this, SavedRingsActivity.MODE_DISPLAY_FRIEND_RINGS);
			}
			break;
 		case RESULT_LOAD_IMAGE:
            // Proceeds when the crop wrote the temp file or the picker returned data; a cancelled
            // or empty pick deletes the temp file and clears the field instead.
            if (resultCode == Activity.RESULT_OK && (data != null || (mTempFile != null && mTempFile.exists()))) {
            	getProfileFragment().clearMyAvatarImage();

            	// A temp file written by the cropper is uploaded as it is; otherwise the returned
            	// image Uri is scaled here first.
            	if(mTempFile != null && mTempFile.exists()){
            		getCtrl().uploadUserImage(mTempFile.getAbsolutePath());
            	} else {
            		processThumbnailManually(data.getData());

            	}
            }
            else {
                if (mTempFile != null) {
                    mTempFile.delete();
                    mTempFile = null;
                }
            }
            break;

		}
	}


	/**
	 * Writes a 200x200 thumbnail of the selected image into the temp file
	 * and uploads it as the user's avatar.
	 * @param uri the selected file's Uri
	 */
	public void processThumbnailManually(Uri uri) {
		// A null Uri does nothing, and no upload starts.
		if (uri != null) {
			AsyncTask<Uri, Void, Void> imageLoadAsyncTask =
					new AsyncTask<Uri, Void, Void>() {
						@Override
						protected Void doInBackground(Uri... uri) {
							ParcelFileDescriptor parcelFileDescriptor = null;
							try {
								// Runs off the UI thread: decodes the full image from the content
								// resolver before it is scaled.
								parcelFileDescriptor = getContentResolver().openFileDescriptor(uri[0], "r");
								FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
								Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
								FileOutputStream out = null;

								// Scales and center-crops to exactly 200x200 whatever the source
								// aspect, matching the crop size requested from the picker.
								Bitmap resizedImage = ThumbnailUtils.extractThumbnail(image, 200, 200);
								try {
									out = new FileOutputStream(mTempFile.getAbsolutePath());
									// Written as PNG into the temp file path even though the file
									// is named .jpg; PNG is lossless, so the quality value has no
									// effect on it.
									resizedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									try {
										if (out != null) {
											out.close();
										}

									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								// Closed only after the thumbnail has been written; failures are
								// printed and the task still returns normally.
								parcelFileDescriptor.close();
							}
							catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							catch (IOException e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Runs on the UI thread after the background write. The upload is
							// started only when decoding and writing left data in the temp file.
							if (mTempFile != null && mTempFile.length() > 0) {
								getCtrl().uploadUserImage(mTempFile.getAbsolutePath());
							}
						}
					};

			imageLoadAsyncTask.execute(uri);
		}
	}

	/**
	 * Phone rows whose contact id equals selection[0]; the result is an empty array when the
	 * contact has no numbers.
	 */
	private String[] getPhoneNumbers() {
		final String where = Phone.CONTACT_ID + "=?";
		final Uri uri = Phone.CONTENT_URI;
		return getData(uri, where, PHONE_NBR_PROJECTION);

	}

	/**
	 * Same as getPhoneNumbers, but for email rows.
	 */
	private String[] getEmails() {
		final String where = Email.CONTACT_ID + "=?";
		final Uri uri = Email.CONTENT_URI;
		return getData(uri, where, EMAIL_PROJECTION);
	}

	/**
	 * Tries the phone table first and falls back to the email table; it returns the literal text
	 * "unable to find" when neither has a row, and null when the first query returns no cursor.
	 */
	private String getName(Uri personUri) {
		String where = Phone.CONTACT_ID + "=?";
		String contactName = null;
		selection[0] = personUri.getLastPathSegment();
		Cursor cur = getContentResolver().query(Phone.CONTENT_URI,
				NAME_PROJECTION, where, selection, null);
		if (cur != null) {
			// Get the Phone Book ID and name from the first row
			if (!cur.moveToFirst()) {
				// No phone number, look in the email addresses
				where = Email.CONTACT_ID + "=?";
				selection[0] = personUri.getLastPathSegment();
				cur.close();
				cur = this.getContentResolver().query(Email.CONTENT_URI,
						NAME_PROJECTION, where, selection, null);
				if (!cur.moveToFirst()) {
					contactName = "unable to find";
				} else {
					// This contact only has an email address
					cur.moveToFirst();
					contactName = cur.getString(1); // name string is in second
													// column
				}
			} else {
				// This contact has a phone number
				cur.moveToFirst();
				contactName = cur.getString(1);
			}
			cur.close();
		}
		return contactName;
	}

	/**
	 * The array is sized from the row count, and column 1 of each row fills it in order, so the
	 * projection's second column picks what is returned.
	 */
	private String[] getData(final Uri uri, final String where,
			final String[] projection) {
		final Cursor cur = this.getContentResolver().query(uri, projection,
				where, selection, null);
		final String arr[] = new String[cur.getCount()];
		int idx = 0;
		while (cur.moveToNext()) {
			final String data = cur.getString(1);
			arr[idx] = data;

			idx++;
		}
		cur.close();
		return arr;
	}

	private void manageFriends(final boolean hideIntroFragment) {
		// Logged-out users go to sign-in with request code 21; the RESULT_OK case of that code
		// sets STARTING_CIRCLE and fetches.
		if (getCtrl().isUserLoggedIn()) {
			if (hideIntroFragment) {
				hideFragment(INTRO_FRAGMENT, false);
			}


			// With no cached circle the state stays UNKNOWN, so an empty fetch shows landing; a
			// cached circle that is not live and has no memberships gives STARTING_CIRCLE, so an
			// empty fetch shows create.
			state = ActivityState.UNKNOWN;
			if (circleCntr != null) {
				state = (!circleCntr.isMyCircleLive() && circleCntr
						.getCircleMembershipCount() <= 0) ? ActivityState.STARTING_CIRCLE
						: ActivityState.ACTIVITY_CREATED;
			}
			showProgressDialog(R.string.fetching_my_circle_information_progress_msg);
			getCtrl().fetchMyCircleInformation();
		} else {
			logd("manage friends, logged out");
			SignInActivity.startForResult(this,
					21);
		}
	}


	private void updateSettings(){
		final SharedPreferences settings = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);

		// check on 60 days

		final long lastOpenedDate = settings.getLong(APP_SETTINGS_LAST_OPENED_CIRCLE, 0);

		// A missing key reads as 0, so on the first open the difference is the whole current time
		// and the explanation is shown.
		final long timeDifference = System.currentTimeMillis() - lastOpenedDate;
		// 60 days is 5,184,000,000 ms.
		final  long timeLimit  = TimeUnit.MILLISECONDS.convert(60, TimeUnit.DAYS) ;

		if (timeDifference > timeLimit){
			showExplanation = true;
		}

		final SharedPreferences.Editor editor = settings.edit();
		// The timestamp is rewritten on every onCreate, so the intro comes back only after 60 days
		// without this screen being opened.
		editor.putLong(APP_SETTINGS_LAST_OPENED_CIRCLE, System.currentTimeMillis());

		editor.commit();
	}

	@Override
	public void handleSignedIn() {
		// Signing in, inviting and managing friends all lead through manageFriends with the intro
		// hidden.
		manageFriends(true);
	}

	@Override
	public void handleSignInCanceled() {
	}

	@Override
	public void handleInviteFriendsClicked() {
		manageFriends(true);
	}

	@Override
	public void handleManageFriendsClicked() {
		super.trackingSendEvent("circle of friends", "get started", "", 0);
		manageFriends(true);
	}



	@Override
	public void handleFriendsRingsClicked() {
		super.trackingSendEvent("circle of friends home", "friends's rings", "", 0);
		// The getCtrl null check lets this fall back to sign-in, with request code 22, when no
		// controller is there.
		if (getCtrl() != null && getCtrl().isUserLoggedIn()) {
			SavedRingsActivity.start(this, SavedRingsActivity.MODE_DISPLAY_FRIEND_RINGS);
		} else {
			SignInActivity.startForResult(this,
					22);

		}
	}

	/**
	 * UNKNOWN and ACTIVITY_CREATED give the same result in updateView; only STARTING_CIRCLE
	 * changes what an empty fetch shows.
	 */
	private enum ActivityState {
		UNKNOWN, ACTIVITY_CREATED, STARTING_CIRCLE;
	}
}
