/*
 * Outcomes of updating a reservation: the updated reservation, or a refusal because the vehicle is
 * unavailable or the user already holds a reservation, each with a State.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUserVehicle;

public interface UpdateReservationListener extends KeyzeeListener {
	void onUpdatedReservation(KeyzeeReservation reservation);

	void OnVehicleNotAvailable(State state, KeyzeeUserVehicle vehicle);

	void OnUserAlreadyHasReservation(State state, KeyzeeReservation userReservation);
}
