package be.valrania.mymove.sdk.service.pojo;

import be.valrania.mymove.sdk.enums.KeyzeeReservationStatus;
import be.valrania.mymove.sdk.service.pojo.internal.SdkReservation;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Reservation pojo
 */
public final class KeyzeeReservation extends KeyzeePojo {
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -6983592005116629572L;

    /** The version. */
    private Integer version;
    
    /** The request mileage. */
    private boolean requestMileage;
    
    /** The request fuel level. */
    private boolean requestFuelLevel;
    
    /** The fuel level display type. */
    private Double fuelLevelDisplayType;
    
    /** The grace period duration. */
    private Integer gracePeriodDuration;

    /** The request data. */
    private KeyzeeReservationData requestData;
    
    /** The real data. */
    private KeyzeeReservationData realData;

    /** The station from. */
    private KeyzeeStation stationFrom;
    
    /** The station to. */
    private KeyzeeStation stationTo;
    
    /** The vehicle. */
    private KeyzeeVehicle vehicle;

    /** The expiration date. */
    private DateTime expirationDate;

    /** The ext reference. */
    private String extReference;

    /** The is professional usage. */
    private Boolean isProfessionalUsage;

    /** The activate location functionality. */
    private boolean activateLocationFunctionality;
    
    /** The buffer location functionality. */
    private int bufferLocationFunctionality;

    /** The damages. */
    private List<KeyzeeDamage> damages;
    

    /**
     * Instantiates a new reservation.
     * 
     * @param reservation
     *            the reservation
     * @param damages
     *            the damages
     */
    public KeyzeeReservation(final SdkReservation reservation, final List<KeyzeeDamage> damages) {
        // The source reservation's version, fuel level display type, grace period duration and ext
        // reference must all be non-null. They are unboxed or passed to new String, and a null
        // throws NullPointerException here.
        super(reservation.getId());
        this.version = reservation.getVersion().intValue();
        this.requestMileage = reservation.isRequestMileage();
        this.requestFuelLevel = reservation.isRequestFuelLevel();
        this.fuelLevelDisplayType = reservation.getFuelLevelDisplayType().doubleValue();
        this.gracePeriodDuration = reservation.getGracePeriodDuration().intValue();
        // Both data wrappers are always created, even when the source data is null. In that case
        // their dates are null, so realData itself is never null after construction.
        this.requestData = new KeyzeeReservationData(reservation.getRequestData());
        this.realData = new KeyzeeReservationData(reservation.getRealData());
        this.stationFrom = reservation.getStationFrom();
        this.stationTo = reservation.getStationTo();
        this.vehicle = reservation.getVehicle();
        this.expirationDate = reservation.getExpirationDate();
        this.extReference = new String(reservation.getExtReference());
        // A null professional-usage flag stays null rather than turning into false, so "unknown"
        // remains distinct from "no".
        this.isProfessionalUsage = reservation.getIsProfessionalUsage();
        this.activateLocationFunctionality = reservation.isActivateLocationFunctionality();
        this.bufferLocationFunctionality = reservation.getBufferLocationFunctionality();
        // The damages list is kept by reference, so later changes by the caller show through
        // getDamages.
        this.damages = damages;
    }

    /**
     * Gets the version.
     * 
     * @return the version
     */
    public Integer getVersion() {
        return version;
    }

    /**
     * Checks if is request mileage.
     * 
     * @return true, if is request mileage
     */
    public boolean isRequestMileage() {
        return requestMileage;
    }

    /**
     * Checks if is request fuel level.
     * 
     * @return true, if is request fuel level
     */
    public boolean isRequestFuelLevel() {
        return requestFuelLevel;
    }

    /**
     * Gets the fuel level display type.
     * 
     * @return the fuel level display type
     */
    public Double getFuelLevelDisplayType() {
        return fuelLevelDisplayType;
    }

    /**
     * Gets the grace period duration.
     * 
     * @return the grace period duration
     */
    public Integer getGracePeriodDuration() {
        return gracePeriodDuration;
    }

    /**
     * Gets the request data.
     * 
     * @return the request data
     */
    public KeyzeeReservationData getRequestData() {
        return requestData;
    }

    /**
     * Gets the real data.
     * 
     * @return the real data
     */
    public KeyzeeReservationData getRealData() {
        return realData;
    }

    /**
     * Gets the station from.
     * 
     * @return the station from
     */
    public KeyzeeStation getStationFrom() {
        return stationFrom;
    }

