/*
 * Implements the SDK's server calls. Each public method checks connectivity, builds form
 * parameters from the connected user's token and its own arguments, sends them through doGet or
 * doPost, and parses the JSON body. Every body is an envelope under RP_BASE_WS. Its status fields
 * go through extractBaseResponse before the optional RP_RESULT_WS object is mapped into SDK
 * objects by the private extract helpers. Transport failures surface as KeyzeeException carrying
 * the state code the HTTP helpers recorded, and JSON parse failures surface as state 20002.
 * Endpoint URLs are built once, at class load, from the environment selected in SdkParameter.ENV.
 */
package be.valrania.mymove.sdk.service.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import be.valrania.mymove.sdk.api.OperationService;
import be.valrania.mymove.sdk.api.pojo.ServerAccount;
import be.valrania.mymove.sdk.api.pojo.ServerDeviceDetails;
import be.valrania.mymove.sdk.api.pojo.ServerError;
import be.valrania.mymove.sdk.api.pojo.ServerPropertiesUpdate;
import be.valrania.mymove.sdk.api.pojo.ServerTc;
import be.valrania.mymove.sdk.api.pojo.ServerToken;
import be.valrania.mymove.sdk.api.pojo.ServerUser;
import be.valrania.mymove.sdk.api.result.Response;
import be.valrania.mymove.sdk.api.result.RsAuthentification;
import be.valrania.mymove.sdk.api.result.RsCreateBooking;
import be.valrania.mymove.sdk.api.result.RsDamageDefinition;
import be.valrania.mymove.sdk.api.result.RsDamageDefinition.Definition;
import be.valrania.mymove.sdk.api.result.RsFaq;
import be.valrania.mymove.sdk.api.result.RsReservationMaxExtendDate;
import be.valrania.mymove.sdk.api.result.RsSecretQuestion;
import be.valrania.mymove.sdk.api.result.RsUpdatedKey;
import be.valrania.mymove.sdk.api.result.RsUpdatedKeys;
import be.valrania.mymove.sdk.api.result.RsUserStations;
import be.valrania.mymove.sdk.api.result.RsUserVehicles;
import be.valrania.mymove.sdk.api.result.RsVehicleLocation;
import be.valrania.mymove.sdk.api.result.RsVehiclePlanning;
import be.valrania.mymove.sdk.enums.KeyzeeDamageStage;
import be.valrania.mymove.sdk.enums.KeyzeeEnergyType;
import be.valrania.mymove.sdk.enums.KeyzeeKeyFunction;
import be.valrania.mymove.sdk.enums.KeyzeeVehicleType;
import be.valrania.mymove.sdk.enums.internal.SdkDamageOperation;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.ServiceApi;
import be.valrania.mymove.sdk.service.ServiceNetwork;
import be.valrania.mymove.sdk.service.pojo.KeyzeeAssignation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeFaq;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicle;
import be.valrania.mymove.sdk.service.pojo.ScheduledEvent;
import be.valrania.mymove.sdk.service.pojo.internal.SdkBluetoothParameter;
import be.valrania.mymove.sdk.service.pojo.internal.SdkDamage;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKeySecurity;
import be.valrania.mymove.sdk.service.pojo.internal.SdkReservation;
import be.valrania.mymove.sdk.service.pojo.internal.SdkReservationData;
import be.valrania.mymove.sdk.service.pojo.internal.SdkTransaction;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommand;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommandState;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommands;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyModificationDamage;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyModificationTransaction;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyUpdates;
import be.valrania.mymove.sdk.utils.LogUtils;
import be.valrania.mymove.sdk.utils.TypeOfDevice;
import be.valrania.mymove.sdk.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state: every field is a static constant, and each request builds its own
 * HTTP client and parameter list.
 */
final class ServiceApiImpl implements ServiceApi {

	/**
	 * Key of the envelope object that wraps every JSON body; a body without it fails getJSONObject
	 * in the caller and is reported as state 20002.
	 */
	private static final String RP_BASE_WS = "keyzee-api";
	/**
	 * Key, inside the envelope, of the optional payload; when it is absent, methods either leave
	 * the Response without a result or set an empty one, depending on the method.
	 */
	private static final String RP_RESULT_WS = "result";

	/**
	 * Resolved once during class initialization, so SdkParameter.ENV must be set before this class
	 * is first used; later changes to ENV do not move the endpoints.
	 */
	private static final String URL_SERVER = serverUrl();
	/**
	 * Every endpoint below is this versioned private path plus an operation name, which is why
	 * each server base returned by serverUrl ends with a slash.
	 */
	private static final String URL_BASE = URL_SERVER + "rest/2.0/private/";
	private static final String URL_AUTHENTICATE = URL_BASE + "authenticate";
	private static final String URL_AUTHENTICATE_TOKEN = URL_BASE + "authenticateToken";
	private static final String URL_SECRET_QUESTION = URL_BASE + "secretQuestion";
	private static final String URL_RESET_PASSWORD = URL_BASE + "resetPassword";
	private static final String URL_FAQS = URL_BASE + "faqs";
	private static final String URL_DAMAGE_DEFINITION = URL_BASE + "damagesDefinition";
	private static final String URL_USER_VEHICLES = URL_BASE + "userVehicles";
	private static final String URL_USER_STATIONS = URL_BASE + "userStations";
	private static final String URL_CREATE_RESERVATION = URL_BASE + "createReservation";
    private static final String URL_UPDATE_RESERVATION = URL_BASE + "updateReservation";
	private static final String URL_UPDATED_KEYS = URL_BASE + "updatedKeys";
	private static final String URL_UPDATED_KEY = URL_BASE + "updatedKey";
    private static final String URL_CANCEL_RESERVATION = URL_BASE + "cancelReservation";
	private static final String URL_REMOTE_RESTITUTION = URL_BASE + "keyRemoteRestitution";
	private static final String URL_MAX_EXTEND_DATE = URL_BASE + "reservationMaxExtendDate";
	private static final String URL_VEHICLE_PLANNING = URL_BASE + "vehiclePlanning";
	private static final String URL_VEHICLE_LOCATION = URL_BASE + "vehicleLocation";
	private static final String URL_PUSH_TRANSACTION = URL_BASE + "transaction";
	private static final String URL_UPLOAD_IMAGE = URL_BASE + "upload";
    private static final String URL_UPDATE_END_DATE = URL_BASE + "updateEndDate";
	/**
	 * Ends with a query mark because getDamageImage appends the encoded parameters itself and
	 * hands the full URL to getRemoteImage instead of going through doGet.
	 */
	private static final String URL_DAMAGE_IMAGE = URL_BASE + "damagePicture?";
	/**
	 * Replaces each CRLF pair in the transaction file text sent by pushTransaction, so a file
	 * holding a, CRLF, b reaches the server as a&x&b.
	 */
	public static final String SEPARATOR_LINE = "&x&";

	/**
	 * Milliseconds; used both as the connection-manager wait and as the socket connect timeout in
	 * doGet and doPost, and as the connect timeout in getRemoteImage.
	 */
	private static final int CONNECTION_TIMEOUT = 8000;
	/**
	 * Milliseconds allowed between reads once connected; exceeding it gives state 20102 in doGet,
	 * while doPost reports the same timeout as 20101.
	 */
	private static final int READ_TIMEOUT = 10000;

	/**
	 * Maps the build environment to a server base URL; the TEST case reads a system property so
	 * tests can point at a local server, falling back to a loopback default.
	 */
	private static String serverUrl() {
		String u = null;
		switch (SdkParameter.ENV) {
		case SANDBOX:
			u = "https://sandbox.admin.mobility.example/";
			break;
		case QA:
			u = "https://qa.admin.mobility.example/";
			break;
		case DEV:
			u = "http://192.168.1.164:8080/admin/";
			break;
		case PRODUCTION:
			u = "https://www.mobility.example/admin/";
			break;
		case TEST:
			u = System.getProperty("mymove.test.server", "http://127.0.0.1:8080/");
			break;
		}
		return u;
	}

