/*
 * Holds integer codes for reporting outcomes as public static final int constants, grouped by the
 * domain named in their comments. Each group takes its own numeric band, such as 51000-51006 for
 * module authentication, and no two constants share a value, so a code alone identifies its case.
 * Enums such as AuthenticationResult reference these constants instead of repeating the numbers.
 */
package be.valrania.mymove.sdk.utils;

/**
 * Every constant is a compile-time constant, so Java inlines its value into the code that reads
 * it; changing a number means recompiling those callers, not only this class.
 */
public class ErrorCode {

    //MAIN
    public static final int NO_ERROR = 0;
    /**
     * Main codes start at 1 for denied access and rise by one; a new code needs a number not yet
     * taken anywhere in this class.
     */
    public static final int ACCESS_DENIED = 1;
    public static final int USER_ALREADY_HAS_A_BOOKING = 2;
    public static final int VEHICLE_NOT_AVAILABLE = 3;
    public static final int START_DATE_AFTER_END_DATE = 4;
    public static final int START_DATE_BEFORE_NOW = 5;
    public static final int DISTANCE_EQUAL_ZERO = 6;
    public static final int BOOKING_NOT_ENOUGH_LONG = 7;
    public static final int ERROR_ENDING_BOOKING = 8;
    public static final int ERROR_ADDING_DAMAGE = 9;
    public static final int ERROR_GETTING_LAST_NEWS = 10;
    public static final int ERROR_GETTING_NEXT_BOOKINGS = 11;
    public static final int ERROR_GETTING_USER_PROFILE = 12;
    public static final int ERROR_GETTING_USER_VEHICLES = 13;
    public static final int ERROR_CREATING_BOOKING = 14;
    public static final int ERROR_UPDATING_BOOKING = 15;
    public static final int ERROR_CANCELLING_BOOKING = 16;
    public static final int ERROR_COMPUTING_NB_MINUTES_AVAILABLE_FOR_EXTEND = 17;
    public static final int ERROR_EXTENDING_BOOKING = 18;
    /**
     * Distinct from NO_ERROR (0): a test for code 0 alone does not cover this value.
     */
    public static final int NO_ERROR_AND_FIRST_CONNECTION = 19;
    /**
     * Value 20; AuthenticationResult uses the separate ERROR_UUID_DEVICE_NOT_THE_SAME (1502) for
     * its device mismatch case, not this one.
     */
    public static final int ERROR_UUID_NOT_THE_SAME = 20;
    public static final int ERROR_UPDATING_IMEI = 21;
    public static final int ERROR_DOING_INVENTORY = 22;
    public static final int ERROR_GETTING_USER_MESSAGES = 23;
    public static final int ERROR_GETTING_AVAILABLE_VEHICLES = 24;
    public static final int ERROR_COMPUTING_POSSIBLE_ALTERNATIVES = 25;
    public static final int ERROR_DELETING_USER_NEWS = 26;
    public static final int ERROR_DELETING_USER_MESSAGE = 27;
    /**
     * Codes 28, 34 to 36 and 38 carry a WARNING_ prefix but share the same int space as the
     * errors, so only the name sets them apart.
     */
    public static final int WARNING_VERSION_NOT_MATCH = 28;
    public static final int ERROR_RESET_PASSWORD = 29;
    public static final int ERROR_GETTING_LATEST_E_GOLF_STATUS = 30;
    public static final int ERROR_NO_STATUS_FOR_E_GOLF = 31;
    public static final int ERROR_VEHICLE_IS_NOT_AN_E_GOLF = 32;
    public static final int ERROR_UPLOADING_PICTURE_DAMAGE = 33;
    public static final int WARNING_CHECK_OUT_ALREADY_DONE = 34;
    public static final int WARNING_CHECK_IN_ALREADY_DONE = 35;
    /**
     * AuthenticationResult.EULAHasToBeAgreed uses ERROR_LEGAL_NOTICE_HAS_TO_BE_AGREED (901), not
     * this value 36.
     */
    public static final int WARNING_LEGAL_NOTICE_HAS_TO_BE_AGREED = 36;
    public static final int ERROR_GETTING_BOOKING_STATUS = 37;
    public static final int WARNING_NO_SECRET_QUESTION = 38;
    public static final int ERROR_UPDATING_SECRET_QUESTION = 39;
    public static final int ERROR_INVALID_SECRET_QUESTION = 40;
    /**
     * Three secret-response codes exist: this one (41), ERROR_USER_WRONG_SECRET_RESPONSE (704),
     * which AuthenticationResult uses, and ERROR_USER_INVALID_SECRET_RESPONSE (710).
     */
    public static final int ERROR_INVALID_SECRET_RESPONSE = 41;
    public static final int ERROR_NO_RIGHT_TO = 42;
    public static final int ERROR_GETTING_DAMAGES_ON_VEHICLES = 43;
    public static final int ERROR_STRUCTURE_TRANSACTION_FILE = 44;
    public static final int ERROR_STRUCTURE_DAMAGE_FILE = 45;
    public static final int ERROR_PARSING_TRANSACTION_FILE = 46;
    public static final int ERROR_PARSING_DAMAGE_FILE = 47;
    public static final int ERROR_TRANSACTION_FILE_IMPORT = 48;
    public static final int ERROR_DAMAGE_FILE_IMPORT = 49;
    public static final int ERROR_GETTING_DAMAGE = 50;
    public static final int ERROR_UPLOADING = 51;
    public static final int ERROR_DAMAGE_NOT_EXIST = 52;
    public static final int ERROR_GETTING_STATIONS = 53;
    public static final int ERROR_GETTING_VEHICLE_STATIONS = 54;
    /**
     * Follows 54 directly, so no constant holds 55.
     */
    public static final int ERROR_INVALID_FILE = 56;
    public static final int ERROR_GETTING_FAQ = 57;
    public static final int ERROR_SENDING_MAIL = 58;
    public static final int ERROR_SAVE_ENTITY = 59;
    /**
     * The main group resumes at 100; nothing in this class takes 60 to 99.
     */
    public static final int ERROR_EXCEPTION = 100;


