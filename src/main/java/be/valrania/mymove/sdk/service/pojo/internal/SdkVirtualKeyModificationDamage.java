/*
 * Wraps the list of damages sent as a virtual key update. The list is kept by reference as given,
 * null included, and cannot be replaced after construction.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents the list of damages to update
 */
public final class SdkVirtualKeyModificationDamage implements Serializable {
	private static final long serialVersionUID = -2492096340967926197L;
	
	private List<SdkDamage> damages;
	
	public SdkVirtualKeyModificationDamage(List<SdkDamage> damages){
		this.damages = damages;
	}

	public List<SdkDamage> getDamages() {
		return damages;
	}
}
