/*
 * Wraps an Android GATT characteristic with the action and event it serves, a length, and a flag
 * recording whether notifications were enabled. The service classes look these wrappers up by
 * action and event and flip the flag while enabling notifications. writeValue only stores bytes in
 * the characteristic, so a separate BluetoothGatt write is needed to send them.
 */
package be.valrania.mymove.sdk.service.bluetooth.le.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

/**
 * Custom Characteristic to manipulate it and avoid to respect BLE Constraint
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CharacteristicKeyzee {

    /**
     * Set by ServiceGattKeyzee while enabling notifications and reset there if the descriptor
     * write fails to start.
     */
    private boolean isRegistered = false;

    private BluetoothGattCharacteristic gattCharacteristic;
    private CharacteristicAction action;
    private CharacteristicEvent event;
    private int length;

    public CharacteristicKeyzee(BluetoothGattCharacteristic gattCharacteristic, CharacteristicAction action, CharacteristicEvent event, int length) {
        this.gattCharacteristic = gattCharacteristic;
        this.action = action;
        this.event = event;
        this.length = length;
    }

    public BluetoothGattCharacteristic getGattCharacteristic() {
        return gattCharacteristic;
    }

    public CharacteristicAction getAction() {
        return action;
    }

    public CharacteristicEvent getEvent() {
        return event;
    }

    public int getLength() {
        return length;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    /**
     * Returns the result of setValue; nothing goes over the air here.
     */
    public boolean writeValue(byte[] value) {
        return gattCharacteristic.setValue(value);
    }

    public enum CharacteristicAction {COMMAND}

    public enum CharacteristicEvent {READ, WRITE, NOTIFY}
}
