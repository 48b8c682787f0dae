/*
 * Delivers a vehicle's planning as a KeyzeeVehiclePlanning, with the inherited KeyzeeListener
 * callbacks.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.service.pojo.KeyzeeVehiclePlanning;

public interface VehiclePlanningListener extends KeyzeeListener {
	void onVehiclePlanning(KeyzeeVehiclePlanning vehiclePlanning);
}
