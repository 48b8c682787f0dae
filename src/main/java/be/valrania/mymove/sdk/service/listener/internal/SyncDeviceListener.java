/*
 * Internal callback for key synchronisation: it returns the key with a flag saying whether it
 * synced, and relays status changes.
 */
package be.valrania.mymove.sdk.service.listener.internal;

import be.valrania.mymove.sdk.service.impl.KeyzeeKey;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;

public interface SyncDeviceListener {
	void onSyncResult(KeyzeeKey bleKey, boolean isSynced);

	void stateChange(KeyzeeStatusConnection status);
}