    /**
     * Gets the station to.
     * 
     * @return the station to
     */
    public KeyzeeStation getStationTo() {
        return stationTo;
    }

    /**
     * Gets the vehicle.
     * 
     * @return the vehicle
     */
    public KeyzeeVehicle getVehicle() {
        return vehicle;
    }

    /**
     * Gets the ext reference.
     * 
     * @return the ext reference
     */
    public String getExtReference() {
        return extReference;
    }

    /**
     * Gets the damages.
     * 
     * @return the damages
     */
    public List<KeyzeeDamage> getDamages() {
        return damages;
    }

    /**
     * Checks if is activate location functionality.
     * 
     * @return true, if is activate location functionality
     */
    public boolean isActivateLocationFunctionality() {
        return activateLocationFunctionality;
    }

    /**
     * Gets the buffer location functionality.
     * 
     * @return the buffer location functionality
     */
    public int getBufferLocationFunctionality() {
        return bufferLocationFunctionality;
    }

    /**
     * Gets the checks if is professional usage.
     * 
     * @return the checks if is professional usage
     */
    public Boolean getIsProfessionalUsage() {
        return isProfessionalUsage;
    }

    /**
     * Sets the checks if is professional usage.
     * 
     * @param isProfessionalUsage
     *            the new checks if is professional usage
     */
    public void setIsProfessionalUsage(final Boolean isProfessionalUsage) {
        this.isProfessionalUsage = isProfessionalUsage;
    }

    /**
     * Checks if the reservation is expired
     * @return true if expired
     */
    public boolean isExpired() {
        // A null expiration date means the reservation never counts as expired.
        return this.expirationDate != null && this.expirationDate.isBeforeNow();
    }

    /**
     * Gets the current status of this reservation
     * @return the current status of this reservation
     */
    public KeyzeeReservationStatus getStatus() {
        // The status is computed against the current time on every call, so two calls can return
        // different values. A real start date is what marks a reservation as started.
        final KeyzeeReservationStatus status;
        
        if (realData != null && realData.getStartDate() != null) {
            if (realData.getEndDate() == null) {
                // The requested end date must be non-null here. A started reservation with no real
                // end date is LATE once its requested end has passed.
                if (this.requestData.getEndDate().isBeforeNow()) {
                    status = KeyzeeReservationStatus.LATE;
                }
                else {
                    status = KeyzeeReservationStatus.IN_USE;
                }
            }
            else {
                // The grace period is in minutes. With a real end of 10:00 and a grace of 15, the
                // status is GRACE_PERIOD until 10:15 and FINISHED after that.
                if (realData.getEndDate().plusMinutes(this.gracePeriodDuration.intValue()).isAfterNow()) {
                    status = KeyzeeReservationStatus.GRACE_PERIOD;
                }
                else {
                    status = KeyzeeReservationStatus.FINISHED;
                }
            }
        }
        else {
            // The end date is checked before the start date, so a reservation whose whole
            // requested window has passed without a start is PAST, not READY.
            if (this.requestData.getEndDate().isBeforeNow()) {
                status = KeyzeeReservationStatus.PAST;
            }
            else if (this.requestData.getStartDate().isBeforeNow()) {
                status = KeyzeeReservationStatus.READY;
            }
            else {
                status = KeyzeeReservationStatus.CREATED;
            }
        }
        
        return status;
    }

    @Override
    public int compareTo(KeyzeePojo pojo) {
        // Only another KeyzeeReservation can be compared; any other KeyzeePojo throws
        // ClassCastException. Both statuses depend on the current time, so the order of a sorted
        // list can change later.
        final KeyzeeReservation o = (KeyzeeReservation) pojo;
        
        final KeyzeeReservationStatus oStatus = o.getStatus();
        final KeyzeeReservationStatus tStatus = getStatus();
        
        final DateTime oStartDate = o.getRequestData().getStartDate();
        final DateTime tStartDate = getRequestData().getStartDate();
        
        final int result;
        
        if (tStatus.equals(oStatus)) {
            result = tStartDate.compareTo(oStartDate);
        }
        else {
            // A reservation in GRACE_PERIOD sorts before any reservation in another status. All
            // other pairs are ordered by requested start date.
            if (oStatus.equals(KeyzeeReservationStatus.GRACE_PERIOD)) {
                result = 1;
            }
            else if (tStatus.equals(KeyzeeReservationStatus.GRACE_PERIOD)) {
                result = -1;
            }
            else {
                result = tStartDate.compareTo(oStartDate);
            }
        }
        
        return result;
    }
}
