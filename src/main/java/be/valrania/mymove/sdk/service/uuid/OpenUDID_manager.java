/*
 * The state is one static string guarded by the class lock. sync must run with a Context before
 * getOpenUDID returns anything, and a later sync only reads back the stored value.
 */
package be.valrania.mymove.sdk.service.uuid;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Gives this phone an id that stays the same from one start to the next: made at random the
 * first time, kept in the app's preferences and read back afterwards.
 */
public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static String openUDID;

	/**
	 * Null until sync has run.
	 */
	public static synchronized String getOpenUDID() {
		return openUDID;
	}

	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			// A random non-negative 64-bit number written in hex, up to 16 digits, since leading
			// zeros are not kept.
			id = new BigInteger(64, new SecureRandom()).toString(16);
			// commit writes synchronously, so the value is on disk before it is published in
			// openUDID.
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		openUDID = id;
	}
}
