/*
 * Contract for a Bluetooth process that starts, stops and receives connection events.
 */
package be.valrania.mymove.sdk.service.bluetooth;

import be.valrania.mymove.sdk.service.listener.BluetoothConnectionListener;

public interface BluetoothProcess extends BluetoothConnectionListener {
    void start();

    void stop();
}
