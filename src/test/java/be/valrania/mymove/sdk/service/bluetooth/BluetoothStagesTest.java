/*
 * Runs the classic Bluetooth authentication and connection stages, and a handler read, against
 * Robolectric's shadow adapter and socket, using a key built for one device. Each listener appends
 * either the status sub-state and error code or its final result to results. Asserting the whole
 * list therefore proves a stage ended with exactly one result callback. The test configuration
 * uses the plain Application class, so the app's own application class is not started.
 */
package be.valrania.mymove.sdk.service.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import be.valrania.mymove.Host;
import be.valrania.mymove.sdk.service.bluetooth.authenticate.AbstractAuthenticateBluetooth;
import be.valrania.mymove.sdk.service.bluetooth.connection.AbstractConnectionBluetooth;
import be.valrania.mymove.sdk.service.bluetooth.handler.BluetoothHandlerImpl;
import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.impl.DataWriter;
import be.valrania.mymove.sdk.service.impl.SdkParameter;
import be.valrania.mymove.sdk.service.listener.internal.AuthenticateBluetoothListener;
import be.valrania.mymove.sdk.service.listener.internal.ConnectDeviceListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;
import be.valrania.mymove.sdk.service.pojo.internal.SdkBluetoothParameter;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKeySecurity;
import be.valrania.mymove.sdk.service.pojo.internal.SdkReservation;
import be.valrania.mymove.sdk.service.pojo.internal.SdkReservationData;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKey;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The classic stages run alone against the shadow adapter: each gives its listener one result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothStagesTest {

	private static final String MAC = "AA:BB:CC:DD:EE:FF";

	/**
	 * Filled by the listener callbacks. Every test gets a new instance, so the list starts empty.
	 */
	private final List<String> results = new ArrayList<String>();

	private SdkKey key;

	private BluetoothDevice device;

	@Before
	public void adapterOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		device = adapter.getRemoteDevice(MAC);
		// The key's security record names the same MAC as the device taken from the adapter.
		SdkKeySecurity securities = new SdkKeySecurity("box", MAC, "1234", "nonce", "digest", "202401010000", "202401020000");
		SdkReservationData dates = new SdkReservationData(DateTime.now(), DateTime.now().plusHours(2), null, null);
		// The reservation dates run from now to two hours later.
		SdkReservation reservation = new SdkReservation(7L, 1, false, false, false, 0.0, 15, 0, dates, dates, null, null, null, "", null);
		key = new SdkKey(new SdkVirtualKey(securities, null, null, new SdkBluetoothParameter(false)), reservation);
	}

	@Test
	public void anAuthenticationTimeOutGivesOneResult() throws Exception {
		AbstractAuthenticateBluetooth auth = AbstractAuthenticateBluetooth.create(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper()), new AuthenticateBluetoothListener() {
					public void onAuthenticateResult(DataWriter writer) {
						results.add("result " + writer);
					}

					public void stateChange(KeyzeeStatusConnection status) {
						results.add(status.getSub() + " " + status.getErrorCode());
					}
				}, new BluetoothHandlerImpl(device), key, false);
		auth.start();
		// Advancing the main looper 12 seconds of virtual time lets the authentication's timeout
		// fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		// settle and then idle let background work end and its callbacks posted to the main looper
		// run before the list is checked.
		Host.settle();
		Host.idle();

		// Two BEGIN states are followed by one FAILED and a single null result. A second result
		// would lengthen the list and fail the test.
		assertEquals(List.of("BEGIN 0", "BEGIN 0", "FAILED 0", "result null"), results);
	}

	@Test
	public void theAdapterTurningOffDuringAConnectionGivesOneResult() throws Exception {
		// The emulation flag is saved here and restored in finally, so later tests see the value
		// they expect.
		boolean emulation = SdkParameter.isEmulation;
		SdkParameter.isEmulation = true;
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")));
		// blockConnect makes connect hang, so the adapter-off event arrives while the connection
		// is still in progress.
		socket.blockConnect();
		AbstractConnectionBluetooth connection = AbstractConnectionBluetooth.create(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper()), new ConnectDeviceListener() {
					public void onConnectedResult(DeviceHandler handler) {
						results.add("result " + handler);
					}

					public void stateChange(KeyzeeStatusConnection status) {
						results.add(status.getSub() + " " + status.getErrorCode());
					}
				}, device, key);
		try {
			connection.start();
			// 300 ms of real time lets the connecting thread reach its blocked connect before the
			// adapter goes off.
			Thread.sleep(300);
			connection.onAdapterOff();
			Host.settle();
			Host.idle();
		} finally {
			// Unblocking in finally lets the thread stuck in connect finish even when an assertion
			// fails.
			socket.unblockConnect();
			SdkParameter.isEmulation = emulation;
		}

		assertEquals(List.of("BEGIN 0", "CANCELED 0", "result null"), results);
	}

	@Test
	public void aReadCutShortByTheTimeOutFails() throws Exception {
		BluetoothHandlerImpl handler = new BluetoothHandlerImpl(device);
		handler.connection(true);
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")));
		// The socket holds only three bytes while four are asked for.
		socket.getInputStreamFeeder().write("abc".getBytes());

		try {
			// readString must throw when the bytes run out before the count is reached. If it
			// returns instead, the failure message shows what it read.
			fail("read " + handler.readString(4));
		} catch (IOException expected) {
		}
	}
}
