/*
 * Reports whether the device has an active or connecting network, optionally showing a toast when
 * it does not. The boolean overloads delegate to the Integer overload, which does the actual
 * ConnectivityManager check and catches any failure, returning false.
 */
package be.valrania.mymove.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import fr.europcar.tomycar.R;

import java.util.Date;

public class AndroidInternetUtils {

    public static boolean isConnected(Context context) {
        return isConnected(context, false);
    }

    public static boolean isConnected(Context context, boolean showMessage) {
        // Passing null selects the Integer overload, since null cannot be a boolean. No message is
        // shown there, so this method shows its own.
        boolean isConnected = isConnected(context, null);

        if (!isConnected && showMessage) {
            AndroidUtils.toastBottom(context, R.string.error_no_connection).show();
        }

        return isConnected;
    }

    /**
     * Check whether a network connection is available, without contacting the server.
     * Shows the given message when there is no connection.
     */
    public static boolean isConnected(Context context, Integer errorMessageIfNoConnection) {
        boolean isConnected = false;
        try {

            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if ((mgr.getActiveNetworkInfo() != null)
                    && (mgr.getActiveNetworkInfo().isConnectedOrConnecting() == true)) {
                isConnected = true;
            } else {
                if (errorMessageIfNoConnection != null) {
                    AndroidUtils.toastBottom(context, errorMessageIfNoConnection).show();
                }
            }

        } catch (Exception e) {
            // Any exception, such as a null context, leaves the result false.
            e.printStackTrace();
        }

        return isConnected;
    }

    /**
     * Return the current date of the phone.
     */
    public static Date getDateServer(Context context) {
        // The context is not used; the phone's own clock is returned.
        return new Date();
    }

}
