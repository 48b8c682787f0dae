/*
 * BLE variant, chosen by create for BLE keys on API 18 or newer. It differs from the classic one
 * only in its starting readiness.
 */
package be.valrania.mymove.sdk.service.bluetooth.authenticate;

import android.content.Context;
import android.os.Handler;

import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.listener.internal.AuthenticateBluetoothListener;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;

public class AuthenticateBluetoothLeImpl extends AbstractAuthenticateBluetooth {

    public AuthenticateBluetoothLeImpl(AuthenticateBluetoothListener listener,
                                       Context ctx, Handler taskHandler, SdkKey key,
                                       DeviceHandler deviceHandler, boolean doOperationFromServer) {
        super(listener, ctx, taskHandler, key, deviceHandler, doOperationFromServer);
        // Marks the module ready, so the background task skips the 250 ms sleep and the READY
        // polling and sends the firmware query at once.
        isReady = true;

    }


}
