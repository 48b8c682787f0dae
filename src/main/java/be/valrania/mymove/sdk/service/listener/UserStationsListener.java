package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.service.pojo.KeyzeeUserStation;

/**
 * To listen to the event stations A call api pull station
 */
public interface UserStationsListener extends KeyzeeListener {

	/**
	 * <pre>
	 * Called when a station is found for the pull station operation.
	 * </pre>
	 * 
	 * @param station
	 *            This parameter contain the object with the station
	 *            information.
	 */
	void onStation(KeyzeeUserStation station);

}
