/*
 * Callbacks for public login: either success, or the server state plus the terms and conditions
 * that must be accepted first.
 */
package be.valrania.mymove.service;

import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.listener.KeyzeeListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeTermsAndConditions;

public interface AuthenticatePublicListener extends KeyzeeListener {

    void onAuthenticated();

    void onNeedToAcceptTc(State state, KeyzeeTermsAndConditions tc);
}
