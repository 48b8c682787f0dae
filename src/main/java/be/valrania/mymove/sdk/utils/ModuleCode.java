package be.valrania.mymove.sdk.utils;

/**
 * Numeric result codes. The thousands digit groups them: 1 device, 2 GPS, 3 time, 4 flash, 5
 * Bluetooth, 6 CIB. Within each group, values below x100 are results and values from x200 up are
 * errors. Declaration order is not numeric order: 1350 precedes 1300, 2020 precedes 2010, and 4302
 * precedes 4301. The values also skip numbers, so never derive one code from a neighbour by
 * arithmetic. RESULT_GPS_DIASBLED (2001) and RESULT_GPS_DISABLED (2010) are different codes
 * despite their near-identical names. These are compile-time constants, so every class that reads
 * them must be recompiled after a value changes.
 */
public class ModuleCode {
	
	/*
	 *  Device codes
	 */
	/**
	 * command is executed successfully
	 */
	public static final int RESULT_OK						= 1000;
	/**
	 * we need to check-out first 
	 */
	public static final int RESULT_CO_OUT_NEEDED			= 1001;
	/**
	 * we are checked in before startup
	 */
	public static final int RESULT_CO_CHECKED_IN			= 1002;
	/**
	 * we are checked out before startup
	 */
	public static final int RESULT_CO_CHECK_OUT				= 1003;
	
	/**
	 * error of the current running command in the lower module
	 */
	public static final int ERROR_COMMUNICATION							= 1350;
	/**
	 * some parameters of the command are invalid
	 */
	public static final int ERROR_INVALID_PARAMETER						= 1351;
	/**
	 * the step you are trying to execute is not valid at this time
	 */
	public static final int ERROR_INVALID_PROCESS						= 1352;
	/**
	 * device is not authenticated
	 */
	public static final int ERROR_NOT_AUTHENTICATED						= 1300;
	/**
	 * you try to execute a command which is only allowed when you have administration rights (password)
	 */
	public static final int ERROR_NO_ADMIN_RIGHT						= 1301;
	/**
	 * this command is permanently disabled
	 */
	public static final int ERROR_COMMAND_AS_PERMANENTLY_DISABLED		= 1302;
	/**
	 * command is unknown to the device
	 */
	public static final int ERROR_UNKNOWN_COMMAND						= 1303;


	/**
	 * command is executed successfully
	 */
	public static final int RESULT_TIME_OK				= 3000;

	/**
	 * dummy clock is enabled on the hardware device
	 */
	public static final int RESULT_TIME_DUMMY_CLOCK_OK	= 3001;

	/**
	 * Counts as a result, not an error: 3002 sits in the 30xx band next to RESULT_TIME_OK.
	 */
	public static final int RESULT_TIME_OK_DELAY		= 3002;

	/**
	 * you are not allowed to enable the dummy clock
	 */
	public static final int RESULT_TIME_DISALLOW_DUMMY_CLOCK	= 3003;

	/**
	 * the clock of the module is not at a valid time
	 */
	public static final int ERROR_TIME_NOT_KNOWN						= 3300;

	/**
	 * you are allowed to set the interval (because so much time has been passed)
	 */
	public static final int ERROR_TIME_INVALID_INTERVAL					= 3301;
	
	/**
	 * you are trying to enable the dummy clock, this is not possible as you have already enabled it the maximum number of times
	 */
	public static final int ERROR_TIME_DUMMY_CLOCK_NOT_ALLOWED			= 3302;

	/**
	 * internal operation temporarily disabled, calmly wait and retry
	 */
	public static final int ERROR_FAIL_COME_BACK_LATER					= 3303;

	/**
	 * command is executed successfully<br>
	 * flash is enabled
	 */
	public static final int RESULT_FLASH_OK 				= 4000;

	/**
	 * command is executed successfully<br>
	 * getinfo of a file
	 */
	public static final int RESULT_FLASH_INFO_OK 			= 4001;

	/**
	 * command is executed successfully<br>
	 * file is successfully removed
	 */
	public static final int RESULT_FLASH_REMOVE_OK 			= 4002;

	/**
	 * command is executed successfully<br>
	 * list of files
	 */
	public static final int RESULT_FLASH_LISTE_OK 			= 4003;

	/**
	 * command is executed successfully<br>
	 * move of a file
	 */
	public static final int RESULT_FLASH_MOVE_OK 			= 4004;

	/**
	 * command is executed successfully<br>
	 * read request of a file
	 * you need to continue getting the file
	 */
	public static final int RESULT_FLASH_SIZE_OK 			= 4005;

	/**
	 * command is executed successfully<br>
	 * read request of a file
	 * you need to continue getting the file
	 */
	public static final int RESULT_FLASH_READ_OK 			= 4006;

	/**
	 * command is executed successfully<br>
	 * writing of the file in the firmware to the device can start
	 * make sure you don't send 2 times a write command at same time !!
	 */
	public static final int RESULT_FLASH_WRITE_OK 			= 4007;

	/**
	 * error is not defined in list
	 */
	public static final int ERROR_FLASH_ILLEGAL_ARGUMENT	= 4200;