    /**
     * Pairs by name with ERROR_INVALID_PARAMETER, which has the different value 20001; the two are
     * not interchangeable.
     */
    public static final int ERROR_WS_INVALID_PARAMETER = 101;
    /**
     * Belongs numerically to the 20000 band declared further down, though it is listed in the main
     * group.
     */
    public static final int ERROR_KEY_INVALID_STATUS = 20200;


    // USER
    public static final int ERROR_USER_LOGIN_EXIST = 700;
    /**
     * User codes span 700-714. AuthenticationResult uses 703 and 704 too.
     */
    public static final int ERROR_USER_EMAIL_EXIST = 701;
    public static final int ERROR_USER_LOGIN_NOT_EXIST = 702;
    public static final int ERROR_USER_DISACTIVATE = 703;
    public static final int ERROR_USER_WRONG_SECRET_RESPONSE = 704;
    public static final int ERROR_USER_NO_COMMUNITY = 705;
    public static final int ERROR_USER_NO_STATION = 706;
    public static final int ERROR_USER_LOGIN_BAD_CHARACTERS = 707;
    public static final int ERROR_UPDATE_PASSWORD_INVALID_LOGIN = 708;
    public static final int ERROR_USER_INVALID_SECRET_QUESTION = 709;
    public static final int ERROR_USER_INVALID_SECRET_RESPONSE = 710;
    /**
     * Forbidden-access codes exist per domain: 711 here, 900 for legal notice, 1400 for account,
     * 1003 for booking, 652, 662 and 672 under authorizations, plus 2100.
     */
    public static final int ERROR_USER_FORBIDDEN_ACCESS = 711;
    public static final int ERROR_USER_LOGIN = 712;
    public static final int ERROR_USER_PASSWORD = 713;
    public static final int ERROR_USER_SECRET_QUESTION_EMPTY = 714;

    // LEGAL NOTICE
    public static final int ERROR_LEGAL_NOTICE_FORBIDDEN_ACCESS = 900;
    /**
     * AuthenticationResult uses 901 too.
     */
    public static final int ERROR_LEGAL_NOTICE_HAS_TO_BE_AGREED = 901;

    // Account
    public static final int ERROR_ACCOUNT_FORBIDDEN_ACCESS = 1400;
    /**
     * Account codes 1400-1402 form a contiguous block; 1402 is the only one AuthenticationResult
     * reads.
     */
    public static final int ERROR_ACCOUNT_NOT_AVAILABLE = 1401;
    /**
     * 1402 is used by AuthenticationResult.AccountDisabled too.
     */
    public static final int ERROR_ACCOUNT_DISABLE = 1402;

