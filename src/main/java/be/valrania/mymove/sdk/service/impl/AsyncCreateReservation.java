/*
 * Books a vehicle assignation for a time range and reports one of three outcomes: the created
 * reservation, an existing reservation that blocks it, or alternative vehicles. call sends the
 * request on the background thread and retries after re-authentication. callUpdate then treats
 * error 2 as a reservation the user already has and error 3 as an unavailable vehicle with
 * alternatives, and leaves other codes to the base. A created key is merged into the key cache
 * before the listener sees it.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.api.result.RsCreateBooking;
import be.valrania.mymove.sdk.api.result.RsUserVehicles;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.listener.CreateReservationListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeAssignation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUserVehicle;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicle;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;
import be.valrania.mymove.sdk.utils.KeyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;

/**
 * The Class AsyncCreateReservation.
 */
final class AsyncCreateReservation extends AsyncKeyzee<RsCreateBooking, CreateReservationListener> {

	/** The begin date. */
	private DateTime beginDate;

	/** The end date. */
	private DateTime endDate;

	/** The assignation id. */
	private Long assignationId;

	/** The alternative. */
	private boolean alternative;

	/** The find alternative. */
	private boolean findAlternative;

	/** The ext reference. */
	private String extReference;

	/** The professional usage. */
	private Boolean professionalUsage;

	/**
	 * Instantiates a new async create reservation.
	 * 
	 * @param service
	 *            the service
	 * @param beginDate
	 *            the begin date
	 * @param endDate
	 *            the end date
	 * @param assignationId
	 *            the assignation id
	 * @param alternative
	 *            the alternative
	 * @param findAlternative
	 *            the find alternative
	 * @param extReference
	 *            the ext reference
	 * @param professionalUsage
	 *            the professional usage
	 * @param listener
	 *            the listener
	 */
	public AsyncCreateReservation(ServiceKeyzeeImpl service, DateTime beginDate, DateTime endDate, Long assignationId,
			boolean alternative, boolean findAlternative, String extReference, Boolean professionalUsage,
			CreateReservationListener listener) {
		super(service, listener);
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.assignationId = assignationId;
		this.alternative = alternative;
		this.findAlternative = findAlternative;
		this.extReference = extReference;
		this.professionalUsage = professionalUsage;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see be.valrania.mymove.sdk.service.impl.AsyncKeyzee#call()
	 */
	@Override
	protected void call() throws KeyzeeException, JSONException {
		// The dates and the assignation are required; 20001 is thrown before any request and
		// reaches the listener as an error.
		if (beginDate == null || endDate == null || assignationId == null) {
			throwEx(20001);
		}
		// The same retry loop as the other tasks: at most three requests, with a re-authentication
		// between them while access is denied.
		do {
			// cacheUser is the user that refreshAuthenticate re-authenticates with if access is
			// denied.
			SdkUser cacheUser = cache.getSdkUser();
			response = serviceApi.createReservation(cache.getSdkUser(), beginDate, endDate, assignationId, alternative,
					findAlternative, extReference, professionalUsage);
			refreshAuthenticate(cacheUser);
		} while (nbrOfCall <= MAX_NBR_CALL);
		publishProgress();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see be.valrania.mymove.sdk.service.impl.AsyncKeyzee#callUpdate()
	 */
	@Override
	protected void callUpdate() throws KeyzeeException {
		if (response.isCorrect()) {
			onCorrect();
		} else {
			// Codes 2 and 3 carry a body the listener needs; any other code goes to the base.
			switch (stateServer.getErrorCode()) {
			case 2:
				OnUserAlreadyHasReservation();
				break;
			case 3:
				OnVehicleNotAvailable();
				break;
			default:
				super.callUpdate();
				break;
			}
		}
	}

	/**
	 * On user already has reservation.
	 */
	private void OnUserAlreadyHasReservation() {
		RsCreateBooking result = response.getResult();
		// The blocking reservation comes inside the returned key, so without a key and its
		// reservation there is nothing to report.
		if (result == null || result.getKey() == null || result.getKey().getReservation() == null) {
			onInvalidResult();
		} else {
			if (listener != null) {
				listener.OnUserAlreadyHasReservation(stateServer,
						KeyUtils.extractReservationFromKey(result.getKey()));
			}
		}
	}

	/**
	 * On vehicle not available.
	 */
	private void OnVehicleNotAvailable() {
		RsCreateBooking result = response.getResult();
		if (result == null || result.getAlternative() == null) {
			onInvalidResult();
		} else {
			if (listener != null) {
				RsUserVehicles alternative = result.getAlternative();
				// Stations and vehicles are copied from their maps into lists so they can be
				// sorted; the assignation list is sorted as returned.
				List<KeyzeeStation> stations = new ArrayList<KeyzeeStation>(alternative.getStations().values());
				Collections.sort(stations);
				List<KeyzeeVehicle> vehicles = new ArrayList<KeyzeeVehicle>(alternative.getVehicle().values());
				Collections.sort(vehicles);
				List<KeyzeeAssignation> assignations = alternative.getAssignation();
				Collections.sort(assignations);
				// The sorted lists are wrapped read-only before they reach the listener.
				KeyzeeUserVehicle UserAlternative = new KeyzeeUserVehicle(Collections.unmodifiableList(stations),
						Collections.unmodifiableList(vehicles), Collections.unmodifiableList(assignations));
				listener.OnVehicleNotAvailable(stateServer, UserAlternative);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see be.valrania.mymove.sdk.service.impl.AsyncKeyzee#onCorrect()
	 */
	@Override
	protected void onCorrect() throws KeyzeeException {
		super.onCorrect();
		RsCreateBooking result = response.getResult();
		SdkKey key = result != null ? result.getKey() : null;
		// A success without a key that holds a reservation is reported as invalid.
		if (result == null || key == null || key.getReservation() == null) {
			onInvalidResult();
		} else {
			// When the key has a virtual key, merging stores it in the key cache and returns the
			// cached instance; otherwise the key comes back unchanged.
			key = mergeReservation(key, true);
			if (listener != null) {
				listener.onCreate(KeyUtils.extractReservationFromKey(key));
			}
		}
	}
}
