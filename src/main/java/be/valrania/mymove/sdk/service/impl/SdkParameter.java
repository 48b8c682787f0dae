/*
 * Keeps SDK-wide settings in static fields that init fills: the API key, the environment, an app
 * id, a device id, the host app's version and a fixed SDK version. Generated ids are stored in
 * private SharedPreferences files whose names are hashed from the API key and an
 * environment-specific name, so the same key and environment read back the same id on later runs.
 * Each generated id and version is cached in its field once set, so a later init keeps those
 * values.
 */
package be.valrania.mymove.sdk.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import be.valrania.mymove.sdk.enums.KeyzeeEnvironment;
import be.valrania.mymove.sdk.service.uuid.OpenUDID_manager;
import be.valrania.mymove.sdk.utils.SecurityUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class SdkParameter {

	// Modifiable parameter
	public static boolean isEmulation = false;
	public static KeyzeeEnvironment ENV;

	protected static String PREF_APP_UUID;
	protected static String PREF_DEV_UUID;

	// Generated parameter
	protected static String apiKey;
	protected static String appUuid;
	protected static String deviceUuid;
	protected static String appVersion;
	protected static String sdkVersion;

	private static final String BLACKBERRY_MANUFACTURER = "RIM";

	/**
	 * This method needs to be called.
	 */
	protected static void init(Context context, String pApiKey, KeyzeeEnvironment pENV) {
		// init parameter
		apiKey(pApiKey);
		ENV = pENV;
		// The uuid generators key their files with these names, so they are set first
		PREF_APP_UUID = ENV + "_PREF_APP_UUID";
		PREF_DEV_UUID = ENV + "_PREF_DEV_UUID";
		// generate all parameters
		appUuid(context);
		deviceUuid(context);
		appVersion(context);
		sdkVersion(context);

		// True only when the device maker reports as RIM; each init overwrites any value set
		// earlier.
		isEmulation = BLACKBERRY_MANUFACTURER.equals(Build.MANUFACTURER);

	}

	// Must run before the uuid generators, which use apiKey
	private static void apiKey(String pApiKey) {
		apiKey = pApiKey;
		// A null key becomes empty, so the file-name strings built from it do not contain the text
		// "null".
		if (apiKey == null) {
			apiKey = "";
		}
	}

	private static String appUuid(Context context) {
		// Computed once per process; a second init, even for another environment, keeps this
		// value.
		if (appUuid == null) {
			String fileName = SecurityUtils.computeFileNameSHA512(apiKey + PREF_APP_UUID);
			String uuid = get(context, fileName);
			if (uuid == null) {
				SecureRandom random = new SecureRandom();
				// A random 64-bit value written in base 32, so at most 13 characters long.
				uuid = new BigInteger(64, random).toString(32);
				SdkParameter.put(context, fileName, uuid);
			}
			appUuid = uuid;
		}
		return appUuid;
	}

	private static String deviceUuid(Context context) {
		if (deviceUuid == null) {
			// The OpenUDID library is tried first, and a sync with the context runs only when it
			// has no id yet.
			String uuid = OpenUDID_manager.getOpenUDID();
			if(uuid == null){
				OpenUDID_manager.sync(context);
				uuid = OpenUDID_manager.getOpenUDID();						
			}
			deviceUuid = uuid;
		}
		// Falls back to a random id, stored the same way as the app id, when OpenUDID gives none
		// or an empty one.
		if ((deviceUuid == null) || ("".equals(deviceUuid))) {
			String fileName = SecurityUtils.computeFileNameSHA512(apiKey + PREF_DEV_UUID);
			String uuid = get(context, fileName);
			if (uuid == null) {
				SecureRandom random = new SecureRandom();
				uuid = new BigInteger(64, random).toString(32);
				put(context, fileName, uuid);
			}
			deviceUuid = uuid;
		}
		return deviceUuid;
	}

	private static String appVersion(Context context) {
		if (appVersion == null) {
			PackageInfo pInfo;
			try {
				pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// Stays null if the package lookup fails, and is then tried again on the next init
				// because the null check passes again.
				appVersion = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return appVersion;
	}

	private static String sdkVersion(Context context) {
		if (sdkVersion == null) {
			sdkVersion = "2.45";
		}
		return sdkVersion;
	}

	// ============================== Private Helper
	private static synchronized String get(Context context, String key) {
		String result = null;
		if (key != null) {
			if (context != null) {
				SharedPreferences sharedPrefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
				result = sharedPrefs.getString(key, null);
			}
		}
		return result;
	}

	/**
	 * commit writes synchronously; the method returns false on every path.
	 */
	private static synchronized boolean put(Context context, String key, String value) {
		if (key != null) {
			if (value != null) {
				if (context != null) {
					SharedPreferences sharedPrefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
					SharedPreferences.Editor e = sharedPrefs.edit();
					e.putString(key, value);
					e.commit();
				}
			}
		}
		return false;
	}

	/**
	 * Null until init has run, and also when the package lookup failed.
	 */
	public static String getAppVersion() {
		return appVersion;
	}
}
