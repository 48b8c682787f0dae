/*
 * Keeps network connectivity in a static flag that a broadcast receiver updates once init has
 * registered it. isConnected only reads that flag, so it reports false until init runs.
 * isConnectionAvailable instead asks ConnectivityManager afresh on each call.
 */
package be.valrania.mymove.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ServiceNetwork {

	private static final String	   TAG			  = "NetworkManager";

	/**
	 * Static state written by both the receiver and init, and read by isConnected.
	 */
	private static boolean		   connectivity;

	public static BroadcastReceiver mNetworkConnReceiver	= new BroadcastReceiver() {
																@Override
																public void onReceive(Context pContext, Intent pIntent) {

																	// EXTRA_NO_CONNECTIVITY defaults to false, so a
																	// broadcast without that extra counts as connected.
																	connectivity = !pIntent.getBooleanExtra(
																			ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
																}
															};

	public static boolean isConnected() {

		return ServiceNetwork.connectivity;

	}

	public static boolean isConnectionAvailable(Context pContext) {
		ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService (Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // With no active network, getActiveNetworkInfo returns null and the result is false.
    if (netInfo != null && netInfo.isConnected()){
			return true;
		}
    else {
			return false;
		}
    } 

	public static void init(final Context pContext) {

		// The receiver is registered before the flag is seeded, so a change broadcast afterwards
		// updates the value.
		pContext.registerReceiver(mNetworkConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// The flag is seeded here because otherwise it would stay false until the first broadcast
		// arrives.
		connectivity = isConnectionAvailable(pContext);

	}

}
