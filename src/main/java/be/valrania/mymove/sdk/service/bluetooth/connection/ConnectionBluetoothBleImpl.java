/*
 * Connects over BLE: a BluetoothLeHandlerImpl is created on the task handler's thread and
 * connected with this object as its callback. Success is declared only once services are bound,
 * not when the link comes up. A connection error is reported as a failure, and a disconnect is a
 * failure while the adapter is on and a cancellation otherwise. The timer limit is 7000 ms.
 */
package be.valrania.mymove.sdk.service.bluetooth.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import be.valrania.mymove.sdk.service.bluetooth.handler.BluetoothLeHandlerImpl;
import be.valrania.mymove.sdk.service.listener.internal.ConnectDeviceListener;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKeySecurity;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
final class ConnectionBluetoothBleImpl extends AbstractConnectionBluetooth implements BluetoothLeHandlerImpl.CommunicationBleListener {
	private final static String TAG = ConnectionBluetoothBleImpl.class.getSimpleName();

	private final static int TIMEOUT_CONNECTION = 7000;

	public ConnectionBluetoothBleImpl(ConnectDeviceListener listener, Context ctx, Handler handler, BluetoothDevice device, SdkKeySecurity securities) {
		super(listener, ctx,  handler, device, securities);
	}

	@Override
	protected void startProcess() {

		// Posted so that the handler is created and connected on taskHandler's thread.
		taskHandler.post(new Runnable() {

			@Override
			public void run() {
				deviceHandler = new BluetoothLeHandlerImpl(device);
				// False means the connection could not even be started, which is reported at once
				// as a failure.
				boolean resultConnection = ((BluetoothLeHandlerImpl) deviceHandler).connection(ctx, ConnectionBluetoothBleImpl.this, false);
				if (!resultConnection) {
					onFailure();
				}
			}
		});
	}

	@Override
	protected void stopProcess() {
	}

	@Override
	protected long getDelayTimer() {
		return TIMEOUT_CONNECTION;
	}

	@Override
	public void onConnected() {
		Log.d(TAG, "onConnected() BLE connected. Waithing services binding.");
	}

	@Override
	public void onServicesConnected() {
		Log.d(TAG, "onServicesConnected() BLE services binded. Connection over");
		((BluetoothLeHandlerImpl)deviceHandler).setCommunicationBleListener(null);
		onSuccess();
	}

	@Override
	public void onConnectionError() {
		onFailure();
	}

	@Override
	public void onDisconnected() {
		// A drop while the adapter is still on counts as a failure; with the adapter off or
		// absent, it counts as a cancellation.
		if (adapter != null && adapter.isEnabled()) {
			onFailure();
		} else {
			onCanceled();
		}
	}

}
