/*
 * Outcomes of creating a reservation: the created reservation, or one of two refusals, each
 * carrying a State and either the vehicle or the user's existing reservation.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUserVehicle;

public interface CreateReservationListener extends KeyzeeListener {
	void onCreate(KeyzeeReservation reservation);

	void OnVehicleNotAvailable(State state, KeyzeeUserVehicle vehicle);

	void OnUserAlreadyHasReservation(State state, KeyzeeReservation reservation);
}