	/**
	 * Protected constructor in a final, package-private class, so instances can only be created by
	 * code in this package.
	 */
	protected ServiceApiImpl() {

	}

	@Override
	public Response<RsAuthentification> authenticate(String token, String login, String password, String apiKey, String locale,
			String appUuid, String deviceUuid, String sdkVersionNumber, String appVersionNumber, Long userCurrentTcId,
			String secretResponse, String deviceBtMac, String deviceOsVersion, String deviceBrand, String deviceModel)
			throws JSONException, KeyzeeException {
		// Fails fast with state 20100 before building the request; doPost itself does not check
		// connectivity.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<RsAuthentification> rp = new Response<RsAuthentification>();
		// Capacity matches the most fields the request can hold: 4 optional fields, then either
		// the token or login plus password, then 9 fixed fields, for at most 15.
		List<NameValuePair> values = new ArrayList<NameValuePair>(15);
		// The API key, current terms id, secret answer and Bluetooth MAC are sent only when
		// non-null, so omitted values never appear as empty fields.
		if (apiKey != null)
			values.add(new BasicNameValuePair("apiKey", apiKey));
		if (userCurrentTcId != null)
			values.add(new BasicNameValuePair("userCurrentTcId", String.valueOf(userCurrentTcId)));
		if (secretResponse != null)
			values.add(new BasicNameValuePair("secretResponse", secretResponse));
		if (deviceBtMac != null)
			values.add(new BasicNameValuePair("deviceBtMacAdress", deviceBtMac));

		// Must agree with the endpoint choice further down: a token request carries no login or
		// password, and a credential request carries no token.
		if (token != null) {
			values.add(new BasicNameValuePair("token", token));
		} else {
			values.add(new BasicNameValuePair("login", login));
			values.add(new BasicNameValuePair("password", password));
		}
		values.add(new BasicNameValuePair("locale", locale));
		values.add(new BasicNameValuePair("appUuid", appUuid));
		values.add(new BasicNameValuePair("deviceUuid", deviceUuid));
		values.add(new BasicNameValuePair("sdkVersionNumber", sdkVersionNumber));
		values.add(new BasicNameValuePair("appVersionNumber", appVersionNumber));
		// The device OS is always reported as Android, whatever the caller passes for brand, model
		// or OS version.
		values.add(new BasicNameValuePair("deviceOs", TypeOfDevice.ANDROID.toString()));
		values.add(new BasicNameValuePair("deviceOsVersion", deviceOsVersion));
		values.add(new BasicNameValuePair("deviceBrand", deviceBrand));
		values.add(new BasicNameValuePair("deviceModel", deviceModel));

		OperationService<String> s = null;
		if (token != null) {
			s = doPost(URL_AUTHENTICATE_TOKEN, values);
		} else {
			s = doPost(URL_AUTHENTICATE, values);
		}
		// A transport failure throws with the state doPost recorded; a reachable server that
		// reports an error still returns normally, with that error stored in rp by
		// extractBaseResponse.
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				// Parses the envelope; any required key missing here or in the extract helpers
				// raises JSONException, which the catch below turns into state 20002.
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);
				JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
				if (jResult != null) {
					RsAuthentification result = new RsAuthentification();
					// Each part is optional: a missing tc, user, token or propertiesUpdate becomes
					// null, while a missing deviceDetails becomes an empty object.
					result.setTc(extractTc(jResult.optJSONObject("tc")));
					result.setUser(extractUser(jResult.optJSONObject("user")));
					result.setToken(extractToken(jResult.optJSONObject("token")));
					result.setDeviceDetails(extractDeviceDetails(jResult.optJSONObject("deviceDetails")));
					result.setPropertiesUpdate(extractPropertiesUpdate(jResult.optJSONObject("propertiesUpdate")));
					// The secret question is read from the result object itself, not from a nested
					// object; optString yields an empty string when it is absent.
					result.setSecretQuestion(extractSecretQuestion(jResult));
					rp.setResult(result);
				}
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

	@Override
	public Response<RsSecretQuestion> getSecretQuestion(String login, String apiKey, String locale) throws JSONException,
			KeyzeeException {
		// Fetches the secret question for a login with a GET; the matching answer is a parameter
		// of both resetPassword and authenticate.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<RsSecretQuestion> rp = new Response<RsSecretQuestion>();
		// Capacity 3 covers the optional apiKey plus the login and locale that are always sent.
		List<NameValuePair> values = new ArrayList<NameValuePair>(3);
		if (apiKey != null)
			values.add(new BasicNameValuePair("apiKey", apiKey));

		values.add(new BasicNameValuePair("login", login));
		values.add(new BasicNameValuePair("locale", locale));

		OperationService<String> s = doGet(URL_SECRET_QUESTION, values);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);
				JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
				if (jResult != null) {
					RsSecretQuestion result = new RsSecretQuestion();
					result.setSecretQuestion(extractSecretQuestion(jResult));
					rp.setResult(result);
				}
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

	@Override
	public Response<Void> resetPassword(String login, String apiKey, String secretResponse, String locale) throws JSONException,
			KeyzeeException {
		// Posts login, locale and the secret answer. Only the envelope status is parsed, so
		// success or failure is read from the server error stored in the returned Response.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<Void> rp = new Response<Void>();
		List<NameValuePair> values = new ArrayList<NameValuePair>(3);
		if (apiKey != null)
			values.add(new BasicNameValuePair("apiKey", apiKey));

		values.add(new BasicNameValuePair("login", login));
		values.add(new BasicNameValuePair("locale", locale));
		values.add(new BasicNameValuePair("secretResponse", secretResponse));

		OperationService<String> s = doPost(URL_RESET_PASSWORD, values);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

	@Override
	public Response<RsFaq> getFaqs(SdkUser userConnected) throws JSONException, KeyzeeException {
		// Sends only the session token; the connected user must hold a token, since its value is
		// read without a null check.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<RsFaq> rp = new Response<RsFaq>();
		List<NameValuePair> values = new ArrayList<NameValuePair>(1);
		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));

