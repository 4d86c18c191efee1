/*
 * Runs the settings screen. onCreate wires the region drop-down, then checkSignedIn shows either
 * the signed-in or the signed-out views and, when the user is signed in, asks the controller for
 * the user's settings. Controller replies arrive in updateView, which fills the email, names and
 * notification toggles through loadUserSettings. Name edits are sent only in onPause, and only
 * when they differ from the last loaded values. Toggle changes go straight to the controller. A
 * new region is saved locally and also sent to the controller, and a
 * DOWNLOAD_AND_BUILD_DATA_STRUCTURE reply closes the screen and opens home.
 */
package com.bravafen.engagement.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.UserSettings;
import com.bravafen.engagement.ui.signin.SignInActivity;
import com.bravafen.engagement.ui.widget.DropDownWidget;
import com.bravafen.engagement.ui.widget.DropDownWidget.DropDownWidgetListener;
import com.bravafen.engagement.ui.widget.ToggleWidget;
import com.bravafen.engagement.ui.widget.ToggleWidget.ToggleState;
import com.bravafen.engagement.ui.widget.ToggleWidget.ToggleStateListener;

public class SettingsActivity extends BaseFragmentActivity implements ToggleStateListener {

	private static final boolean DEBUG = true;
	private static final String TAG = SettingsActivity.class.getName();
	/**
	 * Intent extra recording whether opening animations are suppressed; start sets it and onStart
	 * reads it.
	 */
	private static final String KEY_OVERRIDE = "keyOverride";
	/**
	 * Static, and recomputed on each loadUserSettings call: it is set true there, then cleared by
	 * setToggle for any notification that is off.
	 */
	private static boolean allNotificationsOn = false;
	private static void logd(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * With overrideTransition true, the flag suppresses the opening animation, and the extra lets
	 * onStart replace the pending transition with R.anim.do_nothing.
	 */
	public static void start(Context ctx, boolean overrideTransition) {
		Intent intent = new Intent(ctx, SettingsActivity.class);
		if (overrideTransition) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		intent.putExtra(KEY_OVERRIDE, overrideTransition);
		ctx.startActivity(intent);
	}

	
	private EditText edtxName;
	private EditText edtxPartnerName;
	private TextView txvwName;
	/**
	 * Last name loaded from the server; it is null until settings are first loaded, and onPause
	 * sends nothing while it is null.
	 */
	private String userName;
	private String partnerName;
	private boolean isFacebook;
	private TextView txvwChangePw;
	private TextView txvwEmail;
	private LinearLayout leftContainer;
	private LinearLayout rightContainer;
	private DropDownWidget dropdownRegion;
	private ToggleWidget toggleAll;

	/**
	 * Four parallel arrays with one entry per region resource string, indexed by drop-down
	 * position.
	 */
	private String[] countryNames;
	private String[] languages;
	private String[] countryCodes;
	private String[] regionCodes;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle, R.layout.settings_activity);
		
		displayScreenTitle(getString(R.string.menu_settings).toUpperCase(super.getLocale()));
		txvwEmail = (TextView) findViewById(R.id.sa_txvw_email);
		edtxName = (EditText) findViewById(R.id.sa_edtx_name);
		edtxPartnerName = (EditText) findViewById(R.id.sa_edtx_partner_name);
		txvwName = (TextView) findViewById(R.id.sa_txvw_name);
		txvwChangePw = (TextView) findViewById(R.id.sa_txvw_change_pw);
		
