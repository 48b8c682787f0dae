/*
 * Sends requests to the server's public REST endpoints for login, password change and
 * parking-place lookup, and turns their JSON replies into response objects. Each public call first
 * checks connectivity and builds form parameters. It then sends them through doPost or doGet,
 * which never throw but record failures in an OperationService state, and the caller rethrows such
 * a state as a KeyzeeException. Every reply must hold an RP_BASE_WS wrapper: extractBaseResponse
 * fills the common fields from it, and an optional RP_RESULT_WS object is mapped by the extract
 * helpers, most of which return null for a null JSON object. The server root is fixed once, when
 * the class loads, from the application environment.
 */
package be.valrania.mymove.service.impl;

import android.graphics.Bitmap;

import be.valrania.mymove.application.KeyzeeApplication;
import be.valrania.mymove.sdk.api.OperationService;
import be.valrania.mymove.sdk.api.pojo.ServerAccount;
import be.valrania.mymove.sdk.api.pojo.ServerError;
import be.valrania.mymove.sdk.api.pojo.ServerPropertiesUpdate;
import be.valrania.mymove.sdk.api.pojo.ServerTc;
import be.valrania.mymove.sdk.api.pojo.ServerToken;
import be.valrania.mymove.sdk.api.pojo.ServerUser;
import be.valrania.mymove.sdk.api.result.Response;
import be.valrania.mymove.sdk.api.result.RsDamageDefinition;
import be.valrania.mymove.sdk.api.result.RsDamageDefinition.Definition;
import be.valrania.mymove.sdk.api.result.RsUserVehicles;
import be.valrania.mymove.sdk.enums.KeyzeeDamageStage;
import be.valrania.mymove.sdk.enums.KeyzeeEnergyType;
import be.valrania.mymove.sdk.enums.KeyzeeKeyFunction;
import be.valrania.mymove.sdk.enums.KeyzeeVehicleType;
import be.valrania.mymove.sdk.enums.internal.SdkDamageOperation;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.ServiceNetwork;
import be.valrania.mymove.sdk.service.pojo.KeyzeeAssignation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeFaq;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicle;
import be.valrania.mymove.sdk.service.pojo.internal.SdkBluetoothParameter;
import be.valrania.mymove.sdk.service.pojo.internal.SdkDamage;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKeySecurity;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommand;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommandState;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommands;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyModificationDamage;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyModificationTransaction;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyUpdates;
import be.valrania.mymove.sdk.utils.ErrorCode;
import be.valrania.mymove.sdk.utils.LogUtils;
import be.valrania.mymove.service.ServicePublicApi;
import be.valrania.mymove.service.result.RsPublicAuthentification;
import be.valrania.mymove.service.result.RsPublicGetParkingPlace;
import be.valrania.mymove.service.result.pojo.ServerParkingPlace;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePublicApiImpl implements ServicePublicApi {

	/**
	 * Key of the optional payload object inside the RP_BASE_WS wrapper; when it is absent, callers
	 * return a Response with only the common fields set.
	 */
	private static final String		RP_RESULT_WS							= "result";
	/**
	 * Key of the wrapper object that every reply must contain; getJSONObject throws when it is
	 * missing, and callers report that as ERROR_INVALID_SERVER_RESULT.
	 */
	private static final String		RP_BASE_WS								= "keyzee-api";

	/**
	 * Evaluated once during static initialisation from KeyzeeApplication.ENV, so later changes to
	 * the environment do not move the endpoints; it must stay above the URL constants, because
	 * static fields initialise top to bottom.
	 */
	private static final String		URL_SERVER								= serverUrl();
	/**
	 * Endpoint paths are appended without a leading slash, so the server root must end with a
	 * slash; for example the root plus this base plus "authenticate" gives URL_AUTHENTICATE.
	 */
	private static final String		URL_BASE								= URL_SERVER + "rest/2.0/public/";
	private static final String		URL_AUTHENTICATE						= URL_BASE + "authenticate";
	private static final String		URL_CHANGE_PASSWORD						= URL_BASE + "updatePassword";
	private static final String		URL_GET_PARKING_PLACE					= URL_BASE + "parkingPlaces";

	/**
	 * Milliseconds allowed to open the connection (5 seconds); when it is exceeded,
	 * HttpURLConnection throws SocketTimeoutException, which maps to ERROR_NETWORK_TIMEOUT.
	 */
	private static final int		CONNECTION_TIMEOUT						= 5000;
	/**
	 * Milliseconds allowed between reads of the reply (9 seconds), with the same timeout mapping
	 * as the connect limit.
	 */
	private static final int		READ_TIMEOUT							= 9000;

	/**
	 * Sent on both GET and POST; doPost writes its body in this form encoding, and the Accept
	 * value asks for the JSON that the extract helpers parse.
	 */
	private static final String		CONTENT_TYPE_HEADER_PARAM_VALUE			= "application/x-www-form-urlencoded";
	private static final String		ACCEPT_HEADER_PARAM_VALUE				= "application/json";

	/**
	 * Chooses the server root by environment, and each built-in root ends with a slash. TEST reads
	 * the system property mymove.test.server, so test runs can point elsewhere; without the
	 * property it falls back to the local default.
	 */
	private static String serverUrl() {
			String s = null;
			switch (KeyzeeApplication.ENV) {
		case DEV:
			s = "http://192.168.1.113:8080/KeyzeeAdmin/";
			break;
		case QA:
			s = "https://qa.admin.vehicle-service.example/";
			break;
		case SANDBOX:
			s = "https://sandbox.admin.vehicle-service.example/";
			break;
		case PRODUCTION:
			s = "https://www.vehicle-service.example/admin/";
			break;
		case TEST:
			s = System.getProperty("mymove.test.server", "http://127.0.0.1:8080/");
			break;
		}

			return s;
	}
	/**
	 * Holds no fields, so an instance carries no state between calls; because the constructor is
	 * protected, it can only be created from this package or a subclass.
	 */
	protected ServicePublicApiImpl() {
	}

	/**
	 * Posts the credentials and returns the common reply fields, plus terms, user and token when a
	 * result object is present. Transport failures, missing network and malformed JSON throw
	 * KeyzeeException. A server-side error does not throw: it comes back normally in the
	 * Response's serverError.
	 */
	@Override
	public Response<RsPublicAuthentification> authenticate(final String pLogin, final String pPassword, final String pApiKey, final String pLocale, final Long pUserCurrentTcId) throws JSONException, KeyzeeException {
		// Checked here so the caller gets an exception; doPost repeats the check but would only
		// record a state.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(ErrorCode.ERROR_NO_NETWORK));
		}

		Response<RsPublicAuthentification> rp = new Response<RsPublicAuthentification>();

		// The capacity is only a starting size; with both optional values present the list grows
		// to five entries.
		List<NameValuePair> values = new ArrayList<NameValuePair>(4);
		values.add(new BasicNameValuePair("login", pLogin));
		values.add(new BasicNameValuePair("password", pPassword));
		values.add(new BasicNameValuePair("locale", pLocale));
		// A null apiKey or userCurrentTcId is left out of the form rather than sent empty; the tc
		// id is sent as its decimal text, so 42L becomes "42".
		if (pApiKey != null) {
			values.add(new BasicNameValuePair("apiKey", pApiKey));
		}

		if (pUserCurrentTcId != null) {
			values.add(new BasicNameValuePair("userCurrentTcId", String.valueOf(pUserCurrentTcId)));
		}

		// doPost reports failure through isCorrect and getState instead of throwing, so the state
		// must be checked before the entity is read.
		OperationService<String> doPostResult = doPost(URL_AUTHENTICATE, values);
		if (!doPostResult.isCorrect()) {
			throw new KeyzeeException(doPostResult.getState());
		}

		try {
			// A body that parses but lacks the wrapper throws JSONException here, which the catch
			// below turns into ERROR_INVALID_SERVER_RESULT.
			JSONObject jRp = new JSONObject(doPostResult.getEntity()).getJSONObject(RP_BASE_WS);
			// Runs before the result is read, so authenticated, serverError and token are set even
			// when no result object follows.
			extractBaseResponse(rp, jRp);
			// optJSONObject gives null both when the key is missing and when its value is not an
			// object; in either case setResult is never called.
			JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
			if (jResult != null) {
				RsPublicAuthentification result = new RsPublicAuthentification();
				// A missing tc, user or token gives null for that field, because each helper
				// returns null for null input; a present user without its account or tc object
				// still throws inside extractUser.
				result.setTc(extractTc(jResult.optJSONObject("tc")));
				result.setUser(extractUser(jResult.optJSONObject("user")));
				result.setToken(extractToken(jResult.optJSONObject("token")));
				rp.setResult(result);
			}
		} catch (JSONException e) {
			throw new KeyzeeException(new State(ErrorCode.ERROR_INVALID_SERVER_RESULT));
		}
		return rp;
	}

	/**
	 * Posts the token and new password. Only the common reply fields are read, so any result
	 * object the server sends is ignored, and the Response carries no payload.
	 */
	@Override
	public Response<Void> changePassword(final String pToken, final String pNewPassword) throws JSONException, KeyzeeException {
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(ErrorCode.ERROR_NO_NETWORK));
		}
		Response<Void> rp = new Response<Void>();

		List<NameValuePair> values = new ArrayList<NameValuePair>(2);
		values.add(new BasicNameValuePair("token", pToken));
		values.add(new BasicNameValuePair("newPassword", pNewPassword));

		OperationService<String> doPostResult = doPost(URL_CHANGE_PASSWORD, values);
		if (!doPostResult.isCorrect()) {
			throw new KeyzeeException(doPostResult.getState());
		}

		try {
			JSONObject jRp = new JSONObject(doPostResult.getEntity()).getJSONObject(RP_BASE_WS);
			extractBaseResponse(rp, jRp);
		} catch (JSONException e) {
			throw new KeyzeeException(new State(ErrorCode.ERROR_INVALID_SERVER_RESULT));
		}
		return rp;
	}

	/**
	 * Looks up a parking place with a GET request whose token and reservationId travel in the
	 * query string. A null reservation id is sent as the text "null", because String.valueOf
	 * receives it as an Object.
	 */
	@Override
	public Response<RsPublicGetParkingPlace> getParkingPlace(final String pToken, final Long pReservationId) throws JSONException, KeyzeeException {
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(ErrorCode.ERROR_NO_NETWORK));
		}
		Response<RsPublicGetParkingPlace> rp = new Response<RsPublicGetParkingPlace>();

		List<NameValuePair> values = new ArrayList<NameValuePair>(2);
		values.add(new BasicNameValuePair("token", pToken));
		values.add(new BasicNameValuePair("reservationId", String.valueOf(pReservationId)));

		// doGet appends the URL-encoded parameters after a "?"; its failures come back as a state,
		// just as they do from doPost.
		OperationService<String> doGetResult = doGet(URL_GET_PARKING_PLACE, values);
		if (!doGetResult.isCorrect()) {
			throw new KeyzeeException(doGetResult.getState());
		}

		try {
			JSONObject jRp = new JSONObject(doGetResult.getEntity()).getJSONObject(RP_BASE_WS);
			extractBaseResponse(rp, jRp);
			JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
			if (jResult != null) {
				RsPublicGetParkingPlace result = new RsPublicGetParkingPlace();
				// A missing parkingPlace object gives a result holding a null place, rather than
				// no result.
				result.setParkingPlace(extractParkingPlace(jResult.optJSONObject("parkingPlace")));
				rp.setResult(result);

			}
		} catch (JSONException e) {
			throw new KeyzeeException(new State(ErrorCode.ERROR_INVALID_SERVER_RESULT));
		}
		return rp;
	}

	/**
	 * Builds the user. id, account and tc are required, and getLong or getJSONObject throws when
	 * they are missing. The text fields use optString, so an absent one becomes an empty string,
	 * not null.
	 */
	private ServerUser extractUser(final JSONObject base) throws JSONException {
		ServerUser result;
		if (base == null) {
			result = null;

		} else {
			result = new ServerUser();
			// The secret question is read directly from the user object, not from a nested object,
			// so extractSecretQuestion gets base itself.
			result.setSecretQuestion(extractSecretQuestion(base));
			result.setAccount(extractAccount(base.getJSONObject("account")));
			result.setTc(extractTc(base.getJSONObject("tc")));
			result.setEmail(base.optString("email"));
			result.setFirstName(base.optString("firstName"));
			result.setId(base.getLong("id"));
			result.setLastName(base.optString("lastName"));
			result.setLocale(base.optString("locale"));
			result.setLogin(base.optString("login"));
			result.setMobile(base.optString("mobile"));
			result.setPhone(base.optString("phone"));
			result.setRole(base.optString("role"));
			result.setSalutation(base.optString("salutation"));
			result.setTankCardConfidential(base.optString("tankCardConfidential"));
			result.setTimeZone(base.optString("timeZone"));
			result.setUtcLabel(base.optString("utcLabel"));
		}

		return result;
	}

	/**
	 * Null or empty text gives null, which also covers the empty string that optString returns for
	 * a missing key. Other text goes to Joda's ISO parser, and malformed input makes
	 * DateTime.parse throw IllegalArgumentException rather than JSONException.
	 */
	private DateTime extractDate(final String pDate) {
		DateTime result = null;
		if (pDate != null && pDate.length() > 0) {
			result = DateTime.parse(pDate);
		}
		return result;
	}

	/**
	 * Prints ISO-8601 with seconds and an offset but no milliseconds; a null DateTime gives null.
	 */
	private String extractDate(final DateTime pDateTime) {
		String result = null;
		if (pDateTime != null) {
			result = ISODateTimeFormat.dateTimeNoMillis().withOffsetParsed().print(pDateTime);
		}

		return result;
	}

	/**
	 * Builds the station and vehicle maps keyed by id before the assignations, because each
	 * assignation looks its station and vehicle up in those maps. A repeated id keeps the last
	 * entry. An assignation that names an unknown station or vehicle makes the whole call throw
	 * ERROR_INVALID_SERVER_RESULT.
	 */
	private RsUserVehicles extractUserVehicles(final JSONObject base) throws JSONException, KeyzeeException {
		RsUserVehicles result;
		if (base == null) {
			result = null;

		} else {
			result = new RsUserVehicles();

			Map<Long, KeyzeeStation> stations = new HashMap<Long, KeyzeeStation>();
			JSONObject jsonStations = base.optJSONObject("stations");
			if (jsonStations != null) {
				// A list may arrive either as an array or as a single object under the same key.
				// An empty array falls back to optJSONObject, which returns null for an array, so
				// the map stays empty.
				JSONArray jStations = jsonStations.optJSONArray("station");
				KeyzeeStation sdkS = null;
				if (jStations == null || jStations.length() <= 0) {
					JSONObject jStation = jsonStations.optJSONObject("station");
					if (jStation != null) {
						sdkS = extractStation(jStation);
						stations.put(sdkS.getId(), sdkS);
					}
				} else {
					for (int i = 0; i < jStations.length(); i++) {
						sdkS = extractStation(jStations.getJSONObject(i));
						stations.put(sdkS.getId(), sdkS);
					}
				}
			}
			// The maps and list are set even when their JSON container is missing, so callers get
			// empty collections, never null, whenever base is non-null.
			result.setStations(stations);

			Map<Long, KeyzeeVehicle> vehicles = new HashMap<Long, KeyzeeVehicle>();
			JSONObject jsonVehicles = base.optJSONObject("vehicles");
			if (jsonVehicles != null) {
				JSONArray jVehicles = jsonVehicles.optJSONArray("vehicle");
				KeyzeeVehicle sV = null;
				if (jVehicles == null || jVehicles.length() <= 0) {
					JSONObject jVehicle = jsonVehicles.optJSONObject("vehicle");
					if (jVehicle != null) {
						sV = extractVehicle(jVehicle);
						vehicles.put(sV.getId(), sV);
					}
				} else {
					for (int i = 0; i < jVehicles.length(); i++) {
						sV = extractVehicle(jVehicles.getJSONObject(i));
						vehicles.put(sV.getId(), sV);
					}
				}
			}
			result.setVehicle(vehicles);

			List<KeyzeeAssignation> assignations = new ArrayList<KeyzeeAssignation>();
			JSONObject jsonAssignations = base.optJSONObject("assignations");
			if (jsonAssignations != null) {
				JSONArray jAssignations = jsonAssignations.optJSONArray("assignation");
				KeyzeeAssignation assignation = null;
				if (jAssignations == null || jAssignations.length() <= 0) {
					JSONObject jAssignation = jsonAssignations.optJSONObject("assignation");
					if (jAssignation != null) {
						// Both ids are required; they are boxed to Long so they can be used as
						// keys in the Long-keyed maps.
						Long stationId = jAssignation.getLong("stationId");
						Long vehicleId = jAssignation.getLong("vehicleId");
						if (!vehicles.containsKey(vehicleId) || !stations.containsKey(stationId)) {
							throw new KeyzeeException(new State(ErrorCode.ERROR_INVALID_SERVER_RESULT));
						}

						// beginDate is required. endDate is optional: optString yields an empty
						// string, which extractDate turns into null. The three flags default to
						// false when missing.
						assignation = new KeyzeeAssignation(jAssignation.getLong("id"), extractDate(jAssignation.getString("beginDate")), extractDate(jAssignation.optString("endDate")), jAssignation.optBoolean("requestExtReference"),
								jAssignation.optBoolean("requestUsageType"), jAssignation.optBoolean("availableNow"), stations.get(stationId), vehicles.get(vehicleId));

						assignations.add(assignation);

					}
				} else {
					// Same validation and construction as the single-object branch, repeated once
					// for each array element.
					for (int i = 0; i < jAssignations.length(); i++) {
						JSONObject jAssignation = jAssignations.getJSONObject(i);
						Long stationId = jAssignation.getLong("stationId");
						Long vehicleId = jAssignation.getLong("vehicleId");
						if (!vehicles.containsKey(vehicleId) || !stations.containsKey(stationId)) {
							throw new KeyzeeException(new State(ErrorCode.ERROR_INVALID_SERVER_RESULT));
						}
						assignation = new KeyzeeAssignation(jAssignation.getLong("id"), extractDate(jAssignation.getString("beginDate")), extractDate(jAssignation.optString("endDate")), jAssignation.optBoolean("requestExtReference"),
								jAssignation.optBoolean("requestUsageType"), jAssignation.optBoolean("availableNow"), stations.get(stationId), vehicles.get(vehicleId));

						assignations.add(assignation);
					}
				}
			}
			result.setAssignation(assignations);
		}
		return result;
	}

	/**
	 * Assembles the virtual key from four parts. Missing securities, updates or commands give null
	 * parts, while the Bluetooth parameter is always a new default object.
	 */
	private SdkVirtualKey extractVirtualKey(final JSONObject base) throws JSONException {
		SdkVirtualKey result = null;
		if (base == null) {
			result = null;

		} else {
			SdkKeySecurity security = extractKeySecurity(base.optJSONObject("securities"));
			SdkVirtualKeyUpdates updates = extractKeyUpdates(base.optJSONObject("updates"));
			SdkVirtualKeyCommands commands = extractKeyCommands(base.optJSONObject("commands"));
			SdkBluetoothParameter bluetoothParameter = extractBluetoothParameter(base.optJSONObject("bluetoothParameter"));

			result = new SdkVirtualKey(security, updates, commands, bluetoothParameter);
		}
		return result;
	}

	private SdkBluetoothParameter extractBluetoothParameter(final JSONObject base) throws JSONException {
		// the received parameters are ignored, a default parameter is always returned
		return new SdkBluetoothParameter(false);
	}
	private SdkVirtualKeyCommands extractKeyCommands(final JSONObject base) throws JSONException {
		SdkVirtualKeyCommands result = null;
		if (base == null) {
			result = null;

		} else {

			// Reads the four command states by key; any absent state is passed as null.
			result = new SdkVirtualKeyCommands(extractKeyCommandState(base.optJSONObject("connected")), extractKeyCommandState(base.optJSONObject("checkingIn")), extractKeyCommandState(base.optJSONObject("active")),
					extractKeyCommandState(base.optJSONObject("gracePeriod")));
		}

		return result;
	}

	/**
	 * Holds optional begin and ending commands, which are null when absent, plus a key-function
	 * list that is never null. The commands under keyFunctions arrive either as an array or as a
	 * single object.
	 */
	private SdkVirtualKeyCommandState extractKeyCommandState(final JSONObject base) throws JSONException {
		SdkVirtualKeyCommandState result = null;
		if (base == null) {
			result = null;

		} else {
			List<SdkVirtualKeyCommand> keyFunctions = new ArrayList<SdkVirtualKeyCommand>();
			JSONObject jKeyFunctions = base.optJSONObject("keyFunctions");
			if (jKeyFunctions != null) {
				JSONArray jArrayCommand = jKeyFunctions.optJSONArray("command");
				if (jArrayCommand == null || jArrayCommand.length() <= 0) {
					JSONObject jCommand = jKeyFunctions.optJSONObject("command");
					if (jCommand != null) {
						keyFunctions.add(extractKeyCommand(jCommand));
					}
				} else {
					for (int i = 0; i < jArrayCommand.length(); i++) {
						keyFunctions.add(extractKeyCommand(jArrayCommand.getJSONObject(i)));
					}
				}
			}

			// The begin and ending commands are read from this state object itself, not from
			// keyFunctions.
			result = new SdkVirtualKeyCommandState(extractKeyCommand(base.optJSONObject("begin")), extractKeyCommand(base.optJSONObject("ending")), keyFunctions);
		}

		return result;
	}

	private SdkVirtualKeyCommand extractKeyCommand(final JSONObject base) throws JSONException {
		SdkVirtualKeyCommand result = null;
		if (base == null) {
			result = null;

		} else {
			// Every field is optional: a missing command text becomes an empty string, nbrCommand
			// and position become 0, and waitForFeedback becomes false.
			result = new SdkVirtualKeyCommand(base.optString("command"), base.optInt("nbrCommand"), base.optBoolean("waitForFeedback"), KeyzeeKeyFunction.getKeyFunction(base.optString("keyFunction")),
					base.optInt("position"));
		}
		return result;
	}

	private SdkKeySecurity extractKeySecurity(final JSONObject base) throws JSONException {
		SdkKeySecurity result = null;
		if (base == null) {
			result = null;

		} else {
			// All seven security values are required; a single missing key throws JSONException,
			// which aborts the whole enclosing parse.
			result = new SdkKeySecurity(base.getString("broadcastId"), base.getString("macAdress"), base.getString("pairingCode"), base.getString("nonce"), base.getString("digest"), base.getString("start"),
					base.getString("end"));
		}
		return result;
	}

	private SdkVirtualKeyUpdates extractKeyUpdates(final JSONObject base) throws JSONException {
		SdkVirtualKeyUpdates result = null;
		if (base == null) {
			result = null;

		} else {
			// The damage list sits two levels deep: updates.damages holds its own damages object,
			// whose damage entry is a single object or an array.
			SdkVirtualKeyModificationDamage damages = extractKeyModificationDamage(base.optJSONObject("damages"));
			SdkVirtualKeyModificationTransaction transaction = extractKeyModificationTransaction(base.optJSONObject("transactions"));

			result = new SdkVirtualKeyUpdates(damages, transaction);

		}

		return result;
	}

	private SdkVirtualKeyModificationTransaction extractKeyModificationTransaction(final JSONObject base) throws JSONException {
		SdkVirtualKeyModificationTransaction result = null;
		if (base == null) {
			result = null;

		} else {
			// lastUploadedTransaction is required whenever a transactions object is present.
			result = new SdkVirtualKeyModificationTransaction(base.getString("lastUploadedTransaction"));
		}

		return result;
	}

	private SdkVirtualKeyModificationDamage extractKeyModificationDamage(final JSONObject base) throws JSONException {
		SdkVirtualKeyModificationDamage result = null;
		if (base == null) {
			result = null;

		} else {
			List<SdkDamage> damages = new ArrayList<SdkDamage>();
			// JList is the inner damages object; when it is missing, both lookups give null and
			// the damage list stays empty.
			JSONObject JList = base.optJSONObject("damages");
			JSONArray JDamages = JList == null ? null : JList.optJSONArray("damage");
			SdkDamage damage = null;
			// Same single-object-or-array rule as elsewhere; no damage entries (or no inner damages
			// object) give an empty list.
			if (JDamages == null || JDamages.length() <= 0) {
				JSONObject JDamage = JList == null ? null : JList.optJSONObject("damage");
				if (JDamage != null) {
					damage = extractDamage(JDamage);
					damages.add(damage);
				}
			} else {
				for (int i = 0; i < JDamages.length(); i++) {
					damage = extractDamage(JDamages.getJSONObject(i));
					damages.add(damage);

				}
			}

			result = new SdkVirtualKeyModificationDamage(damages);

		}

		return result;
	}

	private SdkDamage extractDamage(final JSONObject base) throws JSONException {
		SdkDamage result = null;
		if (base == null) {
			result = null;

		} else {

			// Every damage parsed here is tagged with stage SERVER, whatever the reply says;
			// version, both uuids, operation and the four ids are all required.
			result = new SdkDamage(base.getInt("version"), base.getString("uuid"), base.getString("transactionUuid"), SdkDamageOperation.getDamageOperation(base.getString("operation")), KeyzeeDamageStage.SERVER,
					base.getLong("areaId"), base.getLong("zoneId"), base.getLong("partId"), base.getLong("severityId"));
		}

		return result;
	}

	private KeyzeeStation extractStation(final JSONObject base) throws JSONException {
		KeyzeeStation result = null;
		if (base == null) {
			result = null;

		} else {

			// callCenterNumber (empty string when missing) and bufferBetweenReservation (0 when
			// missing) are optional; every other station field is required.
			result = new KeyzeeStation(base.getLong("id"), base.getString("name"), base.getString("address"), base.optString("callCenterNumber"), base.getDouble("longitude"), base.getDouble("latitude"),
					base.getDouble("radius"), base.getString("timeZone"), base.getString("utcLabel"), base.optInt("bufferBetweenReservation"));
		}

		return result;
	}

	private KeyzeeVehicle extractVehicle(final JSONObject base) throws JSONException {
		KeyzeeVehicle result = null;
		if (base == null) {
			result = null;

		} else {

			// Every vehicle field is required, including both picture values and the tank card
			// numbers; any missing key throws JSONException.
			result = new KeyzeeVehicle(base.getLong("id"), base.getString("licensePlate"), base.getString("licenseCountry"), base.getString("model"), base.getString("manufacturer"), base.getString("picture"),
					base.getString("picture_t"), base.getString("keyLogo"), KeyzeeVehicleType.getVehicleType(base.getString("category")), KeyzeeEnergyType.getEnergyType(base.getString("energy")),
					base.getInt("tankCapacity"), base.getInt("range"), base.getInt("emissions"), base.getInt("registrationYear"), base.getLong("tankCardPin"), base.getLong("tankCardNumber"));
		}

		return result;

	}

	private ServerTc extractTc(final JSONObject base) throws JSONException {
		ServerTc result = null;
		if (base == null) {
			result = null;

		} else {
			// id and versionNumber are required, while the terms text falls back to an empty
			// string.
			result = new ServerTc(base.getLong("id"), base.optString("termsAndConditions"), base.getString("versionNumber"));
		}

		return result;
	}

	/**
	 * Requires parkingName, floor, number and both boolean flags; description is optional and
	 * becomes an empty string. The photo list is always set, and it is empty when no photos are
	 * sent.
	 */
	private ServerParkingPlace extractParkingPlace(final JSONObject base) throws JSONException {
		ServerParkingPlace result = null;
		if (base == null) {
			result = null;

		} else {
			result = new ServerParkingPlace();
			ArrayList<String> photoUrls = new ArrayList<String>();
			JSONObject jPhotos = base.optJSONObject("photos");
			if (jPhotos != null) {
				JSONArray photos = jPhotos.optJSONArray("photo");
				// photos may hold a single value or an array of strings; without a photos object
				// or a photo in it the list stays empty rather than null.
				if (photos == null) {
					// isNull is true both for a missing key and for a JSON null, so neither adds
					// an entry. A single non-array value is stored through toString, so the number
					// 12 becomes "12".
					if (!jPhotos.isNull("photo")) {
						photoUrls.add(jPhotos.opt("photo").toString());
					}
				} else {
					for (int i = 0; i < photos.length(); i++) {
						// getString throws when an array element is JSON null.
						photoUrls.add(photos.getString(i));
					}
				}
			}
			result.setPhoto(photoUrls);
			result.setParkingName(base.getString("parkingName"));
			result.setFloor(base.getString("floor"));
			result.setNumber(base.getString("number"));
			result.setDescription(base.optString("description"));

			result.setWithBorder(base.getBoolean("withBorder"));
			result.setWithElectricVehicleLoader(base.getBoolean("withElectricVehicleLoader"));
		}

		return result;
	}

	private ServerToken extractToken(final JSONObject base) throws JSONException {
		ServerToken result = null;
		if (base == null) {
			result = null;

		} else {

			// Both the token value and expirationDate are required; an empty expirationDate string
			// still yields a token with a null date.
			result = new ServerToken(base.getString("value"), extractDate(base.getString("expirationDate")));
		}

		return result;
	}

	private KeyzeeFaq extractFaq(final JSONObject base) throws JSONException {
		KeyzeeFaq result = null;
		if (base == null) {
			result = null;

		} else {

			// All three FAQ texts are required.
			result = new KeyzeeFaq(base.getString("title"), base.getString("subject"), base.getString("content"));
		}

		return result;
	}

	/**
	 * Maps each definition by its id, so a repeated id keeps the last one. An empty array gives an
	 * empty map, while a null array gives null. An element that is not an object throws from
	 * getJSONObject.
	 */
	private Map<Long, Definition> extractDamageDefinition(final JSONArray base) throws JSONException {
		Map<Long, Definition> result = null;
		if (base == null) {
			result = null;

		} else {
			result = new HashMap<Long, RsDamageDefinition.Definition>();
			Definition def = null;
			for (int i = 0; i < base.length(); i++) {
				def = extractDamageDefinition(base.getJSONObject(i));
				result.put(def.getId(), def);
			}
		}

		return result;
	}

	/**
	 * The overload is chosen by parameter type; id and localisation are required.
	 */
	private Definition extractDamageDefinition(final JSONObject base) throws JSONException {
		Definition result;
		if (base == null) {
			result = null;

		} else {
			result = new Definition();
			result.setId(base.getLong("id"));
			result.setLocalisation(base.getString("localisation"));
		}

		return result;
	}

	/**
	 * Returns null only for a null object; a missing key gives an empty string.
	 */
	private String extractSecretQuestion(final JSONObject base) throws JSONException {
		String result = null;
		if (base == null) {
			result = null;

		} else {

			result = base.optString("secretQuestion");
		}

		return result;
	}

	/**
	 * All three account fields are required here, including callCenterNumber, which is optional on
	 * stations.
	 */
	private ServerAccount extractAccount(final JSONObject base) throws JSONException {
		ServerAccount result = null;
		if (base == null) {
			result = null;

		} else {

			result = new ServerAccount();
			result.setId(base.getLong("id"));
			result.setName(base.getString("name"));
			result.setCallCenterNumber(base.getString("callCenterNumber"));
		}

		return result;
	}

	/**
	 * Both update flags are required booleans.
	 */
	private ServerPropertiesUpdate extractPropertiesUpdate(final JSONObject base) throws JSONException {
		ServerPropertiesUpdate result = null;
		if (base == null) {
			result = null;

		} else {
			result = new ServerPropertiesUpdate();
			result.setDamageUpdateAvailable(base.getBoolean("damageUpdateAvailable"));
			result.setFaqUpdateAvailable(base.getBoolean("faqUpdateAvailable"));
		}

		return result;
	}

	/**
	 * Fills the fields common to every reply. The serverError object and the authenticated flag
	 * are required. The error code and exception flag are required, while the message defaults to
	 * an empty string. The token is optional, but once present it needs both value and
	 * expirationDate.
	 */
	private void extractBaseResponse(final Response<?> pRp, final JSONObject pJRp) throws JSONException {
		JSONObject jSe = pJRp.getJSONObject("serverError");
		JSONObject jT = pJRp.optJSONObject("token");
		pRp.setAuthenticated(pJRp.getBoolean("authenticated"));
		pRp.setServerError(new ServerError(jSe.getInt("error"), jSe.optString("message"), jSe.getBoolean("exception")));
		if (jT != null) {
			pRp.setToken(new ServerToken(jT.getString("value"), extractDate(jT.getString("expirationDate"))));
		}

	}

	/**
	 * get http response with get method
	 */
	public static String doGet(String pUrl) {
		// Sends a plain GET through Apache DefaultHttpClient with no connectivity check and no
		// timeouts set here. Any failure, or a reply without an entity, returns an empty string
		// after printing the stack trace.
		String _result = "";
		HttpClient httpclient = new DefaultHttpClient();

		HttpGet httpget = new HttpGet(pUrl);

		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();

			if (entity != null) {

				InputStream instream = entity.getContent();
				_result = readStream(instream);

				instream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return _result;
	}

	/**
	 * get http response with get method
	 */
	public static OperationService<String> doGet(String pUrl, List<NameValuePair> pValues) {

		// Never throws; the returned object carries either the reply body or an error state, and
		// the callers test it with isCorrect.
		OperationService<String> _result = new OperationService<String>();
		HttpURLConnection connection = null;
		try {
			if (ServiceNetwork.isConnected()) {

				// Keeps exactly one "?" before the query. For example, the parkingPlaces URL with
				// token abc and reservationId 7 becomes
				// ".../parkingPlaces?token=abc&reservationId=7", with the values percent-encoded
				// in UTF-8.
				if (!pUrl.endsWith("?")) {
					pUrl = pUrl + "?";
				}
				pUrl = pUrl + URLEncodedUtils.format(pValues, "utf-8");

				URL url = new URL(pUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.addRequestProperty("Content-type", CONTENT_TYPE_HEADER_PARAM_VALUE);
				connection.addRequestProperty("Accept", ACCEPT_HEADER_PARAM_VALUE);
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.setRequestMethod("GET");

				connection.connect();
				// HttpURLConnection.getInputStream throws IOException for HTTP error statuses (400
				// and above), so such replies become ERROR_NETWORK and their body is not parsed.
				_result.setEntity(readStream(connection.getInputStream()));
			} else {
				_result.setState(ErrorCode.ERROR_NO_NETWORK);
			}
		} catch (IllegalStateException e) {
			LogUtils.addException(e);
			_result.setState(ErrorCode.ERROR_NETWORK, e);
		} catch (SocketTimeoutException e) {
			LogUtils.addException(e);
			_result.setState(ErrorCode.ERROR_NETWORK_TIMEOUT, e);
		} catch (IOException e) {
			LogUtils.addException(e);
			_result.setState(ErrorCode.ERROR_NETWORK, e);
		} catch (Exception e) {
			LogUtils.addException(e);
			_result.setState(ErrorCode.ERROR_NETWORK, e);
		} finally {
			// The connection is released on every path; an error from disconnect is swallowed so
			// it cannot replace the state already recorded.
			try {
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception e) {
				;
			}
		}

		return _result;
	}

	/**
	 * get http response with post method
	 */
	public static OperationService<String> doPost(String pUrl, List<NameValuePair> pValues) {

		// Posts the parameters as a URL-encoded form body and, like the GET variant, returns
		// either the reply text or an error state without throwing.
		OperationService<String> _result = new OperationService<String>();
		HttpURLConnection connection = null;
		OutputStream os = null;
		try {
			if (ServiceNetwork.isConnected()) {
				URL url = new URL(pUrl);

				connection = (HttpURLConnection) url.openConnection();
				connection.addRequestProperty("Content-type", CONTENT_TYPE_HEADER_PARAM_VALUE);
				connection.addRequestProperty("Accept", ACCEPT_HEADER_PARAM_VALUE);
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);

				connection.setRequestMethod("POST");
				// setDoOutput must be true before getOutputStream is called, or that call fails;
				// the method and headers must also be set before the stream opens the connection.
				connection.setDoInput(true);
				connection.setDoOutput(true);

				// Encodes the pairs as a single key=value body joined by "&", for example
				// login=a&password=b&locale=fr; its encoding exception is an IOException and is
				// handled below.
				UrlEncodedFormEntity form = new UrlEncodedFormEntity(pValues);

				// Opening the output stream connects implicitly, so the later connect call has no
				// further effect.
				os = connection.getOutputStream();

				form.writeTo(os);

				connection.connect();
				// As in doGet, an HTTP error status throws here and is reported as ERROR_NETWORK.
				_result.setEntity(readStream(connection.getInputStream()));
			} else {
				_result.setState(ErrorCode.ERROR_NO_NETWORK);
			}

		} catch (IllegalStateException e) {
			LogUtils.addException(e);
			_result.setState(ErrorCode.ERROR_NETWORK, e);
		} catch (SocketTimeoutException e) {
			LogUtils.addException(e);
			_result.setState(ErrorCode.ERROR_NETWORK_TIMEOUT, e);
		} catch (IOException e) {
			LogUtils.addException(e);
			_result.setState(ErrorCode.ERROR_NETWORK, e);
		} catch (Exception e) {
			LogUtils.addException(e);
			_result.setState(ErrorCode.ERROR_NETWORK, e);
		} finally {
			// The two cleanup steps sit in separate try blocks, so a failure in disconnect does
			// not skip closing the stream.
			try {
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception e) {
				;
			}

			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				;
			}
		}

		return _result;

	}

	/**
	 * read the whole input stream as a single string, without line separators
	 * 
	 * @return the read content, or null when the stream is null
	 * @throws IOException
	 */
	private static String readStream(final InputStream is) throws IOException {
		// Lines are joined with nothing between them, so a body of "{", "\"a\":1", "}" on three
		// lines becomes {"a":1}. The reader uses the platform default charset, and the stream is
		// not closed here, so the caller keeps ownership of it.
		String result = null;
		if (is != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
		}

		return result;
	}

	/**
	 * Upload an image as a PNG file in a multipart request to the end point
	 * 
	 * @param pFileName
	 *            , the file name without extension
	 * @param pEndPoint
	 *            , the end point
	 * @param pToken
	 *            , the token sent as form part
	 * @param pBitMapOrg
	 *            , the image to send
	 * @return the result returned by the server, or null on failure
	 */
	private String uploadImage(final String pFileName, final String pEndPoint, final String pToken, final Bitmap pBitMapOrg) {
		// Compresses the whole bitmap to PNG in memory before sending. Android ignores the quality
		// value for lossless PNG. A null bitmap throws before the try block, while any failure
		// inside it is printed and gives null.
		String result = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		pBitMapOrg.compress(Bitmap.CompressFormat.PNG, 0, baos);
		try {
			// Fully qualified to avoid a clash with the imported Apache HttpClient interface. It
			// follows the sequence: open for multipart, add the parts, finish, then read the
			// response.
			be.valrania.mymove.sdk.service.impl.HttpClient client = new be.valrania.mymove.sdk.service.impl.HttpClient(pEndPoint);
			client.connectForMultipart();
			client.addFormPart("token", pToken);
			client.addFilePart("file", pFileName + ".png", baos.toByteArray());
			client.finishMultipart();
			result = client.getResponse();

		} catch (Throwable t) {
			t.printStackTrace();
		}

		return result;
	}

}
