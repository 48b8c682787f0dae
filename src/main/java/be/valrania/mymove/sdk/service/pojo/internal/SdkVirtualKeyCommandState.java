/*
 * Holds, for one key stage, a begin command, an ending command and a list of commands for
 * individual key functions. SdkVirtualKey.getCommand returns one of these per stage, and all three
 * parts can be swapped through setters.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a state (CHECKING_IN, GRACE_PERIOD, ...) 
 * for the virtual key
 */
public final class SdkVirtualKeyCommandState implements Serializable {
	private static final long serialVersionUID = -2492096340967926197L;
	
	private SdkVirtualKeyCommand begin;
	private SdkVirtualKeyCommand ending;
	/**
	 * Kept by reference as passed in, so the caller's list and this one are the same object; null
	 * is accepted.
	 */
	private List<SdkVirtualKeyCommand> keyFunctions;

	public SdkVirtualKeyCommandState(SdkVirtualKeyCommand begin, SdkVirtualKeyCommand ending, List<SdkVirtualKeyCommand> keyFunctions) {
		this.begin = begin;
		this.ending = ending;
		this.keyFunctions = keyFunctions;
	}

	public SdkVirtualKeyCommand getBegin() {
		return begin;
	}

	public void setBegin(SdkVirtualKeyCommand begin) {
		this.begin = begin;
	}

	public SdkVirtualKeyCommand getEnding() {
		return ending;
	}

	public void setEnding(SdkVirtualKeyCommand ending) {
		this.ending = ending;
	}

	public List<SdkVirtualKeyCommand> getKeyFunctions() {
		return keyFunctions;
	}

	public void setKeyFunctions(List<SdkVirtualKeyCommand> keyFunctions) {
		this.keyFunctions = keyFunctions;
	}
}
