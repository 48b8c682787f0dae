/*
 * Four constants naming the phases of a device connection, declared from searching through
 * syncing.
 */
package be.valrania.mymove.sdk.enums;

public enum KeyzeeConnectionStatus {
	
	SEARCHING_FOR_DEVICE,
	CONNECTING_TO_DEVICE,
	AUTHENTICATING_TO_DEVICE,
	SYNC_TO_DEVICE;

}