	/**
	 * the size of the file is not valid<br>
	 * the file written with rawWrite is not of the expected size (error during upload).<br>
	 * typide error of injustrial tools !!!
	 */
	public static final int ERROR_FLASH_INVALID_SIZE		= 4201;

	/**
	 * the filename cannot be found
	 */
	public static final int ERROR_FLASH_FILE_DONT_EXIST		= 4250;

	/**
	 * ERROR_FLASH_FILE_EMPTY
	 */
	public static final int ERROR_FLASH_FILE_EMPTY			= 4251;

	/**
	 * flash in invalid state<br>
	 * removing the temp files manually revalidates the flash
	 */
	public static final int ERROR_FLASH_FATAL				= 4300;

	/**
	 * you tried to write some data beyond the EOF<br>
	 * start writing at 0 and skip the temp file system
	 */
	public static final int ERROR_FLASH_BEYOND_END			= 4302;

	/**
	 * flas is full<br>
	 * remove files to be able to write
	 */
	public static final int ERROR_FLASH_FULL				= 4301;

	/**
	 * error while reading the transmission file on the GSM module
	 * restart flashread / rawread
	 */
	public static final int ERROR_FLASH_SHORT_READ_RECEIVING_FILE			= 4303;


	/**
	 * GPS OK
	 */
	public static final int RESULT_GPS_ENABLED			= 2000;
	/**
	 * GPS DIASBLED now
	 */
	public static final int RESULT_GPS_DIASBLED			= 2001;
	/**
	 * Enable GPS failed
	 */
	public static final int ERROR_GPS_ENABLE_FAILED		= 2200;
	/**
	 * Disable GPS failed
	 */
	public static final int ERROR_GPS_DISABLED_FAILED	= 2201;
	/**
	 * GPS get raw position
	 */
	public static final int RESULT_GPS_ACTIVE			= 2020;
	/**
	 * GPS silent mode
	 */
	public static final int RESULT_GPS_SILENT			= 2021;
	/**
	 * GPS_DISABLED, shouldnt get success on GetPosition command !
	 */
	public static final int RESULT_GPS_DISABLED			= 2010;
	/**
	 * GPS_NO_FIX, cannot get fix
	 */
	public static final int RESULT_GPS_NO_FIX			= 2011;
	/**
	 * GPS fix state
	 */
	public static final int RESULT_GPS_FIX_AGE			= 2012;
	/**
	 * GPS distance
	 */
	public static final int RESULT_GPS_DISTANCE			= 2030;
	/**
	 * GPS status
	 */
	public static final int RESULT_GPS_STATUS			= 2031;
	/**
	 * GPS hard reset
	 */
	public static final int RESULT_GPS_HARD_RESET		= 2032;
	/**
	 * GPS debug enable
	 */
	public static final int RESULT_GPS_DEBUG_ENABLED	= 2033;
	/**
	 * GPS debug disable
	 */
	public static final int RESULT_GPS_DEBUG_DISABLED	= 2034;
	


	/**
	 * at least one unknown command received
	 */
	public static final int ERROR_GPS_UNKNOWN_GPS_COMMAND	= 2300;

	/**
	 * Bluetooth ok
	 */
	public static final int RESULT_BT_OK					= 5000;
	/**
	 * Bluetooth set remote address
	 */
	public static final int RESULT_BT_SET_REMOTE_ADRESS_OK	= 5001;
	/**
	 * Bluetooth clear remote address
	 */
	public static final int RESULT_BT_CLEAR_REMOTE_ADRESS_OK = 5002;
	/**
	 * Bluetooth enable remote register
	 */
	public static final int RESULT_BT_REMOTE_REGISTER_OK	= 5003;
	/**
	 * Bluetooth get remote register status
	 */
	public static final int RESULT_BT_GET_REMOTE_REGISTER_OK = 5004;
	/**
	 * Bluetooth get local BT address
	 */
	public static final int RESULT_BT_GET_LOCAL_ADRESS_OK	= 5005;
	/**
	 * BT address available again in hotlist, pairing is cleared
	 */
	public static final int RESULT_BT_PAIRING_CLEARED_OK	= 5006;
	/**
	 * connection killed, may reconnect immediately (ACK for Iny Cmd)
	 */
	public static final int RESULT_BT_KILL_CONNECTION_OK	= 5011;
	
	/**
	 * error at the level of BT chip
	 */
	public static final int ERROR_BT_GET_VALUE				= 5200;

	/**
	 * at least one argument is invalid
	 */
	public static final int ERROR_BT_INVALID_ARGUMENT		= 5300;

	/**
	 * at least one unknown command received
	 */
	public static final int ERROR_BT_UNKNOWN_COMMAND		= 5301;

	/**
	 * error during clearing the PIN
	 */
	public static final int ERROR_BT_CLEARING_PIN			= 5302;

	/**
	 * error during getting the PIN
	 */
	public static final int ERROR_BT_GETTING_PIN			= 5303;

	/**
	 * error while setting BT in command mode
	 */
	public static final int ERROR_BT_ENTERING_COMMAND_MODE	= 5304;

