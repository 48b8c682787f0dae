/*
 * Single callback fired on disconnection, handing over the reservation it concerns.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;

public interface DisconnectionListener {
	void onDisconnection(KeyzeeReservation reservation);
}
