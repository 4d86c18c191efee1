/*
 * Builds a dialog with mail, SMS, Twitter and Facebook share buttons, each of which calls the
 * matching helper method and then dismisses the dialog. SMS is hidden on tablets, Twitter is
 * hidden when the helper reports it is not installed, and Facebook is hidden when the helper
 * reports it unavailable or the Facebook app package is not found.
 */
package com.bravafen.engagement.ui.engaged;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;

public class ShareEngagementDialog extends BaseTiffanyDialog {
	/**
	 * Supplied by the opener, which performs the actual sharing; GotEngagedActivity passes itself.
	 */
	private ShareEngagementDialogHelper helper; 

	public ShareEngagementDialog(Context context, ShareEngagementDialogHelper shareHelper) {
		super(context);
		setContentView(R.layout.dialog_share_engagement);
		this.helper = shareHelper;
		
		getBody().findViewById(R.id.dlgse_btn_mail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.shareViaMail();
				dismiss();
			}
		});
		
		TextView btnSMS = (TextView) getBody().findViewById(R.id.dlgse_btn_message);
		// Hidden buttons still get click listeners, but a GONE view cannot be tapped.
		if(AppUtils.isDeviceATablet()){
			btnSMS.setVisibility(View.GONE);
		}
		btnSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.shareViaMessage();
				dismiss();
			}
		});

		TextView btnTwitter= (TextView) getBody().findViewById(R.id.dlgse_btn_twitter);
		// The helper is consulted once, at construction, so installing the app while the dialog is
		// open does not change it.
		if(!helper.isTwitterInstalled()) {
			btnTwitter.setVisibility(View.GONE);
		}
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.shareViaTwitter();
				dismiss();
			}

		});
		
		TextView btnFacebook= (TextView) getBody().findViewById(R.id.dlgse_btn_facebook);
		if(!helper.isFacebookAvailable()) {
			btnFacebook.setVisibility(View.GONE);
		}
		getBody().findViewById(R.id.dlgse_btn_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.shareViaFacebook();
				dismiss();
			}
		});
		// A second, independent check: the Facebook button is hidden if either the helper or this
		// package lookup says Facebook is unavailable.
		try {
		    context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
		} catch (PackageManager.NameNotFoundException e) {
		    btnFacebook.setVisibility(View.GONE);
		}
	}

	/**
	 * Four share actions are invoked from the buttons, and two availability checks run once while
	 * the dialog is being built.
	 */
	public interface ShareEngagementDialogHelper {
		public void shareViaMail();
		public void shareViaMessage();
		public void shareViaTwitter();
		public void shareViaFacebook();
		public boolean isTwitterInstalled();
		public boolean isFacebookAvailable();
	}
}
