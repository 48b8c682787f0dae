package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.api.result.RsVehiclePlanning;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.listener.VehiclePlanningListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehiclePlanning;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;

import org.joda.time.DateTime;
import org.json.JSONException;

/**
 * Asynchronous call for vehicle planning
 */
final class AsyncVehiclePlanning extends
		AsyncKeyzee<RsVehiclePlanning, VehiclePlanningListener> {

	// Params
	private DateTime beginDate;
	private DateTime endDate;
	private Long vehicleId;

	public AsyncVehiclePlanning(ServiceKeyzeeImpl service, DateTime beginDate,
			DateTime endDate, Long vehicleId, VehiclePlanningListener listener) {

		super(service, listener);

		this.beginDate = beginDate;
		this.endDate = endDate;
		this.vehicleId = vehicleId;
	}

	/**
	 * Each attempt reads the user from the cache again, so a retry carries the token that
	 * refreshAuthenticate renewed.
	 */
	@Override
	protected void call() throws KeyzeeException, JSONException {
		// Vérification de l'utilisateur
		SdkUser userConnected = cache.getSdkUser();

		// Vérification params
		if (beginDate == null || endDate == null || vehicleId == null
				|| userConnected == null || listener == null) {

			// Each date, the vehicle id, the user and the listener must be non-null before any
			// request is sent.
			throwEx(20001);
		}

		// Loops while nbrOfCall is 2 or less. The counter must be advanced outside this method.
		do {
			userConnected = cache.getSdkUser();
			// Appel
			response = serviceApi.getVehiclePlanning(userConnected, beginDate,
					endDate, vehicleId);

			// Gestion refresh token
			// en cas de refresh du token de l'utilisateur
			refreshAuthenticate(userConnected);
		} while (nbrOfCall <= MAX_NBR_CALL);

		// Return
		publishProgress();
	}

	@Override
	protected void onCorrect() throws KeyzeeException {
		super.onCorrect();

		// Gestion de la réponse
		RsVehiclePlanning result = response.getResult();

		// Vérification param
		if (result == null || result.getBeginQueryDate() == null
				|| result.getEndQueryDate() == null
				|| result.getVehicle() == null
				|| result.getScheduledEvent() == null) {

			onInvalidResult();
		} else {
			if (listener != null) {
				// All four fields were checked non-null above, so the planning is never built with
				// a missing part.
				KeyzeeVehiclePlanning keyzeeVehiclePlanning = new KeyzeeVehiclePlanning(
						result.getBeginQueryDate(), result.getEndQueryDate(),
						result.getVehicle(), result.getScheduledEvent());

				listener.onVehiclePlanning(keyzeeVehiclePlanning);
			}
		}
	}

}
