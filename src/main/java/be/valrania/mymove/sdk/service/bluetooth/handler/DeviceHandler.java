/*
 * Base class for the per-transport handlers. It holds the BluetoothDevice, offers the shared sleep
 * and getAddress helpers, and declares the command and read operations each transport fills in.
 */
package be.valrania.mymove.sdk.service.bluetooth.handler;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.IOException;

public abstract class DeviceHandler {

	/**
	 * Length that getStringFormatCommand pads a command up to with leading zeros.
	 */
	protected static final int    MIN_NBR_LENGTH_SIZE = 6;

	private static final String TAG = DeviceHandler.class.getSimpleName();

	protected BluetoothDevice device;

	public DeviceHandler(final BluetoothDevice btDevice) {
		this.device = btDevice;
	}

	protected void sleep(final int millis) {
		// An interrupt is logged and swallowed, so the polling loops that call this keep going.
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			Log.e(TAG, e.toString());
		}
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getAddress(){
		// Empty string when no device is held, for example after the socket handler's disconnect.
		return device != null ? device.getAddress() : "";
	}

	public abstract boolean isConnected();

	public abstract void disconnect();

	public abstract boolean doCommand(final String commandStr);

	public abstract String doCommandAndRead(final String commandStr);

    public abstract String doCommandAndRead(final String command, int nbrCommand);

	public abstract String readLine();

	public abstract String getStringFormatCommand(final String command);

	public abstract String readString(final int nbrCharToRead) throws IOException;

	public abstract String readString(final String str) throws IOException;

	public abstract boolean checkString(final String str);

	public abstract int readOne() throws IOException;

	public abstract boolean available() throws IOException;

	public abstract void clean();
}
