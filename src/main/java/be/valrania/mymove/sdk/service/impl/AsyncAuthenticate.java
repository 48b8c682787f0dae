/*
 * Signs a user in, either with a token or with a login and password, and on success loads the
 * damage definitions and FAQs the session needs. The task first ends any current session. call
 * then authenticates and loads data on the background thread. callUpdate dispatches the outcome on
 * the UI thread, where terms to accept, a secret question or several failure codes each get their
 * own path. The connected user and the other-device flag, both set in call, are what onCorrect and
 * the cached-user fallback report to the listener.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.api.pojo.ServerTc;
import be.valrania.mymove.sdk.api.result.Response;
import be.valrania.mymove.sdk.api.result.RsAuthentification;
import be.valrania.mymove.sdk.api.result.RsDamageDefinition;
import be.valrania.mymove.sdk.api.result.RsFaq;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.listener.AuthenticateListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions;
import be.valrania.mymove.sdk.service.pojo.KeyzeeFaq;
import be.valrania.mymove.sdk.service.pojo.PojoConverter;
import be.valrania.mymove.sdk.service.pojo.internal.SdkAccount;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;

import java.util.List;

import org.json.JSONException;

/**
 * The Class AsyncAuthenticate.
 */
final class AsyncAuthenticate extends AsyncKeyzee<RsAuthentification, AuthenticateListener> {



	/** The user connected. */
	private SdkUser userConnected;

	/** The other device detected since. */
	private boolean otherDeviceDetectedSince = false;

	/** The token. */
	private String token;

	/** The secret response. */
	private String secretResponse;

	/** The user current tc id. */
	private Long userCurrentTcId;

	/** The login. */
	private String login;

	/** The password. */
	private String password;

	/**
	 * Instantiates a new async authenticate.
	 * 
	 * @param service
	 *            the service
	 * @param token
	 *            the token
	 * @param secretResponse
	 *            the secret response
	 * @param userCurrentTcId
	 *            the user current tc id
	 * @param listener
	 *            the listener
	 */
	public AsyncAuthenticate(ServiceKeyzeeImpl service, String token, String secretResponse, Long userCurrentTcId,
			AuthenticateListener listener) {
		// Token constructor: login and password stay null, so the server is asked to authenticate
		// by token, and the cached fallback looks the user up by token.
		super(service, listener);
		this.token = token;
		this.secretResponse = secretResponse;
		this.userCurrentTcId = userCurrentTcId;
	}

