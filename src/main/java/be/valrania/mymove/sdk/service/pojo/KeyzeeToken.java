/*
 * Wraps a token value and its expiration date, both copied from an SdkToken, with no setters to
 * change them afterwards.
 */
package be.valrania.mymove.sdk.service.pojo;

import be.valrania.mymove.sdk.service.pojo.internal.SdkToken;

import java.io.Serializable;

import org.joda.time.DateTime;

public final class KeyzeeToken implements Serializable {
	private static final long serialVersionUID = -839206514532629572L;

	private String value;
	private DateTime expirationDate;

	public KeyzeeToken(final SdkToken token) {
		this.value = token.getValue();
		this.expirationDate = token.getExpirationDate();
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the expirationDate
	 */
	public DateTime getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Only the value feeds hashCode and equals. Two tokens with the same value but different
	 * expiration dates are therefore equal and hash alike, for example a renewed token that kept
	 * its value.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final KeyzeeToken other = (KeyzeeToken) obj;
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		}
		else if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}

}
