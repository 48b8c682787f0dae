/*
 * Searches for the one Bluetooth device whose address equals the MAC address in the key's security
 * data, and reports progress and outcome to a FindDeviceListener. The static factory picks a
 * classic or a low-energy finder from the key's Bluetooth parameter. start() checks compatibility,
 * starts the timer and hands control to the subclass's startProcess. Subclasses feed scan events
 * into onDeviceFind, onDiscoveryStart and onDiscoveryStop. Each ending (success, failure, cancel,
 * invalid adapter) sends a status and then calls onFindResult once: with the device on success,
 * and with null otherwise.
 */
package be.valrania.mymove.sdk.service.bluetooth.find;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import be.valrania.mymove.sdk.enums.KeyzeeConnectionStatus;
import be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus;
import be.valrania.mymove.sdk.service.bluetooth.AbstractBluetoothProcess;
import be.valrania.mymove.sdk.service.bluetooth.BluetoothProcess;
import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.listener.internal.FindDeviceListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKeySecurity;
import be.valrania.mymove.sdk.utils.ErrorCode;
import be.valrania.mymove.sdk.utils.LogUtils;

public abstract class AbstractFindBluetooth extends AbstractBluetoothProcess {

	private static final String TAG = AbstractFindBluetooth.class.getSimpleName();

	protected FindDeviceListener listener = null;

	/**
	 * onDiscoveryStop treats true as a finished scan that missed the device and reports failure.
	 * It treats false as a cue to run startProcess again.
	 */
	protected boolean discoveringInProgress;

	/**
	 * When the key asks for BLE on a platform older than JELLY_BEAN_MR2, no finder is built. The
	 * listener gets API_NOT_COMPATIBLE with ERROR_INVALID_API_ACCESS and null is returned, so
	 * callers must handle a null process.
	 */
	public static BluetoothProcess create(Context ctx, Handler taskHandler, FindDeviceListener listener, SdkKey key) {
		AbstractFindBluetooth finder = null;
		if (key.getVirtualKey().getBluetoothParameter().isMadeForBle()) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				listener.stateChange(new KeyzeeStatusConnection(KeyzeeConnectionStatus.SEARCHING_FOR_DEVICE, KeyzeeConnectionSubStatus.API_NOT_COMPATIBLE, ErrorCode.ERROR_INVALID_API_ACCESS));
				return null;
			}
			finder = new FindBluetoothLeImpl(ctx, taskHandler, listener, key.getVirtualKey().getSecurities());
		} else {
			finder = new FindBluetoothImpl(ctx, taskHandler, listener, key.getVirtualKey().getSecurities());
		}
		return finder;
	}

	protected AbstractFindBluetooth(Context ctx, Handler taskHandler, FindDeviceListener listener, SdkKeySecurity securities) {
		super(ctx, taskHandler, securities);
		this.listener = listener;
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.AbstractBluetoothProcess#start()
	 */
	@Override
	public void start() {
		// Any exception from the check, the timer or the subclass start is logged and becomes
		// onFailure, so the listener still gets FAILED and a null result.
		try {
			if (isCompatible()) {
				Log.d(TAG, "Adapter is enable = " + adapter.isEnabled());
				// The timer starts before startProcess, so the budget from getDelayTimer also
				// covers switching the adapter on.
				this.startTimer();
				stateChange(KeyzeeConnectionSubStatus.BEGIN);
				startProcess();
			} else
				onInvalidAdapter();
		} catch (Exception e) {
			LogUtils.addException(e);
			onFailure();
		}
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.AbstractBluetoothProcess#onFailure()
	 */
	@Override
	protected void onFailure() {
		if (listener != null) {
			stateChange(KeyzeeConnectionSubStatus.FAILED);
			listener.onFindResult(null);
		}
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.AbstractBluetoothProcess#onCanceled()
	 */
	@Override
	protected void onCanceled() {
		if (listener != null) {
			stateChange(KeyzeeConnectionSubStatus.CANCELED);
			listener.onFindResult(null);
		}
	}

	/**
	 * The adapter is not ok
	 */
	protected void onInvalidAdapter() {
		if (listener != null) {
			stateChange(KeyzeeConnectionSubStatus.ADAPTER_NOT_COMPATIBLE, ErrorCode.ERROR_NO_BLUETOOTH_ADAPTER);
			listener.onFindResult(null);
		}
	}

	protected void onSuccess(BluetoothDevice device) {
		Log.d(TAG, "Device research success " + device);
		if (listener != null) {
			// Scanning is stopped before SUCCESSFUL is reported, so the listener gets the device
			// only after the search has ended.
			stopProcess();
			stateChange(KeyzeeConnectionSubStatus.SUCCESSFUL);
			listener.onFindResult(device);
		}
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.AbstractBluetoothProcess#stateChange(be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus, int)
	 */
	@Override
	protected void stateChange(KeyzeeConnectionSubStatus sub, int errorCode) {
		Log.d(TAG, "New connectionSubStatus: " + sub);
		if (listener != null) {
			listener.stateChange(new KeyzeeStatusConnection(KeyzeeConnectionStatus.SEARCHING_FOR_DEVICE, sub, errorCode));
		}
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.AbstractBluetoothProcess#onDeviceConnected(android.bluetooth.BluetoothDevice)
	 */
	@Override
	public void onDeviceConnected(BluetoothDevice device) {
		// Only the device matching the key's MAC address ends the search; other connections are
		// ignored.
		if (device.getAddress().equals(securities.getMacAdress())) {
			onSuccess(device);
		}
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.AbstractBluetoothProcess#onDeviceDisconnected(be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler)
	 */
	@Override
	public void onDeviceDisconnected(DeviceHandler connection) {
		if (connection.getAddress().equals(securities.getMacAdress())) {
			onFailure();
		}
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.AbstractBluetoothProcess#onAdapterOn()
	 */
	@Override
	public void onAdapterOn() {
		// Once the adapter is on, scanning starts directly instead of rerunning startProcess.
		stateChange(KeyzeeConnectionSubStatus.ADAPTER_ON);
		startDiscovery();
	}

	/**
	 * The DISCOVERY is starting
	 */
	public void onDiscoveryStart() {
		discoveringInProgress = true;
	}

	/**
	 * The DISCOVERY is stopping
	 */
	public void onDiscoveryStop() {
		if (discoveringInProgress) {
			onFailure();
		} else {
			startProcess();
		}
	}

	/**
	 * A device is found
	 */
	public void onDeviceFind(BluetoothDevice device) {
		Log.d(TAG, "onReceive device : " + device.getAddress() + " name : " + device.getName());
		// Matching is an exact string comparison with the key's MAC address; any other device
		// leaves the search running.
		if (device.getAddress().equals(securities.getMacAdress())) {
			onSuccess(device);
		}
	}

	/**
	 * Start the discovery an onDeviceFind method will be call if the device is
	 * in proximity
	 */
	public abstract void startDiscovery();

	public abstract boolean isCompatible();

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.AbstractBluetoothProcess#getDelayTimer()
	 */
	@Override
	public abstract long getDelayTimer();

}
