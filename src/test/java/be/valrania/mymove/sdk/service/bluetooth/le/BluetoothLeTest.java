/*
 * Checks the BLE handler against Robolectric's shadow GATT and checks the HProtParser frame format
 * on its own. connect builds a Keyzee service that always has the write characteristic and, when
 * asked, the notify characteristic with or without its descriptor. It then hands the service to
 * the device's GATT and simulates a successful connection, so the handler's own GATT callback
 * drives service discovery. notifyFromBox plays the box's side by calling that callback directly,
 * and the command test reads back what the handler wrote. The gatt field always holds the GATT of
 * the latest connect, so notifyFromBox and the write check act on that device only.
 */
package be.valrania.mymove.sdk.service.bluetooth.le;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import be.valrania.mymove.sdk.service.bluetooth.handler.BluetoothLeHandlerImpl;
import be.valrania.mymove.sdk.service.bluetooth.le.service.ServiceGatt;
import be.valrania.mymove.sdk.service.bluetooth.le.service.ServiceGattKeyzee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The BLE layer against Robolectric's GATT: registration, commands and the frame format. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothLeTest {

	/**
	 * The Bluetooth-standard Client Characteristic Configuration Descriptor. connect adds it only
	 * when asked, and the first test shows that a notify characteristic without it leaves the
	 * handler not connected.
	 */
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Filled by every listener made in one test, in the order the callbacks arrive; each entry is
	 * prefixed with the mac so the first test can tell the three handlers apart.
	 */
	private final List<String> events = new ArrayList<String>();

	/**
	 * Overwritten by each connect, so it always belongs to the latest device.
	 */
	private BluetoothGatt gatt;

	/** Connects a handler to a box at mac whose service has the write and, if asked, the notify characteristic. */
	private BluetoothLeHandlerImpl connect(String mac, boolean notify, boolean descriptor) {
		BluetoothGattService service = new BluetoothGattService(ServiceGatt.KEYZEE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(ServiceGattKeyzee.CHARAC_COMMAND_WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		if (notify) {
			BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(ServiceGattKeyzee.CHARAC_COMMAND_NOTIF_UUID,
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			if (descriptor) {
				characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
			}
			service.addCharacteristic(characteristic);
		}
		// Each call uses its own address, so the GATT read back below is that device's first and
		// only one.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		BluetoothLeHandlerImpl handler = new BluetoothLeHandlerImpl(device);
		handler.connection(RuntimeEnvironment.getApplication(), new BluetoothLeHandlerImpl.CommunicationBleListener() {
			public void onServicesConnected() {
				events.add(mac + " services connected");
			}

			public void onConnected() {
			}

			public void onDisconnected() {
			}

			public void onConnectionError() {
				events.add(mac + " error");
			}
		}, false);
		// The handler's connection call opened this GATT, so it carries the handler's callback.
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		// Added before the connection change, so the service is already there whenever the handler
		// asks for discovery.
		shadowOf(gatt).addDiscoverableService(service);
		// Delivers a successful connected state to the handler's callback, which starts the
		// discovery and notification steps the tests then check.
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		return handler;
	}

	/**
	 * Needs a connect made with notify true; otherwise getCharacteristic finds nothing. The
	 * callback runs at once on the test thread, so the handler has reacted by the time this
	 * returns.
	 */
	private void notifyFromBox(byte... value) {
		// Looks the characteristic up on the current gatt, so the bytes go only to the latest
		// handler.
		BluetoothGattCharacteristic characteristic = gatt.getService(ServiceGatt.KEYZEE_SERVICE_UUID).getCharacteristic(ServiceGattKeyzee.CHARAC_COMMAND_NOTIF_UUID);
		characteristic.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
	}

	/**
	 * Three cases: notify with its descriptor is connected, notify without it is not, and no
	 * notify characteristic at all is connected. The list equality shows each device reported
	 * services connected exactly once, in connection order, and that none reported an error.
	 */
	@Test
	public void theConnectionIsReportedOnceAndIsUpOnlyWithNotificationsOn() {
		assertTrue(connect("AA:BB:CC:DD:EE:01", true, true).isConnected());
		assertFalse(connect("AA:BB:CC:DD:EE:02", true, false).isConnected());
		assertTrue(connect("AA:BB:CC:DD:EE:03", false, false).isConnected());

		assertEquals(List.of("AA:BB:CC:DD:EE:01 services connected", "AA:BB:CC:DD:EE:02 services connected",
				"AA:BB:CC:DD:EE:03 services connected"), events);
	}

	@Test
	public void aCommandFollowsTheAcknowledgedOneAndALateAcknowledgementIsHarmless() {
		BluetoothLeHandlerImpl handler = connect("AA:BB:CC:DD:EE:04", true, true);
		// The two one-byte notifications that follow stand in for the box's answer. The first
		// answers V,W, and the second arrives when nothing is pending; the next command must still
		// be accepted.
		assertTrue(handler.doCommand("V,W\r\n"));
		notifyFromBox((byte) 0);
		notifyFromBox((byte) 0);

		assertTrue(handler.doCommand("D\r\n"));
		// A three-byte command fits in one frame, as the five-byte V,W does below, so peek gives
		// the whole frame the handler should have written.
		assertArrayEquals(new HProtParser().prepareQueue("D\r\n".getBytes()).peek(), shadowOf(gatt).getLatestWrittenBytes());
	}

	@Test
	public void framesCountAndReassembleOnlyWhenWhole() {
		HProtParser parser = new HProtParser();
		byte[] message = new byte[50];
		Arrays.fill(message, (byte) 'a');
		// The queue is FIFO, so the list keeps frame order. A 50-byte message comes out as 3
		// frames.
		List<byte[]> frames = new ArrayList<byte[]>(parser.prepareQueue(message));
		assertEquals(3, parser.getNumberOfFrameToSend());
		LinkedBlockingQueue<byte[]> single = parser.prepareQueue("V,W\r\n".getBytes());
		assertEquals(1, single.size());
		// Gives 1 and not 4, so the count is that of the latest prepareQueue only, not a running
		// total.
		assertEquals(1, parser.getNumberOfFrameToSend());

		HProtParser receiver = new HProtParser();
		// Each frame returns false until the last one completes the message; getFrameData then
		// gives the 50 bytes back.
		assertFalse(receiver.reconstructFrame(frames.get(0)));
		assertFalse(receiver.reconstructFrame(frames.get(1)));
		assertTrue(receiver.reconstructFrame(frames.get(2)));
		assertArrayEquals(message, receiver.getFrameData());

		// Alters one byte of a copy of the middle frame, so frames keeps the untouched original.
		byte[] corrupted = frames.get(1).clone();
		corrupted[5] = 'b';
		// Sending frame 0 again starts a new message on the same receiver after the completed one.
		receiver.reconstructFrame(frames.get(0));
		receiver.reconstructFrame(corrupted);
		assertFalse("corrupted", receiver.reconstructFrame(frames.get(2)));

		// Frame 0 followed straight by frame 2 leaves frame 1 missing, and the message is not
		// accepted.
		receiver.reconstructFrame(frames.get(0));
		assertFalse("lost", receiver.reconstructFrame(frames.get(2)));
	}
}
