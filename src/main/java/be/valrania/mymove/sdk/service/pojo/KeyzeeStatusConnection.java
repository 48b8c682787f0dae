/*
 * Carries a connection status, its sub-status and a numeric error code, all set once in the
 * constructor with no setters to change them.
 */
package be.valrania.mymove.sdk.service.pojo;

import be.valrania.mymove.sdk.enums.KeyzeeConnectionStatus;
import be.valrania.mymove.sdk.enums.KeyzeeConnectionSubStatus;

import java.io.Serializable;

public final class KeyzeeStatusConnection implements Serializable {
	private static final long serialVersionUID = 456541232154L;

	private KeyzeeConnectionStatus status;

	private KeyzeeConnectionSubStatus sub;

	private int errorCode;

	/**
	 * @param status
	 * @param sub
	 * @param errorCode
	 */
	public KeyzeeStatusConnection(final KeyzeeConnectionStatus status, final KeyzeeConnectionSubStatus sub, final int errorCode) {
		this.status = status;
		this.sub = sub;
		this.errorCode = errorCode;
	}

	/**
	 * @return the status
	 */
	public KeyzeeConnectionStatus getStatus() {
		return status;
	}

	public KeyzeeConnectionSubStatus getSub() {
		return sub;
	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * The text holds only the status and the sub-status, in the form status: X subStatus: Y. It
	 * leaves out the error code, so logs built from it lose that value.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("status: ");
		builder.append(status);
		builder.append(" subStatus: ");
		builder.append(sub);
		return builder.toString();
	}
}
