/*
 * Base for a timed Bluetooth process: subclasses supply the start, stop, failure, cancel and
 * state-report steps, and this class owns the timeout. startTimer posts one runnable on the shared
 * task handler after getDelayTimer() ms. If it runs, onTimeOut stops the timer, stops the process
 * and then reports failure. stop() cancels the same timer before stopping the process.
 */
package be.valrania.mymove.sdk.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus;
import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKeySecurity;

public abstract class AbstractBluetoothProcess implements BluetoothProcess {

    private final static String TAG = AbstractBluetoothProcess.class.getSimpleName();

    protected Context ctx;
    protected BluetoothAdapter adapter;
    protected Handler taskHandler;
    protected SdkKeySecurity securities;
    /**
     * The single timeout task: startTimer posts it and stopTimer removes it, so both must use this
     * same instance.
     */
    private Runnable stopTask = new Runnable() {

        public void run() {
            onTimeOut();
        }
    };

    public AbstractBluetoothProcess(Context ctx, Handler taskHandler,
                                    SdkKeySecurity securities) {
        this.ctx = ctx;
        this.securities = securities;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.taskHandler = taskHandler;
    }

    public synchronized void stop() {
        stopTimer();
        stopProcess();
    }

    protected abstract void startProcess();

    /**
     * Order matters: the timer is removed and the process stopped before onFailure reports the
     * failure.
     */
    protected void onTimeOut() {
        Log.d(TAG, "TimeOut");
        stopTimer();
        stopProcess();
        onFailure();
    }

    protected abstract void stopProcess();

    /**
     * removeCallbacks drops every pending post of stopTask, so stopping twice is harmless. Without
     * a taskHandler no timer ever runs.
     */
    protected void stopTimer() {
        if (stopTask != null && taskHandler != null) {
            Log.d(TAG, "Timer stop");
            taskHandler.removeCallbacks(stopTask);
        }
    }

    /**
     * Each call posts one more run, so a second start without a stop schedules a second timeout.
     */
    protected void startTimer() {
        if (stopTask != null && taskHandler != null) {
            Log.d(TAG, "Timer Start");
            taskHandler.postDelayed(stopTask, getDelayTimer());
        }
    }

    protected abstract void onFailure();

    protected abstract void onCanceled();

    protected abstract long getDelayTimer();

    /**
     * Reports a sub-status with error code 0.
     */
    protected void stateChange(KeyzeeConnectionSubStatus sub) {
        stateChange(sub, 0);
    }

    protected abstract void stateChange(KeyzeeConnectionSubStatus sub,
                                        int errorCode);

    public void onDeviceConnected(BluetoothDevice device) {
        Log.d(TAG, "New device connected: " + device);
    }

    public void onDeviceDisconnected(DeviceHandler connection) {
        Log.d(TAG, "Device disconnected: " + connection);
    }

    /**
     * A powered-off adapter ends the process through the subclass's cancel path.
     */
    public void onAdapterOff() {
        onCanceled();
    }

}