    // UUID Device
    public static final int ERROR_INVALID_DEVICE_OS = 1500;
    public static final int ERROR_INVALID_DEVICE_ACCESS = 1501;
    /**
     * 1502 and 1600 are used by AuthenticationResult too.
     */
    public static final int ERROR_UUID_DEVICE_NOT_THE_SAME = 1502;
    public static final int ERROR_UUID_APP_NOT_THE_SAME = 1600;

    // File
    public static final int ERROR_FILE_STATE_NOT_ENDED = 1300;
    /**
     * File codes are 1300 and 1350, not consecutive.
     */
    public static final int ERROR_FILE_INFO_NOT_ENDED = 1350;

    // Station
    public static final int ERROR_STATION_NAME_NOT_UNIQUE = 300;
    /**
     * Station codes run 300-306 and community codes 200-201, each a contiguous block.
     */
    public static final int ERROR_STATION_NAME_INVALID = 301;
    public static final int ERROR_STATION_USER_INVALID = 302;
    public static final int ERROR_STATION_ACCOUNT_INVALID = 303;
    public static final int ERROR_STATION_LONGITUDE_INVALID = 304;
    public static final int ERROR_STATION_LATITUDE_INVALID = 305;
    public static final int ERROR_STATION_UTC_INVALID = 306;

    // Community
    public static final int ERROR_COMMUNITY_NAME_NOT_UNIQUE = 200;
    public static final int ERROR_COMMUNITY_NAME_INVALID = 201;

    // Vehicle
    public static final int ERROR_VEHICLE_LICENCE_PLATE_EMPTY = 1201;
    /**
     * Vehicle codes run 1201-1204; the group also holds 800, outside that block.
     */
    public static final int ERROR_INVALID_VEHICLE_ID = 1202;
    public static final int ERROR_VEHICLE_MANUFACTURER_EMPTY = 1203;
    public static final int ERROR_VEHICLE_MODEL_EMPTY = 1204;
    public static final int ERROR_SAME_ACTIVATION_STATUS = 800;

    // Booking
    public static final int ERROR_MAIL_NOT_SEND = 1800;
    /**
     * The booking group mixes bands: 1800, 1002, and 601-608 without 607, which is declared under
     * assignation instead.
     */
    public static final int ERROR_BOOKING_NO_INVENTORY = 1002;
    public static final int ERROR_ASSIGNATION_NO_START_DATE = 601;
    public static final int ERROR_ASSIGNATION_START_DATE_IN_PAST = 602;
    public static final int ERROR_ASSIGNATION_END_BEFORE_START = 603;
    public static final int ERROR_ASSIGNATION_CHANGE_START_AFTER_BEGIN = 604;
    public static final int ERROR_ASSIGNATION_CANNOT_CHANGE_END = 605;
    public static final int ERROR_ASSIGNATION_CANNOT_CHANGE_STATION = 606;
    public static final int ERROR_ASSIGNATION_START_DATE_SAME_END = 608;

    // Damage
    public static final int ERROR_DAMAGE_NO_AREA_EXISTING = 1101;
    public static final int ERROR_DAMAGE_ALREADY_CREATED = 1102;
    public static final int ERROR_DAMAGE_WRONG_NEW_STATE_OLDER_STATE_NOT_COMPATIBLE = 1103;

    // Assignation
    public static final int ERROR_ASSIGNATION_COMMUNITY_ALREADY_ON_EXISTING_PERIOD = 650;
    /**
     * Assignation codes form families by tens: 650-651 community, 660-661 station, 670-671
     * vehicle, and the authorization group adds 652, 662 and 672 to the same families.
     */
    public static final int ERROR_ASSIGNATION_MAX_COMMUNITY_TO_USER = 651;
    /**
     * 607 fills the gap in the 601-608 assignation codes of the booking group.
     */
    public static final int ERROR_ASSIGNATION_ALREADY_ON_EXISTING_PERIOD = 607;
    public static final int ERROR_ASSIGNATION_VEHICLE_ALREADY_ON_EXISTING_PERIOD = 670;
    public static final int ERROR_ASSIGNATION_STATION_ALREADY_ON_EXISTING_PERIOD = 660;
    public static final int ERROR_ASSIGNATION_MAX_STATION_TO_COMMUNITY = 661;
    public static final int ERROR_ASSIGNATION_MAX_STATION_TO_VEHICLE = 671;

