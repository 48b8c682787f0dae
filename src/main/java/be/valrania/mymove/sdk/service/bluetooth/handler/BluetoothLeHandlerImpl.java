/*
 * Drives a Bluetooth LE device through a GATT client. connection starts the link with
 * gattCallback. The callback then discovers services, keeps the first one
 * ServiceGatt.createService accepts, and registers its characteristics one descriptor write at a
 * time. isConnected turns true only when the link is up and that registration has finished. Each
 * command goes to a BluetoothLeCommandHandler that writes frames, and the write and notification
 * callbacks feed it progress. The stream-style read methods return fixed null, false or 0 values.
 */
package be.valrania.mymove.sdk.service.bluetooth.handler;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import be.valrania.mymove.sdk.service.bluetooth.le.BluetoothLeCommandHandler;
import be.valrania.mymove.sdk.service.bluetooth.le.service.CharacteristicKeyzee;
import be.valrania.mymove.sdk.service.bluetooth.le.service.ServiceGatt;

import java.io.IOException;
import java.util.List;

/**
 * The BLE GATT client calls used here exist from this API level on.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class BluetoothLeHandlerImpl extends DeviceHandler {

	private static final String TAG = BluetoothLeHandlerImpl.class.getSimpleName();

	private BluetoothGatt bluetoothGatt;
	/**
	 * The one command in flight. doCommand replaces it only after the last one is fully sent, and
	 * the callbacks forward write results and notifications to it.
	 */
	private BluetoothLeCommandHandler currentCommand;
	/**
	 * Set by onServicesDiscovered; doCommand dereferences it, so commands need a successful
	 * discovery first.
	 */
	private ServiceGatt serviceGatt;

	private CommunicationBleListener communicationBleListener;

	private boolean isConnected;
	private boolean isRegistred;

	public BluetoothLeHandlerImpl(BluetoothDevice device) {
		super(device);
	}

	public boolean connection(final Context ctx, final CommunicationBleListener communicationBleListener,
							  boolean autoReconnect){
		this.communicationBleListener = communicationBleListener;
		// The returned object exists before the link does, so true only means the attempt began;
		// progress arrives through gattCallback.
		this.bluetoothGatt = this.device.connectGatt(ctx, autoReconnect, this.gattCallback);

		return this.bluetoothGatt != null;
	}

	@Override
	public boolean isConnected() {
		return this.isConnected && this.isRegistred;
	}

	@Override
	public void disconnect(){
		// The flags are cleared first, so isConnected is false even when no GATT object is held.
		this.isConnected = false;
		this.isRegistred = false;
		if (this.bluetoothGatt != null) {
			this.bluetoothGatt.disconnect();
			this.bluetoothGatt.close();
			this.isConnected = false;
		}
		this.bluetoothGatt = null;
	}

	@Override
	public boolean doCommand(final String commandStr) {
		boolean result = false;
		// One command at a time. Until every frame of the last one is acknowledged, this returns
		// false and writes nothing.
		if (currentCommand == null || currentCommand.isCommandSent()) {
			this.currentCommand = new BluetoothLeCommandHandler(this.serviceGatt.getCharacteristicWrite(CharacteristicKeyzee.CharacteristicAction.COMMAND),
					this.serviceGatt.getCharacteristicNotify(CharacteristicKeyzee.CharacteristicAction.COMMAND),
					commandStr);

			this.currentCommand.writeData(this.bluetoothGatt);
			result = true;
		}
		return result;
	}


	@Override
	public String doCommandAndRead(final String commandStr) {
		return null;
	}

    @Override
    public String doCommandAndRead(String command, int nbrCommand) {

        // nbrCommand is not used. If a command is still in flight nothing is written, yet
        // currentCommand is still cleared below, so the next call starts a new one; the result is
        // always an empty string.
        if (this.currentCommand == null || this.currentCommand.isCommandSent()) {
            this.currentCommand = new BluetoothLeCommandHandler(this.serviceGatt.getCharacteristicWrite(CharacteristicKeyzee.CharacteristicAction.COMMAND),
                    this.serviceGatt.getCharacteristicNotify(CharacteristicKeyzee.CharacteristicAction.COMMAND),
					command);

            this.currentCommand.writeData(this.bluetoothGatt);

            // Busy-wait until the command is sent or a response arrives
            while(this.currentCommand != null && !this.currentCommand.isCommandSent() && !this.currentCommand.isCommandResponseReceive()){
            }
        }

        this.currentCommand = null;
        return "";
    }

	@Override
	public String readLine() {
		// These reads have no LE counterpart here and return fixed values; readOne gives 0, not
		// the -1 that marks a timeout in the socket handler.
		return null;
	}

	@Override
	public String getStringFormatCommand(final String command) {
		return null;
	}

	@Override
	public String readString(final int nbrCharToRead) throws IOException {
		return null;
	}

	@Override
	public String readString(final String str) throws IOException {
		return null;
	}

	@Override
	public boolean checkString(final String str) {
		return false;
	}

	@Override
	public int readOne() throws IOException {
		return 0;
	}

	@Override
	public boolean available() throws IOException {
		return false;
	}

	@Override
	public void clean() {

	}

	public void setCommunicationBleListener(final CommunicationBleListener communicationBleListener) {
		this.communicationBleListener = communicationBleListener;
	}

	/**
	 * Fired from gattCallback: onConnected when the link comes up and before discovery,
	 * onServicesConnected when registration stops whether or not it completed, and
	 * onConnectionError when discovery fails or no service matches.
	 */
	public interface CommunicationBleListener {

		void onServicesConnected();

		void onConnected();

		void onDisconnected();

		void onConnectionError();
	}

	/**
	 * Android calls these methods on its own thread, so the fields they set are read by callers
	 * running on other threads.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "onConnectionStateChange() Connected");
				isConnected = true;
				if (communicationBleListener != null) {
					communicationBleListener.onConnected();
				}
				Log.i(TAG, "Start discovering services");
				gatt.discoverServices();
			}
			else if(newState == BluetoothProfile.STATE_DISCONNECTED){
				Log.i(TAG, "onConnectionStateChange() Disconnected");
				// Only the link flag is cleared; isRegistred keeps its value until disconnect is
				// called.
				isConnected = false;
			}
			else{
                Log.i(TAG, "onConnectionStateChange() Unknown state: " + newState);
            }
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(TAG, "onConnectionStateChange() Service discovered with success");

				List<BluetoothGattService> bleServices = bluetoothGatt.getServices();
				// Stops at the first service that createService turns into a ServiceGatt; if there
				// is none, the listener gets onConnectionError and nothing is registered.
				for(BluetoothGattService bleService:bleServices){
					serviceGatt = ServiceGatt.createService(bluetoothGatt, bleService);
					if(serviceGatt !=null){
						break;
					}
				}

				if(serviceGatt ==null){
					if (communicationBleListener != null) {
						communicationBleListener.onConnectionError();
					}
					return;
				}
				Log.i(TAG, "Service Keyzee discovered.");

				Log.i(TAG, "Start register characteristic.");
				// Registration goes one characteristic per callback, since GATT allows one
				// outstanding operation. False means nothing is left to register, or a descriptor
				// write could not start; isConnected() then stays false.
				if(!serviceGatt.registerNextCharacteristic(gatt)){
					isRegistred = serviceGatt.getNextCharacteristicNotRegisted() == null;
					if (communicationBleListener != null) {
						communicationBleListener.onServicesConnected();
					}
				}
			}
			else {
				if (communicationBleListener != null) {
					communicationBleListener.onConnectionError();
				}
				disconnect();
				return;
			}
		}

		private void registerCharacteristics(){
			// Called after each descriptor write. True means another write was started, and its
			// completion comes back here through onDescriptorWrite.
			if(!serviceGatt.registerNextCharacteristic(bluetoothGatt)){
				Log.i(TAG, "All characteristic registred.");
				// This is the flag isConnected() needs besides the link state. It stays false when a
				// descriptor write could not start.
				isRegistred = serviceGatt.getNextCharacteristicNotRegisted() == null;
				if (communicationBleListener != null) {
					communicationBleListener.onServicesConnected();
				}

			}
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			System.out.println("Data read");
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			// Only a non-success status moves the current command to its next frame; a successful
			// write does nothing here.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				if(currentCommand !=null) {
					currentCommand.sendNextFrameToDevice(bluetoothGatt);
				}
			}
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			// Every notification, from any characteristic, is passed to the current command.
			if(currentCommand !=null) {
				currentCommand.onWriteResponse(bluetoothGatt);
			}
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			// The descriptor write status is not checked; registration continues whenever a
			// service was found.
			if(serviceGatt !=null){
				registerCharacteristics();
			}
			else{
				communicationBleListener.onConnectionError();
			}

		}
	};

}
