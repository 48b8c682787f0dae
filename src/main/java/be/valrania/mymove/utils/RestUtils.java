/*
 * Sends HTTP requests to a remote REST service and reads back the reply. The string constants are
 * endpoint names, meant to be appended to the base in URL, plus a few full addresses.
 * getStreamFromPostURL form-encodes a map, POSTs it and hands the raw response stream to the
 * caller. The private connect opens a request with the given method, keeps the body only on a 200
 * reply, and reads it into a string through convertStreamToString.
 */
package be.valrania.mymove.utils;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestUtils {
	public static final String URL_FAQS = "faqs";
	public static final String URL_PROFIL = "profile";
	public static final String URL_CONNEXION = "authenticate";
	public static final String URL_UPDATE_UUID = "updateUuid";
	public static final String URL_UPDATE_PASSWORD = "updatePassword";
	/**
	 * This is a full address rather than a name to append; the {login}, {password} and {damageId}
	 * placeholders must be replaced before use.
	 */
	public static final String URL_DAMAGE_IMAGE = "https://qa.admin.service.example/rest/2.0/public/damage/image/{login}/{password}/{damageId}/false";
	public static final String URL_STORAGE_IMAGE = "http://qa.crm.service.example/";
	public static final String URL = "https://qa.admin.service.example/rest/2.0/public/";
	public static final String URL_AVAILAIBLE_VEHICLE = "availableVehicles";
	public static final String URL_BOOKINGS = "nextBookings";
	public static final String URL_STATIONS = "stations";
	public static final String URL_CREATE_BOOKING = "createBooking";
	public static final String URL_STATION_VEHICLES = "stationVehicles";
	public static final String URL_USER_VEHICLE = "userVehicles";
	public static final String URL_RESET_PASSWORD = "resetPassword";
	public static final String URL_SECRET_QUESTION = "secretQuestion";
	public static final String URL_UPLOAD_IMAGE = "upload";
	public static final String URL_ADD_DAMAGE = "addDamage";
	public static final String URL_DAMAGE_AREAS = "damageAreas";
	public static final String URL_CANCEL_BOOKING = "cancelBooking";
	public static final String URL_UPDATE_BOOKING = "updateBooking";
	public static final String URL_POSSIBLE_ALTERNATIVE_TIME = "possibleAlternatives";
	public static final String URL_MINUTE_AVALILABLE_FOR_EXTEND = "nbMinutesAvailableForExtend";
	public static final String URL_EXTENDS_BOOKING = "extendBooking";
	public static final String URL_PARKING = "parkingPlaces";
	public static final String URL_CHECK_OUT = "restitutionBooking";
	public static final String URL_SERVER_TIME = "serverTime";
	
	public static final String URL_TEST = "https://qa.admin.service.example/rest/2.0/public/";
	public static final String URL_TEST_PING = "http://qa.admin.service.example";
	
	/**
	 * Evaluates to 7000.
	 */
	public static final int DURATION_TEST_PING = 1000*7;
	
	/**
	 * Builds a form body from the map and POSTs it; for example {a:"1", b:"x y"} gives
	 * "&a=1&b=x%20y", then "a=1&b=x%20y". Only values pass through Uri.encode; keys are sent as
	 * they are. HashMap iteration order is unspecified, so the parameter order may vary. The
	 * caller owns the returned stream and must close it.
	 */
	public static InputStream getStreamFromPostURL(String url, HashMap<String, String> values) {
		String postString = "";
		for(Map.Entry<String, String> value : values.entrySet()) {
			postString += "&" + value.getKey() + "=" + Uri.encode(value.getValue());
		}
		// Drops the leading "&". The map needs at least one entry: otherwise substring(1) on ""
		// throws StringIndexOutOfBoundsException outside the try, and it reaches the caller.
		postString = postString.substring(1);
		// prepare connection
		InputStream is = null;
        try {
            URL postUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) postUrl.openConnection();
            con.setRequestMethod("POST");
            // setDoOutput(true) must come before getOutputStream(); otherwise HttpURLConnection
            // refuses to give an output stream.
            con.setDoOutput(true);
            con.addRequestProperty("Accept", "text/xml");
            // Writing the body already opens the connection, so the later connect() call has no
            // further effect.
            con.getOutputStream().write(postString.getBytes());
            con.connect();
            is = con.getInputStream();
        } catch (Exception e) {
            // Any failure, including an HTTP error status that makes getInputStream throw, leaves
            // is as null, so callers must check for null.
            e.printStackTrace();
        }
        
		return is;
	}
	
	public static String connectPost(boolean testMode, String... url) {
		return "";
	}
	
	public static String connect(boolean testMode, String... url) {
		return "";
	}
	
	/**
	 * Returns the body on HTTP 200, null on any other status, and "" if an exception happens
	 * before a status is read. The read timeout is 10000 ms.
	 */
	private static String connect(String url, boolean testMode, boolean withLineSeparator, String method) {
		String result = "";
		InputStream is;

		try {
			URL requestUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setRequestMethod(method);
			connection.setReadTimeout(10000);
			connection.connect();

			// Only exactly 200 counts as success; 201 or 204 also give null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				result = null;
			} else {
				is = connection.getInputStream();
				result = convertStreamToString(is, withLineSeparator);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static JSONArray convertStringToJSONArray(boolean withLineSeparator, boolean testMode, String... url) {
		JSONArray valueArray = null;

		try {
			String result = "";

			// For a non-blank string, toJSONArray returns the object's values in the order names()
			// lists the keys; {"a":1,"b":2} gives [1,2] or [2,1].
			if (result != null && !result.trim().equals("")) {
				JSONObject json = new JSONObject(result);
				JSONArray nameArray = json.names();
				valueArray = json.toJSONArray(nameArray);
			}
		} catch (JSONException e) {
			// Malformed JSON is only printed, and the method returns null.
			e.printStackTrace();
		}
		return valueArray;
	}

	//Converting inputstream into string
	private static String convertStreamToString(InputStream is, boolean withLineSeparator) {
	    // No charset is given, so the platform default decodes the bytes.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	        	// readLine strips "\n" or "\r\n"; with withLineSeparator false, "a\nb" becomes
	        	// "ab", and with it true it becomes "a\nb\n".
	        	sb.append(withLineSeparator ? line + "\n" : line);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    
	    return sb.toString();
	}
	
}
