/*
 * Fetches the connected user's stations, vehicles and assignations in the background and hands
 * them, sorted, to a listener. call() repeats the request with the user read from the cache,
 * passing that user to refreshAuthenticate after each try, until nbrOfCall exceeds MAX_NBR_CALL,
 * then calls publishProgress. onCorrect then checks the result, builds sorted read-only lists and
 * passes them to the listener.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.api.result.RsUserVehicles;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.listener.UserVehiclesListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeAssignation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUserVehicle;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicle;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Asynchronous call to vehicles
 */
final class AsyncUserVehicles extends
		AsyncKeyzee<RsUserVehicles, UserVehiclesListener> {

	public AsyncUserVehicles(ServiceKeyzeeImpl service,
			UserVehiclesListener listener) {

		super(service, listener);
	}

	@Override
	protected void call() throws KeyzeeException, JSONException {
		// The loop condition depends only on nbrOfCall, so each pass re-reads the cache and a
		// retry sends whatever user the cache holds at that point.
		SdkUser cacheUser = null;
		do {
			// Sauvegarde du cachedUser pour poster l'utilisater changer en cas
			// de refresh
			cacheUser = cache.getSdkUser();

			// Appel getUserVehicles
			response = serviceApi.getUserVehicles(cache.getSdkUser());

			// Gestion refresh token
			// en cas de refresh du token de l'utilisateur
			refreshAuthenticate(cacheUser);
		} while (nbrOfCall <= MAX_NBR_CALL);

		// Return
		publishProgress();
	}

	@Override
	protected void onCorrect() throws KeyzeeException {
		super.onCorrect();

		// Gestion de la réponse
		RsUserVehicles result = response.getResult();

		// Vérification param
		if (result == null || result.getStations() == null
				|| result.getVehicle() == null) {

			// A missing result, station map or vehicle map takes the onInvalidResult path instead
			// of building a result.
			onInvalidResult();
		} else {
			// Station and vehicle maps are reduced to their values and sorted by natural order, so
			// both element types must be comparable.
			List<KeyzeeStation> tmpStations = new ArrayList<KeyzeeStation>(
					result.getStations().values());
			Collections.sort(tmpStations);
			List<KeyzeeVehicle> tmpVehicles = new ArrayList<KeyzeeVehicle>(
					result.getVehicle().values());
			Collections.sort(tmpVehicles);
			List<KeyzeeAssignation> tmpAssignations = result.getAssignation();
			// Unlike stations and vehicles, the assignation list is sorted as returned, without a
			// copy.
			Collections.sort(tmpAssignations);
			// Unmodifiable wrappers stop the listener from changing the lists it receives.
			KeyzeeUserVehicle sdkUserVehicles = new KeyzeeUserVehicle(
					Collections.unmodifiableList(tmpStations),
					Collections.unmodifiableList(tmpVehicles),
					Collections.unmodifiableList(tmpAssignations));

			// Callback
			if (listener != null) {
				listener.onVehicle(sdkUserVehicles);
			}
		}
	}

}
