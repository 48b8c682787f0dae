/*
 * Delivers a single pulled reservation, alongside the inherited KeyzeeListener error and
 * completion callbacks.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;

public interface PullReservationListener extends KeyzeeListener {

	void onPullReservation(KeyzeeReservation pullReservation);
}
