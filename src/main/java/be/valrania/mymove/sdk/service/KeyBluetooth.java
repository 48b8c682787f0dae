/*
 * Contract for a Bluetooth key session: connecting to a device, sending virtual key commands,
 * check-in and post-check-in calls, location queries and closing. Progress and results go to the
 * listener objects passed in rather than to return values; only getKey returns something, the
 * SdkKey in use. pExtended is passed to each of the three connection calls.
 */
package be.valrania.mymove.sdk.service;

import android.bluetooth.BluetoothDevice;

import be.valrania.mymove.sdk.service.impl.KeyzeeKey;
import be.valrania.mymove.sdk.service.listener.ConnectionListener;
import be.valrania.mymove.sdk.service.listener.KeyCheckingListener;
import be.valrania.mymove.sdk.service.listener.KeyFunctionListener;
import be.valrania.mymove.sdk.service.listener.KeyLocationListener;
import be.valrania.mymove.sdk.service.listener.KeyStageListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommand;

import java.util.List;

public interface KeyBluetooth {

	/**
	 * This overload names the BluetoothDevice explicitly; the next one takes the same listeners
	 * and flag but no device.
	 */
	void connection(BluetoothDevice pDevice, ConnectionListener pConnectionListener,
			KeyFunctionListener pKeyFunctionListener, boolean pExtended);

	void connection(ConnectionListener pConnectionListener, KeyFunctionListener pKeyFunctionListener,
			boolean pExtended);

	/**
	 * Takes the same listeners and flag as the device-less connection call.
	 */
	void resumeConnection(ConnectionListener pConnectionListener, KeyFunctionListener pKeyFunctionListener,
			boolean pExtended);

	void doCommand(SdkVirtualKeyCommand pCommand);

	/**
	 * Besides the key and the listener, the caller supplies the damage list and whether automatic
	 * reconnection is allowed.
	 */
	void checking(KeyzeeKey pKey, KeyCheckingListener pKeyCheckingListener, List<KeyzeeDamage> pDamages, boolean pAllowAutoReconnect);

	/**
	 * pEnergyLevel and pKilometers are plain ints here, not enum values.
	 */
	void postChecking(KeyzeeKey pKey, KeyStageListener pKeyStageListener, int pEnergyLevel, int pKilometers);

	/**
	 * Takes no listener, so nothing reports back from this call.
	 */
	void close();
	
	void getLocation(KeyLocationListener keyLocationListener);
	
	SdkKey getKey();

	/**
	 * Lets the KeyFunctionListener be set separately from the connection calls that also accept
	 * one.
	 */
	void setFunctionListener(KeyFunctionListener pKeyFunctionListener);

}
