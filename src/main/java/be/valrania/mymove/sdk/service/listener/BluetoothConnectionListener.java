/*
 * Receives Bluetooth link and adapter events; a connection reports the raw BluetoothDevice, while
 * a disconnection reports its DeviceHandler wrapper instead.
 */
package be.valrania.mymove.sdk.service.listener;

import android.bluetooth.BluetoothDevice;

import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;

public interface BluetoothConnectionListener {

	void onDeviceConnected(BluetoothDevice device);

	void onDeviceDisconnected(DeviceHandler device);

	void onAdapterOn();

	void onAdapterOff();
}
