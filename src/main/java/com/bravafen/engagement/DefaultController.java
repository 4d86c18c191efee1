/*
 * Acts as the app's one controller. Each public operation either answers from EngagementApp
 * settings or the stored configuration, or starts an asynchronous AbstractTask that uses the
 * server, storage or file modules looked up through the static ModuleFactory. Results come back
 * through a TaskListener, usually a CtrlTaskListener wrapping the ViewDelegate current when the
 * task was built, so setViewDelegate must be called before any task starts. Plain server calls go
 * through executeDefaultServerTask, while the inner task classes chain several requests or mix
 * storage and server work. Login tries GCM, then ADM, then no push registration, and every path
 * ends in LogIntoAccountTask.
 */
package com.bravafen.engagement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gcm.GCMRegistrar;
import com.oblatix.bitlyj.Url;
import com.bravafen.engagement.adm.ADMMessage;
import com.bravafen.engagement.core.AbstractTask;
import com.bravafen.engagement.core.ErrorCode;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.core.TaskListener;
import com.bravafen.engagement.core.ViewDelegate;
import com.bravafen.engagement.model.Appointment;
import com.bravafen.engagement.model.CircleContainer;
import com.bravafen.engagement.model.CircleInvitation;
import com.bravafen.engagement.model.CircleMember;
import com.bravafen.engagement.model.Filter;
import com.bravafen.engagement.model.FilterMgr;
import com.bravafen.engagement.model.JsonResultAppointmentConsultForm;
import com.bravafen.engagement.model.JsonResultCall;
import com.bravafen.engagement.model.JsonResultConfig;
import com.bravafen.engagement.model.JsonResultConsult;
import com.bravafen.engagement.model.JsonResultWebconsult;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.model.Ring;
import com.bravafen.engagement.module.FileModule;
import com.bravafen.engagement.module.ModuleFactory;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.ConnectionWrapper;
import com.bravafen.engagement.module.server.ServerModule;
import com.bravafen.engagement.module.server.request.AcceptInvitationToCircleRequest;
import com.bravafen.engagement.module.server.request.AccountLoginRequest;
import com.bravafen.engagement.module.server.request.AddCommentToRingRequest;
import com.bravafen.engagement.module.server.request.AddRingToRingListRequest;
import com.bravafen.engagement.module.server.request.CancelAppointmentRequest;
import com.bravafen.engagement.module.server.request.ChangeNameRequest;
import com.bravafen.engagement.module.server.request.ChangePartnerNameRequest;
import com.bravafen.engagement.module.server.request.ChangePasswordRequest;
import com.bravafen.engagement.module.server.request.CreateAccountRequest;
import com.bravafen.engagement.module.server.request.DeleteTryItOnPhotoRequest;
import com.bravafen.engagement.module.server.request.FacebookLoginRequest;
import com.bravafen.engagement.module.server.request.FetchAppointmentConsultRequest;
import com.bravafen.engagement.module.server.request.FetchCircleRequest;
import com.bravafen.engagement.module.server.request.FetchMyCircleRequest;
import com.bravafen.engagement.module.server.request.FetchRingPriceRequest;
import com.bravafen.engagement.module.server.request.FetchSavedRingRequest;
import com.bravafen.engagement.module.server.request.FetchSavedRingsDashboard;
import com.bravafen.engagement.module.server.request.FetchSavedRingsListRequest;
import com.bravafen.engagement.module.server.request.FetchTryItOnRingPicturesRequest;
import com.bravafen.engagement.module.server.request.FetchUserSettingsRequest;
import com.bravafen.engagement.module.server.request.InviteMemberToMyCircleRequest;
import com.bravafen.engagement.module.server.request.LeaveCircleRequest;
import com.bravafen.engagement.module.server.request.LogoutRequest;
import com.bravafen.engagement.module.server.request.NotifyEngagementRequest;
import com.bravafen.engagement.module.server.request.PickedThisRingRequest;
import com.bravafen.engagement.module.server.request.PostDeviceRequest;
import com.bravafen.engagement.module.server.request.RemoveMemberFromMyCircle;
import com.bravafen.engagement.module.server.request.RemoveRingToRingListRequest;
import com.bravafen.engagement.module.server.request.ReorderRequest;
import com.bravafen.engagement.module.server.request.ResetPasswordRequest;
import com.bravafen.engagement.module.server.request.RingLikedRequest;
import com.bravafen.engagement.module.server.request.SendApptConsultFormDataRequest;
import com.bravafen.engagement.module.server.request.SetPartnersNameRequest;
import com.bravafen.engagement.module.server.request.UpdateNotificationSettingRequest;
import com.bravafen.engagement.module.server.request.UploadTryItOnPhotoRequest;
import com.bravafen.engagement.module.server.request.UploadUserPhotoRequest;
import com.bravafen.engagement.module.storage.StorageMgr;
import com.bravafen.engagement.precache.ImgHandler;
import com.bravafen.engagement.tasks.DownloadAndBuildDataStructuresTask;
import com.bravafen.engagement.tasks.ScheduleAppointmentTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DefaultController implements AppController {

	/**
	 * Constant true, so every logd call, including those from the inner task classes, writes a
	 * debug entry tagged with this class's full name.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = DefaultController.class.getName();
	private static void logd(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Static, so every DefaultController shares one factory and each new instance replaces it; the
	 * module getters and inner tasks read this field at the moment they run, not when they were
	 * created.
	 */
	private static ModuleFactory _moduleFactory;
	
	public DefaultController(ModuleFactory moduleFactory) {
		_moduleFactory = moduleFactory;
	}

	/**
	 * The server module is looked up afresh from the factory here, as on every call, and the
	 * wrapper is handed straight to it.
	 */
	public void setServerConnectionWrapper(ConnectionWrapper wrapper) {
		getServerModule().setConnectionWrapper(wrapper);
	}
	
	/**
	 * CtrlTaskListener and the one-argument DefaultServerTask copy this value when they are built,
	 * while the anonymous listeners read it when their callback fires; it is null until
	 * setViewDelegate runs, so that call must come before the first task.
	 */
	private ViewDelegate viewDelegate;
	/**
	 * Null until defineFilterMgr runs; it is then created empty and filled on a background thread
	 * by DefineFilterMgr.
	 */
	private FilterMgr filterMgr;
	
	/**
	 * Read from EngagementApp on each call rather than kept here; null means no user is logged in,
	 * which is the test isUserLoggedIn uses.
	 */
	private String getAuthToken() {
		return EngagementApp.instance().getAuthToken();
	}
	
	@Override
	public void setViewDelegate(ViewDelegate viewDelegate) {
		this.viewDelegate = viewDelegate;
	}
	
	/**
	 * Each module getter asks the factory on every call and casts the result, so the factory must
	 * map each ModuleKey to the matching type or the cast throws ClassCastException.
	 */
	private ServerModule getServerModule() {
		return (ServerModule)_moduleFactory.getModule(ModuleKey.SERVER_MODULE);
	}

	private StorageMgr getStorageMgr() {
		return (StorageMgr)_moduleFactory.getModule(ModuleKey.STORAGE_MODULE);
	}

	private FileModule getFileModule() {
		return (FileModule)_moduleFactory.getModule(ModuleKey.FILE_MODULE);
	}
	
	private ImgCacheHelper getImageModule() {
		return (ImgCacheHelper)_moduleFactory.getModule(ModuleKey.IMAGE_MGR_2_MODULE);
	}

	/**
	 * Returns the module's toString, or null when the factory holds no module for the key.
	 */
	@Override
	public String pingModule(ModuleKey key) {
		String rtn = null;
		com.bravafen.engagement.module.Module module = _moduleFactory.getModule(key);
		if (module != null) {
			rtn = module.toString();
		}
		return rtn;
	}
	
	/**
	 * Does the same as resetServerConnection: it only resets the server module.
	 */
	@Override
	public void memoryDump() {
		getServerModule().reset();
	}
	
	@Override
	public void resetServerConnection() {
		getServerModule().reset();
	}
	
	/**
	 * Healthy means only that the stored data mapping is not empty; the network and the auth token
	 * are not checked.
	 */
	@Override
	public boolean isAppHealthy() {
		boolean healthy = true;
		if (getStorageMgr().isDataMappingEmpty()) {
			healthy = false;
		}
		return healthy;
	}
	
	@Override
	public void enableDevMode(boolean enabled) {
		EngagementApp.instance().setDevMode(enabled);
	}
	
	@Override
	public boolean isDevModeEnabled() {
		return EngagementApp.instance().isDevModeEnabled();
	}
	
	/**
	 * The saved rings are dropped from local storage only; no server request is made to remove
	 * them before the configuration is downloaded again.
	 */
	@Override
	public void setRegionCode(String regionCode) {
		EngagementApp.instance().setRegionCode(regionCode);
		
		// Clear configuration and saved rings
		getStorageMgr().clearConfiguration();
		getStorageMgr().removeSavedRings();
		
		// Re-download the configuration & build data structures with the new region code to ensure that everything
		// matches
		downloadAndBuildDataStructure();
	}
	
	@Override
	public boolean isRegionCodeUS() {
		// Exact, case-sensitive comparison, so "en-US" or "en_us" do not match; if EngagementApp
		// returned a null region code this call would throw NullPointerException.
		return EngagementApp.instance().getRegionCode().equals("en_US"); 
	}
	
	@Override
	public boolean isRegionCodeUSorGB() {
		return ((EngagementApp.instance().getRegionCode().equals("en_US")) ||
				(EngagementApp.instance().getRegionCode().equals("en_GB"))); 
	}
	
	@Override
	public boolean isRegionCodeAsian() {
		// True for exactly five codes; any other value, such as a bare "ja" or "zh_CN", gives
		// false.
		return (EngagementApp.instance().getRegionCode().equals("ja_JP") ||
				EngagementApp.instance().getRegionCode().equals("zh-Hans_CN") ||
				EngagementApp.instance().getRegionCode().equals("zh-Hant_HK") ||
				EngagementApp.instance().getRegionCode().equals("zh-Hant_TW") ||
				EngagementApp.instance().getRegionCode().equals("ko_KR"));
	}
	
	@Override
	public boolean isRegionCode(String regionCode) {
		return EngagementApp.instance().getRegionCode().equals(regionCode); 
	}

	@Override
	public String getRegionCode() {
		return EngagementApp.instance().getRegionCode();
	}

	/**
	 * The server module builds the URL from the token; InviteToCircleTask uses this method to get
	 * the link it shortens.
	 */
	@Override
	public String getInvitationURL(String invitationToken) {
		return getServerModule().getInvitationURL(invitationToken);
	}
	
	@Override
	public boolean doesRegionSupportTiffanyDifferenceVideos() {
		// Load video if region is en_US OR en_GB OR en_CA OR en_AU OR en_IE OR en_INTL
		boolean rtn = false;
		// Read once here, whereas the isRegionCode methods call getRegionCode again for each
		// comparison.
		String region = EngagementApp.instance().getRegionCode();
		if (region.equals("en_US") ||
			region.equals("en_GB") ||
			region.equals("en_CA") ||
			region.equals("en_AU") ||
			region.equals("en_IE") ||
			region.equals("en_INTL")) {
			rtn = true;
		}
		return rtn;
	}
	
	/**
	 * True when the configuration has an in-store link in its webconsult block or an in-store
	 * consultation form. It is false when no configuration has been stored.
	 */
	@Override
	public boolean doesRegionHaveInstoreConsult() {
		boolean rtn = false;
		JsonResultConfig config = getConfig();
		if (config != null) {
			JsonResultWebconsult consult = config.webconsult;
			if (consult != null) {
				if (consult.instore != null) {
					rtn = true;
				}
				else {
					rtn = false;
				}
			}
			rtn = rtn || (config.consultData != null && config.consultData.instore != null);
		}
		return rtn;
	}
	
	/**
	 * True when the configuration has a phone link in its webconsult block or a phone consultation
	 * form.
	 */
	@Override
	public boolean doesRegionHavePhoneConsult() {
		boolean rtn = false;
		JsonResultConfig config = getConfig();
		if (config != null) {
			JsonResultWebconsult consult = config.webconsult;
			if (consult != null) {
				if (consult.phone != null) {
					rtn = true;
				}
				else {
					rtn = false;
				}
			}
			rtn = rtn || (config.consultData != null && config.consultData.phone != null);
		}
		return rtn;
	}
	
	/**
	 * The ring size lives in EngagementApp rather than storage, so the storage clears done by
	 * signOut and setRegionCode leave it untouched.
	 */
	@Override
	public void setRingSize(String ringSize) {
		EngagementApp.instance().setRingSize(ringSize);
	}
	
	@Override
	public String getRingSize() {
		return EngagementApp.instance().getRingSize();
	}

	@Override
	public void downloadAndBuildDataStructure() {
		// The listener forwards both outcomes to viewDelegate as it stands when the task finishes;
		// on success the view is told first and the server connection is reset afterwards.
		DownloadAndBuildDataStructuresTask task = 
			new DownloadAndBuildDataStructuresTask(getAuthToken(), _moduleFactory, new TaskListener(){

				@Override
				public void handleTaskError(Response response) {
					viewDelegate.handleTaskError(response);
				}

				@Override
				public void handleResponse(Response response) {
					DefaultController.logd("handle response from download and build data structures");
					viewDelegate.handleResponse(response);
					
					// Force disconnect from the server so that the next server request will 
					// re-establish the connection
					resetServerConnection();
				}});
		task.execute();
	}

	/**
	 * CreateAccountTask reports through LogInTaskListener, so a successful creation stores the
	 * returned auth token exactly as a login does.
	 */
	@Override
	public void createAccount(String name, String email, String password) {
		new CreateAccountTask(name, email, password, _moduleFactory, viewDelegate).execute();
	}

	@Override
	public void loginAccount(final String email, final String password) {
		
		// Set only when the GCM path has thrown and the ADM class can be loaded by name.
		boolean ADMAvailable = false;
		
		// Any exception from the device check or from starting registration, not only a missing
		// GCM, moves login to the ADM or no-push path below.
		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(EngagementApp.instance().getApplicationContext());
			GCMServiceConnection conn = new GCMServiceConnection(email, password, _moduleFactory, viewDelegate);
			conn.registerAndLogin();
		} catch (Exception e) {
			try {
				// if ADM SDK not available, this will throw ClassNotFoundException
				Class.forName( "com.amazon.device.messaging.ADM" );

				ADMAvailable = true;
			} catch (ClassNotFoundException ex) {
			}
			// With ADM, LogIntoAccountTask runs later from an ADMRegistrationListener callback;
			// without it, login starts at once with a null registration id, so the device is
			// posted without one.
			if (ADMAvailable) {
				logd("ADM API found, register with Amazon Device Messaging Service");
				ADMMessage.register(new ADMRegistrationListener(email, password));
			} else {
				logd("Unable to find GCM or ADM components, not registering with device messaging");
				new LogIntoAccountTask(email, password, null, _moduleFactory, viewDelegate).execute();
			}
		}
	}
	
	/**
	 * Follows the same three paths as loginAccount, carrying the Facebook token instead of email
	 * and password into each of them.
	 */
	@Override
	public void loginWithFacebook(String facebookAccessToken) {
		boolean ADMAvailable = false;
		
		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(EngagementApp.instance().getApplicationContext());
			GCMServiceConnection conn = new GCMServiceConnection(facebookAccessToken, _moduleFactory, viewDelegate);
			conn.registerAndLogin();
		} catch (Exception e) {
			try {
				// if ADM SDK not available, this will throw ClassNotFoundException
				Class.forName( "com.amazon.device.messaging.ADM" );

				ADMAvailable = true;
			} catch (ClassNotFoundException ex) {
			}
			if (ADMAvailable) {
				logd("ADM API found, register with Amazon Device Messaging Service");
				ADMMessage.register(new ADMRegistrationListener(facebookAccessToken));
			} else {
				logd("Unable to find GCM or ADM components, not registering with device messaging");
				new LogIntoAccountTask(facebookAccessToken, null, _moduleFactory, viewDelegate).execute();
			}
		}
	}

	/**
	 * The LogoutRequest receives the current token when it is constructed, before
	 * setAuthToken(null) below, which is why it must be built first even though the task runs
	 * later.
	 */
	@Override
	public void signOut() {
		// Call server to unregister device
		executeDefaultServerTask(TaskKey.ACCOUNT_LOGOUT, 
			new LogoutRequest(EngagementApp.instance().getAuthToken()));

		// Local sign-out does not wait for the logout task, so the token reset, GCM unregistration
		// and storage clears happen whatever the server answers.
		EngagementApp.instance().setAuthToken(null);
		EngagementApp.instance().setUserId(EngagementApp.DEFAULT_USER_ID);
		
		// Call gcmRegistrar to unregister device
		GCMRegistrar.unregister(EngagementApp.instance().getApplicationContext());
		
		//Logout from Facebook
		disconnectFromFacebook();
		
		//Clear cache 
		StorageMgr storageMgr = getStorageMgr();
		// Clears appointments, saved rings, groups, onboarding and all tables from storage;
		// calendar events are not touched here, unlike removeAllAppointments(Context).
		storageMgr.removeAllAppointments();
		storageMgr.removeSavedRings();
		storageMgr.removeAllGroups();
		storageMgr.removeOnboarding();
		storageMgr.removeAllTables();
	}
	
	/**
	 * Disconnect from Facebook
	 *
	 * This clears the Facebook access tokens from the app.
	 */
	private void disconnectFromFacebook() {

	    if (AccessToken.getCurrentAccessToken() == null) {
	        return; // already logged out
	    }

	    // Deleting /me/permissions revokes the app's grant through the Graph API;
	    // LoginManager.logOut runs in the callback without checking the response, so the local
	    // Facebook session ends whether or not the DELETE succeeded.
	    new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest
	            .Callback() {
	        @Override
	        public void onCompleted(GraphResponse response) {
	            LoginManager.getInstance().logOut();
	        }
	    }).executeAsync();
	}
	
	/**
	 * The calendar event is found by the appointment's date alone and removed before the stored
	 * appointment is deleted.
	 */
	public void removeAppointment(Context context, Appointment appt) {
		CalendarHelper calHelper = new CalendarHelper(context);
		long eventId = calHelper.getEventId(appt.getApptDate());
		calHelper.removeEvent(eventId);
		
		// Remove appointment from storage
		getStorageMgr().removeAppointment(appt);
	}
	
	/**
	 * Only calendar events are removed; the stored appointments that were read stay in storage
	 * until removeAllAppointments clears them.
	 */
	public void removeAllAppointmentsFromCalendar(Context context) {
		CalendarHelper calHelper = new CalendarHelper(context);
		
		// Get all the appointments from the cache
		List<Appointment> appts = getStorageMgr().fetchAppointments();
		for (Appointment appt : appts) {
			long eventId = calHelper.getEventId(appt.getApptDate());
			calHelper.removeEvent(eventId);
		}
	}
	
	/**
	 * Calendar first, because removeAllAppointmentsFromCalendar reads the stored appointments to
	 * find the events and would find none once storage is cleared.
	 */
	public void removeAllAppointments(Context context) {
		removeAllAppointmentsFromCalendar(context);

		// Remove all appointments from storage
		getStorageMgr().removeAllAppointments();
	}
	
	/**
	 * Unlike the one-argument form, this leaves calendar events alone and does not use the
	 * context.
	 */
	public void removeAllAppointments(Context context, int userId) {		
		// Remove all appointments for a user from storage
		getStorageMgr().removeAllAppointments(userId);
	}
	
	@Override
	public boolean isUserLoggedIn() {
		// user is logged in if auth token is not null
		return (EngagementApp.instance().getAuthToken() != null);
	}
	
	/**
	 * Gives the same answer as isRegionCodeUS, so only en_US allows these appointments.
	 */
	@Override
	public boolean allowFlagshipAppts() {
		return isRegionCodeUS();
	}
	
	@Override
	public void resetPassword(String email) {
		executeDefaultServerTask(TaskKey.RESET_PASSWORD, 
				new ResetPasswordRequest(email));
	}

	@Override
	public void changePassword(String oldPassword, String newPassword) {
		executeDefaultServerTask(TaskKey.CHANGE_PASSWORD, 
				new ChangePasswordRequest(oldPassword, newPassword));
	}
	
	@Override
	public void changeName(String newName) {
		executeDefaultServerTask(TaskKey.CHANGE_NAME, new ChangeNameRequest(newName));
	}
	
	@Override
	public void changePartnerName(String newPartnerName) {
		executeDefaultServerTask(TaskKey.CHANGE_PARTNER_NAME, new ChangePartnerNameRequest(newPartnerName));
	}
	
	@Override
	public void fetchImage(ImgHandler handler, String imageUri) {
		getImageModule();
		ImgCacheHelper.fetchImage(handler, imageUri);
	}
	
	/**
	 * The path is resolved to a File through the file module and uploaded as the user's avatar in
	 * a DefaultServerTask reporting to the current delegate.
	 */
	@Override
	public void uploadUserImage(String imageFilePath) {
		// Get file
		FileModule fileModule = (FileModule)_moduleFactory.getModule(ModuleKey.FILE_MODULE);
		File imgFile = fileModule.getFile(imageFilePath);
		executeDefaultServerTask(TaskKey.UPLOAD_USER_AVATAR_IMAGE, new UploadUserPhotoRequest(imgFile));
	}

	/**
	 * UploadTryItOnImageTask uploads a re-encoded copy of the photo rather than the file at
	 * imageFilePath whenever the copy can be written.
	 */
	@Override
	public void uploadTryItOnImage(String imageFilePath, String ringSku) {
		new UploadTryItOnImageTask(imageFilePath, ringSku, _moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	@Override
	public String getHandImageFilePath() {
		return getFileModule().getHandImageFilePath();
	}
	
	/**
	 * True while the hand image file exists, so a hand stored by saveHandImage is reused until
	 * deleteSavedHandImage removes it.
	 */
	@Override
	public boolean shouldUseSavedHandImage() {
		return getFileModule().doesHandImageFileExist();
	}
	
	@Override
	public File constructTryItOnImageFile() {
		return getFileModule().constructTryItOnImageFile();
	}
	
	@Override
	public void saveHandImage(byte[] imageBytes) {
		getFileModule().saveHandImage(imageBytes);
	}
	
	@Override
	public void deleteSavedHandImage() {
		getFileModule().deleteSavedHandImage();
	}
	
	@Override
	public void deleteSavedImage(String filePath) {
		getFileModule().deleteSavedFile(filePath);
	}
	
	@Override
	public String getFullUrl(String imgPath) {
		return getFileModule().getFullUrl(imgPath);
	}

	/**
	 * Each configuration getter reads the configuration from storage on every call and returns
	 * null, or false for flags, when no configuration or the needed sub-block is stored.
	 */
	@Override
	public String getTiffanyContactNumber() {
		String phoneNbr = null;
		JsonResultConfig config = getConfig();
		if (config != null) {
			JsonResultCall callData = config.callData;
			if (callData != null) {
				phoneNbr = callData.contactNumber;
			}
		}
		return phoneNbr;
	}
	
	@Override
	public String getHoursOfOperation() {
		String hours = null;
		JsonResultConfig config = getConfig();
		if (config != null) {
			JsonResultCall callData = config.callData;
			if (callData != null) {
				hours = callData.hoursText;
			}
		}
		return hours;
	}
	
	@Override
	public String getPrivacyPolicyUrl() {
		String url = null;
		JsonResultConfig config = getConfig();
		if (config != null) {
			url = config.privacyPolicy;
		}
		return url;
	}
	
	@Override
	public boolean getExpertConsult() {
		boolean rtn = false;
		JsonResultConfig config = getConfig();
		if (config != null) {
			rtn = config.expertconsult;
		}
		return rtn;
	}
	
	@Override
	public String getMobileurl() {
		String mobileurl = null;
		JsonResultConfig config = getConfig();
		if (config != null) {
			mobileurl = config.mobileurl;
		}
		return mobileurl;
	}
	
	@Override
	public String getOnboardingPath() {
		String onboardingPath = null;
		JsonResultConfig config = getConfig();
		if (config != null) {
			onboardingPath = config.onboardingPath;
		}
		return onboardingPath;
	}
	
	@Override
	public String getBridalJewelry() {
		String bridalJewelry = null;
		JsonResultConfig config = getConfig();
		if (config != null) {
			bridalJewelry = config.bridalJewelry;
		}
		return bridalJewelry;
	}
	
	/**
	 * Drops the first character of the stored link, so "/book" becomes "book"; a null link gives
	 * null, and a stored link must be non-empty because substring(1, 0) on "" throws.
	 */
	@Override
	public String getWebConsultByInStore() {
		String inStoreLink = null;
		JsonResultConfig config = getConfig();
		if (config != null) {
			JsonResultWebconsult webConsultData = config.webconsult;
			if (webConsultData != null) {
				inStoreLink = (webConsultData.instore == null) ? null : webConsultData.instore.substring(1, webConsultData.instore.length());
			}
		}
		return inStoreLink;
	}
	
	/**
	 * Uses the same first-character trim as getWebConsultByInStore, so "/call" becomes "call".
	 */
	@Override
	public String getWebConsultByPhone() {
		String byPhoneLink = null;
		JsonResultConfig config = getConfig();
		if (config != null) {
			JsonResultWebconsult webConsultData = config.webconsult;
			if (webConsultData != null) {
				byPhoneLink = (webConsultData.phone == null) ? null : webConsultData.phone.substring(1, webConsultData.phone.length());
			}
		}
		return byPhoneLink;
	}
	
	/**
	 * Like isEngagementRingPricesEnabled (engPrices) and isWeddingBandPricesEnabled (ecomPrices),
	 * this flag is false whenever no configuration is stored.
	 */
	@Override
	public boolean isEcomEnabled() {
		boolean rtn = false;
		JsonResultConfig config = getConfig();
		if (config != null) {
			rtn = config.ecom;
		}
		return rtn;
	}
	
	@Override
	public boolean isEngagementRingPricesEnabled() {
		boolean rtn = false;
		JsonResultConfig config = getConfig();
		if (config != null) {
			rtn = config.engPrices;
		}
		return rtn;
	}
	
	@Override
	public boolean isWeddingBandPricesEnabled() {
		boolean rtn = false;
		JsonResultConfig config = getConfig();
		if (config != null) {
			rtn = config.ecomPrices;
		}
		return rtn;
	}
	
	/**
	 * Not cached: every caller gets whatever storage holds at that moment, so a setRegionCode or a
	 * new download is seen at once.
	 */
	private JsonResultConfig getConfig() {
		return getStorageMgr().fetchConfiguration();
	}
	
	@Override
	public void fetchFilters() {
		new FetchFilterTask(_moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}

	@Override
	public void fetchFilterCategories() {
		new FetchFilterCategoriesTask(_moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	/**
	 * Returns the task's request id right after starting it, so the caller can match the later
	 * response, which carries that id, to this call.
	 */
	@Override
	public int fetchRingGroups(String[] filterList, ProductGroup.ProductType type) {
		AbstractTask task = new FetchGroupsByTypeTask(filterList, type, _moduleFactory, new CtrlTaskListener(viewDelegate));
		task.execute();
		return task.getRequestId();
	}

	@Override 
	public int fetchRingGroups(String[] ids) {
		AbstractTask task = new FetchGroupsByIdsTask(ids, _moduleFactory, new CtrlTaskListener(viewDelegate));
		task.execute();
		return task.getRequestId();
	}
	
	/**
	 * Rebuilds only when no manager exists or it is empty; the new manager is assigned before the
	 * loading task starts, so DefineFilterMgr finds a non-null object to lock and fill.
	 */
	@Override
	public void defineFilterMgr() {
		if ((filterMgr == null) || (filterMgr.isEmpty())) {
			logd("define filterMgr");
			filterMgr = new FilterMgr();
			// Read all the filters and groups into the filterMgr
			new DefineFilterMgr(_moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
		}
	}
	
	/**
	 * False until defineFilterMgr has run; while the manager is still loading, the answer comes
	 * from whatever filters and groups it holds so far.
	 */
	@Override
	public boolean isFilterCombinationValid(String[] filters) {
		return (filterMgr == null) ? false : filterMgr.isFilterCombinationValid(filters);
	}
	
	@Override
	public boolean isSkuSaved(String ringSku) {
		StorageMgr mgr = (StorageMgr)_moduleFactory.getModule(ModuleKey.STORAGE_MODULE);
		return mgr.isRingSaved(ringSku);
	}
	
	@Override 
	public int fetchRingGroup(String groupSku) {
		AbstractTask task = new FetchGroupTask(groupSku, _moduleFactory, new CtrlTaskListener(viewDelegate));
		task.execute();
		return task.getRequestId();
	}

	@Override
	public void fetchSavedRingsDashboard() {
		executeDefaultServerTask(TaskKey.FETCH_SAVED_RINGS_DASHBOARD, new FetchSavedRingsDashboard());
	}

	@Override
	public void fetchSavedRingsList(int circleId) {
		executeDefaultServerTask(TaskKey.FETCH_SAVED_RINGS_LIST, new FetchSavedRingsListRequest(circleId));
	}

	@Override
	public void fetchSavedRing(int circleId, String ringSku) {
		executeDefaultServerTask(TaskKey.FETCH_RING, 
			new FetchSavedRingRequest(circleId, ringSku));
	}
	
	@Override
	public void fetchTryItOnRingPictures(int circleId, String ringSku) {
		executeDefaultServerTask(TaskKey.FETCH_TRY_IT_ON_RING_PICTURES, 
			new FetchTryItOnRingPicturesRequest(circleId, ringSku));
	}

	@Override
	public void ringLiked(int circleId, String ringSku) {
		executeDefaultServerTask(TaskKey.RING_LIKED, 
				new RingLikedRequest(circleId, ringSku));
	}
	
	@Override
	public int fetchRingPrices(ProductGroup ringGroup) {
		AbstractTask task = new FetchRingPriceTask(ringGroup, _moduleFactory, new CtrlTaskListener(viewDelegate));
		task.execute();
		return task.getRequestId();
	}
	
	@Override
	public void fetchTiffanyDifference() {
		new FetchTiffanyDifferenceTask(_moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	@Override
	public void fetchOnboarding() {
		new FetchOnboardingTask(_moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	/**
	 * Returns the request id for matching; when no user is logged in, the task answers with
	 * TaskKey.NOT_SAVED_RING and makes no server call.
	 */
	@Override
	public int addRingToSavedRingsList(String ringSku) {
		AbstractTask task = new SaveRingToRingListTask(ringSku, _moduleFactory, new CtrlTaskListener(viewDelegate));
		task.execute();
		return task.getRequestId();
	}

	/**
	 * Uses its own listener so the ring leaves local storage only after the server reports
	 * success; on an error, storage is left unchanged and only the view is told.
	 */
	@Override
	public void removeRingFromSavedRingsList(final String ringSku) {
		DefaultServerTask task = 
				new DefaultServerTask(TaskKey.REMOVE_RING_TO_RING_LIST, 
						new RemoveRingToRingListRequest(ringSku), 
						new TaskListener() {

							@Override
							public void handleTaskError(Response response) {
								DefaultController.this.viewDelegate.handleTaskError(response);
							}

							@Override
							public void handleResponse(Response response) {
								// Remove the ring from the storage mgr
								DefaultController.this.getStorageMgr().removeRingFromSavedRings(ringSku);
								DefaultController.this.viewDelegate.handleResponse(response);
							}
					});
		task.execute();
	}
	
	@Override
	public void addCommentToRing(int circleId, String ringSku, String comment) {
		executeDefaultServerTask(TaskKey.ADD_COMMENT_TO_RING, 
				new AddCommentToRingRequest(circleId, ringSku, comment));
	}
	
	@Override
	public void pickedThisRing(String ringSku) {
		executeDefaultServerTask(TaskKey.PICKED_THIS_RING, 
				new PickedThisRingRequest(ringSku));
	}
	
	@Override
	public void fetchMyCircleInformation() {
		executeDefaultServerTask(TaskKey.FETCH_MY_CIRCLE_INFORMATION, 
				new FetchMyCircleRequest());
	}
	
	@Override
	public void fetchCircle(int circleId) {
		executeDefaultServerTask(TaskKey.FETCH_CIRCLE, 
				new FetchCircleRequest(circleId));
	}
	
	@Override
	public void setPartnersName(String name) {
		executeDefaultServerTask(TaskKey.SET_PARTNERS_NAME, 
				new SetPartnersNameRequest(name));
	}

	/**
	 * Goes through InviteToCircleTask, which adds a shortened link to the invitation the server
	 * returns.
	 */
	@Override
	public void inviteMemberToMyCircle(int myCircleUserId, String memberName) {
		new InviteToCircleTask(myCircleUserId, memberName, _moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	@Override
	public void removeMemberFromMyCircle(int circleId, CircleMember member) {
		executeDefaultServerTask(TaskKey.REMOVE_MEMBER_FROM_MY_CIRCLE, 
				new RemoveMemberFromMyCircle(circleId, member));
	}

	@Override
	public void acceptCircleInvitation(String circleToken) {
		executeDefaultServerTask(TaskKey.ACCEPT_CIRCLE_INVITATION, 
				new AcceptInvitationToCircleRequest(circleToken));
	}
	
	@Override
	public void leaveCircle(int circleId, String userToken) {
		executeDefaultServerTask(TaskKey.LEAVE_CIRCLE, 
				new LeaveCircleRequest(circleId, userToken));
	}
	
	@Override
	public void deleteTryItOnPhoto(int circleId, String ringSku, int pictureId) {
		executeDefaultServerTask(TaskKey.DELETE_TRY_IT_ON_PHOTO, 
				new DeleteTryItOnPhotoRequest(circleId, ringSku, pictureId));
	}
	
	/**
	 * Login state is read now, when the task is built, not when it runs in the background.
	 */
	@Override
	public void scheduleAppointment(Appointment appt) {
		DefaultController.logd("schedule appt");
		new ScheduleAppointmentTask(appt, isUserLoggedIn(), _moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}

	@Override
	public void fetchAppointments() {
		new FetchAppointmentsTask(_moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	@Override
	public void fetchAppointmentsForUser(int userId) {
		new FetchAppointmentsTask(userId, _moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	@Override
	public void cancelAppointment(Appointment appt) {
		new CancelAppointmentTask(appt, _moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	@Override
	public void fetchAppointmentCount(int userId) {
		new FetchAppointmentCountTask(userId, _moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	@Override
	public void fetchLastScheduledAppt(int userId) {
		new FetchLastScheduledAppointmentTask(userId, _moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	/**
	 * The three consult-form fetches share one task class, whose TaskKey picks the configuration
	 * URL; the international key has no URL branch in that task.
	 */
	@Override 
	public void fetchInstoreConsultForm() {
		new FetchAppointmentConsultFormTask(TaskKey.FETCH_INSTORE_CONSULT_FORM, _moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	@Override 
	public void fetchPhoneConsultForm() {
		new FetchAppointmentConsultFormTask(TaskKey.FETCH_PHONE_CONSULT_FORM, _moduleFactory, new CtrlTaskListener(viewDelegate)).execute();		
	}
	
	@Override
	public void fetchIntlConsultForm() {
		new FetchAppointmentConsultFormTask(TaskKey.FETCH_INTL_CONSULT_FORM, _moduleFactory, new CtrlTaskListener(viewDelegate)).execute();		
	}
	
	@Override 
	public void sendApptConsultFormData(JsonResultAppointmentConsultForm formConfiguration, HashMap<String, Object> formData) {
		executeDefaultServerTask(TaskKey.SEND_APPT_CONSULT_FORM, 
				new SendApptConsultFormDataRequest(formConfiguration, formData));
	}
	
	@Override 
	public void fetchUserSettings() {
		executeDefaultServerTask(TaskKey.FETCH_USER_SETTINGS, new FetchUserSettingsRequest());
	}
	
	@Override
	public void updateNotificationSetting(String key, boolean value) {
		executeDefaultServerTask(TaskKey.UPDATE_NOTIFICATION_SETTING, new UpdateNotificationSettingRequest(key, value));
	}
	
	/**
	 * Sends one request per notification key, six in all, through UpdateAllNotificationsTask; only
	 * the last response reaches the view.
	 */
	@Override
	public void updateAllNotificationSettins(boolean value) {
		new UpdateAllNotificationsTask(value, _moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	/**
	 * NotifyEngagementTask first checks that the user's circle is live before sending the notify
	 * request.
	 */
	@Override
	public void notifyEngagement() {
		new NotifyEngagementTask(_moduleFactory, new CtrlTaskListener(viewDelegate)).execute();
	}
	
	/**
	 * The task's listener is a CtrlTaskListener over the viewDelegate current at this call.
	 */
	private void executeDefaultServerTask(TaskKey key, AbstractServerRequest request) {
		new DefaultServerTask(key, request).execute();
	}
	
	@Override
	public void reOrderSavedRing(String skus) {
		executeDefaultServerTask(TaskKey.REORDER_SAVED_RING, new ReorderRequest(skus));
	}
	
	
	/**
	 * Binds to one ViewDelegate at construction, so a later setViewDelegate does not redirect
	 * tasks that have already been built.
	 */
	class CtrlTaskListener implements TaskListener {
		private ViewDelegate delegate;
		public CtrlTaskListener(ViewDelegate delegate) {
			this.delegate = delegate;
		}
		@Override
		public void handleResponse(Response response) {
			delegate.handleResponse(response);
		}

		@Override
		public void handleTaskError(Response response) {
			delegate.handleTaskError(response);
		}
	}
	
	/**
	 * Runs one server request on the background thread and passes the outcome to the listener; the
	 * task key and request come from the caller.
	 */
	class DefaultServerTask extends AbstractTask {

		AbstractServerRequest request;
		public DefaultServerTask(TaskKey taskKey, AbstractServerRequest request) {
			// The short form reports to the controller's viewDelegate as it is when this task is
			// constructed.
			this(taskKey, request, new CtrlTaskListener(viewDelegate));
		}
		
		public DefaultServerTask(TaskKey taskKey, AbstractServerRequest request, TaskListener listener) {
			super(taskKey, _moduleFactory, listener);
			this.request = request;
		}

		@Override
		protected Response doInBackground(Void... params) {
			return constructResponse(getServerModule().processRequest(request));
		}
	}
	
	/**
	 * Loads every stored filter and ring group into filterMgr, which is what
	 * isFilterCombinationValid answers from.
	 */
	class DefineFilterMgr extends AbstractTask {

		public DefineFilterMgr(ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.DEFINE_FILTER_MGR, moduleFactory, listener);
		}
		
		@Override
		protected Response doInBackground(Void... params) {
			StorageMgr mgr = getStorageMgr();
			// Locks the manager object that exists when the task runs, which defineFilterMgr has
			// assigned before starting the task.
			synchronized(filterMgr) {
				// Get an array of Filter objects and load the filter mgr
				Filter[] filters = mgr.fetchFilters();
				filterMgr.addFilters(filters);
				
				// Add the ProductGroups so that we can determine which Ring styles match
				// a filter combination
				ProductGroup[] groups = mgr.fetchRingGroups(null, null);
				filterMgr.addGroups(groups);
			}
			// Returns no data; the view only learns that loading has finished.
			return constructResponse(null);
		}
		
	}
	
	/**
	 * This and the fetch tasks below read local storage on the background thread and make no
	 * server request.
	 */
	class FetchOnboardingTask extends AbstractTask {

		public FetchOnboardingTask(ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_ONBOARDING, moduleFactory, listener);
		}

		@Override
		protected Response doInBackground(Void... params) {
			return constructResponse(getStorageMgr().fetchOnboarding());
		}
		
	}
	
	class FetchTiffanyDifferenceTask extends AbstractTask {

		public FetchTiffanyDifferenceTask(ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_TIFFANY_DIFFERENCE, moduleFactory, listener);
		}

		@Override
		protected Response doInBackground(Void... params) {
			return constructResponse(getStorageMgr().fetchTiffanyDifference());
		}
		
	}
	
	class FetchFilterCategoriesTask extends AbstractTask {

		public FetchFilterCategoriesTask(ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_FILTER_CATEGORIES, moduleFactory, listener);
		}

		@Override
		protected Response doInBackground(Void... params) {
			return constructResponse(getStorageMgr().fetchFilterCategories());
		}
		
	}
	
	class FetchFilterTask extends AbstractTask {

		public FetchFilterTask(ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_FILTERS, moduleFactory, listener);
		}

		@Override
		protected Response doInBackground(Void... params) {
			return constructResponse(getStorageMgr().fetchFilters());
		}
		
	}

	class FetchGroupsByIdsTask extends AbstractTask {

		String[] ids;

		public FetchGroupsByIdsTask(String[] ids, ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_GROUPS_BY_IDS, moduleFactory, listener);
			this.ids = ids;
		}

		@Override
		protected Response doInBackground(Void... params) {
			return constructResponse(getStorageMgr().fetchRingGroups(ids));
		}
	}
	
	class FetchGroupsByTypeTask extends AbstractTask {

		String[] filterList;
		ProductGroup.ProductType type;

		public FetchGroupsByTypeTask(ModuleFactory moduleFactory, TaskListener listener) {
			this(null, null, moduleFactory, listener);
		}
		
		public FetchGroupsByTypeTask(String[] filterList, ProductGroup.ProductType type, ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_GROUPS_BY_TYPE, moduleFactory, listener);
			this.filterList = filterList;
			this.type = type;
		}

		@Override
		protected Response doInBackground(Void... params) {
			return constructResponse(getStorageMgr().fetchRingGroups(filterList, type));
		}
		
	}
	
	class  FetchGroupTask extends AbstractTask {

		String groupSku;
		
		public FetchGroupTask(String groupSku, ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_GROUP, moduleFactory, listener);
			this.groupSku = groupSku;
		}

		@Override
		protected Response doInBackground(Void... params) {
			return constructResponse(getStorageMgr().fetchRingGroup(groupSku));
		}
	}
	
	class FetchLastScheduledAppointmentTask extends AbstractTask {

		int userId;
		
		public FetchLastScheduledAppointmentTask(int userId, ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_LAST_SCHEDULED_APPOINTMENT, moduleFactory, listener);
			this.userId = userId;
		}

		@Override
		protected Response doInBackground(Void... params) {
			return constructResponse(getStorageMgr().fetchLastScheduledAppt(userId));
		}
	}

	class FetchAppointmentCountTask extends AbstractTask {

		/**
		 * 0 stands for no user given; doInBackground then calls the storage count with no
		 * argument.
		 */
		int userId = 0;
		
		public FetchAppointmentCountTask(int userId, ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_APPOINTMENT_COUNT, moduleFactory, listener);
			this.userId = userId;
		}
		
		public FetchAppointmentCountTask(ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_APPOINTMENT_COUNT, moduleFactory, listener);
		}

		@Override
		protected Response doInBackground(Void... params) {
			Response response;
			// Only 0 selects the no-argument count; any other id, negative ones included, is
			// passed on to storage as it is.
			if (userId == 0) {
				response = constructResponse(getStorageMgr().fetchAppointmentCount());
			} else {
				response = constructResponse(getStorageMgr().fetchAppointmentCount(userId));
			}
			
			return response;
		}
	}
	
	class FetchAppointmentsTask extends AbstractTask {

		/**
		 * As in FetchAppointmentCountTask, 0 stands for no user given and selects the no-argument
		 * storage fetch.
		 */
		int userId = 0;
		
		public FetchAppointmentsTask(int userId, ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_APPOINTMENTS, moduleFactory, listener);
			this.userId = userId;
		}
		
		public FetchAppointmentsTask(ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_APPOINTMENTS, moduleFactory, listener);
		}

		@Override
		protected Response doInBackground(Void... params) {
			DefaultController.logd("call storage mgr fetchAppointments");
			Response response;
			if (userId == 0) {
				response = constructResponse(getStorageMgr().fetchAppointments());
			} else {
				response = constructResponse(getStorageMgr().fetchAppointments(userId));
			}
			
			return response;
		}
	}
	
	/**
	 * The stored appointment is removed before the server call, and the server's answer is not
	 * inspected: the listener receives constructResponse(null) whatever CancelAppointmentRequest
	 * returns.
	 */
	class CancelAppointmentTask extends AbstractTask {

		private Appointment appt;
		public CancelAppointmentTask(Appointment appt, ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.CANCEL_APPOINTMENT, moduleFactory, listener);
			this.appt = appt;
		}

		@Override
		protected Response doInBackground(Void... params) {
			// Delete appt from storage
			getStorageMgr().removeAppointment(appt);
			
			// Call server to cancel appt
			getServerModule().processRequest(new CancelAppointmentRequest(appt));
			return constructResponse(null);
		}
	}
	
	/**
	 * Sends the invitation, then adds a shortened invitation link before the view sees it.
	 */
	class InviteToCircleTask extends AbstractTask {

		private int myCircleUserId;
		private String memberName;
		
		public InviteToCircleTask(int myCircleUserId, String memberName, ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.INVITE_MEMBER_TO_MY_CIRCLE, moduleFactory, listener);
			this.myCircleUserId = myCircleUserId;
			this.memberName = memberName;
		}
		
		@Override
		protected Response doInBackground(Void... params) {
			// Send the invitation to the server
			Response response = getServerModule().processRequest(
					new InviteMemberToMyCircleRequest(myCircleUserId, memberName));
			
			// The cast expects the server module to put a CircleInvitation, or null, in the
			// response data; with null the invitation is passed on without a link.
			CircleInvitation invite = (CircleInvitation)response.getData();
			// Construct the bitly url
			if (invite != null) {
				// The full invitation URL is shortened through AppUtils.getBitlyUrl and stored on
				// the invitation before it reaches the listener.
				String smsurl = DefaultController.this.getInvitationURL(invite.getInvitationToken());
				Url bitlyUrl = AppUtils.getBitlyUrl(smsurl);
				invite.setBitlyUrl(bitlyUrl);
			}
			return constructResponse(invite);
		}
	}
	
	class FetchAppointmentConsultFormTask extends AbstractTask {

		public FetchAppointmentConsultFormTask(TaskKey taskKey, ModuleFactory moduleFactory, TaskListener listener) {
			super(taskKey, moduleFactory, listener);
		}

		@Override
		protected Response doInBackground(Void... params) { 
			Response response = null;
			
			JsonResultConfig config = getConfig();
			
			if (config != null) {
				JsonResultConsult consult = config.consultData;
				if (consult != null) {
					String url = null;
					TaskKey key = getTaskKey();
					// Each key reads its own field, and a null or blank URL, such as "   " which
					// trims to "", leaves url null.
					switch (key) {
					case FETCH_INSTORE_CONSULT_FORM: {
						String instoreUrl = consult.instore;
						if ((instoreUrl != null) && (!instoreUrl.trim().equals(""))) {
							url = instoreUrl;					
						}
						break; }
					case FETCH_PHONE_CONSULT_FORM: {
						String phoneUrl = consult.phone;
						if ((phoneUrl != null) && (!phoneUrl.trim().equals(""))) {
							url = phoneUrl;
						}
						break; }
						default:
					}
					DefaultController.logd("fetch consult form " + url);
					if (url != null) {
						response = getServerModule().processRequest(
								new FetchAppointmentConsultRequest(url));
							// Overwrites the key the server response carries with the in-store or
							// phone key the view asked for.
							response.setTaskKey(super.getTaskKey());
					}
				}
			}
			else {
				Log.e(TAG, "Configuration from Tiffany was never set!");
			}

			// With no configuration, no consult data, or no usable URL (always so for
			// FETCH_INTL_CONSULT_FORM) no form can be fetched, which is reported as an error.
			return response != null ? response : constructResponse(Response.constructErrorResponse(ErrorCode.GENERIC_ERROR));
		}
		
	}
	
	/**
	 * Shared by CreateAccountTask and LogIntoAccountTask; it holds the delegate captured when the
	 * task was built, not the controller's field.
	 */
	class LogInTaskListener implements TaskListener {

		private ViewDelegate viewDelegate;
		public LogInTaskListener(ViewDelegate viewDelegate) {
			this.viewDelegate = viewDelegate;
		}
		
		@Override
		public void handleTaskError(Response response) {
			// Errors go to handleResponse, so the view reads login failures from the same callback
			// as successes and tells them apart with wasSuccessful.
			viewDelegate.handleResponse(response);
		}

		@Override
		public void handleResponse(Response response) {
			DefaultController.logd("handle create accout/login response");
			if (response.wasSuccessful()) {
				// Login and create responses carry the auth token as their data; a success with
				// null data leaves the stored token and appointments as they were.
				String authToken = (String)response.getData();
				if (authToken != null) {
					EngagementApp.instance().setAuthToken(authToken);
					// Remove all saved appointments
					removeAllAppointmentsFromCalendar(EngagementApp.instance().getApplicationContext());
					// Passes -1 as the user id to the storage removal; calendar events were
					// cleared by the line above using the stored appointments.
					removeAllAppointments(EngagementApp.instance().getApplicationContext(), -1);
				}
				viewDelegate.handleResponse(response);
			}
			else {
				DefaultController.logd("create account/login request did not succeed");
				
				viewDelegate.handleResponse(response);
			}
		}
		
	}
	
	// Inner class to connect to GCMIntentService until GCM is registered. after we get registered, continue
	// with account login
	class GCMServiceConnection implements ServiceConnection {
		/**
		 * Exactly one login form is set, either email and password or the Facebook token, and
		 * login picks between them by whether the token is null.
		 */
		private String email;
		private String password;
		private String facebookAccessToken;
		private ModuleFactory moduleFactory;
		private ViewDelegate viewDelegate;
		public GCMServiceConnection(String email, String password, ModuleFactory moduleFactory, ViewDelegate viewDelegate) {
			this.email = email;
			this.password = password;
			this.moduleFactory = moduleFactory;
			this.viewDelegate = viewDelegate;
			facebookAccessToken = null;
		}
		
		public GCMServiceConnection(String facebookAccessToken, ModuleFactory moduleFactory, ViewDelegate viewDelegate) {
			this.facebookAccessToken = facebookAccessToken;
			this.moduleFactory = moduleFactory;
			this.viewDelegate = viewDelegate;
			email = null;
			password = null;
		}
		
		/**
		 * An empty registration id means this device has no GCM registration yet, so the service
		 * is bound and login waits for onServiceConnected; otherwise login starts at once with the
		 * stored id.
		 */
		public void registerAndLogin() {
			Context ctx = EngagementApp.instance().getApplicationContext();
			// Check if we are already registered
			String regId = GCMRegistrar.getRegistrationId(ctx);
			DefaultController.logd("GCMServiceConnection: regId '" + regId + "'");
			// Bind to GCM service and register only if we have not done so already
			if (regId.equals("")) {
				DefaultController.logd("GCMServiceConnection: Binding to GCMIntentService");
				Intent intent = new Intent(ctx, GCMIntentService.class);
				// BIND_AUTO_CREATE starts the service if needed; this object stays bound until
				// handleRegisteredWithGCM unbinds it.
				ctx.bindService(intent, this, Context.BIND_AUTO_CREATE);
			} else {
				// Fire off the login task with the regId
				login(regId);
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// do nothing
		}
		
		private void login(String registrationId) {
			if (facebookAccessToken == null) {
				new LogIntoAccountTask(email, password, registrationId, moduleFactory, viewDelegate).execute();
			} else {
				new LogIntoAccountTask(facebookAccessToken, registrationId, moduleFactory, viewDelegate).execute();
			}
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DefaultController.logd("GCMServiceConnection: Service bound, register with GCM");
			Context ctx = EngagementApp.instance().getApplicationContext();
	    	// The cast requires GCMIntentService to return its RegistrationBinder from onBind, or
	    	// this throws ClassCastException.
	    	GCMIntentService.RegistrationBinder binder = (GCMIntentService.RegistrationBinder)service;
	    	GCMRegistrar.register(ctx, "YOUR_GCM_SENDER_ID");
	    	GCMIntentService gcmService = binder.getService();
	    	// Login starts only from this callback, so no LogIntoAccountTask runs until GCM
	    	// reports a registration id.
	    	gcmService.setRegistrationListener(new GCMIntentService.RegistrationListener() {

				@Override
				public void handleUnregisteredFromGCM() {
					// do nothing	
				}

				@Override
				public void handleRegisteredWithGCM(String registrationId) {
					DefaultController.logd("GCMServiceConnection: registered with GCM with id " + registrationId);
					login(registrationId);
					// Unbinding after the login task is queued releases the service; the task
					// carries on without it.
					EngagementApp.instance().getApplicationContext().unbindService(GCMServiceConnection.this);
				}
	    	});
		}
	}
	
	/**
	 * Logs in with email and password or a Facebook token, then on success uploads rings saved
	 * while logged out, posts the device and caches the saved-ring list.
	 */
	class LogIntoAccountTask extends AbstractTask {

		private String email;
		private String password;
		private String facebookAccesToken;
		private String gcmRegistrationId;
		
		public LogIntoAccountTask(String email, String password, String gcmRegistrationId, ModuleFactory moduleFactory, ViewDelegate viewDelegate) {
			super(TaskKey.ACCOUNT_LOGIN, moduleFactory, new LogInTaskListener(viewDelegate));
			this.email = email;
			this.password = password;
			this.gcmRegistrationId = gcmRegistrationId;
			facebookAccesToken = null;
		}
		
		public LogIntoAccountTask(String facebookAccesToken, String gcmRegistrationId, ModuleFactory moduleFactory, ViewDelegate viewDelegate) {
			super(TaskKey.ACCOUNT_LOGIN, moduleFactory, new LogInTaskListener(viewDelegate));
			this.facebookAccesToken = facebookAccesToken;
			this.gcmRegistrationId = gcmRegistrationId;
			
			email = null;
			password = null;
		}
		
		@Override
		protected Response doInBackground(Void... params) {
			DefaultController.logd("LogIntoAccountTask: login");
			Response loginResponse;
			// A null Facebook token selects the email and password request.
			if (facebookAccesToken == null) {
				loginResponse = getServerModule().processRequest(
						new AccountLoginRequest(email, password, gcmRegistrationId));
			} else {
				loginResponse = getServerModule().processRequest(
						new FacebookLoginRequest(facebookAccesToken, gcmRegistrationId));
			}
			
			// The follow-up steps run only for a successful login with data; their own responses
			// are not checked, so a failure there still returns the successful login response.
			if (loginResponse.wasSuccessful() && loginResponse.getData() != null) {
				// Stored here on the background thread, as well as later in LogInTaskListener, so
				// it is already set before the follow-up requests are sent.
				EngagementApp.instance().setAuthToken((String) loginResponse.getData());
				String notLoggedInSavedRingsList = EngagementApp.instance().getNotLoggedInRingList();
				DefaultController.logd("notLoggedInSavedRingsList '" + notLoggedInSavedRingsList + "'");
				// The rings saved while logged out go up as one list string, and the local list is
				// cleared once that request returns, whatever its result.
				if (notLoggedInSavedRingsList != null) {
					DefaultController.logd("not logged in saved rings detected, adding rings");
					// login was successful! save any locally saved rings
					getServerModule().processRequest(
							new AddRingToRingListRequest(notLoggedInSavedRingsList));
					EngagementApp.instance().clearNotLoggedInRingList();
					
				}
				
				// Post the device so that the server and gcm can communicate
				DefaultController.logd("LogIntoAccountTask: Post device");
				// Sent even when gcmRegistrationId is null, as on the no-push path and after an
				// ADM registration error.
				getServerModule().processRequest(
						new PostDeviceRequest(gcmRegistrationId));
				
				// If login was successful, fetch saved rings
				DefaultController.logd("LogIntoAccountTask: login successful fetch saved rings");
				Response fetchSavedRingsResponse = getServerModule().processRequest(new FetchSavedRingsListRequest());
				@SuppressWarnings("unchecked")
				ArrayList<Ring> savedRings = (ArrayList<Ring>)fetchSavedRingsResponse.getData();
				// Null data, as from a failed fetch, leaves the stored rings as they were.
				if (savedRings != null) {
					DefaultController.logd("LogIntoAccountTask: fetched " + savedRings.size() + " rings");
					// Save the rings
					StorageMgr storage = getStorageMgr();
					storage.addSavedRings(savedRings);
				}
			}
			// Reset to ACCOUNT_LOGIN for both login kinds so the view sees one key whichever
			// request was made.
			loginResponse.setTaskKey((TaskKey.ACCOUNT_LOGIN));
			return loginResponse;
		}
	}
	
	/**
	 * Creates the account, then on success uploads any rings saved while logged out; unlike login,
	 * it neither posts the device nor fetches saved rings.
	 */
	class CreateAccountTask extends AbstractTask {

		private String name;
		private String email;
		private String password;
		private String pushToken;
		
		public CreateAccountTask(String name, String email, String password, ModuleFactory moduleFactory, ViewDelegate viewDelegate) {
			super(TaskKey.CREATE_ACCOUNT, moduleFactory, new LogInTaskListener(viewDelegate));
			this.name = name;
			this.email = email;
			this.password = password;
		}

		@Override
		protected Response doInBackground(Void... params) {
			ServerModule mgr = (ServerModule)_moduleFactory.getModule(ModuleKey.SERVER_MODULE);
			Response response = 
					mgr.processRequest(
								new CreateAccountRequest(
											name, 
											email, 
											password, 
											pushToken));
			// The key is set on failure as well, so LogInTaskListener and the view always see
			// CREATE_ACCOUNT.
			response.setTaskKey(TaskKey.CREATE_ACCOUNT);
			if (response.wasSuccessful()) {
				// create was successful! save any locally saved rings
				String notLoggedInSavedRingsList = EngagementApp.instance().getNotLoggedInRingList();
				if (notLoggedInSavedRingsList != null) {
					getServerModule().processRequest(
							new AddRingToRingListRequest(notLoggedInSavedRingsList));
					EngagementApp.instance().clearNotLoggedInRingList();
				}
			}
			return response;
		}
	}
	
	class NotifyEngagementTask extends AbstractTask {

		public NotifyEngagementTask(ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.NOTIFY_ENGAGEMENT, moduleFactory, listener);
		}

		@Override
		protected Response doInBackground(Void... params) {
			ServerModule mgr = (ServerModule)_moduleFactory.getModule(ModuleKey.SERVER_MODULE);
			// First determine if the user's circle is ready to announce
			// engagement
			Response response = mgr.processRequest(new FetchMyCircleRequest());
			// If the circle fetch fails, that failure response is returned as it stands, with
			// whatever task key the server module gave it.
			if (response.wasSuccessful()) {
				CircleContainer circleCntr = (CircleContainer)response.getData();
				// A successful circle response must hold a CircleContainer with a non-null circle
				// from getMyCircle, since both are dereferenced directly.
				if (circleCntr.getMyCircle().isCircleLive()) {
					// If the circle is live, proceed with making call to notify
					// engagement
					response = mgr.processRequest(new NotifyEngagementRequest());
					response.setTaskKey(TaskKey.NOTIFY_ENGAGEMENT);
				} else {
					// A circle that is not live ends the task with a NOTIFY_ENGAGEMENT response
					// holding null data, and no notify request is sent.
					response = new Response(TaskKey.NOTIFY_ENGAGEMENT, null, getRequestId());
				}
			}
			return response;
		}
	}
	
	class UpdateAllNotificationsTask extends AbstractTask {

		private boolean value;
		
		public UpdateAllNotificationsTask(boolean value, ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.UPDATE_ALL_NOTIFICATION_SETTINGS, moduleFactory, listener);
			this.value = value;
		}
		
		private Response updateNotification(String key) {
			// Each key is recorded as a settings-change event labelled "on" or "off" before its
			// request is sent.
			EngagementApp.instance().getAnalyticsTracker().trackingSendEvent("change - settings", key, (true == value) ? "on" : "off", 0L);
			return getServerModule().processRequest(new UpdateNotificationSettingRequest(key, value));
		}

		@Override
		protected Response doInBackground(Void... params) {
			// The responses for these five keys are dropped; only the "user_engaged" response, the
			// last one sent, reaches the listener.
			updateNotification("new_comment");
			updateNotification("ring_liked");
			updateNotification("friend_joined");
			updateNotification("photo_added");
			updateNotification("ring_picked");
			
			Response userEngagedResponse = updateNotification("user_engaged");
			userEngagedResponse.setTaskKey(TaskKey.UPDATE_ALL_NOTIFICATION_SETTINGS);
			return constructResponse(userEngagedResponse);
		}
	}
	
	class SaveRingToRingListTask extends AbstractTask {

		private String ringSku;
		
		public SaveRingToRingListTask(String ringSku, ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.SAVE_RING_TO_RING_LIST, moduleFactory, listener);
			this.ringSku = ringSku;
		}
		
		@Override
		protected Response doInBackground(Void... params) {
			Response response;
			// Login is checked when the task runs, not when it was created.
			if (isUserLoggedIn()){
				response = getServerModule().processRequest(
						new AddRingToRingListRequest(ringSku));
				
				// The SKU is stored locally only after the server accepts it.
				if (response.wasSuccessful()) {
					// If this was successful, add it to the storage mgr!
					getStorageMgr().addSavedRingSku(ringSku);
				}
			} else {
				response = new Response(TaskKey.NOT_SAVED_RING, null, getRequestId());
			}
			return constructResponse(response);
		}

	}
	
	class FetchRingPriceTask extends AbstractTask {
		private ProductGroup product;
		public FetchRingPriceTask(ProductGroup product, ModuleFactory moduleFactory, TaskListener listener) {
			super(TaskKey.FETCH_RING_PRICE, moduleFactory, listener);
			this.product = product;
		}
		
		@Override
		protected Response doInBackground(Void... params) {
			// Get the url context
			JsonResultConfig config = getStorageMgr().fetchConfiguration();
			// Without a stored configuration there is no url to pass to the price request, so the
			// task reports GENERIC_ERROR instead.
			if (config == null) {
				return constructResponse(Response.constructErrorResponse(ErrorCode.GENERIC_ERROR));
			}
			String url = config.url;
			
			return constructResponse(
					getServerModule().processRequest(new FetchRingPriceRequest(product, url)));
		}
	}
	
	/**
	 * Re-encodes the chosen photo into a working copy, uploads it for the ring, marks the ring
	 * saved locally and then removes the copy.
	 */
	class UploadTryItOnImageTask extends AbstractTask {
		
		private String imageFilePath;
		private String ringSku;

		public UploadTryItOnImageTask(String imageFilePath, String ringSku, ModuleFactory moduleFactory,
				TaskListener listener) {
			super(TaskKey.UPLOAD_TRY_IT_ON_IMAGE, moduleFactory, listener);
			this.imageFilePath = imageFilePath;
			this.ringSku = ringSku;
		}

		@Override
		protected Response doInBackground(Void... params) {
			// Get the file from the file module with the filename
			FileModule fileModule = (FileModule)_moduleFactory.getModule(ModuleKey.FILE_MODULE);
			
			// Get the original file
			File imgFile = fileModule.getFile(imageFilePath);
			
			// The photo is decoded and written again under the fixed name "tryiton.jpg", and that
			// copy is uploaded. If the write throws IOException, imgFile still points at the
			// caller's original file. Only the copy is deleted after the upload, so a failed write
			// leaves the original in place.
			Bitmap largeBitmap = BitmapFactory.decodeFile(imageFilePath);
			// Records whether imgFile now names the copy, which decides the delete after the
			// upload.
			boolean copied = false;
			
			// Save the image to the Tiffany folder and set imgFile to the newly saved file
			try {
				fileModule.writeBitmapToFile(largeBitmap, "tryiton.jpg");
				imgFile = fileModule.getFileInTiffanyFolder("tryiton.jpg");
				copied = true;
			} catch (IOException e) {
				// unable to save file, use the original file instead
				e.printStackTrace();
			} finally {
				// Recycling in finally frees the decoded pixels whether or not the write
				// succeeded; the upload reads from the file, not from the bitmap.
				largeBitmap.recycle();
			}
			Log.i("tryiton", "do you in there ?");
			getServerModule().processRequest(
					new UploadTryItOnPhotoRequest(imgFile, ringSku));
			// The ring is marked saved locally without checking the upload's response.
			getStorageMgr().addSavedRingSku(ringSku);
			// This deletes the "tryiton.jpg" copy; the original is kept if the copy could not be
			// written.
			if (copied) {
				imgFile.delete();
			}
			return constructResponse(null);
		}
		
	}
	
	// Receive notification from ADMMessageHandler when amazon registers with device messaging service
	private class ADMRegistrationListener implements ADMMessage.ADMRegistrationListener {
		private String email;
		private String password;
		
		private String facebookAccessToken;
		
		/**
		 * As in GCMServiceConnection, a null Facebook token selects the email and password login
		 * in both callbacks.
		 */
		public ADMRegistrationListener(String email, String password) {
			this.email = email;
			this.password = password;
			
			facebookAccessToken = null;
		}
		
		public ADMRegistrationListener(String facebookAccessToken) {
			this.facebookAccessToken = facebookAccessToken;
			
			email = null;
			password = null;
		}
		
		/**
		 * Called once ADM registration yields an id; it starts the same LogIntoAccountTask that
		 * the GCM callback starts.
		 */
		public void handleRegistered(String registrationId) {
			if (facebookAccessToken == null) {
				new LogIntoAccountTask(email, password, registrationId, _moduleFactory, viewDelegate).execute();
			} else {
				new LogIntoAccountTask(facebookAccessToken, registrationId, _moduleFactory, viewDelegate).execute();
			}
		}
		
		public void handleRegistrationError()  {
			if (facebookAccessToken == null) {
				// registration failed, but we need to try to log in anyway
				new LogIntoAccountTask(email, password, null, _moduleFactory, viewDelegate).execute();
			} else {
				new LogIntoAccountTask(facebookAccessToken, null, _moduleFactory, viewDelegate).execute();
			}
		}
		
	}
}
