/*
 * Holds, as string constants, the text protocol exchanged with the vehicle module. Names starting
 * with R_, and GENERAL_OK, are reply texts; the rest are commands. Most commands end with
 * COMMAND_END, and several are templates whose brace-delimited names, some with a digit count,
 * mark fields to fill in.
 */
package be.valrania.mymove.sdk.service.impl;

public interface ModuleCommands {
	String COMMAND_SEPARATOR = ",";
	/**
	 * KeyzeeKey strips this from a LOCK command and appends it once after the added commands, so
	 * the joined line ends with a single line end.
	 */
	String COMMAND_END = "\r\n";

	String R_CHECK_IN = "OK IN";
	String R_CHECK_OUT = "OK OUT";
	String R_SECURITY_AUTHENTICATION_FAILED = "FAIL XA authentication failed";
	String R_SECURITY_AUTHENTICATION_SUCCEED = "OK XA Device";
	String R_SECURITY_AUTHENTICATION_UNCONFIGURED = "FAIL XA device unconfigured";
	String R_SECURITY_TIMESTAMP_FAIL = "FAIL come back later";
	String GENERAL_OK = "OK";

	// Device initialization
	String FIRMWARE_MAINBOARD = "V";
	String FIRMWARE_KEYBOARD = "W";
	String FIRST_AUTHENTICATION = "Xz{EXPIRY}:{START_TIMESTAMP}{END_TIMESTAMP}{NONCE}\r\n";
	String SECOND_AUTHENTICATION = "Xa{DIGEST}\r\n";

	// Device operation
	String CLEAR_RECONNECT_MODE = "JX\r\n";
	String AUTO_RECONNECT_MODE = "JS{ADDRESS}\r\n";

	String REQUEST_DATE = "D\r\n";

	String CHECK_STATUS = "CQ\r\n";
	String CHECK_IN = "CI";
	String CHECK_OUT = "CO";

	String KEY_POWER = "K{POWER_ON_2_DIGITS}\r\n";
	String KEY_RELAY_POWER = "S{POWER_ON_2_DIGITS}\r\n";
	String KEY_SLEEP = "E{SLEEP_TIME_3_DIGITS}\r\n";	
	
	String LOCK_VEHICLE_CO = "Z{FUNCTION_NUMBER}{LOCK_DELAY}{PULSE_DELAY_ON_2_DIGITS}X\r\n";	
	
	String KEY_FUNCTION = "L{FUNCTION_NUMBER}{PULSE_DELAY_ON_2_DIGITS}\r\n";	
	
	
	
	// GPS
	String GPS_QUERY_POSITION = "G\r\n";
	String GPS_QUERY_DISTANCE = "GD\r\n";
	String GPS_QUERY_STATUS = "GF\r\n";
	String R_GPS_STATUS_NO_FIX = "OK No Fix";
	String R_GPS_STATUS_OFF = "OK GPS disabled";
	String R_GPS_STATUS_OK = "OK Fix age";

	// Datalogger
	String DATALOGGER_END_BATCH = "#";
	String DATALOGGER_WRITE_FILE = "OB{FILE_SIZE_ON_6_DIGITS}{FILE_NAME}\r\n";
	String DATALOGGER_READ_FILE = "OJ{FILE_NAME}\r\n";
	String DATALOGGER_MOVE_FILE = "OV{FILE_NAME} {NEW_FILE_NAME}\r\n";
	String DATALOGGER_REMOVE_FILE = "OR{FILE_NAME}\r\n";
	String R_DATALOGGER_END_BATCH = "#";
}
