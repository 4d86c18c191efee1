package com.bravafen.engagement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.GAServiceManager;
import com.bravafen.engagement.core.OpenUDID_manager;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.core.ViewDelegate;
import com.bravafen.engagement.dev.DevHelper;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.HomeScreenActivity;
import com.bravafen.engagement.ui.OnboardingActivity;
import com.bravafen.engagement.ui.mycircle.MyCircleActivity;
import com.bravafen.engagement.ui.savedrings.SavedRingsActivity;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class SetupActivity extends BaseFragmentActivity implements ViewDelegate {
	
	private static final String TAG = SetupActivity.class.getName();
	private static final boolean DEBUG = true;
	private static final String APP_SETTINGS = "app_settings";
	private static final String APP_SETTINGS_LAST_OPENED_DATE = "app_settings_last_opened_date_v2.0";
	private static void logd(String msg) {
		if ( DEBUG ) {
			Log.d(TAG, msg);
		}	
	};
	
	private DevHelper _devHelper;
	Handler handler = new Handler();
	private boolean showOnboarding = false;
	
	private BaseTiffanyDialog dialog = null;
	

	public static void start(Context ctx) {
		final Intent intent = new Intent(ctx, SetupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(intent);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        logd("\n**********\n START TCO RING FINDER APP \n\n");
		
		super.onCreate(savedInstanceState, R.layout.setup_activity);

		logd("startup: screenLayout " + AppUtils.getScreenMask() + " screen density " + AppUtils.getScreenDensityStg());
		logd("startup: screen width " + this.getWindowManager().getDefaultDisplay().getWidth());
		
		// initalize Crashlytics
		Fabric.with(this, new Crashlytics());
		
		// sync UDID
		OpenUDID_manager.sync(this);
			
		// when a dev helper is present, let it replace the server connection wrapper
		if (_devHelper != null) {
			shortCircuitServerConnectionWrapper();
		}

		updateSettings();
		
        mainStart();

        GAServiceManager.getInstance().setDispatchPeriod(0);
        
        updateSettings();
	}
	
	
	/**
	 * Core initialization of activity, including UDID and download of structural data.
	 */
	private void mainStart() {
		
		logd(">>>>> mainStart on thread " + Thread.currentThread().getId() + ":" + Thread.currentThread().getName());
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				
				// switch to ui thread
				handler.post(new Runnable() 
				{
					public void run() 
					{
						// reconfig locale if needed -- if this is the initial startup, set the value
						final String userRegionCode = AppUtils.getLocale();
						logd("First Run:: User regionCode::"+userRegionCode);
						final String appLanguage = EngagementApp.instance().getLanguage();
						final String appCountry = EngagementApp.instance().getCountry();
						final String appRegionCode = EngagementApp.instance().getRegionCode();
						final String userLanguage = Locale.getDefault().getLanguage();
						final String userCountry = Locale.getDefault().getCountry();
						logd("App language"+appLanguage);
						logd("App country"+appCountry);
						logd("App regionCode"+appRegionCode);
						logd("User langugage ::"+userLanguage);
						logd("User Country::"+userCountry);
						
						if ((appLanguage.equalsIgnoreCase("NOT_SET")) || (appCountry.equalsIgnoreCase("NOT_SET"))) 
						{
							/*
							 * First time launch of the app 
							 * 1. Check for supported regioncodes.
							 * 2. If the regionCode is not suppored, check for countryCode.
							 * 3. Else default to international English.
							 */
							if(!findSupportedRegionCode(userRegionCode)){
								final int index = findSupportedCountry(userCountry);
								if(index >= 0){
									AppUtils.LocaleInfo info = AppUtils.getSupportedLocaleInfo(SetupActivity.this, index);
									AppUtils.saveLanguage(info.language,info.country,info.regionCode);
								}else{
									AppUtils.saveLanguage("en","INTL","en_INTL");
								}
							}else{
								AppUtils.saveLanguage(userLanguage,userCountry,userRegionCode);
							}
						} 
						else if (!appRegionCode.equals(userRegionCode) && !EngagementApp.instance().didUserSelectLocale()) {
							// device locale changed and the user never picked one explicitly: reset and start over
							logd("locale changed, user has not explicitely set one");
							EngagementApp.instance().setLanguage("NOT_SET");
							EngagementApp.instance().setCountry("NOT_SET");
							mainStart();
							return;
						}
						logd("App Locale::"+EngagementApp.instance().getLocale());
						AppUtils.configureLanguage();

						// kick off download of content
						getCtrl().downloadAndBuildDataStructure();

						// while this is transpiring, let's use the moment to get UDID
						boolean done = false;
						int cnt = 0;
						while (done == false && cnt < 2) {
							logd("waiting for udid - check " + cnt);
							done = OpenUDID_manager.isInitialized();
							cnt++;						
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {}
						}

						logd("UDID " + OpenUDID_manager.getOpenUDID());
						
					}
				});
			}
		}, 250);

	}
	/**
	 * Method used to find a country code is supported in the app
	 * @param country String value for the Country
	 * @return index of the supported country, or -1 if the country is not supported
	 */
	private int findSupportedCountry(String country){
		int appropriateIndex = -1;
		final String[] supportedCountries = AppUtils.getSupportedCountries(SetupActivity.this);
		int index =0;
		for(String supported:supportedCountries){
			if(supported.equalsIgnoreCase(country)){
				appropriateIndex = index;
				break;
			}
			index ++;
		}
		return appropriateIndex;
	}
	/**
	 * Method used if the regionCode is supported in the app
	 * @param regionCode RegionCode
	 * @return boolean true/false depending upon if the locale is supported or not
	 */
	private boolean findSupportedRegionCode(String regionCode){
		final String[] supportedRegionCodes = AppUtils.getSupportedRegionCodes(SetupActivity.this);
		boolean supported = false;
          for(String validRegionCode: supportedRegionCodes){
        	  if(regionCode.equalsIgnoreCase(validRegionCode)){
        		  supported = true;
        		  break;
        	  }
          }
       return supported;
	}
	
	@Override
	public void handleResponse(Response response) {
		switch (response.getTaskKey()) {
			case DOWNLOAD_AND_BUILD_DATA_STRUCTURE: {
				if (response.getData() != null && response.getData().toString().equals("success")) {
					handler.post(new Runnable() {
						public void run() {
							if ( getIntent().hasExtra("push_extra_deeplink")) {
								handleDeepLink();
								finish();
							}
							else {
								if ( _devHelper == null ) {
							    		    if ( showOnboarding ) {
							    			OnboardingActivity.start(SetupActivity.this);
							    		    }
							    		    else {
							    			HomeScreenActivity.start(SetupActivity.this);
							    		    }
								}
								else {
								    _devHelper.startFirstActivity(SetupActivity.this);
								}
								finish();
							}
						}
					});	
				} else {
					dialog = new BaseTiffanyDialog(this, getString(R.string.no_locale_title), getString(R.string.no_locale_msg));
					dialog.addListener(new BaseTiffanyDialog.DialogOnClickListener() {
						public void onDialogClick() {
							AppUtils.saveLanguage("en","US","en_US");
							AppUtils.configureLanguage();
							mainStart();
						}
					});
					dialog.show();
				}
				break;
			}
			default: {
				handler.post(new Runnable() {
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						mainStart();
					}
				});
				break;
			}
		}
	}


	private void handleDeepLink() {
		
		try {
			final Class<?> clazz = Class.forName(getIntent().getStringExtra("push_extra_deeplink"));
			// A push notification opens only the circle or the saved rings; any other class opens home.
			if (clazz != MyCircleActivity.class && clazz != SavedRingsActivity.class) {
				HomeScreenActivity.start(this);
				return;
			}
			final Intent i = new Intent(this, clazz);
			i.putExtras(getIntent().getExtras());
			startActivity(i);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			HomeScreenActivity.start(this);
		}
		
	}

	
	@Override
	public void handleTaskError(Response response) {
		
		// don't do anything
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
		checkForUpdates();
	}

	
	// hockeyapp crash logging
	private void checkForCrashes() {
		CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
	}

	
	// hockeyapp updating
	private void checkForUpdates() {
		UpdateManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
	}
	
	private void shortCircuitServerConnectionWrapper() {
		final DefaultController ctrl = (DefaultController)EngagementApp.instance().getController(this);
		if (_devHelper != null) {		
			ctrl.setServerConnectionWrapper(_devHelper.getShortCircuitConnectionWrapper());
		}
	}
	
	/**
	 * If this is the first time the app has been opened or if the user hasn't used the app
	 * for more than 60 days, display Onboarding instead of the normal Home Screen.
	 */
	private void updateSettings(){
		long lastOpenedDate = 0;
		SharedPreferences settings = getSharedPreferences(APP_SETTINGS, 0);
		lastOpenedDate = settings.getLong(APP_SETTINGS_LAST_OPENED_DATE, 0);
		
		long timeDifference = System.currentTimeMillis() - lastOpenedDate ;
		long timeLimit;
		
		if(getCtrl().isDevModeEnabled()){
			// In Dev mode, display onboarding screen if time difference is more than 10 Minutes
			timeLimit = TimeUnit.MILLISECONDS.convert(10, TimeUnit.MINUTES);
		}else{
			// In Production mode, display onboarding screen if time difference is more than 60 days
			timeLimit = TimeUnit.MILLISECONDS.convert(60, TimeUnit.DAYS);
		}
		
		if(timeDifference > timeLimit){
			showOnboarding = true;
		}
		
		SharedPreferences.Editor edt = settings.edit();
		edt.putLong(APP_SETTINGS_LAST_OPENED_DATE, System.currentTimeMillis());
		edt.commit();
	}
}
