/*
 * Delivers, as a Joda DateTime, the time available for extending a reservation, with the inherited
 * KeyzeeListener callbacks.
 */
package be.valrania.mymove.sdk.service.listener;

import org.joda.time.DateTime;

public interface ReservationMaxExtendDateListener extends KeyzeeListener {
	void onAvailableTimeForExtend(DateTime datetime);
}
