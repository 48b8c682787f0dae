/*
 * Blocking server API: each method takes plain request fields and returns a Response typed by its
 * result class, or Void when there is no payload. Every method except authenticate,
 * getSecretQuestion and resetPassword takes an SdkUser as its first argument. Failures surface as
 * JSONException or KeyzeeException; getDamageImage declares only KeyzeeException. Dates are Joda
 * DateTime values and ids are boxed Longs.
 */
package be.valrania.mymove.sdk.service;

import android.graphics.Bitmap;

import be.valrania.mymove.sdk.api.result.Response;
import be.valrania.mymove.sdk.api.result.RsAuthentification;
import be.valrania.mymove.sdk.api.result.RsCreateBooking;
import be.valrania.mymove.sdk.api.result.RsDamageDefinition;
import be.valrania.mymove.sdk.api.result.RsFaq;
import be.valrania.mymove.sdk.api.result.RsReservationMaxExtendDate;
import be.valrania.mymove.sdk.api.result.RsSecretQuestion;
import be.valrania.mymove.sdk.api.result.RsUpdatedKey;
import be.valrania.mymove.sdk.api.result.RsUpdatedKeys;
import be.valrania.mymove.sdk.api.result.RsUserStations;
import be.valrania.mymove.sdk.api.result.RsUserVehicles;
import be.valrania.mymove.sdk.api.result.RsVehicleLocation;
import be.valrania.mymove.sdk.api.result.RsVehiclePlanning;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.internal.SdkTransaction;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;

import org.joda.time.DateTime;
import org.json.JSONException;

public interface ServiceApi {

	// authentication
	Response<RsAuthentification> authenticate(String pLogin, String pPassword, String pLanguage, String pDeviceId,
			String pDeviceName, String pDeviceOS, String pDeviceVersion, String pAppVersion, String pAppName,
			Long pTokenTimestamp, String pEmail, String pFirstName, String pLastName, String pRole, String pExisting)
			throws JSONException, KeyzeeException;

	// ForgotPassword
	Response<RsSecretQuestion> getSecretQuestion(String pLogin, String pLanguage, String pExisting)
			throws JSONException, KeyzeeException;

	/**
	 * The password reset takes the login, the new password and an answer, along with the same
	 * pExisting string as getSecretQuestion.
	 */
	Response<Void> resetPassword(String pLogin, String pNewPassword, String pAnswer, String pExisting)
			throws JSONException, KeyzeeException;

	// Reservations
	Response<RsCreateBooking> createReservation(SdkUser pUser, DateTime pStartDate, DateTime pEndDate, Long pVehicleId,
			boolean pCheckIn, boolean pCheckOut, String pNotes, Boolean pNotifyPeers)
			throws JSONException, KeyzeeException;

	/**
	 * Returns Response<Void>, so the result has no payload.
	 */
	Response<Void> cancelReservation(SdkUser pUser, Long pReservationId) throws JSONException, KeyzeeException;

	/**
	 * Takes the same fields as createReservation plus the id of the reservation to change, and
	 * answers with the same RsCreateBooking type.
	 */
	Response<RsCreateBooking> updateReservation(SdkUser pUser, Long pReservationId, DateTime pStartDate,
			DateTime pEndDate, Long pVehicleId, boolean pCheckIn, boolean pCheckOut, String pNotes, Boolean pNotifyPeers)
			throws JSONException, KeyzeeException;

	/**
	 * pKey is a Long id, not a key object, and the answer is a single RsUpdatedKey.
	 */
	Response<RsUpdatedKey> updatedKey(SdkUser pUser, Long pKey) throws JSONException, KeyzeeException;

	/**
	 * The query is per vehicle rather than per reservation.
	 */
	Response<RsReservationMaxExtendDate> getReservationMaxExtendDate(SdkUser pUser, Long pVehicleId)
			throws JSONException, KeyzeeException;

	/**
	 * Changes only the end date of a reservation and returns RsUpdatedKey, the same type as
	 * updatedKey.
	 */
	Response<RsUpdatedKey> updateEndDate(SdkUser pUser, Long pReservationId, DateTime pEndDate)
			throws JSONException, KeyzeeException;

	// Updated keys
	Response<RsUpdatedKeys> updatedKeys(SdkUser pUser) throws JSONException, KeyzeeException;

	// User stations
	Response<RsUserStations> getUserStations(SdkUser pUser) throws JSONException, KeyzeeException;

	// User Vehicles
	Response<RsUserVehicles> getUserVehicles(SdkUser pUser) throws JSONException, KeyzeeException;

	// Vehicle Planning
	Response<RsVehiclePlanning> getVehiclePlanning(SdkUser pUser, DateTime pStartDate, DateTime pEndDate, Long pIdVehicle)
			throws JSONException, KeyzeeException;

	/**
	 * Needs only the user and the vehicle id; no dates are passed.
	 */
	Response<RsVehicleLocation> getVehicleLocation(SdkUser pUser, Long pIdVehicle) throws JSONException, KeyzeeException;

	// Damages
	Response<RsDamageDefinition> getDamageDefinition(SdkUser pUser) throws JSONException, KeyzeeException;

	/**
	 * pCuid is sent along with the bitmap to identify the upload; the reply is Void.
	 */
	Response<Void> pushImage(SdkUser pUser, String pCuid, Bitmap pImage) throws JSONException, KeyzeeException;

	/**
	 * pAllDamagesId is a primitive long and cannot be null, unlike the boxed ids elsewhere;
	 * pCommit and pDisplayUpdate are sent along with the transaction.
	 */
	Response<Void> pushTransaction(SdkUser pUser, SdkTransaction pTransaction, long pAllDamagesId, boolean pCommit,
			boolean pDisplayUpdate) throws JSONException, KeyzeeException;

	/**
	 * Latitude and longitude are boxed Doubles, so the types allow null.
	 */
	Response<Void> remoteRestitution(SdkUser pUser, Long pVehicleId, Double pLatitude, Double pLongitude)
			throws JSONException, KeyzeeException;

	/**
	 * pDamage is a whole KeyzeeDamage rather than an id, and thumbnail selects the smaller image.
	 */
	Response<Bitmap> getDamageImage(SdkUser pUser, KeyzeeDamage pDamage, boolean thumbnail) throws KeyzeeException;

	// FAQ
	Response<RsFaq> getFaqs(SdkUser pUser) throws JSONException, KeyzeeException;
}
