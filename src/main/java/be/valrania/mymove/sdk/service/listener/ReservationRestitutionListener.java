/*
 * Signals that a reservation restitution finished; failures arrive through the inherited
 * KeyzeeListener callbacks.
 */
package be.valrania.mymove.sdk.service.listener;

public interface ReservationRestitutionListener extends KeyzeeListener {

	void onRestitutionDone();

}
