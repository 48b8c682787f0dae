/*
 * Pairs a token string with its expiration date. Equality and hash code use only the string, so
 * two tokens with the same value but different expiration dates are equal.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * This class represents a token.
 */
public final class SdkToken implements Serializable {
	private static final long serialVersionUID = -839206514532629572L;
		
	private String value;
	private DateTime expirationDate;
	
	public SdkToken(String value, DateTime expirationDate){
		this.value = value;
		this.expirationDate = expirationDate;
	}

	public String getValue() {
		return value;
	}

	public DateTime getExpirationDate() {
		return expirationDate;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash comes from value alone and counts null as 0, so a token with a null value
		// hashes to 31.
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SdkToken other = (SdkToken) obj;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}
}
