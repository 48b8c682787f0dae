package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.service.impl.KeyzeeKey;

/**
 * Success gives a KeyzeeKey rather than the updated reservation.
 */
public interface ReservationUpdateEndDateListener extends KeyzeeListener {
	/**
	 * Returns a populated {@link KeyzeeKey}
	 * @param key
	 */
	void OnUpdateEndDateListener(KeyzeeKey key);

}
