/*
 * Reports a key check as the key with its list of KeyzeeDamage entries, a stage change judged
 * invalid, or a StateModule error; it does not extend KeyzeeListener.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.ex.StateModule;
import be.valrania.mymove.sdk.service.impl.KeyzeeKey;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;

import java.util.List;

public interface KeyCheckingListener {

	void onChecking(KeyzeeKey keyzeeKey, List<KeyzeeDamage> keyzeeDamages);

	void onError(StateModule state);

	void onInvalidStageChange(KeyzeeKey keyzeeKey);

}
