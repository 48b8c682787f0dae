/*
 * Bean holding a vehicle's last reported position and the Joda DateTime at which that position was
 * reported.
 */
package be.valrania.mymove.sdk.api.result;

import org.joda.time.DateTime;

/**
 * The vehicle's last known position. The coordinates are boxed, so an unset one is null.
 */
public final class RsVehicleLocation {

    /**
     * Null until set; nothing here ties the date to the coordinates.
     */
    private DateTime informationDate;
    /**
     * Longitude is declared before latitude, so check the order when filling these from other
     * sources.
     */
    private Double longitude;
    private Double latitude;

    public DateTime getInformationDate() {
        return informationDate;
    }

    public void setInformationDate(DateTime informationDate) {
        this.informationDate = informationDate;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

}
