package com.bravafen.engagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;

import com.bravafen.engagement.helper.GeneralHelper;
import com.bravafen.engagement.model.RingSize;
import com.bravafen.engagement.ui.HomeScreenActivity;
import com.bravafen.engagement.ui.MainMenuActivity;
import com.bravafen.engagement.ui.displayrings.tryiton.GlUtils;
import com.oblatix.bitlyj.Url;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Static helpers for device and screen facts, locale, ring sizes, fonts, navigation and a few
 * network and crypto tasks. Methods without a Context use EngagementApp.instance().
 */
public final class AppUtils {
	private static final String TAG = AppUtils.class.getName();

	/** Length of each CountrySizeArrays table: US 3 to 13 in 0.5 steps. */
	public static final int TOTAL_RING_SIZE = 21;
	public static final int ANIMATION_SPEED_SCROLL = 500;
	public static final int ANIMATION_SPEED_FAST_SCROLL = 250;

	private static final int DEFAULT_RING_SIZE_INDEX = 6; // US 6
	private static final RingSize[] RING_SIZES = new RingSize[TOTAL_RING_SIZE];
	static {
		// Index i is US size 3 + i / 2, the same row as in CountrySizeArrays. The inner diameter
		// is 11.63 mm + 0.8128 mm per US size.
		for (int i = 0; i < TOTAL_RING_SIZE; i++) {
			float us = 3f + i * 0.5f;
			String sizeStg = (i % 2 == 0) ? String.valueOf((int) us) : String.valueOf(us);
			float mm = 0.8128f * us + 11.63f;
			RING_SIZES[i] = new RingSize(sizeStg, String.format(Locale.US, "%.1f mm", mm), mm);
		}
	}

	private static Typeface tiffanyTypeface;
	private static Typeface tiffanyItalicTypeface;
	private static PublicKey rsaPublicKey;

	private AppUtils() {
	}

	private static EngagementApp app() {
		return EngagementApp.instance();
	}

	// ---------------------------------------------------------------- device and screen

