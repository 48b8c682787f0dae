/*
 * App-facing wrapper that copies only the key function out of an internal SDK command and does not
 * keep the command itself.
 */
package be.valrania.mymove.sdk.service.pojo;

import be.valrania.mymove.sdk.enums.KeyzeeKeyFunction;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommand;

/**
 * What the app sees of one key function: the function alone, not the text sent to the car.
 */
public final class KeyzeeVirtualKeyCommand {

	private KeyzeeKeyFunction keyFunction;

	public KeyzeeVirtualKeyCommand(SdkVirtualKeyCommand command) {
		// Read once here, so later changes to the command do not reach this object.
		this.keyFunction = command.getKeyFunction();
	}

	public KeyzeeKeyFunction getKeyFunction() {
		return keyFunction;
	}
}
