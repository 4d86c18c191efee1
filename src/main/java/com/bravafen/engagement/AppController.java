/*
 * Declares the application-level operations a UI layer calls: sign-in and account settings, circle
 * membership, saved rings and comments, appointments and consult forms, ring catalogue and price
 * lookups, try-it-on and hand images, and region-dependent flags and URLs. Most fetch and update
 * methods return void, so whatever they produce cannot come back to the caller as a return value.
 * A few ring-catalogue and saved-ring methods return an int instead. The interface declares no
 * order in which its methods must be called.
 */
package com.bravafen.engagement;

import com.bravafen.engagement.core.ViewDelegate;
import com.bravafen.engagement.model.Appointment;
import com.bravafen.engagement.model.CircleMember;
import com.bravafen.engagement.model.JsonResultAppointmentConsultForm;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.precache.ImgHandler;

import java.io.File;
import java.util.HashMap;

public interface AppController {

	public void updateNotificationSetting(String notificationType, boolean enabled);

	public void updateAllNotificationSettins(boolean enabled);

	public void fetchFilters();

	public void fetchFilterCategories();

	public void fetchOnboarding();

	public void resetPassword(String email);

	public void fetchAppointments();

	public void fetchAppointmentsForUser(int userId);

	public void fetchAppointmentCount(int userId);

	public void fetchTiffanyDifference();

	public void fetchUserSettings();

	/**
	 * The only fetch method that takes a handler object along with its argument.
	 */
	public void fetchImage(ImgHandler handler, String url);

	public void acceptCircleInvitation(String circleToken);

	public void loginAccount(String email, String password);

	public void signOut();

	public void fetchMyCircleInformation();

	public void fetchCircle(int circleId);

	public void leaveCircle(int circleId, String memberId);

	public void inviteMemberToMyCircle(int circleId, String invitee);

	public void removeMemberFromMyCircle(int circleId, CircleMember member);

	public boolean isSkuSaved(String sku);

	public void removeRingFromSavedRingsList(String sku);

	/**
	 * Unlike removeRingFromSavedRingsList, which returns void, this returns an int; the interface
	 * leaves the meaning of that int to implementations.
	 */
	public int addRingToSavedRingsList(String sku);

	public void fetchSavedRing(int circleId, String sku);

	public void fetchSavedRingsDashboard();

	public void fetchSavedRingsList(int circleId);

	public void ringLiked(int ringId, String sku);

	public void addCommentToRing(int ringId, String content, String contentObjectType);

	public void scheduleAppointment(Appointment apptData);

	public void cancelAppointment(Appointment appt);

	/**
	 * fetchRingGroup, both fetchRingGroups overloads and fetchRingPrices return an int, while most
	 * other fetch methods return void.
	 */
	public int fetchRingGroup(String skuId);

	public int fetchRingGroups(String skuId[]);
	
	/**
	 * Same as the array form plus a ProductGroup.ProductType argument; only this overload lets a
	 * caller name the product type.
	 */
	public int fetchRingGroups(String skuId[], ProductGroup.ProductType productType);

	public int fetchRingPrices(ProductGroup productGroup);

	public void fetchIntlConsultForm();

	public void fetchInstoreConsultForm();

	public void fetchPhoneConsultForm();

	public void enableDevMode(boolean enabled);

	public boolean isDevModeEnabled();

	public boolean doesRegionHaveInstoreConsult();

	public boolean doesRegionHavePhoneConsult();

	public boolean doesRegionSupportTiffanyDifferenceVideos();

	public void createAccount(String email, String password, String name);

	public void loginWithFacebook(String accessToken);

	/**
	 * Downloads the data from the server and rebuilds the data structure.
	 */
	public void downloadAndBuildDataStructure();

	public void memoryDump();

	public void setViewDelegate(ViewDelegate viewDelegate);

	public void fetchLastScheduledAppt(int userId);

	public void pickedThisRing(String skuId);

	public void notifyEngagement();

	public void changePassword(String oldPassword, String newPassword);

	public void changeName(String name);

	public void changePartnerName(String name);

	/* Accessors Methods */

	public String getPrivacyPolicyUrl();

	public String getOnboardingPath();

	public String getRegionCode();

	public String getMobileurl();

	public String getTiffanyContactNumber();

	public String getHoursOfOperation();

	public boolean isEcomEnabled();

	public boolean allowFlagshipAppts();

	/**
	 * Takes the whole combination as one array, so a caller passes every selected filter in a
	 * single call.
	 */
	public boolean isFilterCombinationValid(String filterCombination[]);

	/**
	 * Shares its signature shape with getInvitationURL in AbstractURLHelper, though here the
	 * parameter is named invitationKey.
	 */
	public String getInvitationURL(String invitationKey);

	public String getFullUrl(String shortUrl);

	public boolean isEngagementRingPricesEnabled();

	public boolean isWeddingBandPricesEnabled();

	public boolean isAppHealthy();

	public void resetServerConnection();

	public void setRegionCode(String userSelectedRegionCode);

	/**
	 * Declared without public, yet interface methods are implicitly public and abstract; the same
	 * holds for deleteSavedImage, shouldUseSavedHandImage and reOrderSavedRing below.
	 */
	String pingModule(ModuleKey module);

	public boolean isUserLoggedIn();

	public File constructTryItOnImageFile();

	public void uploadTryItOnImage(String skuID, String path);

	public String getBridalJewelry();

	public boolean isRegionCodeUS();

	public boolean isRegionCodeUSorGB();

	public boolean isRegionCodeAsian();

	public boolean getExpertConsult();

	public String getWebConsultByInStore();

	public String getWebConsultByPhone();

	public boolean isRegionCode(String comparedToRegionCode);

	public void defineFilterMgr();

	public String getHandImageFilePath();

	/**
	 * Deletes any saved hand picture on the file system
	 */
	public void deleteSavedHandImage();

	/**
	 * Processes and saves hand image
	 */
	public void saveHandImage(byte[] resizedImage);

	void deleteSavedImage(String imagePath);

	public void fetchTryItOnRingPictures(int circleId, String ringSku);

	public void deleteTryItOnPhoto(int circleId, String pictureUrl, int pictureId);

	public void uploadUserImage(String path);

	boolean shouldUseSavedHandImage();

	void reOrderSavedRing(String sku);

	/**
	 * Send user's selected appointment data
	 */
	public void sendApptConsultFormData(JsonResultAppointmentConsultForm selectedIntlForm,
			HashMap<String, Object> consultFormInfo);

	/**
	 * getRingSize and setRingSize exchange the ring size as a String, not a number.
	 */
	public String getRingSize();

	public void setRingSize(String savedRingSize);

	/**
	 * Separate from changePartnerName above; both take one String, and the interface does not say
	 * how they differ.
	 */
	public void setPartnersName(String partnerName);
}
