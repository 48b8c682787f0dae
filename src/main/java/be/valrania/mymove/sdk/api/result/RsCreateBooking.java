/*
 * Holds a booking result as an SdkKey plus an RsUserVehicles of alternatives (vehicles,
 * assignations and stations). The two fields are set independently and stay null until assigned.
 */
package be.valrania.mymove.sdk.api.result;

import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;

public final class RsCreateBooking {

    private SdkKey key;
    private RsUserVehicles alternative;

    public SdkKey getKey() {
        return key;
    }

    public void setKey(SdkKey key) {
        this.key = key;
    }

    public RsUserVehicles getAlternative() {
        return alternative;
    }

    public void setAlternative(RsUserVehicles alternative) {
        this.alternative = alternative;
    }
}
