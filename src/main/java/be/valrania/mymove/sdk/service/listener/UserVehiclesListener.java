package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.service.pojo.KeyzeeUserVehicle;

/**
 * To listen to the event stations A call api pull vehicles
 *
 */
public interface UserVehiclesListener extends KeyzeeListener {
	/**
	 * <pre>
	 * Called when a vehicles is found for the pull vehicles operation.
	 * </pre>
	 * 
	 * @param vehicle
	 *            This parameter contain the object with the vehicle
	 *            information.
	 */
	void onVehicle(KeyzeeUserVehicle vehicle);
}
