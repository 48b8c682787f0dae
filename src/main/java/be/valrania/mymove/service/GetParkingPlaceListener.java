/*
 * Callback receiving a reservation's parking place, which is marked empty when the server returned
 * none.
 */
package be.valrania.mymove.service;

import be.valrania.mymove.pojo.ParkingPlace;
import be.valrania.mymove.sdk.service.listener.KeyzeeListener;

public interface GetParkingPlaceListener extends KeyzeeListener {

    void onParkingPlace(ParkingPlace parkingPlace);
}
