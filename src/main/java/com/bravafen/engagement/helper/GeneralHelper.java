/*
 * Static checks that ask the given PackageManager whether the device declares a camera feature or
 * a camera flash feature; the public constructor holds no state.
 */
package com.bravafen.engagement.helper;

import android.content.pm.PackageManager;

public class GeneralHelper {

	public GeneralHelper() {

	}

	public static boolean isCameraSupported(PackageManager packageManager) {
		return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public static boolean isFlashSupported(PackageManager packageManager) {
		return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

}
