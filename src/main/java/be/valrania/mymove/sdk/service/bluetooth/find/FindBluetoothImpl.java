/*
 * Finds the target device by classic Bluetooth discovery. Three broadcast receivers (device found,
 * discovery started, discovery finished) forward into the base class's onDeviceFind,
 * onDiscoveryStart and onDiscoveryStop. startProcess registers them, switches the adapter on if
 * needed and otherwise starts discovery, unless a shortcut returns a device without scanning.
 * stopProcess cancels discovery and unregisters the receivers.
 */
package be.valrania.mymove.sdk.service.bluetooth.find;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus;
import be.valrania.mymove.sdk.service.impl.SdkParameter;
import be.valrania.mymove.sdk.service.listener.internal.FindDeviceListener;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKeySecurity;
import be.valrania.mymove.sdk.utils.LogUtils;

import java.util.Set;

final class FindBluetoothImpl extends AbstractFindBluetooth {

	private static final int TIMEOUT_CONNECTION = 14000;
	private static final int TIMEOUT_TO_ADD_DISABLE = 7000;
	private static final String ANDROID_VERSION_TO_SKIP = "2.3.6";

	private static final String TAG = FindBluetoothImpl.class.getSimpleName();

	private DeviceFilteredReceiver devReceiver = new DeviceFilteredReceiver();
	private ScanStatusStart scanStartReceiver = new ScanStatusStart();
	private ScanStatusStop scanStopReceiver = new ScanStatusStop();

	protected FindBluetoothImpl(Context ctx, Handler taskHandler, FindDeviceListener listener, SdkKeySecurity securities) {
		super(ctx, taskHandler, listener, securities);
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.find.AbstractFindBluetooth#isCompatible()
	 */
	@Override
	public boolean isCompatible() {
		return adapter != null;
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.find.AbstractFindBluetooth#getDelayTimer()
	 */
	@Override
	public long getDelayTimer() {
		// The budget is TIMEOUT_CONNECTION, plus TIMEOUT_TO_ADD_DISABLE while the adapter is off:
		// 7000 + 14000 = 21000 with it off, 14000 with it on.
		int delay = 0;
		if (!adapter.isEnabled())
			delay += TIMEOUT_TO_ADD_DISABLE;

		delay += TIMEOUT_CONNECTION;
		return delay;
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.AbstractBluetoothProcess#startProcess()
	 */
	@Override
	public void startProcess() {
		// Receivers are registered before the adapter is switched on, so discovery events after
		// enabling are caught. With the adapter off, starting the scan is left to onAdapterOn.
		ctx.registerReceiver(devReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		ctx.registerReceiver(scanStartReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		ctx.registerReceiver(scanStopReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Log.d(TAG, "Broadcast registered");
		if (!adapter.isEnabled()) {
			Log.d(TAG, "Adapter is off, switching on");
			adapter.enable();
		} else {
			boolean found = false;
			// In emulation mode, a bonded device with the key's MAC address is returned at once
			// without scanning. With no bonded match, found stays false and discovery starts.
			if (SdkParameter.isEmulation) {
				Set<BluetoothDevice> devices = adapter.getBondedDevices();
				for (BluetoothDevice blueDevice : devices) {
					if (blueDevice.getAddress().equals(securities.getMacAdress())) {
						Log.d(TAG, "Skip finding because Blackberry process");
						found = true;
						onSuccess(blueDevice);
					}
				}
			} else if (Build.VERSION.RELEASE.contains(ANDROID_VERSION_TO_SKIP)) {
				Log.d(TAG, "Skip finding because release " + ANDROID_VERSION_TO_SKIP);
				found = true;
				onSuccess(adapter.getRemoteDevice(securities.getMacAdress()));
			}
			if (!found) {
				startDiscovery();
			}

		}
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.find.AbstractFindBluetooth#startDiscovery()
	 */
	@Override
	public void startDiscovery() {
		Log.d(TAG, "Adapter start discovery");
		adapter.startDiscovery();
	}

	/**
	 * Clean all the resources
	 * 
	 */
	@Override
	protected void stopProcess() {
		try {
			if (adapter != null)
				adapter.cancelDiscovery();
			if (devReceiver != null)
				ctx.unregisterReceiver(devReceiver);
			if (scanStartReceiver != null)
				ctx.unregisterReceiver(scanStartReceiver);
			if (scanStopReceiver != null)
				ctx.unregisterReceiver(scanStopReceiver);
			// References are cleared after unregistering so a second stopProcess skips
			// unregisterReceiver, which throws for a receiver no longer registered. Any such
			// exception is logged rather than thrown.
			devReceiver = null;
			scanStartReceiver = null;
			scanStopReceiver = null;
		} catch (Exception e) {
			LogUtils.addException(e);
		}

	}

	private class ScanStatusStop extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive Action : " + action);
			onDiscoveryStop();
		}
	}

	private class ScanStatusStart extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive Action : " + action);
			onDiscoveryStart();
		}
	}

	private class DeviceFilteredReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The found device arrives as the EXTRA_DEVICE parcelable of the ACTION_FOUND
			// broadcast.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			onDeviceFind(device);
		}
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.find.AbstractFindBluetooth#onAdapterOn()
	 */
	@Override
	public void onAdapterOn() {
		// Does nothing while a discovery is running. Otherwise it takes the same release shortcut
		// as startProcess, or reports ADAPTER_ON and scans.
		if (!discoveringInProgress) {
			if (Build.VERSION.RELEASE.contains(ANDROID_VERSION_TO_SKIP)) {
				BluetoothDevice dev = adapter.getRemoteDevice(securities.getMacAdress());
				onSuccess(dev);
			} else {
				stateChange(KeyzeeConnectionSubStatus.ADAPTER_ON);
				startDiscovery();
			}
		}
	}

}
