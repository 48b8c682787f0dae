/*
 * Internal callback for the Bluetooth authentication step: it yields a DataWriter on success and
 * reports connection status changes meanwhile.
 */
package be.valrania.mymove.sdk.service.listener.internal;

import be.valrania.mymove.sdk.service.impl.DataWriter;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;

public interface AuthenticateBluetoothListener {
	void onAuthenticateResult(DataWriter writer);

	void stateChange(KeyzeeStatusConnection status);
}
