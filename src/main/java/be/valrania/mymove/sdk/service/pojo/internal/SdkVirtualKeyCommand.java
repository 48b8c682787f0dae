/*
 * Describes a single virtual key command: the command string, a count, whether to wait for
 * feedback, the key function it serves, and a position. All fields are set in the constructor and
 * can be replaced through setters. This class performs no ordering or checks on them.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import be.valrania.mymove.sdk.enums.KeyzeeKeyFunction;

import java.io.Serializable;

/**
 * This class represents a command for the virtual key
 */
public final class SdkVirtualKeyCommand implements Serializable {
	private static final long serialVersionUID = -2492096340967926197L;
	
	private String command;
	/**
	 * Boxed Integer, so it may be null, unlike position, which is a primitive int.
	 */
	private Integer nbrCommand;
	/**
	 * Boxed Boolean; unboxing a null value into a boolean throws NullPointerException.
	 */
	private Boolean waitForFeedback;
	private KeyzeeKeyFunction keyFunction;
	private int position;

	public SdkVirtualKeyCommand(String command, Integer nbrCommand, Boolean waitForFeedback, KeyzeeKeyFunction keyFunction, int position) {
		this.command = command;
		this.nbrCommand = nbrCommand;
		this.waitForFeedback = waitForFeedback;
		this.keyFunction = keyFunction;
		this.position = position;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public Integer getNbrCommand() {
		return nbrCommand;
	}

	public void setNbrCommand(Integer nbrCommand) {
		this.nbrCommand = nbrCommand;
	}

	public Boolean getWaitForFeedback() {
		return waitForFeedback;
	}

	public void setWaitForFeedback(Boolean waitForFeedback) {
		this.waitForFeedback = waitForFeedback;
	}

	public KeyzeeKeyFunction getKeyFunction() {
		return keyFunction;
	}

	public void setKeyFunction(KeyzeeKeyFunction keyFunction) {
		this.keyFunction = keyFunction;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
