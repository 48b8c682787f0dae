/*
 * A plain bean with the default constructor and a getter and setter for each field, so any caller
 * or mapper can fill it. Nothing is validated: unset references stay null and both flags default
 * to false. floor and number are strings, so values that are not numbers are kept as given.
 */
package be.valrania.mymove.service.result.pojo;

import java.util.List;

/**
 * The parking place of a booking as the server sends it; photo holds the photos' URLs.
 */
public class ServerParkingPlace {

	/**
	 * Stored and returned as the same list object, so a change made through either side is seen by
	 * the other.
	 */
	private List<String> photo;
	private String parkingName;
	private String floor;
	private String number;
	private String description;
	private boolean withBorder;
	private boolean withElectricVehicleLoader;

	public List<String> getPhoto() {
		return photo;
	}

	public void setPhoto(List<String> photo) {
		this.photo = photo;
	}

	public String getParkingName() {
		return parkingName;
	}

	public void setParkingName(String parkingName) {
		this.parkingName = parkingName;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean getWithBorder() {
		return withBorder;
	}

	public void setWithBorder(boolean withBorder) {
		this.withBorder = withBorder;
	}

	public boolean getWithElectricVehicleLoader() {
		return withElectricVehicleLoader;
	}

	public void setWithElectricVehicleLoader(boolean withElectricVehicleLoader) {
		this.withElectricVehicleLoader = withElectricVehicleLoader;
	}
}
