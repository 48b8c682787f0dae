/*
 * Authenticates the app to a module over Bluetooth and hands the caller a DataWriter for later
 * commands. create picks the LE or the classic variant from the key's BLE flag. start checks the
 * adapter, arms the 12 s timeout, reports BEGIN and runs AsyncAuthen once. On its background
 * thread the task waits for the module's READY line unless isReady is already set. It then reads
 * the two firmware versions and builds DataWriterNine or DataWriterTen from the reply format, and
 * calls authenticate. The listener is shared by every path: failures go through failChange or
 * onFailure, which report once and then null it, so later reports are dropped.
 */
package be.valrania.mymove.sdk.service.bluetooth.authenticate;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import be.valrania.mymove.sdk.enums.KeyzeeConnectionStatus;
import be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus;
import be.valrania.mymove.sdk.ex.ModuleException;
import be.valrania.mymove.sdk.service.bluetooth.AbstractBluetoothProcess;
import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.impl.DataWriter;
import be.valrania.mymove.sdk.service.impl.DataWriterNine;
import be.valrania.mymove.sdk.service.impl.DataWriterTen;
import be.valrania.mymove.sdk.service.listener.internal.AuthenticateBluetoothListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.utils.ErrorCode;
import be.valrania.mymove.sdk.utils.LogUtils;
import be.valrania.mymove.sdk.utils.ModuleCode;
import be.valrania.mymove.sdk.utils.Utils;

import static be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus.BEGIN;
import static be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus.CANCELED;
import static be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus.FAILED;
import static be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus.SUCCESSFUL;

public class AbstractAuthenticateBluetooth extends AbstractBluetoothProcess {

    /**
     * Milliseconds, returned by getDelayTimer. The background task stops the timer only after
     * authenticate returns, so these 12 s cover the READY wait, the firmware query and
     * authentication.
     */
    private static final int TIMEOUT = 12000;
    private static final String TAG = AbstractAuthenticateBluetooth.class
            .getSimpleName();
    /**
     * Line the module sends when it is ready; createWritter polls for it through checkString.
     */
    private static final String READY_COMMAND = "READY\r\n";
    protected SdkKey key;
    protected DeviceHandler deviceHandler;
    /**
     * Also the report-once guard: failChange, onFailure and stop set it to null, after which
     * stateChange and failChange send nothing.
     */
    protected AuthenticateBluetoothListener listener;
    /**
     * Set by onTimeOut so the busy-wait in createWritter stops polling. Volatile, as that loop
     * runs on the background task's thread.
     */
    protected volatile boolean stopWaithResponse;
    /**
     * Starts false. The LE variant sets it in its constructor, which skips the initial sleep and
     * the READY polling.
     */
    protected boolean isReady = false;
    /**
     * Passed unchanged to whichever DataWriter createWritter builds.
     */
    protected boolean doOperationFromServer;
    /**
     * Holds at most one task: startProcess creates it only when null, and stop cancels and clears
     * it.
     */
    private AsyncAuthen auth;

    public AbstractAuthenticateBluetooth(AuthenticateBluetoothListener listener,
                                         Context ctx, Handler taskHandler, SdkKey key,
                                         DeviceHandler deviceHandler, boolean doOperationFromServer) {
        super(ctx, taskHandler, key.getVirtualKey().getSecurities());
        this.key = key;
        this.listener = listener;
        this.deviceHandler = deviceHandler;
        this.doOperationFromServer = doOperationFromServer;
    }

