/*
 * Base for the SDK's server tasks: each runs one request on AsyncTask's background thread and
 * turns the answer into listener callbacks on the UI thread. onPreExecute resets response and
 * reads the Bluetooth address. doInBackground runs the subclass's call, which fills response and
 * calls publishProgress; on any exception it records an error state on response and publishes
 * anyway. onProgressUpdate then copies the server state into stateServer and calls callUpdate,
 * which subclasses extend with their own codes. Shared helpers cover authenticating, retrying with
 * re-authentication, storing users and merging reservation keys into the cache.
 */
package be.valrania.mymove.sdk.service.impl;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import be.valrania.mymove.sdk.api.pojo.ServerDeviceDetails;
import be.valrania.mymove.sdk.api.pojo.ServerError;
import be.valrania.mymove.sdk.api.pojo.ServerToken;
import be.valrania.mymove.sdk.api.pojo.ServerUser;
import be.valrania.mymove.sdk.api.result.Response;
import be.valrania.mymove.sdk.api.result.RsAuthentification;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.ServiceApi;
import be.valrania.mymove.sdk.service.listener.KeyzeeListener;
import be.valrania.mymove.sdk.service.pojo.PojoConverter;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkReservationData;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;
import be.valrania.mymove.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * The Class AsyncKeyzee.
 * 
 * @param <E>
 *            the element type
 * @param <F>
 *            the generic type
 */
abstract class AsyncKeyzee<E, F extends KeyzeeListener> extends AsyncTask<Void, Integer, Void> {

	/** The nbr of call. */
	protected byte nbrOfCall;

	/** The max nbr call. */
	protected static final int MAX_NBR_CALL = 2;

	/** The listener. */
	protected F listener;

	/** The response. */
	protected Response<E> response;

	/** The service. */
	protected ServiceKeyzeeImpl service;

	/** The cache. */
	protected CacheHandler cache;

	/** The service api. */
	protected ServiceApi serviceApi;

	/** The btmac adress. */
	private String btmacAdress;

	/** The state server. */
	protected State stateServer;

	/** constant. */
	private static final String TAG = "ASYNC_KEYZEE";

