/*
 * Groups a key's security data, pending updates, per-stage command sets and Bluetooth parameters,
 * all fixed at construction. getCommand maps a key stage to the command set the key uses in that
 * stage.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;

import java.io.Serializable;

/**
 * This class represents a virtual key
 */
public final class SdkVirtualKey implements Serializable {
	private static final long serialVersionUID = -6688130141359459898L;

	private SdkKeySecurity securities;
	private SdkVirtualKeyUpdates updates;
	private SdkVirtualKeyCommands commands;
	private SdkBluetoothParameter bluetoothParameter;
	
	public SdkVirtualKey(SdkKeySecurity securities, SdkVirtualKeyUpdates updates, SdkVirtualKeyCommands commands, SdkBluetoothParameter bluetoothParameter){
		this.securities = securities;
		this.updates = updates;
		this.commands = commands;
		this.bluetoothParameter = bluetoothParameter;
	}

	public SdkKeySecurity getSecurities() {
		return securities;
	}

	public SdkVirtualKeyUpdates getUpdates() {
		return updates;
	}

	public SdkVirtualKeyCommands getCommands() {
		return commands;
	}

	/**
	 * Returns null when commands or stage is null. NONE maps to the connected set and
	 * NEED_CHECKING_IN to the check-in set. NEED_POST_CHECKING_IN and READY both map to the active
	 * set, and NEED_POST_CHECKING_OUT falls through to share GRACE_PERIOD's grace period set.
	 */
	public SdkVirtualKeyCommandState getCommand(KeyzeeKeyStage stage) {
		if(commands != null && stage != null)
			switch(stage){
			case NONE:					return commands.getConnected();
			case NEED_CHECKING_IN:		return commands.getCheckingIn();
			case NEED_POST_CHECKING_IN:	return commands.getActive();
			case READY:					return commands.getActive();
			case NEED_POST_CHECKING_OUT:		
			case GRACE_PERIOD:			return commands.getGracePeriod();
			// Any stage not listed leaves the switch and ends in the null return below.
			default:
				break;
			}
		
		return null;
	}

	public SdkBluetoothParameter getBluetoothParameter() {
		return bluetoothParameter;
	}
}
