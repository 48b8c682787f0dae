/*
 * Serializable flag, fixed at construction, that tells the SDK which Bluetooth stack the car's box
 * uses.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;

/**
 * Tells whether the car's box speaks Bluetooth Low Energy or classic Bluetooth.
 */
public final class SdkBluetoothParameter implements Serializable {
	/**
	 * The fixed id keeps a stored parameter readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 5083265812304480717L;

	private boolean madeForBle;

	public SdkBluetoothParameter(boolean madeForBle) {
		this.madeForBle = madeForBle;
	}

	public boolean isMadeForBle() {
		return madeForBle;
	}
}
