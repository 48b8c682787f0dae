/*
 * Cancels the reservation behind a key that is still created or ready, retrying with
 * re-authentication while access is denied. Once the server accepts, it removes the reservation
 * locally and notifies the listener.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.listener.CancelReservationListener;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;

import org.json.JSONException;

/**
 * The Class AsyncCancelKey.
 */
final class AsyncCancelKey extends AsyncKeyzee<Void, CancelReservationListener> {

	private SdkKey key;

	/**
	 * Instantiates a new async cancel key.
	 * 
	 * @param service
	 *            the service
	 * @param key
	 *            the key
	 * @param listener
	 *            the listener
	 */
	public AsyncCancelKey(ServiceKeyzeeImpl service, SdkKey key, CancelReservationListener listener) {
		super(service, listener);
		this.key = key;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see be.valrania.mymove.sdk.service.impl.AsyncKeyzee#call()
	 */
	@Override
	protected void call() throws KeyzeeException, JSONException {
		// A key in any other status is refused with 20200, which doInBackground turns into an
		// error for the listener.
		switch (key.getStatus()) {
		case CREATED:
		case READY:
			do {
				// The user is reread from the cache on each pass, since refreshAuthenticate may
				// have replaced it. refreshAuthenticate also advances nbrOfCall, which ends the
				// loop.
				SdkUser cacheUser = cache.getSdkUser();
				response = serviceApi.cancelReservation(cacheUser, key.getReservation().getId());
				refreshAuthenticate(cacheUser);
			} while (nbrOfCall <= MAX_NBR_CALL);
			publishProgress();
			break;
		default:
			throw new KeyzeeException(new State(20200));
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
		// The local reservation is removed only after the server accepted the cancel.
		service.removeReservation(key.getReservation().getId());
		if (listener != null) {
			listener.onCancelReservation();
		}
	}

}
