/*
 * Callback contract for an authentication request: success with the user and two flags, a
 * secret-question challenge, or pending terms acceptance, plus the inherited KeyzeeListener
 * callbacks.
 */
package be.valrania.mymove.sdk.service.listener;

import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.pojo.KeyzeeTermsAndConditions;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUser;

public interface AuthenticateListener extends KeyzeeListener {
	void onAuthenticated(KeyzeeUser user, boolean isNewUser, boolean needToAcceptTC);

	void onSecretResponseRequest(State state, String question);

	void onNeedToAcceptTc(State state, KeyzeeTermsAndConditions termsAndConditions);
}