	public static boolean isDeviceATablet() {
		return app().getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static int getScreenMask() {
		return app().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isDeviceLargeScreen() {
		return getScreenMask() == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isDeviceXLargeScreen() {
		return getScreenMask() == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static int getScreenDensity() {
		return app().getResources().getDisplayMetrics().densityDpi;
	}

	public static boolean isDensityXXHigh() {
		return getScreenDensity() == DisplayMetrics.DENSITY_XXHIGH;
	}

	public static float getScreenDensityInPixels() {
		return app().getResources().getDisplayMetrics().density;
	}

	public static int getScreenHeightInDP() {
		DisplayMetrics dm = app().getResources().getDisplayMetrics();
		return (int) (dm.heightPixels / dm.density);
	}

	public static String getScreenDensityStg() {
		int dpi = getScreenDensity();
		switch (dpi) {
			case DisplayMetrics.DENSITY_LOW: return "ldpi";
			case DisplayMetrics.DENSITY_MEDIUM: return "mdpi";
			case DisplayMetrics.DENSITY_TV: return "tvdpi";
			case DisplayMetrics.DENSITY_HIGH: return "hdpi";
			case DisplayMetrics.DENSITY_XHIGH: return "xhdpi";
			case DisplayMetrics.DENSITY_XXHIGH: return "xxhdpi";
			case DisplayMetrics.DENSITY_XXXHIGH: return "xxxhdpi";
			default: return dpi + "dpi";
		}
	}

	public static int dpToPx(Context ctx, int dp) {
		return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
	}

	/**
	 * After layout, grows child's hit rect by extraPx on every side and installs it as a
	 * TouchDelegate on parent.
	 */
	public static void expandTouchArea(final View parent, final View child, final int extraPx) {
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				child.getHitRect(rect);
				rect.top -= extraPx;
				rect.left -= extraPx;
				rect.bottom += extraPx;
				rect.right += extraPx;
				parent.setTouchDelegate(new TouchDelegate(rect, child));
			}
		});
	}

	public static boolean sdkIsLessThenHoneycomb() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	/** Try-it-on needs a camera and OpenGL ES 2. */
	public static boolean doesDeviceSupportTryItOn() {
		return GeneralHelper.isCameraSupported(app().getPackageManager()) && GlUtils.isOpenGl2Supported(app());
	}

	public static String getDeviceType() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) ? "kindle" : "android";
	}

	// ---------------------------------------------------------------- network

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean online() {
		return isNetworkAvailable(app());
	}

	// ---------------------------------------------------------------- locale

	public static class LocaleInfo {
		public String language;
		public String country;
		public String regionCode;
	}

	/**
	 * The device locale as a region code: "en_US", or with a script "zh-Hans_CN". Chinese without
	 * an explicit script gets Hant for TW, HK and MO and Hans otherwise.
	 */
	public static String getLocale() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String script = locale.getScript();
		if ("zh".equals(language) && (script == null || script.length() == 0)) {
			script = ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) ? "Hant" : "Hans";
		}
		StringBuilder sb = new StringBuilder(language);
		if (script != null && script.length() > 0) {
			sb.append('-').append(script);
		}
		return sb.append('_').append(country).toString();
	}

	public static void saveLanguage(String lang, String country, String regionCode) {
		EngagementApp app = app();
		app.setLanguage(lang);
		app.setCountry(country);
		app.setRegionCode(regionCode);
	}

	/** Applies the saved locale to the default Locale and the app resources. */
	public static void configureLanguage() {
		Locale locale = app().getLocale();
		Locale.setDefault(locale);
		Resources res = app().getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/** Entries of R.array.settings_regions, each split into language|countryCode|regionCode|countryName. */
	private static String[][] getSupportedRegions(Context ctx) {
		String[] arr = ctx.getResources().getStringArray(R.array.settings_regions);
		String[][] result = new String[arr.length][];
		for (int i = 0; i < arr.length; i++) {
			result[i] = arr[i].split("[|]");
		}
		return result;
	}

	public static String[] getSupportedCountries(Context ctx) {
		return getSupportedRegionColumn(ctx, 1);
	}

	public static String[] getSupportedRegionCodes(Context ctx) {
		return getSupportedRegionColumn(ctx, 2);
	}

	/** One column of getSupportedRegions, in the array's order. */
	private static String[] getSupportedRegionColumn(Context ctx, int column) {
		String[][] regions = getSupportedRegions(ctx);
		String[] result = new String[regions.length];
		for (int i = 0; i < regions.length; i++) {
			result[i] = regions[i][column];
		}
		return result;
	}

	public static LocaleInfo getSupportedLocaleInfo(Context ctx, int index) {
		String[] region = getSupportedRegions(ctx)[index];
		LocaleInfo info = new LocaleInfo();
		info.language = region[0];
		info.country = region[1];
		info.regionCode = region[2];
		return info;
	}

	/** Regions that write decimals with a comma ("6,5"). */
	public static boolean useCommaToSeparate(String regionCode) {
		return "de_DE".equals(regionCode);
	}

	// ---------------------------------------------------------------- ring sizes

	public static int numberOfRingSizes() {
		return RING_SIZES.length;
	}

	public static RingSize getRingSize(int idx) {
		return RING_SIZES[idx];
	}

	public static RingSize getDefaultRingSize() {
		return RING_SIZES[DEFAULT_RING_SIZE_INDEX];
	}

	/** The size whose label equals sizeStg, or null. */
	public static RingSize getRingSizeFromString(String sizeStg) {
		for (RingSize size : RING_SIZES) {
			if (size.sizeStg.equals(sizeStg)) {
				return size;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- fonts and navigation

	public static Typeface getTiffayTypeface() {
		if (tiffanyTypeface == null) {
			tiffanyTypeface = Typeface.createFromAsset(app().getAssets(), "fonts/tiffany.ttf");
		}
		return tiffanyTypeface;
	}

	public static Typeface getTiffayItalicTypeface() {
		if (tiffanyItalicTypeface == null) {
			tiffanyItalicTypeface = Typeface.createFromAsset(app().getAssets(), "fonts/tiffany_italic.ttf");
		}
		return tiffanyItalicTypeface;
	}

	public static void gotoHomeScreen(Context ctx) {
		Intent intent = new Intent(ctx, HomeScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	public static void gotoMainMenu(Context ctx) {
		Intent intent = new Intent(ctx, MainMenuActivity.class);
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	// ---------------------------------------------------------------- misc

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Interleaves the first half (the larger one when the length is odd) with the second:
	 * [a0, b0, a1, b1, ...], so a two-column grid shows the first half down the left column. The
	 * result has the argument's runtime type.
	 */
	public static Object[] alternateArray(Object[] arr) {
		Object[] result = Arrays.copyOf(arr, arr.length);
		int half = (arr.length + 1) / 2;
		int out = 0;
		for (int i = 0; i < half; i++) {
			result[out++] = arr[i];
			if (half + i < arr.length) {
				result[out++] = arr[half + i];
			}
		}
		return result;
	}

	/**
	 * Shortens longUrl with GET {bitly_api_url}/v3/shorten?longUrl=..&format=txt, whose body is the
	 * short URL. On any failure the short URL is the long URL. Blocks, so call it off the UI thread.
	 */
	public static Url getBitlyUrl(String longUrl) {
		HttpURLConnection conn = null;
		try {
			String base = app().getString(R.string.bitly_api_url);
			URL url = new URL(base + "/v3/shorten?longUrl=" + URLEncoder.encode(longUrl, "UTF-8") + "&format=txt");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				String shortUrl = sb.toString().trim();
				if (shortUrl.length() > 0) {
					return new Url(shortUrl);
				}
			}
			Log.w(TAG, "bitly shorten failed with HTTP " + conn.getResponseCode());
		} catch (Exception e) {
			Log.w(TAG, "bitly shorten failed", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return new Url(longUrl);
	}

	/** A fresh random hash: SHA-256 hex of a random UUID plus the current time. */
	public static String generateHash() {
		String seed = UUID.randomUUID().toString() + System.currentTimeMillis();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest(seed.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * RSA/ECB/PKCS1Padding encryption of value with the R.string.rsa_public_key key (base64 X.509),
	 * returned as base64 without line breaks. Returns null if encryption fails.
	 */
	public static String RSAEncrypt(String value) {
		try {
			if (rsaPublicKey == null) {
				byte[] keyBytes = Base64.decode(app().getString(R.string.rsa_public_key), Base64.DEFAULT);
				rsaPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			}
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
			return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "RSA encryption failed", e);
			return null;
		}
	}

	public static void track(String message) {
		Log.d(TAG, message);
	}
}
