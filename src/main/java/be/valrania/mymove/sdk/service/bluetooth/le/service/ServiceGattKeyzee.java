/*
 * Wraps the GATT service whose UUID matched in ServiceGatt.createService. fillCharacteristic keeps
 * only the command write and command notify characteristics, each with the 20-byte value limit.
 * registerNextCharacteristic enables notifications on one notify characteristic per call: it turns
 * on local delivery, then writes the configuration descriptor. The caller repeats the call after
 * each descriptor write completes, until it returns false.
 */
package be.valrania.mymove.sdk.service.bluetooth.le.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ServiceGattKeyzee extends ServiceGatt {


    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the peripheral send notifications.
     */
    private static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID CHARAC_COMMAND_WRITE_UUID = UUID.fromString("937ff18a-5d1c-4c4a-8eaf-d8a1813a12bd");

    public static final UUID CHARAC_COMMAND_NOTIF_UUID = UUID.fromString("a0db54b8-1582-4c96-beca-d0e3678abd5b");


    protected ServiceGattKeyzee(UUID serviceUUID) {
        super(serviceUUID);
    }

    @Override
    protected void fillCharacteristic(BluetoothGatt gatt, BluetoothGattService gattService) {

        List<BluetoothGattCharacteristic> characteristicArrayList = gattService.getCharacteristics();

        // Characteristics with any other UUID are ignored; a repeated UUID would be added twice,
        // and lookups return the first match.
        for (BluetoothGattCharacteristic gattCharacteristic : characteristicArrayList) {
            if (CHARAC_COMMAND_WRITE_UUID.equals(gattCharacteristic.getUuid())) {
                addCharacteristics(new CharacteristicKeyzee(gattCharacteristic, CharacteristicKeyzee.CharacteristicAction.COMMAND, CharacteristicKeyzee.CharacteristicEvent.WRITE, MAX_VALUE_LENGTH));
                // Skips the notify check, since this UUID has already matched.
                continue;
            }

            if (CHARAC_COMMAND_NOTIF_UUID.equals(gattCharacteristic.getUuid())) {
                addCharacteristics(new CharacteristicKeyzee(gattCharacteristic, CharacteristicKeyzee.CharacteristicAction.COMMAND, CharacteristicKeyzee.CharacteristicEvent.NOTIFY, MAX_VALUE_LENGTH));
            }

        }

    }

    /**
     * Enables one characteristic per call because Android runs one GATT operation at a time. Call
     * again once the descriptor write has completed; false means none remain, or the descriptor
     * write could not start and that characteristic stays unregistered.
     */
    @Override
    public boolean registerNextCharacteristic(BluetoothGatt gatt) {
        boolean isFinishRegistered;
        // Only NOTIFY characteristics are candidates, so the write characteristic is never
        // registered.
        CharacteristicKeyzee gattCharacteristic = getNextCharacteristicNotRegisted();

        if (gattCharacteristic == null) {
            isFinishRegistered = false;
        } else {
            // Enables only local delivery of notifications; the descriptor write below is what
            // tells the device.
            gatt.setCharacteristicNotification(gattCharacteristic.getGattCharacteristic(), true);
            // Marked before the write, whose completion may call back before it returns.
            gattCharacteristic.setRegistered(true);
            isFinishRegistered = writeDescriptor(gatt, gattCharacteristic.getGattCharacteristic().getDescriptor(DESCRIPTOR_UUID), true);
            // If the write did not start, the flag returns to false, so the next call picks the
            // same characteristic again.
            gattCharacteristic.setRegistered(isFinishRegistered);
        }

        return isFinishRegistered;
    }

    private boolean writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor bgd, boolean enable) {

        // A characteristic without the configuration descriptor gives false and stays
        // unregistered.
        if (bgd == null) {
            return false;
        }

        if (enable) {
            bgd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            bgd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

        // True only means the write was queued; its completion arrives later through the GATT
        // callback.
        return gatt.writeDescriptor(bgd);
    }
}