	/**
	 * Instantiates a new keyzee task.
	 * 
	 * @param service
	 *            the service
	 * @param listener
	 *            the listener
	 */
	public AsyncKeyzee(ServiceKeyzeeImpl service, F listener) {
		this.listener = listener;
		this.service = service;
		this.cache = CacheHandler.getInstance(service);
		serviceApi = new ServiceApiImpl();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// call is expected to publish progress itself on success; the catch blocks publish for
			// it when it throws.
			call();
		} catch (KeyzeeException e) {
			// A KeyzeeException keeps its own state; any other exception, JSONException included,
			// becomes 20000.
			setError(e, response, e.getState());
			publishProgress();
		} catch (Exception e) {
			setError(e, response, 20000);
			publishProgress();
		}
		return null;
	}

	/**
	 * The call method (that will be executing in the thread pool).
	 * 
	 * @throws KeyzeeException
	 *             the keyzee exception
	 * @throws JSONException
	 *             the JSON exception
	 */
	protected abstract void call() throws KeyzeeException, JSONException;

	/**
	 * Dispatches the server result to the listener.
	 * 
	 * @throws KeyzeeException
	 *             the keyzee exception
	 */
	protected void callUpdate() throws KeyzeeException {
		// Only the access codes are special here: 1, 703 and 1402 go to onAccesDenied, matching
		// checkAccess, and all other codes go to onError.
		if (response.isCorrect()) {
			try {
				// An exception from a subclass's onCorrect becomes an error callback instead of
				// escaping.
				onCorrect();
			} catch (KeyzeeException e) {
				onError(e.getState());
			}
		} else {
			switch (stateServer.getErrorCode()) {
			case 1:
			case 703:
			case 1402:
				onAccesDenied();
				break;
			default:
				onError(stateServer);
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			// onProcessDone fires before the outcome callback, for success and failure alike.
			listener.onProcessDone();
		}
		// Even a successful response must carry a server error object; without one the task
		// reports 20002 and callUpdate never runs.
		if (response == null || response.getServerError() == null) {
			onInvalidResult();
		} else {
			// stateServer is set only here, so callUpdate and the subclass handlers can rely on
			// it.
			stateServer = response.getServerError().getState();
			try {
				callUpdate();
			} catch (KeyzeeException e) {
				onError(e.getState());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A phone without Bluetooth has no adapter, and sends no address.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Read once per task on the UI thread and reused by every authenticate request the task
		// makes.
		btmacAdress = adapter != null ? adapter.getAddress() : null;
		// A fresh response per run, so setError in doInBackground always has an object to write
		// to, even if call fails before its first request.
		response = new Response<E>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	// PROTECTED METHODS

	/**
	 * Authenticates the user against the server.
	 * 
	 * @param token
	 *            the token
	 * @param login
	 *            the login
	 * @param password
	 *            the password
	 * @param secretResponse
	 *            the secret response
	 * @param userCurrentTcId
	 *            the user current tc id
	 * @param userConnected
	 *            the user connected
	 * @return the authentication response
	 * @throws KeyzeeException
	 *             the keyzee exception
	 * @throws JSONException
	 *             the JSON exception
	 */
	protected Response<RsAuthentification> userFromServer(String token, String login, String password,
			String secretResponse, Long userCurrentTcId, SdkUser userConnected) throws KeyzeeException, JSONException {
		// Sends the given credentials along with the app and device identity: the default locale's
		// language, the SDK parameters, the Bluetooth address, and the OS release, maker and
		// model.
		return serviceApi.authenticate(token, login, password, SdkParameter.apiKey, Locale.getDefault().getLanguage(),
				SdkParameter.appUuid, SdkParameter.deviceUuid, SdkParameter.sdkVersion, SdkParameter.appVersion,
				userCurrentTcId, secretResponse, btmacAdress, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
	}

	/**
	 * Refresh authenticate.
	 * 
	 * @param cacheUser
	 *            the cache user
	 * @throws KeyzeeException
	 *             the keyzee exception
	 * @throws JSONException
	 *             the JSON exception
	 */
	protected void refreshAuthenticate(SdkUser cacheUser) throws KeyzeeException, JSONException {
		// Counts every request, and the caller's loop runs while nbrOfCall is at most 2. Pass 1
		// sets 1; if access is fine it jumps to 3 and the loop ends. If access is denied, the task
		// re-authenticates and retries: pass 2 sets 2 and may re-authenticate once more, and pass
		// 3 sets 3 and stops.
		nbrOfCall++;
		// checkAccess is also false when the response has no server error, so such a response
		// leads to re-authentication too.
		if (!checkAccess() && nbrOfCall <= MAX_NBR_CALL) {
			Response<RsAuthentification> responseAuthenticate = userFromServer(cacheUser.getTokenValue(),
					cacheUser.getLogin(), cacheUser.getPassword(), null, null, cacheUser);
			if (responseAuthenticate.isCorrect()) {
				RsAuthentification result = responseAuthenticate.getResult();
				// A re-authentication that fails or lacks a user changes nothing here, and the
				// loop simply retries the request.
				if (result != null && result.getUser() != null && result.getPropertiesUpdate() != null) {
					// Keeps the cached token, login and password on the new user built from the
					// server's answer.
					initUser(cacheUser.getTokenValue(), cacheUser.getLogin(), cacheUser.getPassword(), result.getUser(),
							result.getToken());
					boolean otherDeviceDetectedSince = userUserAnotherDeviceSince(cacheUser, result.getDeviceDetails());
					if (otherDeviceDetectedSince) {
						// The throw leaves the loop at once, so the task reports 20300 instead of
						// retrying.
						nbrOfCall = MAX_NBR_CALL;
						throwEx(20300);
					}
				}
			}
		} else {
			// Setting 3 ends the caller's loop, whether access was fine or the retries are used
			// up.
			nbrOfCall = MAX_NBR_CALL + 1;
		}
	}

	/**
	 * Inits the user.
	 * 
	 * @param token
	 *            the token
	 * @param login
	 *            the login
	 * @param password
	 *            the password
	 * @param serverUser
	 *            the server user
	 * @param serverToken
	 *            the server token
	 * @throws JSONException
	 *             the JSON exception
	 * @throws KeyzeeException
	 *             the keyzee exception
	 */
	protected void initUser(String token, String login, String password, ServerUser serverUser, ServerToken serverToken)
			throws JSONException, KeyzeeException {
		// Builds a fresh user from the server data, then copies in the credentials of this sign-in
		// so that refreshAuthenticate can reuse them later.
		SdkUser newUserConnected = PojoConverter.convert(serverUser, serverToken);
		newUserConnected.setTokenValue(token);
		newUserConnected.setLogin(login);
		newUserConnected.setPassword(password);
		service.initUser(newUserConnected, true);
		service.saveUser();
	}

	/**
	 * Check access.
	 * 
	 * @return true, if successful
	 */
	protected boolean checkAccess() {
		boolean ok = true;
		// A missing response or server error counts as no access.
		if (response == null || response.getServerError() == null) {
			ok = false;
		} else {
			switch (response.getServerError().getState().getErrorCode()) {
			case 1:
			case 703:
			case 1402:
				ok = false;
				break;
			}
		}
		return ok;
	}

	/**
	 * On correct.
	 * 
	 * @throws KeyzeeException
	 *             the keyzee exception
	 */
	protected void onCorrect() throws KeyzeeException {
		try {
			// A token sent with the response replaces the service's token. A conversion failure is
			// only logged, so the success callbacks still run.
			if (response.getToken() != null) {
				service.refreshToken(PojoConverter.convert(response.getToken()));
			}
		} catch (KeyzeeException e) {
			LogUtils.addException(e);
		}
	}

	/**
	 * On acces denied.
	 */
	protected void onAccesDenied() {
		if (listener != null) {
			listener.onAccesDenied(stateServer);
		}
	}

	/**
	 * On invalid result.
	 */
	protected void onInvalidResult() {
		// 20002 is the shared code for a reply that lacks what the task needs.
		onError(new State(20002));
	}

	/**
	 * On error.
	 * 
	 * @param state
	 *            the state
	 */
	protected void onError(State state) {
		if (listener != null) {
			listener.onError(state);
		}
	}

	/**
	 * Sets the error.
	 * 
	 * @param response
	 *            the response
	 * @param error
	 *            the error
	 */
	protected void setError(Response<?> response, int error) {
		setError(null, response, error);
	}

	/**
	 * Sets the error.
	 * 
	 * @param e
	 *            the e
	 * @param response
	 *            the response
	 * @param error
	 *            the error
	 */
	protected void setError(Exception e, Response<?> response, int error) {
		setError(e, response, new State(error));
	}

	/**
	 * Sets the error.
	 * 
	 * @param e
	 *            the e
	 * @param response
	 *            the response
	 * @param state
	 *            the state
	 */
	protected void setError(Exception e, Response<?> response, State state) {
		// Logs the exception message, or its toString when it has no message; without an exception
		// it logs the state's message.
		if (e != null) {
			LogUtils.addException(e);
			String message = e.getMessage() != null ? e.getMessage() : e.toString();
			Log.e(TAG, message);
		} else if (state != null) {
			Log.e(TAG, state.getMessage());
		}
		// Overwrites any server error already on the response; the flag is true only when an
		// exception caused the error.
		response.setServerError(new ServerError(state, e == null ? false : true));
	}

	/**
	 * Merge retrieve reservation.
	 * 
	 * @param serverkeys
	 *            the serverkeys
	 * @return the list
	 * @throws KeyzeeException
	 *             the keyzee exception
	 */
	List<SdkKey> mergeReservation(List<SdkKey> serverkeys) throws KeyzeeException {
		// Keys are merged one by one, then saved once more at the end when the list is not empty.
		List<SdkKey> keyUpdated = new ArrayList<SdkKey>();
		for (SdkKey serverkey : serverkeys) {
			keyUpdated.add(mergeReservation(serverkey, false));
		}
		if (!keyUpdated.isEmpty()) {
			service.saveKeys();
		}
		return keyUpdated;
	}

	/**
	 * Merge retrieve reservation.
	 * 
	 * @param serverkey
	 *            the serverkey
	 * @return the sdk key
	 * @throws KeyzeeException
	 *             the keyzee exception
	 */
	SdkKey mergeReservation(SdkKey serverkey) throws KeyzeeException {
		return mergeReservation(serverkey, true);
	}

	/**
	 * Merge retrieve reservation.
	 * 
	 * @param serverkey
	 *            the serverkey
	 * @param save
	 *            the save
	 * @return the sdk key
	 * @throws KeyzeeException
	 *             the keyzee exception
	 */
	SdkKey mergeReservation(SdkKey serverkey, boolean save) throws KeyzeeException {
		Map<Long, SdkKey> cacheKeys = cache.getSdkKeys();
		// retrieve Key
		if (serverkey.getVirtualKey() != null) {
			Long serverKeyId = serverkey.getReservation().getId();
			if (cacheKeys.containsKey(serverKeyId)) {
				SdkKey cacheKey = cacheKeys.get(serverKeyId);
				// Server data wins when its version is equal or newer: cached 3 with server 4
				// merges, while cached 5 with server 4 keeps the cached key untouched. Versions
				// are compared as int values.
				if (cacheKey.getReservation().getVersion().intValue()
						<= serverkey.getReservation().getVersion().intValue()) {
					cacheKey.mergeDamage(serverkey);
					// Real start and end dates already recorded locally are kept, and the server's
					// dates only fill gaps.
					SdkReservationData realCacheData = cacheKey.getReservation().getRealData();
					SdkReservationData realServerData = serverkey.getReservation().getRealData();
					if (realCacheData.getStartDate() == null) {
						realCacheData.setStartDate(realServerData.getStartDate());
					}
					if (realCacheData.getEndDate() == null) {
						realCacheData.setEndDate(realServerData.getEndDate());
					}
					cacheKey.setReservation(serverkey.getReservation());
					cacheKey.setVirtualKey(serverkey.getVirtualKey());
					// The merged real data is put back after the server reservation has replaced
					// the cached one.
					cacheKey.getReservation().setRealData(realCacheData);
					// Once both real dates are known, the stage is cleared.
					if (realCacheData.getStartDate() != null && realCacheData.getEndDate() != null) {
						cacheKey.setStage(null);
					}
				}
			} else {
				// A new key is stored as received, after merging its damage with itself.
				serverkey.mergeDamage(serverkey);
				cacheKeys.put(serverKeyId, serverkey);
			}
			service.saveKeys();
			// The cached instance is returned, so callers work on the object stored in the key
			// map.
			serverkey = cacheKeys.get(serverKeyId);
		}
		return serverkey;

	}

	/**
	 * User user another device since.
	 * 
	 * @param user
	 *            the user
	 * @param deviceDetails
	 *            the device details
	 * @return true, if successful
	 */
	protected boolean userUserAnotherDeviceSince(SdkUser user, ServerDeviceDetails deviceDetails) {
		// True only when both counts are present and differ: a cached 2 with a server 3 gives
		// true, and a null on either side gives false.
		return deviceDetails != null && user != null && user.getDeviceChangeCount() != null
				&& deviceDetails.getDeviceChangeCount() != null
				&& !user.getDeviceChangeCount().equals(deviceDetails.getDeviceChangeCount());
	}

	/**
	 * Check.
	 * 
	 * @param string
	 *            the string
	 * @return true, if successful
	 */
	protected boolean check(String string) {
		// True means missing: the string is null or empty.
		return string == null || string.length() == 0;
	}

	/**
	 * Throw ex.
	 * 
	 * @param errorCode
	 *            the error code
	 * @throws KeyzeeException
	 *             the keyzee exception
	 */
	protected void throwEx(int errorCode) throws KeyzeeException {
		throwEx(new State(errorCode));
	}

	/**
	 * Throw ex.
	 * 
	 * @param errorCode
	 *            the error code
	 * @param message
	 *            the message
	 * @throws KeyzeeException
	 *             the keyzee exception
	 */
	protected void throwEx(int errorCode, String message) throws KeyzeeException {
		throwEx(new State(errorCode, message));
	}

	/**
	 * Throw ex.
	 * 
	 * @param state
	 *            the state
	 * @throws KeyzeeException
	 *             the keyzee exception
	 */
	protected void throwEx(State state) throws KeyzeeException {
		// All throwEx overloads end here, and the exception reaches doInBackground, which records
		// its state.
		throw new KeyzeeException(state);
	}
}
