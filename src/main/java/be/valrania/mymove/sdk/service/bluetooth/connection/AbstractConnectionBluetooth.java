/*
 * Connects to a key device over classic Bluetooth or BLE and reports progress to a
 * ConnectDeviceListener as CONNECTING_TO_DEVICE statuses. create picks the subclass from the key's
 * BLE flag. start then either asks for the adapter to be enabled, or starts the timer and calls
 * the subclass's startProcess. Subclasses finish through onSuccess, onFailure or onCanceled; the
 * last two report a null result and then clear the listener, so later calls report nothing more.
 * The restartBluetooth flag decides whether the adapter turning off is a planned restart or a
 * cancellation.
 */
package be.valrania.mymove.sdk.service.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import be.valrania.mymove.sdk.enums.KeyzeeConnectionStatus;
import be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus;
import be.valrania.mymove.sdk.service.bluetooth.AbstractBluetoothProcess;
import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.listener.internal.ConnectDeviceListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKeySecurity;
import be.valrania.mymove.sdk.utils.ErrorCode;
import be.valrania.mymove.sdk.utils.LogUtils;

public abstract class AbstractConnectionBluetooth extends AbstractBluetoothProcess {
	private final static String TAG = AbstractConnectionBluetooth.class.getSimpleName();
	protected BluetoothDevice device;
	/**
	 * Set by stop and by subclasses to end retries; in onSuccess it forces a disconnect, so a
	 * stopped attempt ends as a failure.
	 */
	protected boolean shouldStopPairing;

	protected ConnectDeviceListener listener;

	/**
	 * True while the adapter is cycled on purpose; onAdapterOff re-enables it instead of
	 * cancelling, and onAdapterOn clears it.
	 */
	protected boolean restartBluetooth;

	/**
	 * Created by the subclass in startProcess and null before that, so the failure and cancel
	 * paths check it for null.
	 */
	protected DeviceHandler deviceHandler;

	public AbstractConnectionBluetooth(ConnectDeviceListener listener, Context ctx, Handler handler, BluetoothDevice device, SdkKeySecurity securities) {
		super(ctx, handler, securities);
		this.device = device;
		this.listener = listener;
	}

	/**
	 * Returns null for a BLE key below API 18, after the listener has already received
	 * API_NOT_COMPATIBLE with ERROR_INVALID_API_ACCESS; callers must handle null.
	 */
	public static AbstractConnectionBluetooth create(Context ctx, Handler handler, ConnectDeviceListener listener, BluetoothDevice remoteDeviceBL, SdkKey key) {
		AbstractConnectionBluetooth connection = null;
		if (key.getVirtualKey().getBluetoothParameter().isMadeForBle()) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

				listener.stateChange(new KeyzeeStatusConnection(KeyzeeConnectionStatus.CONNECTING_TO_DEVICE, KeyzeeConnectionSubStatus.API_NOT_COMPATIBLE,
						ErrorCode.ERROR_INVALID_API_ACCESS));
			} else {
				connection = new ConnectionBluetoothBleImpl(listener, ctx, handler, remoteDeviceBL, key.getVirtualKey().getSecurities());
			}

		} else {
			connection = new ConnectionBluetoothImpl(listener, ctx, handler, remoteDeviceBL, key.getVirtualKey().getSecurities());
		}
		return connection;
	}

	@Override
	public void start() {
		try {
			// With the adapter off, only enabling is requested here and neither the timer nor the
			// process is started.
			if (!adapter.isEnabled()) {
				adapter.enable();
			} else {
				startTimer();
				stateChange(KeyzeeConnectionSubStatus.BEGIN);
				startProcess();
			}
		} catch (Exception ex) {
			// Any exception while starting is reported as a failure.
			LogUtils.addException(ex);
			onFailure();
		}
	}

	@Override
	public synchronized void stop() {
		shouldStopPairing = true;
		super.stop();
	}

	@Override
	protected void stateChange(KeyzeeConnectionSubStatus sub, int errorCode) {
		Log.d(TAG, "New connectionSubStatus: " + sub);
		if (listener != null) {
			listener.stateChange(new KeyzeeStatusConnection(KeyzeeConnectionStatus.CONNECTING_TO_DEVICE, sub, errorCode));
		}
	}

	/**
	 * Hands the handler to the listener only if it is still connected after a possible stop-driven
	 * disconnect; otherwise it falls through to onFailure. The listener is not cleared here.
	 */
	protected void onSuccess() {
		stopTimer();
		if (shouldStopPairing) {
			deviceHandler.disconnect();
		}

		if (deviceHandler.isConnected()) {
			stateChange(KeyzeeConnectionSubStatus.SUCCESSFUL);
			listener.onConnectedResult(deviceHandler);
		} else {
			onFailure();
		}
	}

	@Override
	protected void onFailure() {
		if (deviceHandler != null) {
			deviceHandler.disconnect();
		}

		// Without a listener, no FAILED status or result is reported. It is cleared after the
		// result, so the cancelled task's onCancelled, which ends here too, adds no second one.
		if (listener != null) {
			stateChange(KeyzeeConnectionSubStatus.FAILED);
			listener.onConnectedResult(null);
			listener = null;
		}
	}

	@Override
	protected void onCanceled() {
		if (deviceHandler != null) {
			deviceHandler.disconnect();
		}
		// The subclass's process is torn down before CANCELED is sent. stateChange skips a null
		// listener, so after an earlier failure no CANCELED status is reported.
		stopProcess();
		stateChange(KeyzeeConnectionSubStatus.CANCELED);
		if (listener != null) {
			listener.onConnectedResult(null);
			listener = null;
		}

	}

	@Override
	public void onAdapterOn() {
		stateChange(KeyzeeConnectionSubStatus.ADAPTER_ON);
		restartBluetooth = false;

	}

	@Override
	public void onAdapterOff() {
		// Turn the adapter back on when a restart was requested, otherwise cancel
		if (restartBluetooth) {
			stateChange(KeyzeeConnectionSubStatus.ADAPTER_RESTARTING);
			adapter.enable();
		} else {
			onCanceled();
		}
	}

}
