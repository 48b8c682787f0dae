/*
 * Records where one vehicle was at a given information date, as a longitude and a latitude, all
 * set once in the constructor.
 */
package be.valrania.mymove.sdk.service.pojo;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Vehicle location pojo
 */
public final class KeyzeeVehicleLocation implements Serializable {

	private static final long serialVersionUID = 6714537258702221881L;

	private KeyzeeVehicle vehicle;

	private DateTime informationDate;

	private Double longitude;

	private Double latitude;

	/**
	 * Longitude comes before latitude here, the reverse of the usual latitude-then-longitude
	 * order, so callers must pass them in this order. Both values are boxed and may be null.
	 */
	public KeyzeeVehicleLocation(final KeyzeeVehicle vehicle, final DateTime informationDate, final Double longitude, final Double latitude) {
		this.vehicle = vehicle;
		this.informationDate = informationDate;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * @return the vehicle
	 */
	public KeyzeeVehicle getVehicle() {
		return vehicle;
	}

	/**
	 * @return the informationDate
	 */
	public DateTime getInformationDate() {
		return informationDate;
	}

	/**
	 * @return the longitude
	 */
	public Double getLongitude() {
		return longitude;
	}

	/**
	 * @return the latitude
	 */
	public Double getLatitude() {
		return latitude;
	}

}
