/*
 * Standalone access-denied callback with the same signature as KeyzeeListener's, but outside that
 * hierarchy.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.ex.State;

public interface ServiceListener {

	void onAccesDenied(State state);

}
