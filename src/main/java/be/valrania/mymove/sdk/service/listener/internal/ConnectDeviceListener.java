/*
 * Internal callback for connecting to a device: it hands back the DeviceHandler once connected and
 * relays KeyzeeStatusConnection changes along the way.
 */
package be.valrania.mymove.sdk.service.listener.internal;

import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;

public interface ConnectDeviceListener {
	void onConnectedResult(DeviceHandler deviceHandler);

	void stateChange(KeyzeeStatusConnection status);
}
