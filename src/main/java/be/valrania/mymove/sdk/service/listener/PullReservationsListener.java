/*
 * Plural counterpart of PullReservationListener: the pulled reservations arrive together as one
 * list rather than one at a time.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;

import java.util.List;

public interface PullReservationsListener extends KeyzeeListener {

	void onPullReservation(List<KeyzeeReservation> reservations);
}
