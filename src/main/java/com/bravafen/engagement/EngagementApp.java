/*
 * Holds app-wide state for the engagement app: a static handle to the running Application, one
 * private SharedPreferences store behind typed getters and setters, and lazily built singletons
 * for analytics, the app controller and the module factory. onCreate must run before any
 * preference accessor, because _prefs is only assigned there. The module configuration and factory
 * are static, so they are shared across instances, and the factory captures whichever
 * configuration exists on its first request. The transition getters return a one-shot value and
 * then fall back to the fade animations.
 */
package com.bravafen.engagement;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.analytics.tracking.android.GAServiceManager;
import com.bravafen.engagement.core.AnalyticsTracking;
import com.bravafen.engagement.core.DefaultAnalyticsTracker;
import com.bravafen.engagement.core.OpenUDID_manager;
import com.bravafen.engagement.core.ViewDelegate;
import com.bravafen.engagement.module.ModuleConfiguration;
import com.bravafen.engagement.module.ModuleFactory;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class EngagementApp extends Application {
    private static final String TAG = EngagementApp.class.getName();

    private static final String PREFS_NAME = "engagement_prefs";
    private static final String AUTH_TOKEN = "auth-token";
    private static final String USER_ID = "userId";
    private static final String RING_SIZE = "ring-size";
    private static final String REGION_CODE = "region";
    private static final String WEB_CUSTOMER_ID = "web-customer-id";
    private static final String NOT_LOGGED_IN_RING_LIST = "not-logged-in-ring-list";
    private static final String FIRST_TIME_IN_TRY_IT_ON_ACTIVITY = "first-time-try-it-on-activity";
    private static final String FIRST_TIME_IN_PREVIEW_ACTIVITY = "first-time-preview-activity";
    private static final String LANGUAGE = "language";
    private static final String COUNTRY = "country";

    private static final String USER_LOCALE_PREF = "userLocalePref";

    public static final int DEFAULT_USER_ID = -1;

    /**
     * Defaults that getNextInTransition and getNextOutTransition restore after each read, so a
     * custom animation applies to one transition only.
     */
    private int nextInTransition = R.anim.activity_fadein;
    private int nextOutTransition = R.anim.activity_fadeout;

    private SharedPreferences _prefs;
    private AppController _ctrl;
    private AnalyticsTracking tracking;
    private static EngagementApp _app;

    private static ModuleConfiguration _moduleConfiguration;
    private static ModuleFactory _moduleFactory;

    private boolean devMode = false;

    private static void logd(String message) {
        Log.d(TAG, message);
    }

    /**
     * Returns null until onCreate has run and stored this instance.
     */
    public static EngagementApp instance() {
        return _app;
    }

    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        _app = this;
        _prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        GAServiceManager.getInstance().setDispatchPeriod(0);

        ImgCacheHelper.initImageLoader(getApplicationContext());

        enableHttpResponseCache();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void enableHttpResponseCache() {
        // 5 * 1024 * 1024 = 5,242,880 bytes, kept in an "http" folder under the app cache
        // directory.
        long httpCacheSize = 5 * 1024 * 1024; // 5 MiB
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
            logd("Created response cache");
        } catch (Exception httpResponseCacheNotAvailable) {
            logd("no cache available");
        }
    }

    public boolean isDebuggable() {
        // Masks the application flags with FLAG_DEBUGGABLE; any nonzero result means the build is
        // marked debuggable.
        return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public AnalyticsTracking getAnalyticsTracker() {
        // lazy load tracking obj
        if (tracking == null) {
            tracking = new DefaultAnalyticsTracker();
        }
        return tracking;
    }

    /**
     * Builds the controller once with the shared module factory, then rebinds it to the given view
     * delegate on every call, so the most recent caller's delegate is the one in use.
     */
    public AppController getController(ViewDelegate viewDelegate) {
        if (_ctrl == null) {
            _ctrl = new DefaultController(getModuleFactory());
        }
        _ctrl.setViewDelegate(viewDelegate);
        return _ctrl;
    }

    /**
     * Replaces the cached controller; the next getController call binds its delegate to this one
     * instead of building a default.
     */
    public void setController(AppController ctrl) {
        _ctrl = ctrl;
    }

    private ModuleConfiguration getModuleConfiguration() {
        if (_moduleConfiguration == null) {
            _moduleConfiguration = new DefaultModuleConfiguration();
        }

        return _moduleConfiguration;
    }

    /**
     * Takes effect only if called before the first getModuleFactory call, because the factory is
     * built once from the configuration present at that time.
     */
    public void setModuleConfiguration(ModuleConfiguration configuration) {
        _moduleConfiguration = configuration;
    }

    public ModuleFactory getModuleFactory() {
        if (_moduleFactory == null) {
            _moduleFactory = new ModuleFactory(this.getModuleConfiguration());
        }
        return _moduleFactory;
    }

    public boolean isDevModeEnabled() {
        return devMode;
    }

    public void setDevMode(boolean mode) {
        devMode = mode;
    }

    public String getUDID() {
        return OpenUDID_manager.getOpenUDID();
    }

    /**
     * The preference setters use commit(), which writes synchronously, so a getter called right
     * afterwards sees the new value.
     */
    public void setAuthToken(String token) {
        _prefs.edit().putString(AUTH_TOKEN, token).commit();
    }

    public String getAuthToken() {
        return _prefs.getString(AUTH_TOKEN, null);
    }

    public void setUserId(int userId) {
        _prefs.edit().putInt(USER_ID, userId).commit();
    }

    public int getUserId() {
        // Returns DEFAULT_USER_ID (-1) when no user id has been stored.
        return _prefs.getInt(USER_ID, DEFAULT_USER_ID);
    }

    public void setRingSize(String size) {
        _prefs.edit().putString(RING_SIZE, size).commit();
    }

    public String getRingSize() {
        return _prefs.getString(RING_SIZE, null);
    }

    public void setRegionCode(String regionCode) {
        _prefs.edit().putString(REGION_CODE, regionCode).commit();
    }

    public String getRegionCode() {
        // Falls back to "en_US" when no region has been saved.
        return _prefs.getString(REGION_CODE, "en_US");
    }

    public void setUserSelectedLocale() {
        _prefs.edit().putBoolean(USER_LOCALE_PREF, true).commit();
    }

    public boolean didUserSelectLocale() {
        return _prefs.getBoolean(USER_LOCALE_PREF, false);
    }

    public void setLanguage(String languageCode) {
        // Null or empty codes are ignored, so a stored language can be replaced but never cleared
        // through this method.
        if (!TextUtils.isEmpty(languageCode)) {
            _prefs.edit().putString(LANGUAGE, languageCode).commit();
        }
    }

    public String getLanguage() {
        return _prefs.getString(LANGUAGE, "NOT_SET");
    }

    public void setCountry(String country) {
        if (!TextUtils.isEmpty(country)) {
            _prefs.edit().putString(COUNTRY, country).commit();
        }
    }

    public String getCountry() {
        return _prefs.getString(COUNTRY, "NOT_SET");
    }

    public Locale getLocale() {
        // Built from the stored language and country; when either was never set, the "NOT_SET"
        // default is passed to the Locale constructor as is.
        return new Locale(getLanguage(), getCountry());
    }

    public void addNotLoggedInRingToList(String ringSku) {
        // Keeps the SKUs as one comma-joined string and does not check for duplicates; adding "A"
        // and then "B" stores "A,B", and adding "A" again stores "A,B,A".
        String savedRings = _prefs.getString(NOT_LOGGED_IN_RING_LIST, null);
        if (savedRings == null) {
            _prefs.edit().putString(NOT_LOGGED_IN_RING_LIST, ringSku).commit();
        } else {
            _prefs.edit().putString(NOT_LOGGED_IN_RING_LIST, savedRings + "," + ringSku).commit();
        }
        // Reads the list back after committing so the log line shows the stored value.
        String list = _prefs.getString(NOT_LOGGED_IN_RING_LIST, null);
        logd("User NOT logged in adding ring '" + ringSku + "' to the not logged in list, list is now '" + list + "'");
    }

    public String getNotLoggedInRingList() {
        return _prefs.getString(NOT_LOGGED_IN_RING_LIST, null);
    }

    public void clearNotLoggedInRingList() {
        // A null value removes the key, so getNotLoggedInRingList returns null again and the next
        // add starts a new list.
        _prefs.edit().putString(NOT_LOGGED_IN_RING_LIST, null).commit();
    }

    public void setFirstTimeInTryItOnActivity(boolean value) {
        _prefs.edit().putBoolean(FIRST_TIME_IN_TRY_IT_ON_ACTIVITY, value).commit();
    }

    public boolean isFirstTimeInTryItOnActivity() {
        // Reads true until the flag is explicitly set to false.
        return _prefs.getBoolean(FIRST_TIME_IN_TRY_IT_ON_ACTIVITY, true);
    }

    public void setFirstTimeInPreviewActivity(boolean value) {
        _prefs.edit().putBoolean(FIRST_TIME_IN_PREVIEW_ACTIVITY, value).commit();
    }

    public boolean isFirstTimeInPreviewActivity() {
        return _prefs.getBoolean(FIRST_TIME_IN_PREVIEW_ACTIVITY, true);
    }

    public int getResourceId(String name, String type) {
        // Looks the name up in this app's package; getIdentifier returns 0 when no resource
        // matches.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    public void setWebCustomerId(String webCustomerId) {
        _prefs.edit().putString(WEB_CUSTOMER_ID, webCustomerId).commit();
    }

    public String getWebCustomerId() {
        // Unlike the other string getters, this one never returns null.
        String webCustomerId = _prefs.getString(WEB_CUSTOMER_ID, null);
        if (webCustomerId == null) {
            // There is no need to return null in case something tries to use webCustomerId
            // before it is populated.
            webCustomerId = "";
        }
        return webCustomerId;
    }

    public void setNextInTransition(int transitionId) {
        nextInTransition = transitionId;
    }

    public int getNextInTransition() {
        // Saves the pending animation, resets the field to fade-in, then returns the saved one;
        // after setNextInTransition(x), the first call returns x and later calls return
        // activity_fadein until it is set again.
        int temp = nextInTransition;
        nextInTransition = R.anim.activity_fadein;
        return temp;
    }

    public void setNextOutTransition(int transitionId) {
        nextOutTransition = transitionId;
    }

    public int getNextOutTransition() {
        // Same one-shot read as getNextInTransition, with activity_fadeout as the fallback.
        int temp = nextOutTransition;
        nextOutTransition = R.anim.activity_fadeout;
        return temp;
    }

    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.bravafen.engagement",
                    PackageManager.GET_SIGNATURES);
            // Logs one Base64-encoded SHA digest per signing certificate found for the package.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("hashkey:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
}
