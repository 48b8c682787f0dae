/*
 * Pairs a token string with its Joda-Time expiration date. Both are set only in the constructor
 * and have no setters afterwards.
 */
package be.valrania.mymove.sdk.api.pojo;

import org.joda.time.DateTime;

public final class ServerToken {

    private String value;
    private DateTime expirationDate;

    public ServerToken(String value, DateTime expirationDate) {
        super();
        this.value = value;
        this.expirationDate = expirationDate;
    }

    public String getValue() {
        return value;
    }

    public DateTime getExpirationDate() {
        return expirationDate;
    }

}
