/*
 * Classic Bluetooth variant, chosen by create for keys not made for BLE. It adds no behaviour, so
 * isReady stays false: the task sleeps 250 ms and polls for READY before the firmware query.
 */
package be.valrania.mymove.sdk.service.bluetooth.authenticate;

import android.content.Context;
import android.os.Handler;

import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.listener.internal.AuthenticateBluetoothListener;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;

public class AuthenticateBluetoothImpl extends AbstractAuthenticateBluetooth {

    public AuthenticateBluetoothImpl(AuthenticateBluetoothListener listener,
                                     Context ctx, Handler taskHandler, SdkKey key,
                                     DeviceHandler deviceHandler, boolean doOperationFromServer) {
        super(listener, ctx, taskHandler, key, deviceHandler, doOperationFromServer);
    }


}