	/**
	 * error while getting name of the BT chipset device
	 */
	public static final int ERROR_BT_GET_NAME				= 5305;

	/**
	 * error while setting name of the BT chipset<br>
	 * it may not contain special characters
	 */
	public static final int ERROR_BT_SETTING_NAME			= 5306;

	/**
	 * error while setting the pin / error during transfer
	 */
	public static final int ERROR_BT_SETTING_PIN			= 5307;

	/*
	 *	6000 -> cib
	 */

	public static final int RESULT_CIB_ENABLE_RELAY_OK		= 6000;
	/**
	 * CIB results run consecutively from 6000 to 6016, and every CIB error is 6300 or above.
	 */
	public static final int RESULT_CIB_KEY_POWER_OK			= 6001;
	public static final int RESULT_CIB_ENABLE_BUTTON_OK		= 6002;
	public static final int RESULT_CIB_VERSION_OK			= 6003;
	public static final int RESULT_CIB_AUTO_LOCK_OK			= 6004;
	public static final int RESULT_CIB_ADMIN_SECRET_OK		= 6005;
	public static final int RESULT_CIB_DEVICE_SECRET_OK		= 6006;
	public static final int RESULT_CIB_ADMIN_OK				= 6007;
	public static final int RESULT_CIB_DEVICE_OK			= 6008;
	public static final int RESULT_CIB_EXPIRY_OK			= 6009;
	/**
	 * A CIB code (6010) despite lacking the CIB_ prefix.
	 */
	public static final int RESULT_FORGET_OK				= 6010;
	/**
	 * A result despite its name, since 6011 is in the result band. It is separate from
	 * ERROR_CIB_AUTHENTIFICATION_NEEDED (6325) and ERROR_NOT_AUTHENTICATED (1300).
	 */
	public static final int RESULT_CIB_NOT_AUTHENTICATED_OK	= 6011;
	public static final int RESULT_CIB_LOCK_DATA_OK			= 6012;
	public static final int RESULT_CIB_DATE_OK				= 6013;

	public static final int RESULT_CIB_STORE_DATA_OK		= 6014;
	public static final int RESULT_CIB_RESTORE_DATA_OK		= 6015;
	public static final int RESULT_CIB_CLOSE_OK				= 6016;


	/**
	 * Unlike GPS, flash and Bluetooth, CIB defines nothing between x200 and x299, so its errors
	 * start at 6300.
	 */
	public static final int ERROR_CIB_INTERVAL_ERROR			= 6300;
	public static final int ERROR_CIB_SERIAL_TIMEOUT			= 6301;
	public static final int ERROR_CIB_INVALID_AUTO_LOCK_REQUEST_LENGTH = 6302;
	public static final int ERROR_CIB_INVALID_AUTO_LOCK_REQUEST_OPTION = 6303;
	public static final int ERROR_CIB_INVALID_BUTTON			= 6304;
	public static final int ERROR_CIB_INVALID_					= 6305;
	public static final int ERROR_CIB_SECRET_TO_SHORT			= 6306;
	public static final int ERROR_CIB_SECRET_WRITE_FAILURE		= 6307;
	public static final int ERROR_CIB_WIPE_NOT_POSSIBLE			= 6308;
	public static final int ERROR_CIB_EXPIRY_LENGTH				= 6309;
	/**
	 * Three distinct nonce codes: 6310 invalid, 6315 none and 6318 already set. Each needs its own
	 * handling.
	 */
	public static final int ERROR_CIB_INVALID_NONCE				= 6310;
	public static final int ERROR_CIB_TIME_NOT_IN_SYNC			= 6311;
	public static final int ERROR_CIB_END_TIME_IN_PAST			= 6312;
	/**
	 * 6313 to 6317 each name a different absent item: expiry, timestamp, nonce, end time and
	 * digest.
	 */
	public static final int ERROR_CIB_NO_EXPIRY					= 6313;
	public static final int ERROR_CIB_NO_TIMESTAMP				= 6314;
	public static final int ERROR_CIB_NO_NONCE					= 6315;
	public static final int ERROR_CIB_NO_END_TIME				= 6316;
	public static final int ERROR_CIB_NO_DIGEST					= 6317;
	public static final int ERROR_CIB_NONCE_SET					= 6318;
	/**
	 * 6319, 6320 and 6321 are separate codes, so a check for one does not catch the others.
	 */
	public static final int ERROR_CIB_HMAC						= 6319;
	public static final int ERROR_CIB_AUTHENTIFICATION_FAILED	= 6320;
	public static final int ERROR_CIB_DIGEST_INVALID			= 6321;
	public static final int ERROR_CIB_LOCKING_DATA				= 6322;
	public static final int ERROR_CIB_UNKNOWN_COMMAND			= 6323;

	/**
	 * The sequence goes from 6323 straight to 6325.
	 */
	public static final int ERROR_CIB_AUTHENTIFICATION_NEEDED	= 6325;
	public static final int ERROR_CIB_DATA_SIZE_ERROR			= 6326;
	public static final int ERROR_CIB_NO_CONFIGURATIOON_FOR_CLOSE	= 6327;
	public static final int ERROR_CIB_INVALID_DURATION			= 6328;



}
