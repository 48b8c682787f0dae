/*
 * Holds one reservation's planned period (requestData) and actual period (realData), along with
 * its stations, vehicle, version and option flags, and derives its lifecycle status from those
 * dates against the current clock. getStatus picks a status from whether the actual start and end
 * are set. compareTo uses that status so that reservations in grace period sort ahead of the
 * others, and otherwise orders by requested start date. Only realData and expirationDate can
 * change after construction, and isExpired and getStatus read the clock on each call, so their
 * results shift over time.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import be.valrania.mymove.sdk.enums.KeyzeeReservationStatus;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicle;

import org.joda.time.DateTime;

/**
 * This class represents an reservation for the SDK.
 */
public final class SdkReservation extends SdkPojo {
	private static final long serialVersionUID = -6983592005116629572L;

	private DateTime expirationDate;
	/**
	 * When non-null, getStatus returns it as is instead of deriving a status from the dates.
	 */
	private KeyzeeReservationStatus status;
	
	private Integer version;
	private boolean requestMileage; 
	private boolean requestFuelLevel;
	private Double fuelLevelDisplayType;
	
	/**
	 * Minutes added to the actual end date in getStatus; it must be non-null once realData has an
	 * end date, because it is unboxed there.
	 */
	private Integer gracePeriodDuration;
	
	/**
	 * Planned period; getStatus reads its dates whenever the actual start is missing, and its end
	 * date while the reservation is in use, so it must be non-null in those cases.
	 */
	private SdkReservationData requestData; 
	private SdkReservationData realData; 
	
	private KeyzeeStation stationFrom;
	private KeyzeeStation stationTo;
	
	private KeyzeeVehicle vehicle; 
	
	private String extReference;
	
	private boolean activateLocationFunctionality;
    private int bufferLocationFunctionality;
    
    private Boolean isProfessionalUsage;

	/**
	 * Constructor for {@link SdkReservation}.
	 */
	public SdkReservation(Long id, Integer version, boolean requestMileage, boolean requestFuelLevel, boolean activateLocationFunctionality, Double fuelLevelDisplayType,
			Integer gracePeriodDuration, int bufferLocationFunctionality, SdkReservationData requestData, SdkReservationData realData, KeyzeeStation stationFrom,
			KeyzeeStation stationTo, KeyzeeVehicle vehicle, String extReference, Boolean isProfessionalUsage){
		super(id);
		
		this.version = version;
		this.requestMileage = requestMileage;
		this.requestFuelLevel = requestFuelLevel;
		this.fuelLevelDisplayType = fuelLevelDisplayType;
		this.gracePeriodDuration = gracePeriodDuration;
		this.requestData = requestData;
		this.realData = realData;
		this.stationFrom = stationFrom;
		this.stationTo = stationTo;
		this.vehicle = vehicle;
		this.extReference = extReference;
		
		this.activateLocationFunctionality = activateLocationFunctionality;
		this.bufferLocationFunctionality = bufferLocationFunctionality;
		
		this.isProfessionalUsage = isProfessionalUsage;
	}
	
	public Integer getVersion(){
		return version;
	}
	
	public boolean isRequestMileage(){
		return requestMileage;
	}
	
	public boolean isRequestFuelLevel(){
		return requestFuelLevel;
	}
	
	public Double getFuelLevelDisplayType(){
		return fuelLevelDisplayType;
	}
	
	public Integer getGracePeriodDuration(){
		return gracePeriodDuration;
	}
	
	public SdkReservationData getRequestData(){
		return requestData;
	}
	
	public SdkReservationData getRealData(){
		return realData;
	}
	
	/**
	 * Replacing realData changes what getStatus derives; for example, setting an actual start
	 * moves a CREATED or READY reservation to IN_USE or LATE.
	 */
	public void setRealData(SdkReservationData realData){
		this.realData = realData;
	}
	
	public KeyzeeStation getStationFrom(){
		return stationFrom;
	}
	
	public KeyzeeStation getStationTo(){
		return stationTo;
	}
	
	public KeyzeeVehicle getVehicle(){
		return vehicle;
	}
	
	public String getExtReference(){
		return extReference;
	}
	
	public DateTime getExpirationDate() {
		return expirationDate;
	}
	
	public void setExpirationDate(DateTime expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	/**
	 * False when no expiration date is set; otherwise the date is compared against the current
	 * time on each call.
	 */
	public boolean isExpired(){
		return this.expirationDate != null && this.expirationDate.isBeforeNow();
	}
	
	public boolean isActivateLocationFunctionality() {
        return activateLocationFunctionality;
    }

    public int getBufferLocationFunctionality() {
        return bufferLocationFunctionality;
    }
    
    public Boolean getIsProfessionalUsage() {
        return isProfessionalUsage;
    }

	/**
	 * With an actual start and no actual end, the result is LATE if the requested end has passed,
	 * else IN_USE. With an actual end at 10:00 and a 15-minute grace, the result is GRACE_PERIOD
	 * until 10:15 and FINISHED after. With no actual start, the result is PAST after the requested
	 * end, READY after the requested start, else CREATED.
	 */
	public KeyzeeReservationStatus getStatus() {
		if(status != null) return status;
		
		return realData != null && realData.getStartDate() != null 
				? realData.getEndDate() == null 
						? requestData.getEndDate().isBeforeNow() 
								? KeyzeeReservationStatus.LATE 
								: KeyzeeReservationStatus.IN_USE
						: realData.getEndDate().plusMinutes(gracePeriodDuration).isBeforeNow() 
							? KeyzeeReservationStatus.FINISHED 
							: KeyzeeReservationStatus.GRACE_PERIOD
				: requestData.getEndDate().isBeforeNow() 
					? KeyzeeReservationStatus.PAST
					: requestData.getStartDate().isBeforeNow() 
						? KeyzeeReservationStatus.READY 
						: KeyzeeReservationStatus.CREATED;
	}

	/**
	 * The argument must be an SdkReservation, or the cast throws ClassCastException. Equal
	 * statuses order by requested start date; otherwise a GRACE_PERIOD reservation sorts first, so
	 * this in GRACE_PERIOD against IN_USE gives -1, and any other pair falls back to start date.
	 */
	@Override
	public int compareTo(SdkPojo o) {
		SdkReservation resa = (SdkReservation) o;
		
		KeyzeeReservationStatus oStatus = resa.getStatus();
		KeyzeeReservationStatus tStatus = getStatus();
		DateTime oStartDate = resa.getRequestData().getStartDate();
		DateTime tStartDate = getRequestData().getStartDate();
		
		//	x		y
		// NOK 	NOK	** normal 
		// NOK  OK	y
		// OK	NOK	x
		// OK	OK	**normal
		return tStatus.equals(oStatus) 
				? tStartDate.compareTo(oStartDate)
				: oStatus.equals(KeyzeeReservationStatus.GRACE_PERIOD) 
					? 1 
					: tStatus.equals(KeyzeeReservationStatus.GRACE_PERIOD) 
						? -1 
						: tStartDate.compareTo(oStartDate);
	}
}
