/*
 * Delivers a vehicle's location as a KeyzeeVehicleLocation, with the inherited KeyzeeListener
 * callbacks.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicleLocation;

public interface VehicleLocationListener extends KeyzeeListener {
	void onVehicleLocation(KeyzeeVehicleLocation vehicleLocation);
}
