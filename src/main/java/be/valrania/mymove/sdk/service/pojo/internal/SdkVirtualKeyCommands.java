/*
 * Holds one command state for each of four key phases: connected, checking in, active and grace
 * period. The set is fixed at construction and read by SdkVirtualKey.getCommand, which maps
 * several stages onto these four; any of them may be null and is then returned as is.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;

/**
 * This class represents the commands for each state for the key
 */
public final class SdkVirtualKeyCommands implements Serializable {
	private static final long serialVersionUID = -2492096340967926197L;
	
	private SdkVirtualKeyCommandState connected;
	private SdkVirtualKeyCommandState checkingIn;
	private SdkVirtualKeyCommandState active;
	private SdkVirtualKeyCommandState gracePeriod;
	
	public SdkVirtualKeyCommands(SdkVirtualKeyCommandState connected, SdkVirtualKeyCommandState checkingIn, SdkVirtualKeyCommandState active, SdkVirtualKeyCommandState gracePeriod) {
		this.connected = connected;
		this.checkingIn = checkingIn;
		this.active = active;
		this.gracePeriod = gracePeriod;
	}

	public SdkVirtualKeyCommandState getConnected() {
		return connected;
	}

	public SdkVirtualKeyCommandState getCheckingIn() {
		return checkingIn;
	}

	public SdkVirtualKeyCommandState getActive() {
		return active;
	}

	public SdkVirtualKeyCommandState getGracePeriod() {
		return gracePeriod;
	}
}
