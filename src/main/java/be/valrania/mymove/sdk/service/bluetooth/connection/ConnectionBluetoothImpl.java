/*
 * Connects over classic Bluetooth. startProcess registers a pairing receiver when the key's MAC is
 * not bonded, then runs AsyncConnection. That task keeps starting connection threads until the
 * link is up, the tries run out or a stop is flagged. The receiver answers pairing requests for
 * the key with its pairing code, through reflection. Normal completion leads to onSuccess, which
 * checks the link, and cancellation leads to onFailure. tryCount, shouldStopPairing and
 * restartBluetooth are written by worker threads and read by the polling loop.
 */
package be.valrania.mymove.sdk.service.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

import be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus;
import be.valrania.mymove.sdk.service.bluetooth.handler.BluetoothHandlerImpl;
import be.valrania.mymove.sdk.service.impl.SdkParameter;
import be.valrania.mymove.sdk.service.listener.internal.ConnectDeviceListener;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKeySecurity;
import be.valrania.mymove.sdk.utils.LogUtils;

final class ConnectionBluetoothImpl extends AbstractConnectionBluetooth {
	private final static String TAG = ConnectionBluetoothImpl.class.getSimpleName();

	/**
	 * Example from getDelayTimer: 18000 ms for a bonded key, 18000 + 15000 = 33000 ms when pairing
	 * is needed.
	 */
	private final static int TIMEOUT_CONNECTION = 18000;
	// Establishing a connection requiring new pairing to the key
	private final static int TIMEOUT_PAIRING_TO_ADD = 15000;

	private AsyncConnection async;
	private PairingRequestReceiver pairReceiver;
	/**
	 * Set once startProcess finds the key not bonded and never reset; read only by getDelayTimer.
	 */
	private boolean shouldBePaired;

	public ConnectionBluetoothImpl(ConnectDeviceListener listener, Context ctx,Handler handler, BluetoothDevice device, SdkKeySecurity securities) {
		super(listener, ctx,handler, device, securities);
	}

	@Override
	protected void onSuccess() {
		stopTimer();
		// Clearing the task first means a later stopProcess does not cancel a task that has
		// already finished.
		async = null;
		if (shouldStopPairing) {
			deviceHandler.disconnect();
		}

		if (deviceHandler.isConnected()) {
			stateChange(KeyzeeConnectionSubStatus.SUCCESSFUL);
			listener.onConnectedResult(deviceHandler);
		} else {
			onFailure();
		}
	}

	@Override
	protected void startProcess() {

		// Bonding is checked against the MAC stored in the key's securities, not the device passed
		// in.
		if (!isDeviceAlreadyPaired(securities.getMacAdress())) {
			Log.d(TAG, "Device need to be paired, add broadcast");
			shouldBePaired = true;
			pairReceiver = new PairingRequestReceiver();
			// Only registered in the unbonded case; stopProcess unregisters it and clears the
			// field.
			ctx.registerReceiver(pairReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
		}
		async = new AsyncConnection();
		async.execute();
	}

	@Override
	protected void stopProcess() {
		// Cancelling makes the task end in onCancelled, which reports failure unless a result has
		// already been given, instead of onPostExecute.
		if (async != null) {
			async.cancel(true);
		}
		if (pairReceiver != null) {
			ctx.unregisterReceiver(pairReceiver);
		}

		if (async != null) {
			async.cancel(true);
		}
		async = null;
		pairReceiver = null;
		// Also ends the polling loop in doInBackground.
		shouldStopPairing = true;
	}

	@Override
	protected long getDelayTimer() {
		int delay = 0;
		if (shouldBePaired) {
			delay += TIMEOUT_PAIRING_TO_ADD;
		}
		delay += TIMEOUT_CONNECTION;
		return delay;
	}

	private boolean isDeviceAlreadyPaired(String macAddress) {
		boolean paired = false;
		// Exact, case-sensitive comparison of each bonded device's address with the given MAC.
		for (BluetoothDevice dev : adapter.getBondedDevices()) {
			if (dev.getAddress().equals(macAddress)) {
				paired = true;
				break;
			}
		}
		return paired;
	}

	@Override
	protected void onFailure() {
		// The base reports and clears the listener, so a repeated call only disconnects.
		super.onFailure();
		if (deviceHandler != null) {
			deviceHandler.disconnect();
		}
	}

	private class PairingRequestReceiver extends BroadcastReceiver {

		public PairingRequestReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// stopProcess nulls pairReceiver, so broadcasts that arrive after teardown are
			// ignored.
			if (pairReceiver != null) {
				try {
					Log.d(TAG, "Pairing action");
					BluetoothDevice bluetoothDevice = intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
					// Only pairing requests for the key's own MAC are answered; the check ignores
					// case.
					if (bluetoothDevice.getAddress().equalsIgnoreCase(securities.getMacAdress())) {
						if (device != null) {
							Method m;
							// The PIN is the key's pairing code as UTF-8 bytes, set through a
							// method looked up by reflection; any reflection error is caught and
							// logged below.
							m = bluetoothDevice.getClass().getMethod("setPin", byte[].class);
							m.invoke(bluetoothDevice, securities.getPairingCode().getBytes("UTF-8"));
							m = bluetoothDevice.getClass().getMethod("setPairingConfirmation", boolean.class);
							m.invoke(device, true);
							m = bluetoothDevice.getClass().getMethod("cancelPairingUserInput", boolean.class);
							m.invoke(device);
							Log.d("AndroidBluetoothManager", "Bluetooth Manager setPin");
						}
					}
				} catch (Exception e) {
					LogUtils.addException(e);
				}
			}
		}
	}

