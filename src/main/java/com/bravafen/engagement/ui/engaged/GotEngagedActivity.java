/*
 * Shows the engaged screen: a background image chosen by screen size, plus notify-circle, share
 * and menu actions. onResume fetches circle information for a logged-in user, and updateView
 * stores the member count, which decides whether tapping notify opens MyCircleNotStartedDialog or
 * WereEngagedDialog. Confirming that dialog calls handleWereEngagedConfirmed, and the
 * NOTIFY_ENGAGEMENT response then shows either the not-started dialog or a sent confirmation. As
 * the share dialog's helper, the activity starts mail, SMS, Twitter or Facebook sharing and
 * records each one through trackShare. A progress dialog is shown before each controller call and
 * hidden when updateView receives any response.
 */
package com.bravafen.engagement.ui.engaged;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ResourcesURLHelper;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.CircleContainer;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;
import com.bravafen.engagement.ui.widget.MyCircleNotStartedDialog;
import com.bravafen.engagement.ui.widget.WereEngagedDialog;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

public class GotEngagedActivity extends BaseFragmentActivity implements WereEngagedDialog.WereEngagedDialogHelper, ShareEngagementDialog.ShareEngagementDialogHelper {
	private static final boolean DEBUG = true;
	private static final String TAG = GotEngagedActivity.class.getName();

	private static void logd(String msg) {
		if (DEBUG) Log.d(TAG, msg);
	}

	public static void start(Context ctx) {
		ctx.startActivity(new Intent (ctx, GotEngagedActivity.class));
	} 
	
