package be.valrania.mymove.service.result;

import be.valrania.mymove.service.result.pojo.ServerParkingPlace;

/**
 * Object received from the server after a get ParkingPlace request.
 */
public class RsPublicGetParkingPlace {

	/**
	 * Null until setParkingPlace is called; no getter here replaces null with a default.
	 */
	private ServerParkingPlace parkingPlace;

	public ServerParkingPlace getParkingPlace() {
		return parkingPlace;
	}

	public void setParkingPlace(ServerParkingPlace parkingPlace) {
		this.parkingPlace = parkingPlace;
	}

}
