package be.valrania.mymove.sdk.service.bluetooth.le.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Abstract Service to respect Template Model, each service is different from the other<br>
 * To add more service you can add it to public object to quickly access. Serial all service in
 * {@link ServiceGatt#createService(BluetoothGatt, BluetoothGattService)}<br>
 * Any new service has to implement {@link ServiceGatt#fillCharacteristic(BluetoothGatt, BluetoothGattService)}
 * and {@link #registerNextCharacteristic(BluetoothGatt)} method
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class ServiceGatt {

    /**
     * 20 bytes is the payload of one write with the default BLE ATT MTU of 23, after 3 bytes of
     * ATT header. HProtParser builds frames of at most this size.
     */
    public static final int MAX_VALUE_LENGTH = 20;

    public static final UUID KEYZEE_SERVICE_UUID = UUID.fromString("d8a7ae19-4df8-4c1e-9fe4-d47097ad10f7");



    private UUID serviceUUID;

    protected ServiceGatt(UUID serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    /**
     * Filled only by subclasses through addCharacteristics, in the order the GATT service lists
     * them.
     */
    private List<CharacteristicKeyzee> characteristics = new ArrayList<>();

    /**
     * Factory to create specific Service Gatt<br>
     *     All service has to be serial here
     * @param gattService is default did not provide by Google
     * @return Specific object service to define Characteristic
     */
    public static ServiceGatt createService(BluetoothGatt gatt,BluetoothGattService gattService){
        // Returns null for a null service or for any UUID without a matching subclass. Otherwise
        // the characteristics are filled before the object is returned, so lookups work at once.
        ServiceGatt serviceGatt = null;
        if (gattService != null){
            if (KEYZEE_SERVICE_UUID.equals(gattService.getUuid())){
                serviceGatt = new ServiceGattKeyzee(KEYZEE_SERVICE_UUID);
            }

            if (serviceGatt!=null){
                serviceGatt.fillCharacteristic(gatt,gattService);
            }

        }

        return serviceGatt;
    }

    protected boolean addCharacteristics(CharacteristicKeyzee charac){
        return characteristics.add(charac);
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    /**
     * Returns the first match in the order the characteristics were added, or null when nothing
     * matches.
     */
    public CharacteristicKeyzee getCharacteristic(CharacteristicKeyzee.CharacteristicAction characAction, CharacteristicKeyzee.CharacteristicEvent characEvent){
        CharacteristicKeyzee characteristic = null;
        for (int nCharac = 0; nCharac < characteristics.size(); nCharac++) {
            characteristic = characteristics.get(nCharac);
            if (characteristic.getAction() == characAction &&
                    characteristic.getEvent() == characEvent){
                return characteristic;
            }
        }
        return null;
    }

    /**
     * Return <code>BluetoothGattCharacteristic</code> if exist, null if not exist
     * @param characAction find this characteristic
     * @return <code>BluetoothGattCharacteristic</code> if exist, null if not exist
     */
    public CharacteristicKeyzee getCharacteristicWrite(CharacteristicKeyzee.CharacteristicAction characAction){
        return getCharacteristic(characAction, CharacteristicKeyzee.CharacteristicEvent.WRITE);
    }

    /**
     * Return <code>BluetoothGattCharacteristic</code> if exist, null if not exist
     * @param characAction find this characteristic
     * @return <code>BluetoothGattCharacteristic</code> if exist, null if not exist
     */
    public CharacteristicKeyzee getCharacteristicNotify(CharacteristicKeyzee.CharacteristicAction characAction) {
        return getCharacteristic(characAction, CharacteristicKeyzee.CharacteristicEvent.NOTIFY);
    }

    /**
     * Return the next notify <code>CharacteristicKeyzee</code> not yet registered, null if none
     * @return <code>CharacteristicKeyzee</code> not yet registered, null if none
     */
    public CharacteristicKeyzee getNextCharacteristicNotRegisted() {

        // Only NOTIFY characteristics need registering. They are returned one at a time in list
        // order, so each must be marked registered before the next one is returned.
        for (CharacteristicKeyzee characteristic:  characteristics) {
            if (!characteristic.isRegistered() && characteristic.getEvent().equals(CharacteristicKeyzee.CharacteristicEvent.NOTIFY)){
                return characteristic;
            }
        }
        return null;
    }

    /**
     * You should implement this method in service to avoid those characteristic for the service which don't need it
     */
    protected abstract void fillCharacteristic(BluetoothGatt gatt, BluetoothGattService gattService);

    /**
     * Get the next Characteristic not register to register it
     * @return <code>true</code> while a descriptor write is under way, <code>false</code> if all
     * descriptor has been register or the write could not start
     */
    public abstract boolean registerNextCharacteristic(BluetoothGatt gatt);

}
