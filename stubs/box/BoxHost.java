/*
 * The host's part for the box stand-in (test sources only, not part of the app): under
 * Robolectric it does what the phone and its user do before the app can reach the car's box.
 * Bluetooth on with an address, the box's device bonded, the SDK's emulation switch on, and the
 * RFCOMM socket that the device gives the app wired to a new link of the box.
 */
package box;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

public final class BoxHost {

	/** The phone's own Bluetooth address, which DataWriter puts in its JS line. */
	public static final String PHONE_ADDRESS = "02:00:00:00:00:01";

	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	private BoxHost() {
	}

	/**
	 * Call it before the app connects, and again before each later connection: the app closes the
	 * socket when it disconnects. DataWriter reads the address when it is first loaded.
	 */
	public static void plugIn(Box box) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ShadowBluetoothAdapter shadowAdapter = Shadows.shadowOf(adapter);
		shadowAdapter.setAddress(PHONE_ADDRESS);
		shadowAdapter.setState(BluetoothAdapter.STATE_ON);
		BluetoothDevice device = adapter.getRemoteDevice(box.getMac());
		shadowAdapter.setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(device)));

		// Emulation makes find take the bonded device and every connect attempt use
		// createRfcommSocketToServiceRecord, the socket reached here. SdkParameter.init sets it
		// from the manufacturer, so both are set: the field for an SDK already started.
		ShadowBuild.setManufacturer("RIM");
		Class.forName("be.valrania.mymove.sdk.service.impl.SdkParameter").getField("isEmulation").setBoolean(null, true);

		ShadowBluetoothDevice.reset();
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
		ShadowBluetoothSocket shadowSocket = Shadows.shadowOf(socket);
		Box.Link link = box.link();
		shadowSocket.setOutputStream(link.fromApp);
		// Robolectric's pipe to the app refuses writes once the last thread that read it has
		// ended, as the app's AsyncTask threads do after 3 s idle; the box's stream has no such rule.
		ReflectionHelpers.setField(shadowSocket, "inputStream", link.toApp);
	}
}