    /**
     * Returns null for a BLE key below JELLY_BEAN_MR2 (API 18), after reporting API_NOT_COMPATIBLE
     * under CONNECTING_TO_DEVICE, so callers must check the result. A non-BLE key always yields
     * the classic variant.
     */
    public static AbstractAuthenticateBluetooth create(Context ctx,
                                                       Handler taskHandler, AuthenticateBluetoothListener listener,
                                                       DeviceHandler deviceHandler, SdkKey key, boolean doOperationFromServer) {
        AbstractAuthenticateBluetooth bluetooth;

        if (key.getVirtualKey().getBluetoothParameter().isMadeForBle()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

                listener.stateChange(new KeyzeeStatusConnection(
                        KeyzeeConnectionStatus.CONNECTING_TO_DEVICE,
                        KeyzeeConnectionSubStatus.API_NOT_COMPATIBLE, ErrorCode.ERROR_INVALID_API_ACCESS));
                bluetooth = null;
            } else {
                bluetooth = new AuthenticateBluetoothLeImpl(listener, ctx,
                        taskHandler, key, deviceHandler, doOperationFromServer);
            }

        } else {
            bluetooth = new AuthenticateBluetoothImpl(listener, ctx,
                    taskHandler, key, deviceHandler, doOperationFromServer);
        }

