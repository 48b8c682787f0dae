/*
 * Every field is set once by the constructor and has no setter, so a command stays unchanged after
 * it is built; nbrCommand is stored as given and nothing here checks it against waitForFeedback.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

/**
 * A raw command for the car's box, with the number of reply lines to read and check when
 * waitForFeedback is set.
 */
public class SdkCommand {

	private String command;
	private int nbrCommand;
	private boolean waitForFeedback;

	public SdkCommand(String command, int nbrCommand, boolean waitForFeedback) {
		this.command = command;
		this.nbrCommand = nbrCommand;
		this.waitForFeedback = waitForFeedback;
	}

	public String getCommand() {
		return command;
	}

	public int getNbrCommand() {
		return nbrCommand;
	}

	public boolean getWaitForFeedback() {
		return waitForFeedback;
	}
}
