/*
 * Callback for a reservation cancellation, with error and access-denied callbacks inherited from
 * KeyzeeListener.
 */
package be.valrania.mymove.sdk.service.listener;

public interface CancelReservationListener extends KeyzeeListener {

	void onCancelReservation();

}
