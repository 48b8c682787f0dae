/*
 * Reports completion or failure of a key function; both callbacks pass the KeyzeeKeyFunction
 * involved, and failures add a StateModule.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.enums.KeyzeeKeyFunction;
import be.valrania.mymove.sdk.ex.StateModule;

public interface KeyFunctionListener {

	void onFunctionDone(KeyzeeKeyFunction keyFunction);

	void onError(KeyzeeKeyFunction keyFunction, StateModule state);

}