        return bluetooth;
    }

    /**
     * With the adapter off this cancels without arming the timer. Any exception from the steps is
     * logged and ends in onFailure.
     */
    public void start() {

        try {
            if (!adapter.isEnabled()) {
                onCanceled();
            } else {
                startTimer();
                stateChange(BEGIN);

                startProcess();
            }

        } catch (Exception e) {
            LogUtils.addException(e);
            onFailure();
        }
    }

    /**
     * cancel(true) interrupts the background thread, for example during its 250 ms sleep. Clearing
     * the listener keeps later failChange and stateChange calls from reaching the caller.
     */
    public synchronized void stop() {
        super.stop();
        if (auth != null) {
            auth.cancel(true);
        }
        auth = null;
        listener = null;
    }

    /**
     * The null check keeps repeated calls from launching a second task.
     */
    protected void startProcess() {

        if (!adapter.isEnabled()) {
            onCanceled();
        } else {
            stateChange(BEGIN);
            if (auth == null) {
                auth = new AsyncAuthen();
                auth.execute();
            }
        }
    }

    /**
     * The flag ends the READY polling loop. The base call has already reported through onFailure,
     * which clears the listener, so failChange adds no second report.
     */
    @Override
    protected void onTimeOut() {
        super.onTimeOut();
        stopWaithResponse = true;
        if (deviceHandler != null) {
            deviceHandler.disconnect();
        }
        failChange(FAILED, ErrorCode.ERROR_MODULE_AUTHENTIFICATION_NOT_READY);
    }

    /**
     * Disconnects and reports the sub-status and error code, then a null result, and clears the
     * listener. Once the listener is null this does nothing, so the first failure reported wins.
     */
    private void failChange(KeyzeeConnectionSubStatus sub, int errorCode) {
        if (listener != null) {
            if (deviceHandler != null) {
                deviceHandler.disconnect();
            }
            stateChange(sub, errorCode);
            listener.onAuthenticateResult(null);
            listener = null;
        }
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {

    }

    /**
     * Only a disconnect of the key's own device cancels. For example, a device whose address
     * matches getMacAdress() gives CANCELED with code 0, while other devices or a null device are
     * ignored.
     */
    @Override
    public void onDeviceDisconnected(DeviceHandler connection) {
        BluetoothDevice discDevice = connection.getDevice();
        boolean found = discDevice != null
                && discDevice.getAddress().equals(
                key.getVirtualKey().getSecurities().getMacAdress()
        );

        if (found) {
            failChange(CANCELED, 0);
        }
    }

    /**
     * Powering the adapter on during authentication also cancels it.
     */
    @Override
    public void onAdapterOn() {
        onCanceled();
    }

    @Override
    protected long getDelayTimer() {

        return TIMEOUT;

    }

    /**
     * Nothing to stop here. The background task is cancelled in stop and the link is closed by the
     * failure and cancel paths.
     */
    @Override
    protected void stopProcess() {

    }

    /**
     * Like failChange, this reports at most once: the listener is cleared after the result.
     */
    @Override
    protected void onFailure() {
        if (deviceHandler != null) {
            deviceHandler.disconnect();
        }
        if (listener != null) {
            stateChange(FAILED);
            listener.onAuthenticateResult(null);
            listener = null;
        }
    }

    /**
     * Reports CANCELED and a null result but leaves the listener set, unlike onFailure and
     * failChange.
     */
    @Override
    protected void onCanceled() {
        if (deviceHandler != null) {
            deviceHandler.disconnect();
        }
        stopProcess();
        stateChange(CANCELED);
        listener.onAuthenticateResult(null);
    }

    /**
     * Every sub-status is sent under AUTHENTICATING_TO_DEVICE. Nothing is sent once the listener
     * has been cleared.
     */
    @Override
    protected void stateChange(KeyzeeConnectionSubStatus sub,
                               int errorCode) {

        Log.d(TAG, "New connectionSubStatus: " + sub);
        if (listener != null) {
            listener
                    .stateChange(new KeyzeeStatusConnection(
                            KeyzeeConnectionStatus.AUTHENTICATING_TO_DEVICE, sub,
                            errorCode));
        }

    }

    /**
     * Runs the blocking module dialogue off the calling thread. All listener calls from it happen
     * on the background thread.
     */
    private class AsyncAuthen extends
            AsyncTask<Void, KeyzeeConnectionSubStatus, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // For the classic variant, gives the module 250 ms before polling starts.
                if (!isReady) {
                    Thread.sleep(250);
                }

                DataWriter writter = createWritter();
                if (writter != null) {
                    writter.authenticate();

                    // Success path: report SUCCESSFUL, disarm the timeout and hand over the
                    // writer. The listener is kept, so no null result follows.
                    stateChange(SUCCESSFUL);

                    stopTimer();

                    if (listener != null) {
                        listener.onAuthenticateResult(writter);
                    }
                } else {
                    // The timeout is removed first so it cannot fire a second failure later.
                    stopTimer();
                    failChange(FAILED, ErrorCode.ERROR_MODULE_AUTHENTIFICATION_NOT_READY);
                }

            } catch (ModuleException e) {
                // Maps the module's code to the SDK error reported to the caller. For example,
                // ERROR_CIB_DIGEST_INVALID becomes ERROR_MODULE_AUTHENTIFICATION_INVALID_KEY, and
                // any code not listed becomes ERROR_MODULE_AUTHENTIFICATION_FAIL.
                switch (e.getState().getCode()) {

                    case ModuleCode.ERROR_FAIL_COME_BACK_LATER:
                        failChange(FAILED, ErrorCode.ERROR_MODULE_AUTHENTIFICATION_TO_EARLY);
                        break;
                    case ModuleCode.ERROR_CIB_SERIAL_TIMEOUT:
                        failChange(FAILED, ErrorCode.ERROR_MODULE_AUTHENTIFICATION_NOT_READY);
                        break;
                    case ModuleCode.ERROR_CIB_INVALID_NONCE:
                    case ModuleCode.ERROR_CIB_AUTHENTIFICATION_FAILED:
                        failChange(FAILED, ErrorCode.ERROR_MODULE_AUTHENTIFICATION_INVALID_CONFIGURATION);
                        break;
                    case ModuleCode.ERROR_CIB_TIME_NOT_IN_SYNC:
                        failChange(FAILED, ErrorCode.ERROR_MODULE_AUTHENTIFICATION_NO_FIX);
                        break;
                    case ModuleCode.ERROR_CIB_END_TIME_IN_PAST:
                        failChange(FAILED, ErrorCode.ERROR_MODULE_AUTHENTIFICATION_TO_LATE);
                        break;
                    case ModuleCode.ERROR_CIB_DIGEST_INVALID:
                        failChange(FAILED, ErrorCode.ERROR_MODULE_AUTHENTIFICATION_INVALID_KEY);
                        break;
                    case ErrorCode.ERROR_MODULE_AUTHENTIFICATION_NOT_READY:
                        failChange(FAILED, ErrorCode.ERROR_MODULE_AUTHENTIFICATION_NOT_READY);
                        break;
                    default:
                        failChange(FAILED, ErrorCode.ERROR_MODULE_AUTHENTIFICATION_FAIL);
                }
            } catch (Exception e) {
                // Any other exception, including the InterruptedException from cancel(true) during
                // the sleep, becomes the generic failure.
                failChange(FAILED, ErrorCode.ERROR_MODULE_AUTHENTIFICATION_FAIL);
            }

            return null;
        }

        /**
         * Returns null when the firmware reply cannot be used. The caller then reports
         * ERROR_MODULE_AUTHENTIFICATION_NOT_READY.
         */
        private DataWriter createWritter() throws ModuleException {


            DataWriter writer = null;

            Log.d(TAG, "Waith response module.");

            // Busy-wait until the module reports ready or the timeout stops waiting
            while (!stopWaithResponse && !isReady) {
                isReady = (deviceHandler.checkString(READY_COMMAND));
            }

            // The firmware query is sent even when polling ended by timeout without READY.
            Log.d(TAG, "Module ready status :" + isReady);


            // Asks for both firmware versions, read back as two lines.
            String command = "V,W\r\n";

            int nrOfLine = 2;

            String versionFirmware = deviceHandler.doCommandAndRead(command, nrOfLine);
            // A missing reply or one containing "AUTH" leads to a buffer clean and one retry, and
            // no more.
            if (versionFirmware == null || versionFirmware.contains("AUTH")) {
                deviceHandler.clean();
                Log.d(TAG, "Firmware invalid :" + versionFirmware);
                versionFirmware = deviceHandler.doCommandAndRead(command,
                        nrOfLine);
            }
            if (versionFirmware != null && !versionFirmware.contains("AUTH")) {

                // Java's split drops trailing empty strings, so "A\r\nB\r\n" gives exactly ["A",
                // "B"], the board and then the second firmware line.
                String[] firmwareSplit = versionFirmware.split("\r\n");
                if (firmwareSplit != null && firmwareSplit.length == 2) {
                    String versionMbFirmware = firmwareSplit[0];
                    String versionCbFirmware = firmwareSplit[1];

                    // Both lines must make Utils.check return false before either writer is built.
                    if (!Utils.check(versionMbFirmware)
                            && !Utils.check(versionCbFirmware)) {
                        if (Utils.contains(versionMbFirmware, "OK")
                                && Utils.contains(versionCbFirmware, "OK")) {

                            versionMbFirmware = Utils.replace(
                                    versionMbFirmware, "OK", "").trim();
                            versionCbFirmware = Utils.replace(
                                    versionCbFirmware, "OK", "").trim();

                            // Replies carrying "OK" in both lines are read as the older text
                            // format and handled by DataWriterNine.
                            writer = new DataWriterNine(key, deviceHandler,
                                    versionMbFirmware, versionCbFirmware, doOperationFromServer);
                        } else {

                            // Otherwise the numeric result codes are stripped from each line, and
                            // DataWriterTen handles that format.
                            versionMbFirmware = Utils.replace(
                                    versionMbFirmware, String.valueOf(ModuleCode.RESULT_OK), "").trim();
                            versionCbFirmware = Utils.replace(
                                    versionCbFirmware, String.valueOf(ModuleCode.RESULT_CIB_VERSION_OK), "").trim();
                            writer = new DataWriterTen(key, deviceHandler,
                                    versionMbFirmware, versionCbFirmware, doOperationFromServer);
                        }

                    } else {
                        Log.d(TAG,
                                "Firmware response invalid:" + versionFirmware);
                    }
                } else {
                    Log.d(TAG, "Firmware response invalid:" + versionFirmware);
                }

            } else {
                Log.d(TAG,
                        "Firmware invalid twice stop authentification :"
                                + versionFirmware);
            }
            return writer;
        }

    }
}