		OperationService<String> s = doGet(URL_FAQS, values);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);

				JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
				if (jResult != null) {
					JSONObject baseFaq = jResult.optJSONObject("faqs");
					RsFaq result = new RsFaq();
					List<KeyzeeFaq> faqs = new ArrayList<KeyzeeFaq>();
					// The faq entry may arrive as an array or as a single object under the same
					// key. An empty array falls through to optJSONObject, which returns null for
					// an array, so the list stays empty.
					if (baseFaq != null) {
						JSONArray jFaqs = baseFaq.optJSONArray("faq");
						if (jFaqs != null && jFaqs.length() > 0) {
							for (int i = 0; i < jFaqs.length(); i++) {
								JSONObject jFaq = jFaqs.getJSONObject(i);
								faqs.add(extractFaq(jFaq));
							}
						} else {
							JSONObject jFaq = baseFaq.optJSONObject("faq");
							if (jFaq != null) {
								faqs.add(extractFaq(jFaq));
							}
						}
					}
					// A result object without faqs still yields an RsFaq holding an empty list
					// rather than null.
					result.setFaqs(faqs);
					rp.setResult(result);
				}
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

	@Override
	public Response<RsDamageDefinition> getDamageDefinition(SdkUser userConnected) throws JSONException, KeyzeeException {
		// Loads the catalogues used to describe damage: the list of definition ids plus id-keyed
		// maps for area, zone, part and severity.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<RsDamageDefinition> rp = new Response<RsDamageDefinition>();
		List<NameValuePair> values = new ArrayList<NameValuePair>(1);
		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));

		OperationService<String> s = doGet(URL_DAMAGE_DEFINITION, values);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);

				JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
				if (jResult != null) {
					RsDamageDefinition result = new RsDamageDefinition();
					List<String> definitionsId = new ArrayList<String>();
					JSONObject jsonDefinitionId = jResult.optJSONObject("definitionsId");
					if (jsonDefinitionId != null) {
						// Unlike the other lists, definitionId must be an array whenever its
						// wrapper is present; a single object makes getJSONArray throw, which is
						// reported as state 20002.
						JSONArray jDefinitionsId = jsonDefinitionId.getJSONArray("definitionId");
						for (int i = 0; i < jDefinitionsId.length(); i++) {
							definitionsId.add(jDefinitionsId.getString(i));
						}
					}
					result.setDefinitionId(definitionsId);
					JSONObject jsonArea = jResult.optJSONObject("areaDefinitions");
					// A missing wrapper leaves the matching map unset. A wrapper whose entry is
					// not an array passes null to extractDamageDefinition, which then returns a
					// null map.
					if (jsonArea != null) {
						result.setAreaDefinition(extractDamageDefinition(jsonArea.optJSONArray("areaDefinition")));
					}
					JSONObject jsonZone = jResult.optJSONObject("zoneDefinitions");
					if (jsonZone != null) {
						result.setZoneDefinition(extractDamageDefinition(jsonZone.optJSONArray("zoneDefinition")));
					}
					JSONObject jsonDefinition = jResult.optJSONObject("partDefinitions");
					if (jsonDefinition != null) {
						result.setPartDefinition(extractDamageDefinition(jsonDefinition.optJSONArray("partDefinition")));
					}
					JSONObject jsonSeverity = jResult.optJSONObject("severityDefinitions");
					if (jsonSeverity != null) {
						result.setSeverityDefinition(extractDamageDefinition(jsonSeverity.optJSONArray("severityDefinition")));
					}
					rp.setResult(result);
				}
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

	@Override
	public Response<RsUserVehicles> getUserVehicles(SdkUser userConnected) throws JSONException, KeyzeeException {
		// Returns the stations, vehicles and assignations available to the user; all three are
		// parsed together by extractUserVehicles.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<RsUserVehicles> rp = new Response<RsUserVehicles>();
		List<NameValuePair> values = new ArrayList<NameValuePair>(1);
		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));
        Long time = System.currentTimeMillis();
		OperationService<String> s = doGet(URL_USER_VEHICLES, values);
        System.out.println(System.currentTimeMillis()-time);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);

				JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
				if (jResult != null) {
					rp.setResult(extractUserVehicles(jResult));
				}
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

	@Override
	public Response<RsUserStations> getUserStations(SdkUser userConnected) throws JSONException, KeyzeeException {
		// Same flow as getUserVehicles, but only the station map is parsed.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<RsUserStations> rp = new Response<RsUserStations>();
		List<NameValuePair> values = new ArrayList<NameValuePair>(1);
		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));

		OperationService<String> s = doGet(URL_USER_STATIONS, values);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);

				JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
				if (jResult != null) {
					rp.setResult(extractUserStations(jResult));
				}
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

	@Override
	public Response<RsCreateBooking> createReservation(SdkUser userConnected, DateTime beginDate, DateTime endDate,
			Long assignationId, boolean alternative, boolean findAlternative, String extReference, Boolean professionalUsage)
			throws JSONException, KeyzeeException {
		// Posts a booking for an assignation between two dates. assignationId must not be null
		// because toString is called on it; the dates go out in ISO form without milliseconds.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<RsCreateBooking> rp = new Response<RsCreateBooking>();
		// Capacity 7 covers the 6 fixed fields plus one optional field; the list grows if both
		// optional fields are present.
		List<NameValuePair> values = new ArrayList<NameValuePair>(7);
		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));
		values.add(new BasicNameValuePair("beginDate", extractDate(beginDate)));
		values.add(new BasicNameValuePair("endDate", extractDate(endDate)));
		values.add(new BasicNameValuePair("assignationId", assignationId.toString()));
		values.add(new BasicNameValuePair("alternative", String.valueOf(alternative)));
		values.add(new BasicNameValuePair("findAlternative", String.valueOf(findAlternative)));

		// extReference and isProfessionalUsage are added only when given, so a null value leaves
		// the field out of the form entirely.
		if (extReference != null) {
			values.add(new BasicNameValuePair("extReference", extReference));
		}
        if(professionalUsage != null){
            values.add(new BasicNameValuePair("isProfessionalUsage", String.valueOf(professionalUsage)));
        }

		OperationService<String> s = doPost(URL_CREATE_RESERVATION, values);
		if (!(s.isCorrect())) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);

				// When a result exists, the key is null if the server sent none, while the
				// alternatives are never null, because extractUserVehicles only returns null for a
				// null base.
				JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
				if (jResult != null) {
					RsCreateBooking result = new RsCreateBooking();
					result.setKey(extractKey(jResult.optJSONObject("key")));
					result.setAlternative(extractUserVehicles(jResult));
					rp.setResult(result);
				}
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

    @Override
    public Response<RsCreateBooking> updateReservation(SdkUser userConnected, Long reservationId, DateTime beginDate,
                                                        DateTime endDate, Long assignationId, boolean alternative,
                                                        boolean findAlternative, String extReference,
                                                        Boolean professionalUsage) throws JSONException, KeyzeeException {
        // Same request and response handling as createReservation, plus the reservationId of the
        // booking to change, sent to the update endpoint.
        if (!ServiceNetwork.isConnected()) {
            throw new KeyzeeException(new State(20100));
        }

        Response<RsCreateBooking> rp = new Response<RsCreateBooking>();
        List<NameValuePair> values = new ArrayList<NameValuePair>(8);
        values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));
        values.add(new BasicNameValuePair("beginDate", extractDate(beginDate)));
        values.add(new BasicNameValuePair("endDate", extractDate(endDate)));
        values.add(new BasicNameValuePair("reservationId", String.valueOf(reservationId)));
        values.add(new BasicNameValuePair("assignationId", assignationId.toString()));
        values.add(new BasicNameValuePair("alternative", String.valueOf(alternative)));
        values.add(new BasicNameValuePair("findAlternative", String.valueOf(findAlternative)));

        if (extReference != null) {
            values.add(new BasicNameValuePair("extReference", extReference));
        }
        if(professionalUsage != null){
            values.add(new BasicNameValuePair("isProfessionalUsage", String.valueOf(professionalUsage)));
        }

        OperationService<String> s = doPost(URL_UPDATE_RESERVATION, values);
        if (!(s.isCorrect())) {
            throw new KeyzeeException(s.getState());
        } else {
            try {
                JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
                extractBaseResponse(rp, jRp);

                JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
                if (jResult != null) {
                    RsCreateBooking result = new RsCreateBooking();
                    result.setKey(extractKey(jResult.optJSONObject("key")));
                    result.setAlternative(extractUserVehicles(jResult));
                    rp.setResult(result);
                }
            } catch (JSONException e) {
                throw new KeyzeeException(new State(20002));
            }
        }

        return rp;
    }

	@Override
	public Response<RsUpdatedKeys> updatedKeys(SdkUser userConnected) throws JSONException, KeyzeeException {
		// Fetches the user's keys through the envelope's keys wrapper, which may hold either an
		// array or a single key object.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<RsUpdatedKeys> rp = new Response<RsUpdatedKeys>();
		List<NameValuePair> values = new ArrayList<NameValuePair>(1);
		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));

		OperationService<String> s = doGet(URL_UPDATED_KEYS, values);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);

				List<SdkKey> sdkKeys = new ArrayList<SdkKey>();

				// Created before the result check so that an absent result still produces an
				// RsUpdatedKeys with an empty key list instead of no result.
				RsUpdatedKeys result = new RsUpdatedKeys();
				JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
				if (jResult != null) {
					JSONObject jsonKeys = jResult.optJSONObject("keys");
					if (jsonKeys != null) {
						JSONArray jKeys = jsonKeys.optJSONArray("key");
						// An empty array falls through to optJSONObject, which returns null for an
						// array, so no key is added.
						if (jKeys != null && jKeys.length() > 0) {
							for (int i = 0; i < jKeys.length(); i++) {
								SdkKey sdkS = extractKey(jKeys.getJSONObject(i));
								sdkKeys.add(sdkS);
							}
						} else {
							JSONObject jKey = jsonKeys.optJSONObject("key");
							if (jKey != null) {
								SdkKey sdkS = extractKey(jKey);
								sdkKeys.add(sdkS);
							}
						}
					}
				}

				result.setKeys(sdkKeys);
				rp.setResult(result);
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

	@Override
	public Response<RsUpdatedKey> updatedKey(SdkUser userConnected, Long reservationId) throws JSONException, KeyzeeException {
		// Fetches the key of one reservation. The result is always set, and holds a null key when
		// the server returned none.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<RsUpdatedKey> rp = new Response<RsUpdatedKey>();
		List<NameValuePair> values = new ArrayList<NameValuePair>(1);
		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));
		values.add(new BasicNameValuePair("reservationId", String.valueOf(reservationId)));

		OperationService<String> s = doGet(URL_UPDATED_KEY, values);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);
				SdkKey sdkKey = null;

				RsUpdatedKey result = new RsUpdatedKey();
				JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
				if (jResult != null) {
					JSONObject jKey = jResult.optJSONObject("key");
					if (jKey != null) {
						sdkKey = extractKey(jKey);
					}
				}

				result.setKey(sdkKey);
				rp.setResult(result);
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

    @Override
    public Response<Void> cancelReservation(SdkUser userConnected, Long reservationId) throws JSONException, KeyzeeException {
        // Posts the reservation id for cancellation; only the envelope status comes back.
        if (!ServiceNetwork.isConnected()) {
            throw new KeyzeeException(new State(20100));
        }

        Response<Void> rp = new Response<Void>();
        List<NameValuePair> values = new ArrayList<NameValuePair>(2);
        values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));
        values.add(new BasicNameValuePair("reservationId", String.valueOf(reservationId)));

        OperationService<String> s = doPost(URL_CANCEL_RESERVATION, values);
        if (!s.isCorrect()) {
            throw new KeyzeeException(s.getState());
        } else {
            try {
                JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
                extractBaseResponse(rp, jRp);
            } catch (JSONException e) {
                throw new KeyzeeException(new State(20002));
            }
        }

        return rp;
    }

	@Override
	public Response<Void> remoteRestitution(SdkUser userConnected, Long reservationId, Double longitude, Double latitude)
			throws JSONException, KeyzeeException {
		// Posts the reservation id together with the device position as decimal text; only the
		// envelope status is parsed.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<Void> rp = new Response<Void>();
		List<NameValuePair> values = new ArrayList<NameValuePair>(4);
		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));
		values.add(new BasicNameValuePair("reservationId", String.valueOf(reservationId)));
		values.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
		values.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));

		OperationService<String> s = doPost(URL_REMOTE_RESTITUTION, values);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

	@Override
	public Response<RsVehiclePlanning> getVehiclePlanning(SdkUser userConnected, DateTime beginDate, DateTime endDate,
			Long vehicleId) throws JSONException, KeyzeeException {
		// Asks for a vehicle's scheduled events between two dates. The returned result object is
		// non-null even when the server sends no result.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<RsVehiclePlanning> rp = new Response<RsVehiclePlanning>();
		List<NameValuePair> values = new ArrayList<NameValuePair>(4);

		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));
		values.add(new BasicNameValuePair("beginDate", extractDate(beginDate)));
		values.add(new BasicNameValuePair("endDate", extractDate(endDate)));
		values.add(new BasicNameValuePair("vehicleId", String.valueOf(vehicleId)));

		OperationService<String> s = doGet(URL_VEHICLE_PLANNING, values);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);

				RsVehiclePlanning result = new RsVehiclePlanning();

				JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
				if (jResult != null) {
					// beginQueryDate, endQueryDate and vehicle use required getters, so a partial
					// result fails as state 20002; the planning may be missing and then gives an
					// empty list.
					result.setBeginQueryDate(extractDate(jResult.getString("beginQueryDate")));
					result.setEndQueryDate(extractDate(jResult.getString("endQueryDate")));
					result.setVehicle(extractVehicle(jResult.getJSONObject("vehicle")));
					result.setScheduledEvent(extractPlanning(jResult.optJSONObject("planning")));
				}
				rp.setResult(result);
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

	@Override
	public Response<RsVehicleLocation> getVehicleLocation(SdkUser userConnected, Long reservationId) throws JSONException,
			KeyzeeException {
		// Returns when and where the reserved vehicle was last reported; once a result exists, all
		// three fields are required.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<RsVehicleLocation> rp = new Response<RsVehicleLocation>();
		List<NameValuePair> values = new ArrayList<NameValuePair>(2);
		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));
		values.add(new BasicNameValuePair("reservationId", String.valueOf(reservationId)));

		OperationService<String> s = doGet(URL_VEHICLE_LOCATION, values);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);

				RsVehicleLocation result = new RsVehicleLocation();

				JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
				if (jResult != null) {
					result.setInformationDate(extractDate(jResult.getString("informationDate")));
					result.setLongitude(jResult.getDouble("longitude"));
					result.setLatitude(jResult.getDouble("latitude"));
				}
				rp.setResult(result);
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

	@Override
	public Response<Void> pushTransaction(SdkUser userConnected, SdkTransaction transaction, long reservationId,
			boolean isCheckIn, boolean isState) throws JSONException, KeyzeeException {
		// Uploads the read and write files of a transaction. isState chooses between the
		// state-prefixed and info-prefixed parameter pairs, isCheckIn is sent as begin, and each
		// file is sent only when present.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<Void> rp = new Response<Void>();

		List<NameValuePair> values = new ArrayList<NameValuePair>(5);
		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));
		values.add(new BasicNameValuePair("reservationId", String.valueOf(reservationId)));
		values.add(new BasicNameValuePair("begin", String.valueOf(isCheckIn)));
		if (isState) {
			if (transaction.getFileRead() != null) {
				// replaceAll takes a regex, but CRLF holds no special characters, so each CRLF
				// pair becomes SEPARATOR_LINE; a lone LF is left unchanged.
				values.add(new BasicNameValuePair("stateFileRead", transaction.getFileRead().replaceAll("\r\n", SEPARATOR_LINE)));
			}
			if (transaction.getFileWrite() != null) {
				values.add(new BasicNameValuePair("stateFileWrite", transaction.getFileWrite().replaceAll("\r\n", SEPARATOR_LINE)));
			}
		} else {
			if (transaction.getFileRead() != null) {
				values.add(new BasicNameValuePair("infoFileRead", transaction.getFileRead().replaceAll("\r\n", SEPARATOR_LINE)));
			}
			if (transaction.getFileWrite() != null) {
				values.add(new BasicNameValuePair("infoFileWrite", transaction.getFileWrite().replaceAll("\r\n", SEPARATOR_LINE)));
			}
		}

		OperationService<String> s = doPost(URL_PUSH_TRANSACTION, values);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}
		return rp;
	}

	@Override
	public Response<Void> pushImage(SdkUser userConnected, String imageName, Bitmap imageToUpload) throws JSONException,
			KeyzeeException {
		// The bitmap goes out as a multipart upload instead of through doPost, so this is the only
		// connectivity check on this path.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<Void> rp = new Response<Void>();

		String result = uploadImage(imageName, URL_UPLOAD_IMAGE, userConnected.getToken().getValue(), imageToUpload);
		// uploadImage returns null for any failure, which is reported as state 20101; a body that
		// is not valid JSON gives 20002.
		if (result == null) {
			throw new KeyzeeException(new State(20101));
		} else {
			try {
				JSONObject jRp = new JSONObject(result).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}
		return rp;
	}

    @Override
    public Response<RsUpdatedKey> updateEndDate(SdkUser userConnected, Long reservationId, DateTime newEndDate)
            throws JSONException, KeyzeeException {
        // Posts a new end date for a reservation and returns the resulting key when the server
        // sends a result.
        if (!ServiceNetwork.isConnected()) {
            throw new KeyzeeException(new State(20100));
        }

        Response<RsUpdatedKey> rp = new Response<RsUpdatedKey>();
        List<NameValuePair> values = new ArrayList<NameValuePair>(3);
        values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));
        values.add(new BasicNameValuePair("newEndDate", extractDate(newEndDate)));
        values.add(new BasicNameValuePair("reservationId", String.valueOf(reservationId)));

        OperationService<String> s = doPost(URL_UPDATE_END_DATE, values);
        if (!(s.isCorrect())) {
            throw new KeyzeeException(s.getState());
        } else {
            try {
                JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
                extractBaseResponse(rp, jRp);

                JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
                if (jResult != null) {
                    RsUpdatedKey result = new RsUpdatedKey();
                    result.setKey(extractKey(jResult.optJSONObject("key")));
                    rp.setResult(result);
                }
            } catch (JSONException e) {
                throw new KeyzeeException(new State(20002));
            }
        }

        return rp;
    }

	@Override
	public Response<Bitmap> getDamageImage(SdkUser userConnected, KeyzeeDamage damage, boolean thumbnail) throws KeyzeeException {
		// Builds the image URL by hand because getRemoteImage expects a complete URL. The result
		// is the decoded bitmap, or null if the download or the decoding failed, and there is no
		// envelope to parse.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}
		Response<Bitmap> rp = new Response<Bitmap>();

		List<NameValuePair> values = new ArrayList<NameValuePair>(3);
		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));
		values.add(new BasicNameValuePair("damageUuid", damage.getUuid()));
		values.add(new BasicNameValuePair("thumbnail", String.valueOf(thumbnail)));

		// For example, the encoded query token=t&damageUuid=u&thumbnail=true is appended directly
		// after the trailing query mark of URL_DAMAGE_IMAGE.
		String url = URL_DAMAGE_IMAGE + URLEncodedUtils.format(values, "utf-8");

		rp.setResult(getRemoteImage(url));
		return rp;
	}

	@Override
	public Response<RsReservationMaxExtendDate> getReservationMaxExtendDate(SdkUser userConnected, Long reservationId)
			throws JSONException, KeyzeeException {
		// Returns the latest end date to which the reservation can be extended.
		if (!ServiceNetwork.isConnected()) {
			throw new KeyzeeException(new State(20100));
		}

		Response<RsReservationMaxExtendDate> rp = new Response<RsReservationMaxExtendDate>();

		List<NameValuePair> values = new ArrayList<NameValuePair>(2);
		values.add(new BasicNameValuePair("token", userConnected.getToken().getValue()));
		values.add(new BasicNameValuePair("reservationId", String.valueOf(reservationId)));

		OperationService<String> s = doGet(URL_MAX_EXTEND_DATE, values);
		if (!s.isCorrect()) {
			throw new KeyzeeException(s.getState());
		} else {
			try {
				JSONObject jRp = new JSONObject(s.getEntity()).getJSONObject(RP_BASE_WS);
				extractBaseResponse(rp, jRp);

				RsReservationMaxExtendDate result = new RsReservationMaxExtendDate();

				JSONObject jResult = jRp.optJSONObject(RP_RESULT_WS);
				if (jResult != null) {
					// optString yields an empty string when the key is missing, and extractDate
					// maps that to null, so an absent date leaves the max date null.
					String jDate = jResult.optString("maxExtendDate");
					if (jDate != null) {
						result.setMaxEntendDate(extractDate(jDate));
					}
				}
				rp.setResult(result);
			} catch (JSONException e) {
				throw new KeyzeeException(new State(20002));
			}
		}

		return rp;
	}

	/*
	 * LOCAL UTILS
	 */
	private static Bitmap getRemoteImage(final String url) {
		// Downloads and decodes an image using the same timeouts as the API calls; returns null on
		// IOException or when BitmapFactory cannot decode the stream.
		Bitmap bm = null;

		try {
			URL imgURL = new URL(url);
			URLConnection conn = imgURL.openConnection();
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Gives the decoder a scratch buffer of 1024 × 1280 = 1,310,720 bytes instead of
			// letting it allocate its own.
			options.inTempStorage = new byte[1024 * 1280];

			bm = BitmapFactory.decodeStream(bis, null, options);

			bis.close();
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/*
	 * UTILS
	 */
	private DateTime extractDate(String string) {
		// Parses ISO-8601 text with the Joda default parser; null or empty input, which is what
		// optString produces for a missing key, gives null instead of a parse attempt.
		DateTime date = null;
		if (string != null && string.length() > 0) {
			date = DateTime.parse(string);
		}
		return date;
	}

	private String extractDate(DateTime dateTime) {
		// Formats as ISO-8601 to whole seconds with the DateTime's zone offset, in the shape
		// yyyy-MM-ddTHH:mm:ss+01:00; milliseconds are dropped and null stays null.
		String date = null;
		if (dateTime != null) {
			date = ISODateTimeFormat.dateTimeNoMillis().withOffsetParsed().print(dateTime);
		}
		return date;
	}

	/*
	 * USER
	 */

	private RsUserVehicles extractUserVehicles(JSONObject base) throws JSONException, KeyzeeException {
		// Builds the station and vehicle maps first, keyed by id, so that each assignation can
		// then be linked to the objects it names; a duplicate id keeps the last entry. Returns
		// null only for a null base.
		RsUserVehicles result = null;
		if (base != null) {
			result = new RsUserVehicles();

			Map<Long, KeyzeeStation> stations = new HashMap<Long, KeyzeeStation>();
			JSONObject jsonStations = base.optJSONObject("stations");
			if (jsonStations != null) {
				JSONArray jStations = jsonStations.optJSONArray("station");
				if (jStations != null && jStations.length() > 0) {
					for (int i = 0; i < jStations.length(); i++) {
						KeyzeeStation sdkS = extractStation(jStations.getJSONObject(i));
						stations.put(sdkS.getId(), sdkS);
					}
				} else {
					JSONObject jStation = jsonStations.optJSONObject("station");
					if (jStation != null) {
						KeyzeeStation sdkS = extractStation(jStation);
						stations.put(sdkS.getId(), sdkS);
					}
				}
			}

			Map<Long, KeyzeeVehicle> vehicles = new HashMap<Long, KeyzeeVehicle>();
			JSONObject jsonVehicles = base.optJSONObject("vehicles");
			if (jsonVehicles != null) {
				JSONArray jVehicles = jsonVehicles.optJSONArray("vehicle");
				if (jVehicles != null && jVehicles.length() > 0) {
					for (int i = 0; i < jVehicles.length(); i++) {
						KeyzeeVehicle sV = extractVehicle(jVehicles.getJSONObject(i));
						vehicles.put(sV.getId(), sV);
					}
				} else {
					JSONObject jVehicle = jsonVehicles.optJSONObject("vehicle");
					if (jVehicle != null) {
						KeyzeeVehicle sV = extractVehicle(jVehicle);
						vehicles.put(sV.getId(), sV);
					}
				}
			}

			List<KeyzeeAssignation> assignations = new ArrayList<KeyzeeAssignation>();
			JSONObject jsonAssignations = base.optJSONObject("assignations");
			if (jsonAssignations != null) {
				JSONArray jAssignations = jsonAssignations.optJSONArray("assignation");
				if (jAssignations != null && jAssignations.length() > 0) {
					for (int i = 0; i < jAssignations.length(); i++) {
						JSONObject jAssignation = jAssignations.getJSONObject(i);
						// Both ids are required longs; a missing one throws JSONException, which
						// the calling method reports as state 20002.
						Long stationId = jAssignation.getLong("stationId");
						Long vehicleId = jAssignation.getLong("vehicleId");
						// An assignation naming a station or vehicle absent from the maps throws
						// state 20002 directly. Callers catch only JSONException, so this
						// KeyzeeException propagates unchanged.
						if (!vehicles.containsKey(vehicleId) || !stations.containsKey(stationId)) {
							throw new KeyzeeException(new State(20002));
						}

						// beginDate is required, while endDate may be missing or empty and then
						// becomes null; the three flags default to false when absent.
						KeyzeeAssignation assignation = new KeyzeeAssignation(jAssignation.getLong("id"),
								extractDate(jAssignation.getString("beginDate")), extractDate(jAssignation.optString("endDate")),
								jAssignation.optBoolean("requestExtReference"), jAssignation.optBoolean("requestUsageType"),
								jAssignation.optBoolean("availableNow"), stations.get(stationId), vehicles.get(vehicleId));
						assignations.add(assignation);
					}
				} else {
					JSONObject jAssignation = jsonAssignations.optJSONObject("assignation");
					if (jAssignation != null) {
						Long stationId = jAssignation.getLong("stationId");
						Long vehicleId = jAssignation.getLong("vehicleId");
						if (!vehicles.containsKey(vehicleId) || !stations.containsKey(stationId)) {
							throw new KeyzeeException(new State(20002));
						}

						KeyzeeAssignation assignation = new KeyzeeAssignation(jAssignation.getLong("id"),
								extractDate(jAssignation.getString("beginDate")), extractDate(jAssignation.optString("endDate")),
								jAssignation.optBoolean("requestExtReference"), jAssignation.optBoolean("requestUsageType"),
								jAssignation.optBoolean("availableNow"), stations.get(stationId), vehicles.get(vehicleId));
						assignations.add(assignation);
					}
				}
			}

			result.setStations(stations);
			result.setVehicle(vehicles);
			result.setAssignation(assignations);
		}
		return result;
	}

	private RsUserStations extractUserStations(JSONObject base) throws JSONException, KeyzeeException {
		RsUserStations result = null;
		// Repeats the station half of extractUserVehicles and returns null only for a null base.
		if (base != null) {
			result = new RsUserStations();

			Map<Long, KeyzeeStation> stations = new HashMap<Long, KeyzeeStation>();
			JSONObject jsonStations = base.optJSONObject("stations");
			if (jsonStations != null) {
				JSONArray jStations = jsonStations.optJSONArray("station");
				if (jStations != null && jStations.length() > 0) {
					for (int i = 0; i < jStations.length(); i++) {
						KeyzeeStation sdkS = extractStation(jStations.getJSONObject(i));
						stations.put(sdkS.getId(), sdkS);
					}
				} else {
					JSONObject jStation = jsonStations.optJSONObject("station");
					if (jStation != null) {
						KeyzeeStation sdkS = extractStation(jStation);
						stations.put(sdkS.getId(), sdkS);
					}
				}
			}
			result.setStations(stations);
		}
		return result;
	}

	/*
	 * BOOKING
	 */
	private SdkKey extractKey(JSONObject base) throws JSONException {
		// Pairs the reservation with its virtual key. When a key is present, the reservation's
		// expiration date is set from the end of the key's securities, converted by
		// Utils.convertToDate.
		SdkKey key = null;
		if (base != null) {
			SdkReservation reservation = extractReservation(base.optJSONObject("reservation"));
			SdkVirtualKey virtualKey = extractVirtualKey(base.optJSONObject("virtualKey"));
			if (virtualKey != null) {
				reservation.setExpirationDate(Utils.convertToDate(virtualKey.getSecurities().getEnd()));
			}
			key = new SdkKey(virtualKey, reservation);
		}
		return key;
	}

	private SdkVirtualKey extractVirtualKey(JSONObject base) throws JSONException {
		SdkVirtualKey key = null;
		// Missing sub-objects become null parts, except the Bluetooth parameter, which
		// extractBluetoothParameter builds without reading the JSON.
		if (base != null) {
			SdkKeySecurity security = extractKeySecurity(base.optJSONObject("securities"));
			SdkVirtualKeyUpdates updates = extractKeyUpdates(base.optJSONObject("updates"));
			SdkVirtualKeyCommands commands = extractKeyCommands(base.optJSONObject("commands"));
			SdkBluetoothParameter bluetoothParameter = extractBluetoothParameter(base.optJSONObject("bluetoothParameter"));
			key = new SdkVirtualKey(security, updates, commands, bluetoothParameter);
		}
		return key;
	}

	private SdkVirtualKeyCommands extractKeyCommands(JSONObject base) throws JSONException {
		// Builds the command set for each key phase (connected, checking in, active and grace
		// period); a missing phase becomes null.
		return base == null ? null : new SdkVirtualKeyCommands(extractKeyCommandState(base.optJSONObject("connected")),
				extractKeyCommandState(base.optJSONObject("checkingIn")),
				extractKeyCommandState(base.optJSONObject("active")),
				extractKeyCommandState(base.optJSONObject("gracePeriod")));
	}

	private SdkVirtualKeyCommandState extractKeyCommandState(JSONObject base) throws JSONException {
		SdkVirtualKeyCommandState state = null;
		// Each phase holds optional begin and ending commands plus a list of key-function
		// commands; that list may arrive as an array or a single object, and is empty otherwise.
		if (base != null) {
			List<SdkVirtualKeyCommand> keyFunctions = new ArrayList<SdkVirtualKeyCommand>();
			JSONObject jKeyFunctions = base.optJSONObject("keyFunctions");
			if (jKeyFunctions != null) {
				JSONArray jArrayCommand = jKeyFunctions.optJSONArray("command");
				if (jArrayCommand != null && jArrayCommand.length() > 0) {
					for (int i = 0; i < jArrayCommand.length(); i++) {
						keyFunctions.add(extractKeyCommand(jArrayCommand.getJSONObject(i)));
					}
				} else {
					JSONObject jCommand = jKeyFunctions.optJSONObject("command");
					if (jCommand != null) {
						keyFunctions.add(extractKeyCommand(jCommand));
					}
				}
			}
			state = new SdkVirtualKeyCommandState(extractKeyCommand(base.optJSONObject("begin")),
					extractKeyCommand(base.optJSONObject("ending")), keyFunctions);
		}
		return state;
	}

	private SdkVirtualKeyCommand extractKeyCommand(JSONObject base) throws JSONException {
		// Every field is optional: missing text becomes empty, missing numbers 0 and missing flags
		// false; the key function name is resolved through KeyzeeKeyFunction.getKeyFunction.
		return base == null ? null : new SdkVirtualKeyCommand(base.optString("command"), base.optInt("nbrCommand"),
				base.optBoolean("waitForFeedback"), KeyzeeKeyFunction.getKeyFunction(base.optString("keyFunction")),
				base.optInt("position"));
	}

	private SdkKeySecurity extractKeySecurity(JSONObject base) throws JSONException {
		// All seven security fields are required, so a partial securities object fails the whole
		// response with state 20002.
		return base == null ? null : new SdkKeySecurity(base.getString("broadcastId"), base.getString("macAdress"),
				base.getString("pairingCode"), base.getString("nonce"), base.getString("digest"), base.getString("start"),
				base.getString("end"));
	}

	private SdkBluetoothParameter extractBluetoothParameter(JSONObject base) throws JSONException {
		// Ignores its argument and returns a parameter constructed with false on every call.
		return new SdkBluetoothParameter(false);
	}

	private SdkVirtualKeyUpdates extractKeyUpdates(JSONObject base) throws JSONException {
		SdkVirtualKeyUpdates updates = null;
		// A missing damages or transactions part becomes null inside an updates object that is
		// itself non-null.
		if (base != null) {
			SdkVirtualKeyModificationDamage damages = extractKeyModificationDamage(base.optJSONObject("damages"));
			SdkVirtualKeyModificationTransaction transaction = extractKeyModificationTransaction(base
					.optJSONObject("transactions"));
			updates = new SdkVirtualKeyUpdates(damages, transaction);
		}
		return updates;
	}

	private SdkVirtualKeyModificationTransaction extractKeyModificationTransaction(JSONObject base) throws JSONException {
		// lastUploadedTransaction is required whenever the transactions object exists.
		return base == null ? null : new SdkVirtualKeyModificationTransaction(base.getString("lastUploadedTransaction"));
	}

	private SdkVirtualKeyModificationDamage extractKeyModificationDamage(JSONObject base) throws JSONException {
		SdkVirtualKeyModificationDamage damage = null;
		if (base != null) {
			List<SdkDamage> damages = new ArrayList<SdkDamage>();
			// The damage list sits one level deeper than the other lists, under
			// damages.damages.damage inside the updates object. A missing inner damages object
			// gives an empty list, as a missing wrapper does for the other lists.
			JSONObject JList = base.optJSONObject("damages");
			// optJSONArray returns null when damage holds a single object, and the else branch
			// then picks that object up.
			JSONArray JDamages = JList == null ? null : JList.optJSONArray("damage");
			if (JDamages != null && JDamages.length() > 0) {
				for (int i = 0; i < JDamages.length(); i++) {
					damages.add(extractDamage(JDamages.getJSONObject(i)));
				}
			} else {
				JSONObject JDamage = JList == null ? null : JList.optJSONObject("damage");
				if (JDamage != null) {
					damages.add(extractDamage(JDamage));
				}
			}
			damage = new SdkVirtualKeyModificationDamage(damages);
		}
		return damage;
	}

	private SdkDamage extractDamage(JSONObject base) throws JSONException {
		// Damages built here always get the SERVER stage; every other field is required, and the
		// operation text is mapped through SdkDamageOperation.getDamageOperation.
		return base == null ? null : new SdkDamage(base.getInt("version"), base.getString("uuid"),
				base.getString("transactionUuid"), SdkDamageOperation.getDamageOperation(base.getString("operation")),
				KeyzeeDamageStage.SERVER, base.getLong("areaId"), base.getLong("zoneId"), base.getLong("partId"),
				base.getLong("severityId"));
	}

	private SdkReservation extractReservation(JSONObject base) throws JSONException {
		SdkReservation reservation = null;
		if (base != null) {
            Boolean optIsProfessionalUsage = null;
            // Checks with has so that an absent flag stays null while a present flag becomes true
            // or false, letting callers tell unset from false.
            if(base.has("isProfessionalUsage")){
                optIsProfessionalUsage = base.optBoolean("isProfessionalUsage");
            }
			// Both stations, the vehicle and most numeric fields are required. requestData and
			// realData may be missing and then give empty SdkReservationData; extReference
			// defaults to empty text.
			reservation = new SdkReservation(base.getLong("id"), base.getInt("version"), base.getBoolean("requestMileage"),
					base.getBoolean("requestFuelLevel"), base.getBoolean("activateLocationFunctionality"),
					base.getDouble("fuelLevelDisplayType"), base.getInt("gracePeriodDuration"),
					base.getInt("bufferLocationFunctionality"), extractReservationData(base.optJSONObject("requestData")),
					extractReservationData(base.optJSONObject("realData")), extractStation(base.getJSONObject("stationFrom")),
					extractStation(base.getJSONObject("stationTo")), extractVehicle(base.getJSONObject("vehicle")),
					base.optString("extReference"), optIsProfessionalUsage);
		}
		return reservation;
	}

	private SdkReservationData extractReservationData(JSONObject base) throws JSONException {
		// Never returns null: a missing object gives the no-argument instance, and missing numbers
		// inside default to NaN through optDouble.
		return base == null ? new SdkReservationData() : new SdkReservationData(extractDate(base.optString("startDate")),
				extractDate(base.optString("endDate")), base.optDouble("distance"), base.optDouble("fuelConsumption"));
	}

	private KeyzeeStation extractStation(JSONObject base) throws JSONException {
		// callCenterNumber and bufferBetweenReservation are optional, defaulting to empty text and
		// 0; every other station field is required.
		return base == null ? null : new KeyzeeStation(base.getLong("id"), base.getString("name"),
				base.getString("address"), base.optString("callCenterNumber"), base.getDouble("longitude"),
				base.getDouble("latitude"), base.getDouble("radius"), base.getString("timeZone"), base.getString("utcLabel"),
				base.optInt("bufferBetweenReservation"));
	}

	private KeyzeeVehicle extractVehicle(JSONObject base) throws JSONException {
		// Every vehicle field is required, including both pictures and the two tank card values;
		// the category and energy text go through their enum lookups.
		return base == null ? null : new KeyzeeVehicle(base.getLong("id"), base.getString("licensePlate"),
				base.getString("licenseCountry"), base.getString("model"), base.getString("manufacturer"),
				base.getString("picture"), base.getString("picture_t"), base.getString("keyLogo"),
				KeyzeeVehicleType.getVehicleType(base.getString("category")),
				KeyzeeEnergyType.getEnergyType(base.getString("energy")), base.getInt("tankCapacity"), base.getInt("range"),
				base.getInt("emissions"), base.getInt("registrationYear"), base.getLong("tankCardPin"),
				base.getLong("tankCardNumber"));
	}

	private ServerTc extractTc(JSONObject base) throws JSONException {
		// termsAndConditions is optional text; id and versionNumber are required.
		return base == null ? null : new ServerTc(base.getLong("id"), base.optString("termsAndConditions"),
				base.getString("versionNumber"));
	}

	private ServerToken extractToken(JSONObject base) throws JSONException {
		// Both value and expirationDate are required keys; an empty expirationDate still parses to
		// a null date.
		return base == null ? null : new ServerToken(base.getString("value"), extractDate(base.getString("expirationDate")));
	}

	private KeyzeeFaq extractFaq(JSONObject base) throws JSONException {
		// title, subject and content are all required.
		return base == null ? null : new KeyzeeFaq(base.getString("title"), base.getString("subject"), base.getString("content"));
	}

	/*
	 * DAMAGE DEFINITION
	 */
	private Map<Long, Definition> extractDamageDefinition(JSONArray base) throws JSONException {
		// Indexes definitions by id, so a later duplicate id replaces an earlier one; a null array
		// gives a null map rather than an empty one.
		Map<Long, Definition> definitions = null;
		if (base != null) {
			definitions = new HashMap<Long, Definition>();

			for (int i = 0; i < base.length(); i++) {
				Definition definition = extractDamageDefinition(base.getJSONObject(i));
				definitions.put(definition.getId(), definition);
			}
		}
		return definitions;
	}

	private Definition extractDamageDefinition(JSONObject base) throws JSONException {
		Definition definition = null;
		if (base != null) {
			definition = new Definition();
			// Only id is required; localisation defaults to empty text.
			definition.setId(base.getLong("id"));
			definition.setLocalisation(base.optString("localisation"));
		}
		return definition;
	}

	/*
	 * KEYZEE AUTHORIZATION
	 */
	private String extractSecretQuestion(JSONObject base) throws JSONException {
		// Returns an empty string, not null, when the object lacks the key.
		return base == null ? null : base.optString("secretQuestion");
	}

	private ServerUser extractUser(JSONObject base) throws JSONException {
		ServerUser user = null;
		if (base != null) {
			user = new ServerUser();

			// account, tc and id are required; the other user fields are optional text, and
			// firstConnection defaults to false.
			user.setSecretQuestion(extractSecretQuestion(base));
			user.setAccount(extractAccount(base.getJSONObject("account")));
			user.setTc(extractTc(base.getJSONObject("tc")));
			user.setEmail(base.optString("email"));
			user.setFirstName(base.optString("firstName"));
			user.setId(base.getLong("id"));
			user.setLastName(base.optString("lastName"));
			user.setLocale(base.optString("locale"));
			user.setLogin(base.optString("login"));
			user.setMobile(base.optString("mobile"));
			user.setPhone(base.optString("phone"));
			user.setRole(base.optString("role"));
			user.setSalutation(base.optString("salutation"));
			user.setTankCardConfidential(base.optString("tankCardConfidential"));
			user.setTimeZone(base.optString("timeZone"));
			user.setUtcLabel(base.optString("utcLabel"));
			user.setFirstConnection(base.optBoolean("firstConnection"));
		}
		return user;
	}

	private ServerAccount extractAccount(JSONObject base) throws JSONException {
		ServerAccount account = null;
		if (base != null) {
			account = new ServerAccount();

			// All three account fields are required.
			account.setId(base.getLong("id"));
			account.setName(base.getString("name"));
			account.setCallCenterNumber(base.getString("callCenterNumber"));
		}
		return account;
	}

	private ServerDeviceDetails extractDeviceDetails(JSONObject base) throws JSONException {
		ServerDeviceDetails deviceDetails = null;
		// Unlike the neighbouring extractors, this one never returns null: a missing object gives
		// empty device details, and a missing change count reads as 0.
		if (base != null) {
			deviceDetails = new ServerDeviceDetails();

			deviceDetails.setDeviceBtMacAdress(base.optString("deviceBtMacAdress"));
			deviceDetails.setDeviceChangeCount(base.optLong("deviceChangeCount"));
		} else {
			deviceDetails = new ServerDeviceDetails();
		}
		return deviceDetails;
	}

	private ServerPropertiesUpdate extractPropertiesUpdate(JSONObject base) throws JSONException {
		ServerPropertiesUpdate propertiesUpdate = null;
		if (base != null) {
			propertiesUpdate = new ServerPropertiesUpdate();

			// Both update flags are required whenever the object exists.
			propertiesUpdate.setDamageUpdateAvailable(base.getBoolean("damageUpdateAvailable"));
			propertiesUpdate.setFaqUpdateAvailable(base.getBoolean("faqUpdateAvailable"));
		}
		return propertiesUpdate;
	}

	private List<ScheduledEvent> extractPlanning(JSONObject base) throws JSONException, KeyzeeException {
		// Always returns a list; events may arrive as an array or as a single object under
		// scheduledEvent.
		List<ScheduledEvent> scheduledEvents = new ArrayList<ScheduledEvent>();
		if (base != null) {
			JSONArray jScheduledEvents = base.optJSONArray("scheduledEvent");
			if (jScheduledEvents != null && jScheduledEvents.length() > 0) {
				for (int i = 0; i < jScheduledEvents.length(); i++) {
					ScheduledEvent sdkS = extractScheduledEvent(jScheduledEvents.getJSONObject(i));
					scheduledEvents.add(sdkS);
				}
			} else {
				JSONObject jScheduledEvent = base.optJSONObject("scheduledEvent");
				if (jScheduledEvent != null) {
					ScheduledEvent sdkS = extractScheduledEvent(jScheduledEvent);
					scheduledEvents.add(sdkS);
				}
			}
		}
		return scheduledEvents;
	}

	private ScheduledEvent extractScheduledEvent(JSONObject base) throws JSONException {
		// Both dates are required; the reservation and user fields are optional, with 0 for
		// missing ids and empty text for missing strings.
		return base == null ? null : new ScheduledEvent(extractDate(base.getString("beginDate")),
				extractDate(base.getString("endDate")), base.optLong("reservationId"), base.optLong("userId"),
				base.optString("userLogin"), base.optString("userSalutation"), base.optString("userFirstName"),
				base.optString("userLastName"), base.optString("userPhone"), base.optString("userMobile"),
				base.optString("userEmail"));
	}

	private void extractBaseResponse(Response response, JSONObject jRp) throws JSONException {
		// Copies the envelope status into the Response: authenticated and serverError are
		// required, the error message is optional, and a token found in the envelope is stored as
		// well. Every caller runs this before reading the result.
		JSONObject jSe = jRp.getJSONObject("serverError");
		JSONObject jT = jRp.optJSONObject("token");
		response.setAuthenticated(jRp.getBoolean("authenticated"));
		response.setServerError(new ServerError(jSe.getInt("error"), jSe.optString("message"), jSe.getBoolean("exception")));
		if (jT != null) {
			response.setToken(new ServerToken(jT.getString("value"), extractDate(jT.getString("expirationDate"))));
		}
	}

	/*
	 * HTTP BASE
	 */
	public static String doGet(String url) {
		// Plain GET with neither timeouts nor a connectivity check; any failure is printed and an
		// empty string returned, as is a response with no body.
		String result = "";
		org.apache.http.client.HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				result = readStream(instream);
				instream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static OperationService<String> doGet(String url, List<NameValuePair> values) {
		// GET with query parameters and timeouts that returns the body only for status 200.
		// Offline gives 20100, a socket read timeout gives 20102, and any other status or
		// exception gives 20101.
		OperationService<String> operation = new OperationService<String>();
		try {

			if (ServiceNetwork.isConnected()) {
				// Adds the query separator unless the URL already ends with one; for example,
				// URL_FAQS becomes URL_FAQS?token=t.
				if (!url.endsWith("?")) {
					url = url + "?";
				}
				url = url + URLEncodedUtils.format(values, "utf-8");
				HttpParams httpParams = new BasicHttpParams();
				// The connection-manager wait and the connect use CONNECTION_TIMEOUT; socket reads
				// use READ_TIMEOUT.
				ConnManagerParams.setTimeout(httpParams, CONNECTION_TIMEOUT);
				HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
				org.apache.http.client.HttpClient client = new DefaultHttpClient(httpParams);
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					String result = readStream(response.getEntity().getContent());
					operation.setEntity(result);
				} else {
					operation.setState(20101);
				}

			} else {
				operation.setState(20100);
			}
		} catch (IllegalStateException e) {
			LogUtils.addException(e);
			operation.setState(20101, e);
		} catch (SocketTimeoutException e) {
			LogUtils.addException(e);
			operation.setState(20102, e);
		} catch (IOException e) {
			LogUtils.addException(e);
			operation.setState(20101, e);
		} catch (Exception e) {
			LogUtils.addException(e);
			operation.setState(20101, e);
		}
		return operation;
	}

	public static OperationService<String> doPost(String url, List<NameValuePair> values) {
		// Form-encoded POST with the same timeouts as doGet. It checks neither connectivity nor
		// the status code, so any body the server sends is returned; a connect timeout gives
		// 20102, and every other failure, read timeouts included, gives 20101.
		OperationService<String> operation = new OperationService<String>();
		try {
			HttpParams httpParams = new BasicHttpParams();
			ConnManagerParams.setTimeout(httpParams, CONNECTION_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
			org.apache.http.client.HttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpPost httpPost = new HttpPost(url);
			// UrlEncodedFormEntity without a charset argument encodes the values with the
			// library's default encoding.
			httpPost.setEntity(new UrlEncodedFormEntity(values));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				InputStream inputStream = httpEntity.getContent();
				String result = readStream(inputStream);
				operation.setEntity(result);
			}

		} catch (ConnectTimeoutException e) {
			LogUtils.addException(e);
			operation.setState(20102, e);
		} catch (Exception e) {
			LogUtils.addException(e);
			operation.setState(20101, e);
		}
		return operation;
	}

	/**
	 * Reads the body line by line in the platform default charset and joins the lines with no
	 * separator, so newlines are not kept; a null stream gives null.
	 */
	private static String readStream(InputStream is) throws IOException {
		if (is != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			return sb.toString();
		}
		return null;
	}

	private String uploadImage(final String name, final String url, final String token, final Bitmap bitmapOrg) {
		// Compresses the bitmap to JPEG at quality 100 and sends it with the token as a multipart
		// form, with the file part named after name plus .jpg; any Throwable during the request
		// gives null.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compression runs before the try, so an exception thrown here propagates instead of
		// turning into null.
		bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		String response;
		try {
			// Unlike the Apache client used elsewhere, which is always written with its full
			// package name, this HttpClient resolves to a class in this package.
			HttpClient client = new HttpClient(url);
			// The calls follow a fixed order: open the multipart connection, add the form and file
			// parts, finish the body, then read the response.
			client.connectForMultipart();
			client.addFormPart("token", token);
			client.addFilePart("file", name + ".jpg", baos.toByteArray());
			client.finishMultipart();
			response = client.getResponse();
		} catch (Throwable t) {
			t.printStackTrace();
			response = null;
		}
		return response;
	}

}
