/*
 * Base callbacks shared by request listeners: error and access denied each carry a State, while
 * completion carries nothing.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.ex.State;

public interface KeyzeeListener {

	void onError(State state);

	void onProcessDone();

	void onAccesDenied(State state);

}
