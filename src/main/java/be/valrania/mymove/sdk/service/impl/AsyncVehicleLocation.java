package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.api.result.RsVehicleLocation;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.listener.VehicleLocationListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicleLocation;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;

import org.json.JSONException;

/**
 * Asynchronous call to vehicle position
 */
final class AsyncVehicleLocation extends
		AsyncKeyzee<RsVehicleLocation, VehicleLocationListener> {

	private SdkKey sdkKey;

	public AsyncVehicleLocation(ServiceKeyzeeImpl service, SdkKey sdkKey,
			VehicleLocationListener listener) {

		super(service, listener);

		this.sdkKey = sdkKey;
	}

	/**
	 * Each attempt reads the user from the cache again, so a retry carries the token that
	 * refreshAuthenticate renewed.
	 */
	@Override
	protected void call() throws KeyzeeException, JSONException {
		// Récupération de l'utilisateur
		SdkUser userConnected = cache.getSdkUser();

		// Vérification params
		if (sdkKey == null || listener == null) {
			// Key and listener are checked before any request. The reservation id comes from the
			// key.
			throwEx(20001);
		}

		// Ends only once nbrOfCall exceeds 2, which this method never changes.
		do {
			userConnected = cache.getSdkUser();
			// Appel
			response = serviceApi.getVehicleLocation(userConnected, sdkKey
					.getReservation().getId());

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
		RsVehicleLocation result = response.getResult();

		// Vérification param
		if (result == null || result.getInformationDate() == null
				|| result.getLongitude() == null || result.getLatitude() == null) {

			onInvalidResult();
		} else {
			if (listener != null) {
				// The vehicle comes from the key's reservation. The response gives only the date
				// and coordinates.
				KeyzeeVehicleLocation keyzeeVehicleLocation = new KeyzeeVehicleLocation(
						sdkKey.getReservation().getVehicle(),
						result.getInformationDate(), result.getLongitude(),
						result.getLatitude());

				listener.onVehicleLocation(keyzeeVehicleLocation);
			}
		}
	}
}
