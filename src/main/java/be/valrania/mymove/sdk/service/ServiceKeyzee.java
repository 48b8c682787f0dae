package be.valrania.mymove.sdk.service;

import android.graphics.Bitmap;

import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.impl.KeyzeeKey;
import be.valrania.mymove.sdk.service.listener.AuthenticateListener;
import be.valrania.mymove.sdk.service.listener.CreateReservationListener;
import be.valrania.mymove.sdk.service.listener.PullReservationListener;
import be.valrania.mymove.sdk.service.listener.PullReservationsListener;
import be.valrania.mymove.sdk.service.listener.PushReservationListener;
import be.valrania.mymove.sdk.service.listener.ResetPasswordListener;
import be.valrania.mymove.sdk.service.listener.SecretQuestionListener;
import be.valrania.mymove.sdk.service.listener.UserStationsListener;
import be.valrania.mymove.sdk.service.listener.UserVehiclesListener;
import be.valrania.mymove.sdk.service.listener.VehiclePlanningListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions;
import be.valrania.mymove.sdk.service.pojo.KeyzeeFaq;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeTermsAndConditions;
import be.valrania.mymove.sdk.service.pojo.KeyzeeToken;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUser;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Higher-level service: most calls take a listener and return void, while the *Sdk methods return
 * a State and getters return values directly.
 */
public interface ServiceKeyzee {

	void authenticate(String pEmail, String pPassword, AuthenticateListener pAuthenticateListener);

	/**
	 * Adds pExisting to the two-argument form.
	 */
	void authenticate(String pEmail, String pPassword, String pExisting, AuthenticateListener pAuthenticateListener);

	void authenticate(String pEmail, String pPassword, KeyzeeTermsAndConditions pTacObject,
			AuthenticateListener pAuthenticateListener);

	boolean isAuthenticated();

	KeyzeeUser getConnectedUser();

	void authenticateToken(String pToken, AuthenticateListener pAuthenticateListener);

	/**
	 * Token variant that also takes a password.
	 */
	void authenticateToken(String pToken, String pPassword, AuthenticateListener pAuthenticateListener);

	void authenticateToken(String pToken, KeyzeeTermsAndConditions pTacObject, AuthenticateListener pAuthenticateListener);

	void resetPassword(String pEmail, String pPassword, ResetPasswordListener pResetPasswordListener);

	void getUserSecretQuestion(String pEmail, SecretQuestionListener pSecretQuestionListener);

	void getUserStations(UserStationsListener pUserStationsListener);

	void getUserVehicles(UserVehiclesListener pUserVehiclesListener);

	void getVehiclePlanning(DateTime pStartDate, DateTime pEndDate, Long pIdVehicle,
			VehiclePlanningListener pVehiclePlanningListener);

	void pushReservations(PushReservationListener pPushReservationListener);

	void pullReservations(PullReservationsListener pPullReservationsListener);

	void pullReservation(PullReservationListener pPullReservationListener, Long pReservationId);

	/**
	 * Returned synchronously with no listener, so callers get whatever is held at call time.
	 */
	KeyzeeDamageDefinitions getDamageDefinitions();

	Bitmap getDamageImage(KeyzeeDamage pDamage, boolean pThumbnail);

	void synchronize();

	KeyzeeKey useKey(Long idVehicle);

	/**
	 * Shortest overload, without a comment or notify-peers flag.
	 */
	void createReservation(DateTime pStartDate, DateTime pEndDate, Long pIdVehicle, final boolean pCheckIn, final boolean pCheckOut,
		CreateReservationListener pCreateReservationListener);

	void createReservation(DateTime pStartDate, DateTime pEndDate, Long pIdVehicle, final boolean pCheckIn,
		final boolean pCheckOut, String pComment, CreateReservationListener pCreateReservationListener);

	/**
	 * Fullest overload; pNotifyPeers is boxed and may be null.
	 */
	void createReservation(DateTime pStartDate, DateTime pEndDate, Long pIdVehicle, final boolean pCheckIn,
		final boolean pCheckOut, String pComment, Boolean pNotifyPeers, CreateReservationListener pCreateReservationListener);

	void endUserSession();

	List<KeyzeeFaq> getFaqs();

	List<KeyzeeReservation> getReservations();

	KeyzeeReservation getReservation(Long pId);

	boolean cleanKeyCache();

	KeyzeeToken getToken();

	KeyzeeKey getConnectedKey();

	void resetToken(String pToken);

	void resetCredentials(String pEmail, String pPassword);

	void endModuleSession();

	/**
	 * Returns a State instead of reporting through a listener.
	 */
	State authenticateSdk(String pEmail, String pPassword, boolean pPing);

	/**
	 * Same as the three-argument form, without pPing.
	 */
	State authenticateSdk(String pEmail, String pPassword);

	State authenticateTokenSdk(String pToken, boolean pPing);
}