	private ImageView imgvw;
	/**
	 * Stays 0 until a FETCH_MY_CIRCLE_INFORMATION response with data arrives, so a logged-out
	 * user, or one whose fetch has not returned, gets the not-started dialog on notify.
	 */
	private int myCircleMembersCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.got_engaged_activity);

		imgvw = (ImageView) findViewById(R.id.gea_imgvw_background);
		String imgurl = "/graphics/engaged.jpg";
		// Large screens are checked before extra-large; any other screen keeps the default phone
		// image.
		if(AppUtils.isDeviceLargeScreen()){
			imgurl = "/graphics/engaged_tablet_portrait_7.jpg";
		}else if(AppUtils.isDeviceXLargeScreen()){
				imgurl = "/graphics/engaged_tablet_portrait_10.jpg";
		}
		loadImage(imgvw, new ResourcesURLHelper().getCloudfrontServerURL() + imgurl);

		TextView notify = (TextView) findViewById(R.id.gea_txvw_notify_circle);
		notify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zero or fewer members means there is no circle to notify, so the not-started
				// dialog is shown instead.
				if (myCircleMembersCount <= 0) {
				    MyCircleNotStartedDialog dialog = new MyCircleNotStartedDialog(GotEngagedActivity.this);
				    dialog.show();
				    return;
				}
				WereEngagedDialog dialog = new WereEngagedDialog(GotEngagedActivity.this, GotEngagedActivity.this);
				dialog.show();
			}
		});

		TextView share = (TextView) findViewById(R.id.gea_txvw_share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareEngagementDialog dialog = new ShareEngagementDialog(GotEngagedActivity.this, GotEngagedActivity.this);
				dialog.show();
			        // The share event is recorded when the dialog opens, before any channel is
			        // chosen; trackShare adds a second event naming the channel.
			        trackingSendEvent("share - engaged", "", "", 0);

			}
		});

		TextView menu = (TextView) findViewById(R.id.gea_txvw_menu);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.gotoHomeScreen(GotEngagedActivity.this);
			}
		});
		
		super.trackingSendView("/engaged");

	}

	private void trackShare(String type) {
	    trackingSendEvent("share - engaged", type, "", 0);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // Runs on every resume, so the member count is refreshed each time the user comes back to
	    // this screen.
	    if (getCtrl().isUserLoggedIn()) {
	    	showProgressDialog();
	    	getCtrl().fetchMyCircleInformation();
	    }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override 
	protected void updateView(Response response) {
	    // Hidden for every response key, including ones the switch below ignores.
	    hideProgressDialog();
	    switch(response.getTaskKey()) {
	    case NOTIFY_ENGAGEMENT: {
	    	// Null data is treated as a circle that is not live.
	    	if (response.getData() == null) {
	    		logd("Users circle is not live, notification was not sent");
	    		MyCircleNotStartedDialog dialog = new MyCircleNotStartedDialog(this);
			dialog.show();
	    	} else {
	    		ConfirmWereEngagedMsgSentDialog dialog = new ConfirmWereEngagedMsgSentDialog(this);
	    		dialog.show();
	    		super.trackingSendEvent("notify - engaged", "notify", "", 0);
	    	}
	    	break;
	    }
	    case FETCH_MY_CIRCLE_INFORMATION: {
	    	// Null data leaves the previous member count in place.
	    	if (response.getData() == null) return;
	    	CircleContainer circle = (CircleContainer) response.getData();
	    	this.myCircleMembersCount = circle.getMyCircle().getMembersCount();
	    	break;
	    }
	    default:
	    	break;
	    }
	}

	private static class ConfirmWereEngagedMsgSentDialog extends BaseTiffanyDialog {
		public ConfirmWereEngagedMsgSentDialog(Context context) {
			super(context);
			setContentView(R.layout.dialog_were_engaged_confirm);
		}
	}

	@Override
	public void handleWereEngagedConfirmed() {
		showProgressDialog();
		 // Completion arrives later through updateView as NOTIFY_ENGAGEMENT.
		 getCtrl().notifyEngagement();
	}

	@Override
	public void shareViaMail() {
		// The recipient list is empty, so the user picks recipients in the mail app.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		emailIntent.setType("html/text");
		String[] aEmailList = {};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.engaged_we_got_engaged_subject));
        emailIntent.setType("plain/text"); 
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.engaged_we_got_engaged_text));
        startActivity(emailIntent); 

	    	trackShare("email");
	}

	@Override
	public void shareViaMessage() {
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		// An "sms:" URI with no number opens a messaging app with the body prefilled and no
		// recipient.
		smsIntent.setData(Uri.parse("sms:"));  
		smsIntent.putExtra("sms_body", getString(R.string.engaged_we_got_engaged_text)); 
		startActivity(smsIntent);
	    	trackShare("SMS");
	}

	@Override
	public void shareViaTwitter() {
		// Targets one activity in the Twitter app directly; the share dialog hides this option
		// when isTwitterInstalled returns false.
		ComponentName cn=new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
        	Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        	tweetIntent.setType("text/plain");
        	tweetIntent.setComponent(cn);
        	tweetIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.engaged_we_got_engaged_tweet));
        	startActivity(tweetIntent);
        	trackShare("Twitter");
	}

	@Override
	public boolean isTwitterInstalled() {
	    boolean installed = false;
	    try {
	    	// NameNotFoundException from this lookup means the package is not installed.
	    	getPackageManager().getApplicationInfo("com.twitter.android", 0);
	        installed =  true;
	    } catch (PackageManager.NameNotFoundException e) {
	    	installed = false;
	    }
	    return installed;
	}

	/**
	 * Returned by isFacebookAvailable to the share dialog, which also hides its Facebook button
	 * when the Facebook app package is not found.
	 */
	private boolean isFacebookAvailable = true;

	@Override
	public void shareViaFacebook() {
	    	postToFacebook();
	}
	
	@Override
	public boolean isFacebookAvailable() {
	    return this.isFacebookAvailable;
	}
	
	/**
	 * Posts the engagement text to the signed-in Facebook user's feed.
	 */
	private void postToFacebook() {
		Bundle params = new Bundle();
		params.putString("message", getString(R.string.engaged_we_got_engaged_text));
		// Posts with the current access token and a null callback, so the result is not observed;
		// trackShare runs as soon as the request is queued.
		new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed", params, HttpMethod.POST, null).executeAsync();
		trackShare("Facebook");
	}

}
