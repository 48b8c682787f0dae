/*
 * Calls to the public server API, made by the task classes from a background thread. Each returns
 * a Response holding a typed result or a server error, and the token-based calls take the public
 * token that authenticate supplies.
 */
package be.valrania.mymove.service;

import be.valrania.mymove.sdk.api.result.Response;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.service.result.RsPublicAuthentification;
import be.valrania.mymove.service.result.RsPublicGetParkingPlace;

import org.json.JSONException;

public interface ServicePublicApi {

    /**
     * This methods allows to authenticate a user
     */
    Response<RsPublicAuthentification> authenticate(String login, String password, String apiKey, String language, Long userCurrentTcId) throws JSONException, KeyzeeException;

    /**
     * Change password
     */
    Response<Void> changePassword(String tokenPublic, String newPassword) throws JSONException, KeyzeeException;

    /**
     * Get parking for specific reservation
     */
    Response<RsPublicGetParkingPlace> getParkingPlace(String tokenPublic, Long reservationId) throws JSONException, KeyzeeException;
}
