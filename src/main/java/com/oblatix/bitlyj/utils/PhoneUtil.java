package com.oblatix.bitlyj.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * True when the device has a phone radio and so can place calls.
 */
public class PhoneUtil {

	public static boolean hasPhoneAbility(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return false;
		}
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
}
