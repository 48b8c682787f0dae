/*
 * Notifies connection and disconnection of a device identified only by its MAC string.
 */
package be.valrania.mymove.sdk.service.listener.internal;

public interface StateConnectionDeviceListener {
	void onConnection(String mac);

	void onDisconnection(String mac);
}
