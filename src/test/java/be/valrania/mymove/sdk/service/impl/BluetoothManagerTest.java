/*
 * Checks that BluetoothManager's discovery and pairing act on the address given in each call, not
 * on one left over from an earlier call. The first find asks for the address the scan reports and
 * succeeds. Pairing with a second address makes that the manager's device. A last find for an
 * address the scan never reports fails, even though another device shows up. Discovery runs on a
 * helper thread because findDevice blocks until the broadcasts are delivered on the main thread
 * the test drives.
 */
package be.valrania.mymove.sdk.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import be.valrania.mymove.Host;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {

	@Test
	public void eachFindAndPairingIsForTheAddressAsked() throws Exception {
		// Turns the shadow adapter on before the manager starts any scan.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		BluetoothManager manager = new BluetoothManager();

		assertTrue(find(manager, "00:11:22:33:44:55", "00:11:22:33:44:55"));
		manager.pairWithDevice(RuntimeEnvironment.getApplication(), "00:11:22:33:44:66", "2345");
		assertEquals("00:11:22:33:44:66", manager.getBluetoothDevice().getAddress());
		assertFalse(find(manager, "00:11:22:33:44:77", "00:11:22:33:44:55"));
	}

	/** Looks for an address on another thread, as findDevice waits for the main thread's broadcasts, while the scan sees one device. */
	private static boolean find(BluetoothManager manager, String address, String seen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		FutureTask<Boolean> find = new FutureTask<Boolean>(() -> manager.findDevice(address, app));
		new Thread(find).start();
		// Waits until findDevice has started the scan, so the broadcasts below are sent after it.
		Host.until(adapter::isDiscovering);
		// The scan reports only seen, which may differ from the address asked.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(seen)));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Host.idle();
		// The 5 s bound turns a findDevice that never returns into a failure rather than a hung
		// test.
		return find.get(5, TimeUnit.SECONDS);
	}
}
