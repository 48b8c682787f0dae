/*
 * Holds a single Joda-Time DateTime field, maxEntendDate, which is stored and returned as given
 * and is null until set.
 */
package be.valrania.mymove.sdk.api.result;

import org.joda.time.DateTime;

public final class RsReservationMaxExtendDate {

    private DateTime maxEntendDate;

    public DateTime getMaxEntendDate() {
        return maxEntendDate;
    }

    public void setMaxEntendDate(DateTime maxEntendDate) {
        this.maxEntendDate = maxEntendDate;
    }

}