	/**
	 * Instantiates a new async authenticate.
	 * 
	 * @param service
	 *            the service
	 * @param login
	 *            the login
	 * @param password
	 *            the password
	 * @param secretResponse
	 *            the secret response
	 * @param userCurrentTcId
	 *            the user current tc id
	 * @param listener
	 *            the listener
	 */
	public AsyncAuthenticate(ServiceKeyzeeImpl service, String login, String password, String secretResponse,
			Long userCurrentTcId, AuthenticateListener listener) {
		// Login constructor: token stays null, and the password is later compared with the cached
		// one if the server answers with one of the fallback codes.
		super(service, listener);
		this.login = login;
		this.password = password;
		this.secretResponse = secretResponse;
		this.userCurrentTcId = userCurrentTcId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see be.valrania.mymove.sdk.service.impl.AsyncKeyzee#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Ends the current user session before the request is sent; the base has already read the
		// Bluetooth address and reset the response.
		service.endUserSession();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see be.valrania.mymove.sdk.service.impl.AsyncKeyzee#call()
	 */
	@Override
	protected void call() throws KeyzeeException, JSONException {
		// Only one of token or login is set, and userConnected is still null on this pass because
		// call runs once per task.
		response = userFromServer(token, login, password, secretResponse, userCurrentTcId, userConnected);
		if (response.isCorrect()) {
			RsAuthentification result = response.getResult();
			// A correct response without a user or a properties update is not usable and is
			// reported as 20002 below.
			if (result != null && result.getUser() != null && result.getPropertiesUpdate() != null) {
				initUser(token, login, password, result.getUser(), result.getToken());
				userConnected = cache.getSdkUser();
				// The flag compares the cached count with the server's before the next line
				// overwrites it; after the overwrite the two would always match.
				otherDeviceDetectedSince = userUserAnotherDeviceSince(userConnected, result.getDeviceDetails());
				userConnected.setDeviceChangeCount(result.getDeviceDetails().getDeviceChangeCount());
				service.saveUser();
				SdkAccount sdkAccount = cache.getSdkAccount();
				// load Damage definition
				KeyzeeDamageDefinitions damageDefinition = cache.getSdkDamageDefinitions(userConnected, sdkAccount);
				// Definitions are fetched only when the server flags an update or nothing is
				// cached for this user and account; otherwise the cached copy is reused. A failure
				// here throws after the user is already saved, so the new session stays stored.
				if (result.getPropertiesUpdate().isDamageUpdateAvailable() || damageDefinition == null) {
					Response<RsDamageDefinition> responseDamage = serviceApi.getDamageDefinition(userConnected);
					if (responseDamage.isCorrect()) {
						if (responseDamage.getResult() != null) {
							damageDefinition = PojoConverter.convert(responseDamage.getResult());
							cache.saveSdkDamageDefinitions(userConnected, sdkAccount, damageDefinition);
						} else {
							throwEx(20003);
						}
					} else {
						throwEx(responseDamage.getServerError().getState());
					}
				}

				// Sets the definitions on the cache whether they came from the cache lookup or
				// from the server.
				cache.setSdkDamageDefinitions(damageDefinition);

				// load FAQs
				List<KeyzeeFaq> faqs = cache.getSdkFaqs(userConnected, sdkAccount);
				// Same rule as for damage definitions, except that a missing FAQ body is reported
				// as 20002 rather than 20003.
				if (result.getPropertiesUpdate().isFaqUpdateAvailable() || faqs == null) {
					Response<RsFaq> responseFaq = serviceApi.getFaqs(userConnected);
					if (responseFaq.isCorrect()) {
						if (responseFaq.getResult() != null) {
							faqs = responseFaq.getResult().getFaqs();
							cache.saveSdkFaqs(userConnected, sdkAccount, faqs);
						} else {
							throwEx(20002);
						}
					} else {
						throwEx(responseFaq.getServerError().getState());
					}
				}
				cache.setSdkFaqs(faqs);

			} else {
				throwEx(new State(20002));
			}

		}
		// Also reached when the first response is not correct, so callUpdate can dispatch the
		// server's error code. A thrown error skips this line, and doInBackground publishes
		// instead.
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
			// stateServer was copied from the response's server error in onProgressUpdate before
			// this method runs.
			switch (stateServer.getErrorCode()) {
			// Reported as a plain error, without the access-denied mapping the base applies.
			case 704:
				onError(stateServer);
				break;
			case 901:
				onNeedToAcceptTc();
				break;
			case 1502:
			case 1600:
				onSecretResponseRequest();
				break;
			case 20002:
			case 20100:
			case 20101:
			case 20102:
				// fall back to the cached user when the server cannot authenticate
				SdkUser userConnected = cache.getUser(login == null ? token : login);
				if (userConnected != null && matchesCachedPassword(userConnected)) {
					// Applies the credentials of this attempt to the cached user before it becomes
					// the session user.
					userConnected.setLogin(login);
					userConnected.setPassword(password);
					userConnected.setTokenValue(token);
					service.initUser(userConnected, true);
					if (listener != null) {
						// The second argument is true here and false in onCorrect, which separates
						// the cached fallback from a server sign-in.
						listener.onAuthenticated(userConnected.getUser(), true, otherDeviceDetectedSince);
					}
				} else {
					onError(stateServer);
				}
				break;
			default:
				// Other codes go to the base, which maps 1, 703 and 1402 to access denied.
				super.callUpdate();
				break;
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
		// userConnected is set only when call got a user from the server, so a correct response
		// without one is reported as invalid.
		if (userConnected == null) {
			onInvalidResult();
		} else {
			if (listener != null) {
				listener.onAuthenticated(userConnected.getUser(), false, otherDeviceDetectedSince);
			}
		}
	}

	/**
	 * Checks that the given password matches the one of the cached user when authenticating by login.
	 * 
	 * @param cachedUser
	 *            the cached user
	 * @return true, if the credentials match
	 */
	private boolean matchesCachedPassword(SdkUser cachedUser) {
		if (login == null) {
			// A token sign-in has no password to compare, so finding the cached user is enough.
			return true;
		}
		// A null password never matches, even when the cached password is also null.
		return password != null && password.equals(cachedUser.getPassword());
	}

	/**
	 * On secret response request.
	 */
	private void onSecretResponseRequest() {
		// check returns true for a null or empty question, so the listener is asked only when
		// there is question text.
		if (response.getResult() == null || check(response.getResult().getSecretQuestion())) {
			onInvalidResult();
		} else {
			if (listener != null) {
				listener.onSecretResponseRequest(stateServer, response.getResult().getSecretQuestion());
			}
		}
	}

	/**
	 * On need to accept tc.
	 */
	private void onNeedToAcceptTc() {
		// The terms are converted from the server form before they reach the listener.
		if (response.getResult() == null || response.getResult().getTc() == null) {
			onInvalidResult();
		} else {
			if (listener != null) {
				ServerTc sTc = response.getResult().getTc();
				listener.onNeedToAcceptTc(stateServer, PojoConverter.convert(sTc));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see be.valrania.mymove.sdk.service.impl.AsyncKeyzee#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void arg) {
		// Replaces the base's onPostExecute, which only forwards to AsyncTask, with a console
		// print.
		System.out.println("fini");
	}

}
