/*
 * Synchronises a key's stored state with the Bluetooth module and reports progress under
 * SYNC_TO_DEVICE to a SyncDeviceListener. run checks the adapter and the key stage, then starts an
 * AsyncTask that hands reading and cleaning to SyncDeviceProcess, saves the keys and reports the
 * result. Adapter-off events and disconnects of the key's own device report CANCELED. stop
 * detaches the writer and listener, so later status reports are dropped.
 */
package be.valrania.mymove.sdk.service.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import be.valrania.mymove.sdk.enums.KeyzeeConnectionStatus;
import be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus;
import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.listener.BluetoothConnectionListener;
import be.valrania.mymove.sdk.service.listener.internal.SyncDeviceListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;

final class SyncDevice implements BluetoothConnectionListener {

	private static final String TAG = "SyncDevice";
	private Context ctx;
	private SdkKey key;
	private BluetoothAdapter adapter;
	private SyncDeviceListener listener;
	/**
	 * Created at most once per instance and never cleared, so a second run call does not start
	 * another sync.
	 */
	private AsyncSyncStage sync;
	private DataWriter writter;

	public SyncDevice(SyncDeviceListener listener, Context ctx, SdkKey key, DataWriter writter) {
		this.ctx = ctx;
		this.key = key;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.listener = listener;
		this.writter = writter;
	}

	public void run() {
		if (!adapter.isEnabled()) {
			failChange(KeyzeeConnectionSubStatus.CANCELED);
		} else {
			// The writer's operation state is set to NONE before the stage check, and the skip
			// branch then overwrites it with the key's real stage.
			writter.doOperationState(KeyzeeKeyStage.NONE, true);
			KeyzeeKeyStage stage = key.getStage();
			// IF NOT THE GOOD STATE RETURN
			if (stage.equals(KeyzeeKeyStage.NONE) || stage.equals(KeyzeeKeyStage.NEED_CHECKING_IN))
			{
				// Only NONE and NEED_CHECKING_IN start a sync, and BEGIN is reported before the
				// task is launched.
				if (sync == null) {
					stateChange(KeyzeeConnectionSubStatus.BEGIN);
					sync = new AsyncSyncStage();
					sync.execute();
				}
			}
			else
			{
				// For any other stage the sync is skipped, but the listener still gets a result
				// carrying the key's key value.
				writter.doOperationState(stage, true);
				stateChange(KeyzeeConnectionSubStatus.SKIPPED);
			    listener.onSyncResult(key.getKey(), false);
			}
		}
	}

	public void stop() {
		Log.d(TAG, "Stop");
		// Once both are null, stateChange and failChange report nothing.
		writter = null;
		listener = null;
	}

	@Override
	public void onDeviceConnected(BluetoothDevice device) {
	}

	@Override
	public void onDeviceDisconnected(DeviceHandler connection) {
		BluetoothDevice discDevice = connection.getDevice();
		// Only a disconnect of the device whose address matches the MAC in the key's virtual key
		// securities cancels the sync. Other devices are ignored.
		if (discDevice != null && discDevice.getAddress().equals(key.getVirtualKey().getSecurities().getMacAdress())) {
			failChange(KeyzeeConnectionSubStatus.CANCELED);
		}
	}

	@Override
	public void onAdapterOn() {
	}

	@Override
	public void onAdapterOff() {
		failChange(KeyzeeConnectionSubStatus.CANCELED);
	}

	private void stateChange(KeyzeeConnectionSubStatus sub) {
		Log.d(TAG, "New connectionSubStatus: " + sub);
		if (listener != null)
			listener.stateChange(new KeyzeeStatusConnection(KeyzeeConnectionStatus.SYNC_TO_DEVICE, sub, 0));
	}

	/**
	 * A failure is reported as the sub-status followed by a result with a null key.
	 */
	private void failChange(KeyzeeConnectionSubStatus sub) {
		if (listener != null) {
			stateChange(sub);
			listener.onSyncResult(null, false);
		}
	}

	private class AsyncSyncStage extends AsyncTask<Void, KeyzeeConnectionSubStatus, Void> {
		@Override
		protected Void doInBackground(Void... args) {
			// Runs on the AsyncTask worker thread, and the process changes the key's stage and
			// information in place.
			SyncDeviceProcess process = new SyncDeviceProcess(writter, key);
			try {
				process.synchronisation();
				// stateProcess leaves NONE and NEED_CHECKING_IN keys at NEED_CHECKING_IN. The
				// cache is therefore saved only if a later step changed the stage.
				if (!key.getStage().equals(KeyzeeKeyStage.NEED_CHECKING_IN))
					CacheHandler.getInstance(ctx).saveSdkKeys();
				stateChange(KeyzeeConnectionSubStatus.SUCCESSFUL);
				writter.doOperationState(key.getStage(), true);
				writter.doPool();
				if (listener != null)
					listener.onSyncResult(key.getKey(), false);
			} catch (Exception e) {
				// Any exception leaves the key in NEED_CHECKING_IN, so the next connection syncs
				// again, and reports FAILED with a null key.
				key.setStage(KeyzeeKeyStage.NEED_CHECKING_IN);
				failChange(KeyzeeConnectionSubStatus.FAILED);
			}
			return null;
		}
	}

}
