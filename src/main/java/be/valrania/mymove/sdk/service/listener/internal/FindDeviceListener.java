/*
 * Internal callback for a device search: it returns the found BluetoothDevice and relays
 * connection status changes.
 */
package be.valrania.mymove.sdk.service.listener.internal;

import android.bluetooth.BluetoothDevice;

import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;

public interface FindDeviceListener {
	void onFindResult(BluetoothDevice device);

	void stateChange(KeyzeeStatusConnection status);
}
