/*
 * Reports a key stage change, a stage change rejected as invalid, or a StateModule error.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.ex.StateModule;
import be.valrania.mymove.sdk.service.impl.KeyzeeKey;

public interface KeyStageListener {

	void onStageChange(KeyzeeKey keyzeeKey);

	void onError(StateModule state);

	void onInvalidStageChange(KeyzeeKey keyzeeKey);

}
