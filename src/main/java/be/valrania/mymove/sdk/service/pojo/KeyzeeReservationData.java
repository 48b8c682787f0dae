/*
 * Holds the start and end dates, distance and fuel consumption of one reservation, filled either
 * field by field or from an SdkReservationData. KeyzeeReservation builds its request data and real
 * data through the second constructor, then reads these dates to work out a reservation status. No
 * setters exist, so the values are fixed after construction. equals and hashCode compare all four
 * fields and treat null as a value of its own.
 */
package be.valrania.mymove.sdk.service.pojo;

import be.valrania.mymove.sdk.service.pojo.internal.SdkReservationData;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Dates, distance and fuel consumption of a reservation.
 */
public final class KeyzeeReservationData implements Serializable {
    private static final long serialVersionUID = -6983523669987629572L;

    private DateTime startDate;

    private DateTime endDate;

    private Double distance;
    private Double fuelConsumption;

    public KeyzeeReservationData(final DateTime startDate, final DateTime endDate, final Double distance, final Double fuelConsumption) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.distance = distance;
        this.fuelConsumption = fuelConsumption;
    }

    /**
     * A null source is accepted and leaves all four fields null, so callers must expect null dates
     * rather than a missing object.
     */
    public KeyzeeReservationData(final SdkReservationData data) {
        if(data != null){
            this.startDate = data.getStartDate();
            this.endDate = data.getEndDate();
            this.distance = data.getDistance();
            this.fuelConsumption = data.getFuelConsumption();
        }
    }

    /**
     * @return the startDate
     */
    public DateTime getStartDate() {
        return startDate;
    }

    /**
     * @return the endDate
     */
    public DateTime getEndDate() {
        return endDate;
    }
    public Double getDistance() {
        return distance;
    }

    public Double getFuelConsumption() {
        return fuelConsumption;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each field is folded in as 31 times the running result plus its own hash, with 0 for
        // null. These are the same fields that equals checks, so equal objects get equal hashes.
        result = prime * result + ((distance == null) ? 0 : distance.hashCode());
        result = prime * result + ((endDate == null) ? 0 : endDate.hashCode());
        result = prime * result + ((fuelConsumption == null) ? 0 : fuelConsumption.hashCode());
        result = prime * result + ((startDate == null) ? 0 : startDate.hashCode());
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
        final KeyzeeReservationData other = (KeyzeeReservationData) obj;
        // Double.equals compares bit patterns, so NaN matches NaN while 0.0 and -0.0 differ.
        if (distance == null) {
            if (other.distance != null) {
                return false;
            }
        }
        else if (!distance.equals(other.distance)) {
            return false;
        }
        // Joda DateTime equality also compares chronology and time zone, so the same instant held
        // in two different zones makes the objects unequal.
        if (endDate == null) {
            if (other.endDate != null) {
                return false;
            }
        }
        else if (!endDate.equals(other.endDate)) {
            return false;
        }
        if (fuelConsumption == null) {
            if (other.fuelConsumption != null) {
                return false;
            }
        }
        else if (!fuelConsumption.equals(other.fuelConsumption)) {
            return false;
        }
        if (startDate == null) {
            if (other.startDate != null) {
                return false;
            }
        }
        else if (!startDate.equals(other.startDate)) {
            return false;
        }
        return true;
    }

    
}
