/*
 * Finds the target device with a Bluetooth Low Energy scan, using one LeScanCallback that forwards
 * each result into the base class's onDeviceFind. No broadcast receivers are used here, so
 * startDiscovery and stopProcess set and clear discoveringInProgress themselves.
 */
package be.valrania.mymove.sdk.service.bluetooth.find;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus;
import be.valrania.mymove.sdk.service.listener.internal.FindDeviceListener;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKeySecurity;
import be.valrania.mymove.sdk.utils.ErrorCode;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
final class FindBluetoothLeImpl extends AbstractFindBluetooth {

	private static final int TIMEOUT_CONNECTION = 5000;
	private static final int TIMEOUT_TO_ADD_DISABLE = 4000;

	private static final String TAG = FindBluetoothLeImpl.class.getSimpleName();

	public FindBluetoothLeImpl(Context ctx, Handler taskHandler, FindDeviceListener listener, SdkKeySecurity securities) {
		super(ctx, taskHandler, listener, securities);
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.find.AbstractFindBluetooth#isCompatible()
	 */
	@Override
	public boolean isCompatible() {
		// Needs both an adapter and the platform's FEATURE_BLUETOOTH_LE feature; failing either
		// leads to onInvalidAdapter.
		return adapter != null && ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.find.AbstractFindBluetooth#onInvalidAdapter()
	 */
	@Override
	protected void onInvalidAdapter() {
		if (listener != null) {
			// Reports the BLE-specific error code in place of ERROR_NO_BLUETOOTH_ADAPTER.
			stateChange(KeyzeeConnectionSubStatus.ADAPTER_NOT_COMPATIBLE, ErrorCode.ERROR_NO_BLUETOOTH_BLE_ADAPTER);
			listener.onFindResult(null);
		}
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.find.AbstractFindBluetooth#getDelayTimer()
	 */
	@Override
	public long getDelayTimer() {
		// Same formula as the classic finder with shorter values: 4000 + 5000 = 9000 with the
		// adapter off, 5000 with it on.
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
		if (!adapter.isEnabled()) {
			Log.d(TAG, "Adapter is off, switching on");
			adapter.enable();
		} else {

			startDiscovery();
		}
	}

	/**
	 * @see be.valrania.mymove.sdk.service.bluetooth.find.AbstractFindBluetooth#startDiscovery()
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void startDiscovery() {

		Log.d(TAG, "Start discovery");
		discoveringInProgress = true;

		adapter.startLeScan(scanLeCallback);

	}

	@Override
	public void stopProcess() {
		Log.d(TAG, "Stop discovery");
		discoveringInProgress = false;
		// The callback passed here must be the same instance given to startLeScan, which is why it
		// is held in a field.
		adapter.stopLeScan(scanLeCallback);
	}

	private BluetoothAdapter.LeScanCallback scanLeCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		@SuppressWarnings("deprecation")
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// RSSI and scan record are ignored; only the device address decides a match.
			onDeviceFind(device);
		}
	};

}
