/*
 * Holds shared constants: a query key and path segment, four codes split by device (phone or
 * tablet) and by consult kind (in-store or phone), and camera file-sharing and flash settings.
 */
package com.bravafen.engagement.helper;

public class Constants {

	public static final String KEY_OMCID = "omcid";
	public static final String MOBILE_PATH = "Mobile";

	// Android
	public static final String PHONE_INSTORE_CONSULT_OMCID = "RFAPPAM_APPT";
	public static final String PHONE_PHONE_CONSULT_OMCID = "RFAPPAM_CONS";
	public static final String TABLET_INSTORE_CONSULT_OMCID = "RFAPPAT_APPT";
	public static final String TABLET_PHONE_CONSULT_OMCID = "RFAPPAT_CONS";

	// Camera/Flash
	public static final String FILE_PROVIDER_AUTHORITY = "com.bravafen.engagement.fileprovider";
	public static final String CACHE_SHARE_FOLDER = "images";
	public static final String FLASH_ON_CAMERA_STATE = "flash_on_camera_state";
	public static final boolean FLASH_DEFAULT_STATE = false;

}