		txvwChangePw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChangePasswordActivity.start(SettingsActivity.this);
			}
		});

		if (AppUtils.isDeviceATablet()) {
			leftContainer = (LinearLayout) findViewById(R.id.setting_left_container);
			rightContainer = (LinearLayout) findViewById(R.id.setting_right_container);
		}
		
		String[] arr = getResources().getStringArray(R.array.settings_regions);
		
		countryNames = new String[arr.length];
		languages = new String[arr.length];
		countryCodes = new String[arr.length];
		regionCodes = new String[arr.length];
		String selectedRegionCode = EngagementApp.instance().getRegionCode();
		logd("selectedRegion " + selectedRegionCode);
		
		// If no entry's region code matches the stored one, the first entry is shown selected; if
		// several match, the last one wins.
		int selectedRegionPos = 0;
		int idx = 0;
		for(String stg : arr){
			logd("stg " + stg);
			// The regex [|] matches a literal pipe. Each entry needs at least four fields in the
			// order language, country code, region code, country name, e.g.
			// "xx|YY|xx_YY|Somewhere".
			String[] split = stg.split("[|]");
			languages[idx]=split[0];
			countryCodes[idx]=split[1];
			regionCodes[idx]=split[2];
			countryNames[idx]=split[3];
			if (regionCodes[idx].equals(selectedRegionCode)) {
				selectedRegionPos = idx;
			}
			idx++;
		}
		logd("selected region is " + countryNames[selectedRegionPos] + " pos " + selectedRegionPos);
		dropdownRegion = (DropDownWidget) findViewById(R.id.sa_dropdown_region);
		dropdownRegion.setItems(countryNames);
		dropdownRegion.setDialogTitle(getString(R.string.region));
		dropdownRegion.setSelected(selectedRegionPos);
		dropdownRegion.setListener(new DropDownWidgetListener() {
			@Override public void handleItemSelected(int idx, Object item) {
				logd("country code " + regionCodes[idx]);
				// Re-selecting the region already in use only records the tracking event.
				if(!regionCodes[idx].equals(EngagementApp.instance().getRegionCode())){
					// change of region
					String tmpArr[] = regionCodes[idx].split("_");
					String s;
					// A region code with three underscore parts yields its third part, otherwise
					// its second: "xx_YY" gives "YY", and "xx_Zzzz_YY" also gives "YY". Each
					// region code needs at least one underscore, or tmpArr[1] is out of range.
					if (tmpArr.length == 3) {
						s = tmpArr[2];
					}else{
						s = tmpArr[1];
					}

					logd("SETTING COUNTRY TO::" + s);
					// Saves the language, the derived code and the full region code, applies the
					// locale, then sends the region to the controller with a progress dialog
					// showing.
					AppUtils.saveLanguage(languages[idx], s, regionCodes[idx]);
					// reload this region's settings.
					EngagementApp.instance().setUserSelectedLocale();
					getCtrl().setRegionCode(regionCodes[idx]);
					showProgressDialog();
				}
				
				trackingSendEvent("locale - settings", regionCodes[idx], "", 0l);
			}
		});
		
		
		// Runs after the drop-down is set up; it decides which views show and may start the
		// settings fetch.
		checkSignedIn();
		
		super.trackingSendView("/account/settings");
	}

	@Override
	protected void onPause() {
		super.onPause();

		// A Facebook account's name is shown read-only, so only other accounts can rename here.
		if(!isFacebook) {

			String newName = edtxName.getText().toString();
			// A null userName means settings never loaded, so an empty field is not sent as a
			// rename.
			if(userName!= null) {
				if(!userName.equals(newName)) {
					// update
					getCtrl().changeName(newName);
				}
			}

		}
		String newPartnerName = edtxPartnerName.getText().toString();
		// As with the name, nothing is sent before settings load or when the text is unchanged.
		if (partnerName != null && !partnerName.equals(newPartnerName)) {
			getCtrl().changePartnerName(newPartnerName);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (getIntent() != null) {
			if (getIntent().getBooleanExtra(KEY_OVERRIDE, false)) {
				overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);
			}
		}
	}

	/**
	 * Handle Controller responses
	 */
	@Override
	protected void updateView(Response response) {
		// Every reply hides the progress dialog, including task keys the switch ignores.
		hideProgressDialog();
		switch (response.getTaskKey()) {
			case FETCH_USER_SETTINGS:
				loadUserSettings((UserSettings)response.getData());
				break;
			case DOWNLOAD_AND_BUILD_DATA_STRUCTURE:
				// Closes settings before opening the home screen.
				finish();
				AppUtils.gotoHomeScreen(this);
				break;
			case UPDATE_NOTIFICATION_SETTING:
				loadUserSettings((UserSettings)response.getData());
				logd("handle notification updated");
				break;
			case UPDATE_ALL_NOTIFICATION_SETTINGS:
				loadUserSettings((UserSettings)response.getData());
				logd("handle all notification updated");
				break;
				
			
		}
	}

	private void loadUserSettings(UserSettings settings) {
		setText(R.id.sa_txvw_email, settings.getEmail());

		EngagementApp.instance().setUserId(settings.getUserId());
		// The previous values decide whether a field is overwritten: only on first load (null) or
		// when the field still shows the old value. For example, if the last loaded name was "Ann"
		// and the user typed "Anna", a reload leaves "Anna" in place while userName takes the
		// server value, so onPause still compares against it.
		String shownName = userName;
		userName = settings.getName();
		String shownPartnerName = partnerName;
		partnerName = settings.getPartnerName();
		if (shownPartnerName == null || shownPartnerName.equals(edtxPartnerName.getText().toString())) {
			edtxPartnerName.setText(partnerName);
		}
		isFacebook = settings.isFacebook();
		if(isFacebook) {
			edtxName.setVisibility(View.GONE);
			txvwName.setVisibility(View.VISIBLE);
			txvwName.setText(settings.getName());
		} else {
			if (shownName == null || shownName.equals(edtxName.getText().toString())) {
				setText(R.id.sa_edtx_name, userName);
			}


		}

		// The toggle-all listener is set again on every load; it shows progress and updates all
		// notifications at once.
		toggleAll = (ToggleWidget)findViewById(R.id.sa_tgl_all);
		

		toggleAll.setToggleStateListener(new ToggleStateListener() {
			
			@Override
			public void handleToggleStateChanged(String toggleKey, ToggleState state) {
				showProgressDialog();
				getCtrl().updateAllNotificationSettins(ToggleState.TRUE == state);
			}
		});
		// Assume all are on; any setToggle with false clears this, so the master toggle ends up on
		// only when all four keys are on.
		allNotificationsOn = true;
		setToggle(R.id.sa_tgl_comments, "new_comment" , settings.getNotificationValue("new_comment"));
		setToggle(R.id.sa_tgl_likes, "ring_liked", settings.getNotificationValue("ring_liked"));
		setToggle(R.id.sa_tgl_invitations, "friend_joined", settings.getNotificationValue("friend_joined"));
		setToggle(R.id.sa_tgl_newphotos, "photo_added", settings.getNotificationValue("photo_added"));
		
		if(allNotificationsOn){
			toggleAll.setToggledTrue(true);
		}
		else{
			toggleAll.setToggledTrue(false);
		}
		
	}

	/**
	 * Logs a warning instead of failing when the id is not in the layout.
	 */
	private void setText(int txvwResId, String value) {
		TextView txvw = (TextView) findViewById(txvwResId);
		if (txvw != null) {
			txvw.setText(value);
		} else {
			Log.w(TAG, "Unable to find text view with supplied txvwResId");
		}
	}

	private void setToggle(int tglResId, String key, boolean value) {
		ToggleWidget toggle = (ToggleWidget)findViewById(tglResId);
		// This activity handles each single toggle, and the key tells it which setting changed.
		toggle.setToggleStateListener(this);
		toggle.setToggleKey(key);
		if (toggle != null) {
			toggle.setToggledTrue(value);
		}
		if(!value){
			allNotificationsOn = false;
		}
		
	}

	private void checkSignedIn() {
			// If the package lookup fails, the build line reads "Build: null (0)".
			String app_ver = null;
			int app_code = 0;
			String urlStg = getCtrl().getPrivacyPolicyUrl();
			try {
				app_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				app_code =this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Log.v(TAG, e.getMessage());
			}
			logd("is user logged in " + getCtrl().isUserLoggedIn());
			TextView urltxvw;
			TextView txvwBuild;
			TextView txvwDimension;
			// The signed-in and signed-out layouts have separate privacy, build and dimension
			// views, and this branch decides which three the rest of the method fills.
			if(getCtrl().isUserLoggedIn()) {
				findViewById(R.id.sa_vw_signin).setVisibility(View.GONE);
				findViewById(R.id.sa_txvw_info).setVisibility(View.VISIBLE);
				txvwEmail.setVisibility(View.VISIBLE);
				edtxName.setVisibility(View.VISIBLE);
				txvwChangePw.setVisibility(View.VISIBLE);
				findViewById(R.id.sa_vw_notifications).setVisibility(View.VISIBLE);
				findViewById(R.id.sa_btn_signout).setVisibility(View.VISIBLE);
				findViewById(R.id.sa_txvw_email_hdr).setVisibility(View.VISIBLE);
				findViewById(R.id.sa_txvw_name_hdr).setVisibility(View.VISIBLE);
			    urltxvw = (TextView) findViewById(R.id.sa_signed_in_txvw_privacy_policy);
			    txvwBuild= (TextView) findViewById(R.id.sa_signed_in_txvw_buildnbr);
				txvwDimension= (TextView) findViewById(R.id.sa_signed_in_txvw_dimensionnbr);
				urltxvw.setVisibility(View.VISIBLE);
				txvwBuild.setVisibility(View.VISIBLE);
				txvwDimension.setVisibility(View.VISIBLE);
				
				// updateView hides this dialog on any controller reply.
				showProgressDialog();
					getCtrl().fetchUserSettings();
			}
			else {
				findViewById(R.id.sa_vw_signin).setVisibility(View.VISIBLE);
				findViewById(R.id.sa_txvw_info).setVisibility(View.GONE);
				txvwEmail.setVisibility(View.GONE);
				edtxName.setVisibility(View.GONE);
				txvwName.setVisibility(View.GONE);
				txvwChangePw.setVisibility(View.GONE);
				findViewById(R.id.sa_vw_notifications).setVisibility(View.GONE);
				findViewById(R.id.sa_btn_signout).setVisibility(View.GONE);
				findViewById(R.id.sa_txvw_email_hdr).setVisibility(View.GONE);
				findViewById(R.id.sa_txvw_name_hdr).setVisibility(View.GONE);
			    urltxvw = (TextView) findViewById(R.id.sa_signed_out_txvw_privacy_policy);
				txvwBuild= (TextView) findViewById(R.id.sa_signed_out_txvw_buildnbr);
				txvwDimension= (TextView) findViewById(R.id.sa_signed_out_txvw_dimensionnbr);
				// need to set visibilities of others to GONE
				findViewById(R.id.sa_signed_in_txvw_privacy_policy).setVisibility(View.GONE);
				findViewById(R.id.sa_signed_in_txvw_buildnbr).setVisibility(View.GONE);
				findViewById(R.id.sa_signed_in_txvw_dimensionnbr).setVisibility(View.GONE);
				urltxvw.setVisibility(View.VISIBLE);
				txvwBuild.setVisibility(View.VISIBLE);
				txvwDimension.setVisibility(View.VISIBLE);
			}

		// Build and dimension numbers appear only in dev mode; otherwise the chosen views are
		// hidden.
		if(getCtrl().isDevModeEnabled()) {
			if(txvwBuild != null) {
				txvwBuild.setText("Build: " + app_ver + " (" + app_code + ")");
			}
			if(txvwDimension != null) {
				int dimension = getResources().getInteger(R.integer.dimensions_version);
				txvwDimension.setText("Dimension: " + dimension + "dp");
			}
		}
		else {
			if (txvwBuild != null) {
				txvwBuild.setVisibility(View.GONE);
			}
			if(txvwDimension!= null) {
				txvwDimension.setVisibility(View.GONE);
			}
		}

		// Without a policy URL the link is hidden; otherwise it is underlined and opens the URL
		// through ACTION_VIEW.
		if(urlStg != null) {
			urltxvw.setPaintFlags(urltxvw.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			urltxvw.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(urlStg);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
		}
		else {
			urltxvw.setVisibility(View.GONE);
		}

		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			// 34 is the code passed by the sign-in handlers below. On success checkSignedIn
			// switches to the signed-in views and fetches settings; any other result closes
			// settings.
			case 34:
				if (resultCode == RESULT_OK) {
					checkSignedIn();
				} else {
					finish();
				}
				break;
		}
	}

	public void handleSignOutClicked(View vw) {
		getCtrl().signOut();
		clearBackStack();
		super.trackingSendEvent("sign out - settings", "", "", 0l);
		// goto home screen
		Intent intent = new Intent(this, HomeScreenActivity.class);
		// NEW_TASK with CLEAR_TASK replaces the whole task with the home screen, so Back does not
		// return to settings.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

	}

	public void handleSignInClicked(View vw) {
		// 34 matches the case handled in onActivityResult.
		SignInActivity.start(this, 1, 34);
		super.trackingSendEvent("sign in - settings", "", "", 0l);
	}

	public void handleCreateAccountClicked(View vw){
		SignInActivity.startForResult(this, 34);
		super.trackingSendEvent("sign in - settings", "", "", 0l);
	}

	@Override
	public void handleToggleStateChanged(String toggleKey, ToggleState state) {
			// Only older platforms show a progress dialog for each toggle change.
			if (AppUtils.sdkIsLessThenHoneycomb()) {
				showProgressDialog();
		}
		logd("toggleKey " + toggleKey + " with value " + state);
		getCtrl().updateNotificationSetting(toggleKey, ToggleState.TRUE == state);
		// Turning one notification off turns the master toggle off at once; turning one on leaves
		// the master toggle until the next loadUserSettings recomputes it.
		if(ToggleState.FALSE == state) {
			//set toggle all off
			toggleAll.setToggledTrue(false);
		}
		
		super.trackingSendEvent("change - settings", toggleKey, (ToggleState.TRUE == state) ? "on": "off", 0L);
	}
}