	private class AsyncConnection extends AsyncTask<Void, KeyzeeConnectionSubStatus, Void> {

		private final static int MAX_TRY_RESTART = 1;
		private final static int MAX_TRY = 8;

		/**
		 * Each RunnableConnection decrements this on its own thread, and the loop continues while
		 * it is at least 0.
		 */
		private int tryCount = MAX_TRY;

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "Begin connection");
			boolean isOk = false;
			restartBluetooth = false;
			String mac = securities.getMacAdress();
			if (device == null) {
				device = adapter.getRemoteDevice(mac);
			}

			deviceHandler = new BluetoothHandlerImpl(device);

			boolean connectionSwitch = SdkParameter.isEmulation;
			Long time = null;
			Thread t = null;
			do {
				// && binds tighter than ||, so a new thread starts when no thread is running and
				// no restart is pending, or when device is null; otherwise the loop waits.
				if ((t == null || !t.isAlive()) && !restartBluetooth || device == null) {
					// Alternate the connection mode when the previous attempt ended quickly
					if (time != null && (System.currentTimeMillis() - time) <= 1500) {
						if (!connectionSwitch) {
							connectionSwitch = true;
						} else {
							connectionSwitch = false;
						}
					}
					time = System.currentTimeMillis();
					t = new Thread(new RunnableConnection(connectionSwitch));
					t.start();
				} else {
					if (!shouldStopPairing) {
						// Polls for about 125 ms at a time while a thread is running or a restart
						// is pending.
						sleep(100);
					}
				}
				isOk = deviceHandler.isConnected();
			} while ((!isOk && tryCount >= 0 && !shouldStopPairing && deviceHandler.getDevice() != null));
			return null;
		}

		private void sleep(int time) {
			try {
				Thread.sleep(125L);
			} catch (InterruptedException e) {
			}
		}

		class RunnableConnection implements Runnable {
			private boolean tryFirstConnection;

			public RunnableConnection(boolean tryFistConnection) {
				this.tryFirstConnection = tryFistConnection;
			}

			@Override
			public void run() {
				try {
					tryCount--;

					Log.d(TAG, "New Thread connection");
					// Restart bluetooth for last chance
					if (tryCount == MAX_TRY_RESTART) {
						Log.d(TAG, "Try to restart bluetooth.");
						restartBluetooth = true;
						// Turning the adapter off leads to onAdapterOff(), which turns it back on
						adapter.disable();
					} else {
						if (SdkParameter.isEmulation) {
							// In emulation this is always true, whatever mode the loop chose.
							tryFirstConnection = SdkParameter.isEmulation;
						}
						boolean ret = ((BluetoothHandlerImpl) deviceHandler).connection(tryFirstConnection);
						if (!ret) {
							// A connection call that returns false stops the whole loop, not just
							// this attempt.
							shouldStopPairing = true;
						} else {
							Log.d(TAG, "Try successfull");
						}
					}
				} catch (Exception ex) {
					Log.e(TAG, "Exception pairing with device : " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancelled(Void result) {
			// Reached through stopProcess; onFailure reports only if no result has been given yet.
			onFailure();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			onSuccess();
		}
	}

}
