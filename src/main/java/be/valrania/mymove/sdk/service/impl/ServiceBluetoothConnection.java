/*
 * Tracks Bluetooth links to vehicle modules by device address through three broadcast receivers
 * that init registers: ACL connect, ACL disconnect and adapter state change. Handlers enter the
 * connected map only through replace. A disconnect broadcast for a tracked address removes and
 * closes its handler, notifies the listener and records the time. A connect broadcast for an
 * untracked address goes to the listener unless it arrives within three seconds of that address's
 * last recorded disconnect. All state is static and shared, and one listener slot serves
 * everything.
 */
package be.valrania.mymove.sdk.service.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.listener.BluetoothConnectionListener;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * <p>
 * <b>This service is used by the SDK to handle Bluetooth connection.</b>
 * </p>
 * 
 */
final class ServiceBluetoothConnection {

	private static final String TAG = "ServiceBluetoothConnection";
	/**
	 * Holds one listener: setListener overwrites it, and removeMe clears it only when given the
	 * listener currently held.
	 */
	private static BluetoothConnectionListener listener;



	// Time in seconds during which a reconnection after a disconnection is ignored
	private static final int SECOND_BEFORE_DISCONNECTION = 3;

	/**
	 * Filled only by replace, and emptied by the disconnect receiver or by init.
	 */
	private static Map<String, DeviceHandler> devicesConnected = new HashMap<String, DeviceHandler>();
	/**
	 * Last disconnect time per address; only replace removes an entry, and init leaves this map as
	 * it is.
	 */
	private static Map<String, DateTime> devicesDisconnectedTime = new HashMap<String, DateTime>();

	private static DisconnectionReceiver disconnectionReceiver = new DisconnectionReceiver();
	private static ConnectionReceiver connectionReceiver = new ConnectionReceiver();
	private static StateBluetoothAdapterReceiver stateBluetoothAdapterReceiver = new StateBluetoothAdapterReceiver();

	private static class DisconnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String address = device.getAddress();
			Log.d(TAG, "onDisconnection device : " + device.getAddress() + " name : " + device.getName());
			// Broadcasts for addresses that have no registered handler are ignored.
			if (devicesConnected.containsKey(address)) {
				Log.d(TAG, "Device disconnected and already connected " + device);
				// The handler is removed before the listener runs, so getConnection already
				// returns null during the callback.
				DeviceHandler connection = devicesConnected.remove(address);
				if (listener != null) {
					listener.onDeviceDisconnected(connection);
				}
				connection.disconnect();
				// Recorded last; this starts the window in which ConnectionReceiver drops
				// reconnects for the address.
				devicesDisconnectedTime.put(address, new DateTime());
			}
		}

	}

	private static class ConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String address = device.getAddress();
			Log.d(TAG, "onConnection device : " + device.getAddress() + " name : " + device.getName());
			if (!devicesConnected.containsKey(address)) {
				// Example: a disconnect recorded at 10 s gives a cut-off of 13 s, so a connect at
				// 12 s is dropped and one at 14 s goes through.
				if (devicesDisconnectedTime.containsKey(address)) {
					DateTime timeOfDisconnection = devicesDisconnectedTime.get(address).plusSeconds(SECOND_BEFORE_DISCONNECTION);
					if (timeOfDisconnection.isAfterNow()) {
						return;
					}
				}
				Log.d(TAG, "onConnection device new one");
				if (listener != null) {
					// The listener gets the raw device and nothing is stored here; a handler is
					// tracked only after replace is called for it.
					listener.onDeviceConnected(device);
				}
			}
		}
	}

	private static class StateBluetoothAdapterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (listener != null) {
				// Reads the state the broadcast carries, not the adapter's live state, which may have
				// moved on. Only ON and TURNING_OFF are reported, and TURNING_ON and OFF are ignored.
				int stateAdapter = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				Log.d(TAG, "Bluetooth adapter state = " + stateAdapter);
				switch (stateAdapter) {
				case BluetoothAdapter.STATE_ON: {
					listener.onAdapterOn();
					break;
				}
				case BluetoothAdapter.STATE_TURNING_OFF: {
					listener.onAdapterOff();
					break;
				}
				}
			}
		}

	}

	/**
	 * Init the connection handler receiver
	 */
	public static void init(Context ctx) {
		// Only the connected map is reset, and each call registers all three receivers again on
		// the given context.
		devicesConnected.clear();
		ctx.registerReceiver(disconnectionReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		ctx.registerReceiver(connectionReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
		ctx.registerReceiver(stateBluetoothAdapterReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}



	/**
	 * 
	 * @param address
	 *            the device address
	 * @return the connected device handler or <b>Null</b> if none is
	 *         connected for this address
	 */
	protected static DeviceHandler getConnection(String address) {
		if (devicesConnected.containsKey(address)) {
			return devicesConnected.get(address);
		} else {
			return null;
		}
	}



	protected static void setListener(BluetoothConnectionListener listeners) {
		listener = listeners;
	}

	public static void removeMe(BluetoothConnectionListener listener) {
		if (ServiceBluetoothConnection.listener != null) {
			if (listener != null) {
				if (ServiceBluetoothConnection.listener.equals(listener)) {
					ServiceBluetoothConnection.listener = null;
				}
			}
		}
	}

	public static void replace(DeviceHandler connection) {
		// Overwrites any handler already held for the same address and ends its reconnect-blocking
		// window.
		devicesConnected.put(connection.getAddress(), connection);
		devicesDisconnectedTime.remove(connection.getAddress());
	}





}
