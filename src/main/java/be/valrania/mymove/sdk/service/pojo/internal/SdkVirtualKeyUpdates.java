/*
 * Pairs the damage update and the transaction update for a virtual key, both fixed at
 * construction. Either may be null, and the getters return them unchanged. SdkVirtualKey exposes
 * this object through getUpdates.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;

/**
 * This class represents the update of the virtual key
 */
public final class SdkVirtualKeyUpdates implements Serializable {
	private static final long serialVersionUID = -2492096340967926197L;

	private SdkVirtualKeyModificationDamage damages;
	private SdkVirtualKeyModificationTransaction transactions;
	
	public SdkVirtualKeyUpdates(SdkVirtualKeyModificationDamage damages, SdkVirtualKeyModificationTransaction transactions){
		this.damages = damages;
		this.transactions = transactions;
	}

	public SdkVirtualKeyModificationDamage getDamages() {
		return damages;
	}

	public SdkVirtualKeyModificationTransaction getTransactions() {
		return transactions;
	}
}
