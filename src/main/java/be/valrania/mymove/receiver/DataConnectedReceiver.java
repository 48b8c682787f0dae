/*
 * Reacts to connectivity-change broadcasts by scheduling SynchronisationService to start about
 * four seconds after a network reaches the CONNECTED state. Each qualifying broadcast cancels any
 * alarm still pending for that service intent and sets a fresh one, so only the latest alarm stays
 * pending.
 */
package be.valrania.mymove.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import be.valrania.mymove.application.SynchronisationService;

public class DataConnectedReceiver extends BroadcastReceiver {

    /**
     * Delay in milliseconds before the service starts: 1000*4 = 4000 ms.
     */
    public static final int INTERVAL_START = 1000*4;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A null network info or any state other than CONNECTED, such as connecting or
            // disconnecting, schedules nothing.
            if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent service = new Intent(context, SynchronisationService.class);
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, service, 0);
                // The PendingIntent built from the same intent and request code 0 matches an alarm
                // left by an earlier broadcast, so cancelling first drops that alarm.
                alarmManager.cancel(pendingIntent);
                // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; for example, an
                // elapsedRealtime of 100000 gives a trigger at 104000.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + INTERVAL_START), pendingIntent);
            }
        }
    }

}