    // Reservation
    public static final int ERROR_BOOKING_FORBIDDEN_ACCESS = 1003;
    /**
     * Reservation codes cover 1003-1017 in full, but declaration order differs from numeric order
     * (1009 before 1007); each value comes from its literal, so order here has no effect.
     */
    public static final int ERROR_BOOKING_CANCEL_ALREADY_DELEGATED = 1004;
    public static final int ERROR_BOOKING_CANCEL_ALREADY_CANCELED = 1005;
    public static final int ERROR_BOOKING_CANCEL_ALREADY_BEGUN = 1006;
    public static final int ERROR_BOOKING_UPDATE_ALREADY_ENDED = 1009;
    public static final int ERROR_BOOKING_CANCEL_ALREADY_ENDED = 1007;
    public static final int ERROR_BOOKING_UPDATE_ALREADY_BEGUN = 1008;
    /**
     * 1700 sits outside the 1003-1017 block even though it is declared among them.
     */
    public static final int ERROR_EXTENDS_NO_AVAILABLE_TIME = 1700;
    public static final int ERROR_BOOKING_EXTEND_NOT_ENOUGH_TIME_ADD = 1010;
    public static final int ERROR_BOOKING_EXTERNAL_REFERENCE = 1011;
    public static final int ERROR_BOOKING_UPDATE_ALREADY_DELEGATED = 1012;
    public static final int ERROR_BOOKING_UPDATE_ALREADY_CANCELED = 1013;
    public static final int ERROR_BOOKING_SHORTEN_BEFORE_NOW = 1014;
    public static final int ERROR_BOOKING_SHORTEN_AFTER_OLD_END = 1015;
    public static final int ERROR_BOOKING_EXTENDS_BEFORE_OLD_END = 1016;
    public static final int ERROR_BOOKING_UPDATE_BEFORE_NOW = 1017;

    /**
     * The 200xx codes group by hundreds: 20000-20004 general, 20100-20102 network, 20200 key
     * status, 20300 and 20400-20402 bluetooth.
     */
    public static final int ERROR_INVALID_PARAMETER = 20001;
    public static final int ERROR_INVALID_SERVER_RESULT = 20002;
    public static final int ERROR_SDK_EXCEPTION = 20000;
    public static final int ERROR_INVALID_DAMAGE_SERVER_RESULT = 20003;
    public static final int ERROR_WRITE_DATA_ON_PHONE = 20004;
    public static final int ERROR_NO_NETWORK = 20100;
    public static final int ERROR_NETWORK = 20101;
    public static final int ERROR_NETWORK_TIMEOUT = 20102;

    // Date
    public static final int ERROR_PARSING_DATE = 2000;
    /**
     * Date codes run 2000-2003, just below the 2100 permission code.
     */
    public static final int ERROR_INVALID_DATE_PERIOD = 2001;
    public static final int ERROR_NOT_COMPATIBLE_PERIOD = 2002;
    public static final int ERROR_PERIOD_NOT_IN_ASSIGNATION_PERIOD = 2003;

    // Autorizations
    public static final int ERROR_NO_PERMISSION_ACCESS = 2100;
    public static final int ERROR_VS_FORBIDDEN_ACCESS = 672;
    public static final int ERROR_CS_FORBIDDEN_ACCESS = 662;
    public static final int ERROR_US_FORBIDDEN_ACCESS = 652;

    // Bluetooth
    public static final int ERROR_NO_BLUETOOTH_ADAPTER = 20400;
    public static final int ERROR_NO_BLUETOOTH_BLE_ADAPTER = 20401;
    public static final int ERROR_INVALID_API_ACCESS = 20402;
    /**
     * Declared with the bluetooth codes but numbered 20300, below the 20400 block.
     */
    public static final int ERROR_OTHER_DEVICE_DETECTED_SINCE = 20300;

    //Modules Authentification
    public static final int ERROR_MODULE_AUTHENTIFICATION_FAIL = 51000;
    /**
     * Module authentication codes run 51000-51006, the highest values in this class.
     */
    public static final int ERROR_MODULE_AUTHENTIFICATION_NOT_READY = 51001;
    public static final int ERROR_MODULE_AUTHENTIFICATION_NO_FIX = 51002;
    public static final int ERROR_MODULE_AUTHENTIFICATION_INVALID_KEY = 51003;
    public static final int ERROR_MODULE_AUTHENTIFICATION_TO_EARLY = 51004;
    public static final int ERROR_MODULE_AUTHENTIFICATION_TO_LATE = 51005;
    public static final int ERROR_MODULE_AUTHENTIFICATION_INVALID_CONFIGURATION = 51006;

}
