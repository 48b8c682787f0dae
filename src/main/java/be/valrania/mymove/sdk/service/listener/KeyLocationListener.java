/*
 * Delivers a key's location as a KeyzeeGeoPoint, or a StateModule error.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.ex.StateModule;
import be.valrania.mymove.sdk.service.pojo.KeyzeeGeoPoint;

public interface KeyLocationListener {

	void onLocationDone(KeyzeeGeoPoint geo);

	void onError(StateModule state);

}
