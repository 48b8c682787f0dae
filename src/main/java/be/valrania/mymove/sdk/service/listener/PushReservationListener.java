/*
 * Reports a reservation push by pairing each reservation with its KeyzeeSyncStage; the error
 * callback still passes those pairs alongside the State, and the interface does not extend
 * KeyzeeListener.
 */
package be.valrania.mymove.sdk.service.listener;

import android.util.Pair;

import be.valrania.mymove.sdk.enums.KeyzeeSyncStage;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;

import java.util.List;

public interface PushReservationListener {

	void onPushDone(List<Pair<KeyzeeReservation, KeyzeeSyncStage>> reservationWithSyncStages);

	void onError(State state, List<Pair<KeyzeeReservation, KeyzeeSyncStage>> reservationWithSyncStages);

}
