/*
 * Interprets the text replies a module sends back to commands. Each checkResult method either
 * returns the value parsed from the reply or throws a ModuleException. That exception's
 * StateModule carries a numeric code and the reply text, so callers tell failures apart by code.
 * Most checks hinge on whether the reply contains "OK"; failure markers are inspected only after
 * that test fails, in a fixed order where the first match decides the code. Parsing relies on
 * members inherited from DataWriter: contains, dateModuleFormat, GEO_NBR_PARAMETER and
 * DIVIDE_GEO_POINT.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.ex.ModuleException;
import be.valrania.mymove.sdk.ex.StateModule;
import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.pojo.KeyzeeGeoPoint;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.utils.Utils;

import org.joda.time.DateTime;

public class DataWriterNine extends DataWriter {

    private static final String TAG = "DataWritterNine";
    /** Result for the succefull communication. */
    private final String R_RESULT_OK = "OK";
    /** Result FAIL. */
    private final String R_RESULT_FAIL = "FAIL";
    /** Result file not found. */
    private final String R_RESULT_FILE_NOT_FOUND = "FAIL file not found";
    /** Authentication with nonce not valid. */
    private final String R_RESULT_AUTHENTIFICATION_INVALID_NONCE = "NONCE";
    /** Invalid format. */
    private final String R_RESULT_AUTHENTIFICATION_INVALID_FORMAT = "INVALID";
    /** Temporary not longer valide. */
    private final String R_RESULT_AUTHENTIFICATION_BACK_LATER = "LATER";

    /**
     * Marker for an authorization that has expired; both authorization checks map it to 6312.
     */
    private final String R_RESULT_AUTHENTIFICATION_NOT_LONGER_VALID = "PAST";
    /** Time is not in sync. */
    private final String R_RESULT_AUTHENTIFICATION_TIME_NOT_IN_SYNC = "SYNC";
    /** TIMEOUT. */
    private final String R_RESULT_AUTHENTIFICATION_TIMEOUT_CIB = "TIMEOUT";

    public DataWriterNine(final SdkKey key, final DeviceHandler logger, final String mbFirmware, final String cbFirmware,
            final boolean doOperationFromServer) {
        // All state lives in DataWriter; this subclass only adds reply interpretation.
        super(key, logger, mbFirmware, cbFirmware, doOperationFromServer);
    }

    @Override
    public void checkResultXz(final String responseModule) throws ModuleException {
        // A reply with OK passes at once, even if it also carries a failure marker; otherwise
        // markers are tried in order and the first hit picks the code, so a reply with both NONCE
        // and LATER gets 6310, and one with no known marker gets 6320.
        if (!contains(responseModule, R_RESULT_OK)) {
            if (contains(responseModule, R_RESULT_AUTHENTIFICATION_INVALID_NONCE)) {
                throw new ModuleException(new StateModule(6310, responseModule));
            } else if (contains(responseModule, R_RESULT_AUTHENTIFICATION_BACK_LATER)) {
                throw new ModuleException(new StateModule(3303, responseModule));
            } else if (contains(responseModule, R_RESULT_AUTHENTIFICATION_TIME_NOT_IN_SYNC)) {
                throw new ModuleException(new StateModule(6311, responseModule));
            } else if (contains(responseModule, R_RESULT_AUTHENTIFICATION_TIME_NOT_IN_SYNC)) {
                throw new ModuleException(new StateModule(6312, responseModule));
            } else if (contains(responseModule, R_RESULT_AUTHENTIFICATION_NOT_LONGER_VALID)) {
                throw new ModuleException(new StateModule(6312, responseModule));
            } else if (contains(responseModule, R_RESULT_AUTHENTIFICATION_TIMEOUT_CIB)) {
                throw new ModuleException(new StateModule(6301, responseModule));
            } else if (contains(responseModule, R_RESULT_AUTHENTIFICATION_INVALID_FORMAT)) {
                throw new ModuleException(new StateModule(6305, responseModule));
            }
            throw new ModuleException(new StateModule(6320, responseModule));
        }
    }

    @Override
    public void checkResultXa(final String responseModule) throws ModuleException {
        // Same marker-to-code mapping as checkResultXz, in the same order.
        if (!contains(responseModule, R_RESULT_OK)) {
            if (contains(responseModule, R_RESULT_AUTHENTIFICATION_INVALID_NONCE)) {
                throw new ModuleException(new StateModule(6310, responseModule));
            } else if (contains(responseModule, R_RESULT_AUTHENTIFICATION_BACK_LATER)) {
                throw new ModuleException(new StateModule(3303, responseModule));
            } else if (contains(responseModule, R_RESULT_AUTHENTIFICATION_TIME_NOT_IN_SYNC)) {
                throw new ModuleException(new StateModule(6311, responseModule));
            } else if (contains(responseModule, R_RESULT_AUTHENTIFICATION_TIME_NOT_IN_SYNC)) {
                throw new ModuleException(new StateModule(6312, responseModule));
            } else if (contains(responseModule, R_RESULT_AUTHENTIFICATION_NOT_LONGER_VALID)) {
                throw new ModuleException(new StateModule(6312, responseModule));
            } else if (contains(responseModule, R_RESULT_AUTHENTIFICATION_TIMEOUT_CIB)) {
                throw new ModuleException(new StateModule(6301, responseModule));
            } else if (contains(responseModule, R_RESULT_AUTHENTIFICATION_INVALID_FORMAT)) {
                throw new ModuleException(new StateModule(6305, responseModule));
            }
            throw new ModuleException(new StateModule(6320, responseModule));
        }
    }

    @Override
    public DateTime checkResultD(final String responseModule) throws ModuleException {
		/*
		 * Keyzee return the time.
		 */
        if (!contains(responseModule, R_RESULT_OK)) {
            // A reply without OK gives 3300 and no date.
            throw new ModuleException(new StateModule(3300, responseModule));
        }
		/*
		 * Search in the response the date.
		 */
        final String clean = Utils.replace(responseModule, R_RESULT_OK, "").trim();
        // OK is replaced with nothing and the rest trimmed, leaving only the time text; Joda-Time
        // throws IllegalArgumentException, not ModuleException, if that text does not fit
        // dateModuleFormat.
        return dateModuleFormat.parseDateTime(clean);
    }

    @Override
    public KeyzeeGeoPoint checkResultG(String responseModule) throws ModuleException {
        final KeyzeeGeoPoint point;
        if (contains(responseModule, R_RESULT_OK)) {
            point = new KeyzeeGeoPoint();
            // The parameter is overwritten, so a reply that has OK but the wrong field count is
            // reported under 2300 with the stripped text rather than the raw reply.
            responseModule = Utils.replace(responseModule, R_RESULT_OK, "").trim();
            final String[] geoParameter = responseModule.split(" ");
            // Fields are split on single spaces, so a double space adds an empty field and breaks
            // the count; e.g. "12 7 1 5085034,435171" gives GPS age 12, 7 satellites, quality 1
            // and the scaled coordinate pair. A non-numeric field throws NumberFormatException
            // directly.
            if (geoParameter.length == GEO_NBR_PARAMETER) {
                point.setAgeOfGps(Long.valueOf(geoParameter[0].trim()));
                point.setNbrSatelite(Integer.valueOf(geoParameter[1].trim()));
                point.setQuality(Integer.valueOf(geoParameter[2].trim()));
                // Coordinates are sent as "latitude,longitude" scaled by 100000.
                final String[] valuesPoint = geoParameter[3].split(",");
                point.setLatitude(Double.valueOf(valuesPoint[0]) / DIVIDE_GEO_POINT);
                point.setLongitude(Double.valueOf(valuesPoint[1]) / DIVIDE_GEO_POINT);
                return point;
            }
        }
        throw new ModuleException(new StateModule(2300, responseModule));
    }

    @Override
    public double checkResultGd(final String responseModule) throws ModuleException {
        int code;
        String responseClean;

        if (contains(responseModule, R_RESULT_OK)) {
            responseClean = responseModule;
            responseClean = Utils.replace(responseClean, R_RESULT_OK, "").trim();
            // 4200 is used only when the number parse fails, e.g. "OK 12.5" returns 12.5 but "OK
            // abc" throws 4200; a reply without OK gets 2300.
            code = 4200;
            try {
                return Double.valueOf(responseClean);
            } catch (final NumberFormatException e) {

            }
        } else {
            code = 2300;
        }
        throw new ModuleException(new StateModule(code, responseModule));
    }

    @Override
    public int checkResultOj(final String responseModule) throws ModuleException {
        int code;
        // The file-not-found text also contains FAIL, so it must be tested first or it would map
        // to 0 instead of 4250.
        if (contains(responseModule, R_RESULT_FILE_NOT_FOUND)) {
            code = 4250;
        } else if (contains(responseModule, R_RESULT_FAIL)) {
            code = 0;
        } else {
            // A reply with neither marker loses its CR, LF and semicolons and is read as an
            // integer, e.g. "17;\r\n" gives 17; nothing left throws code 0, non-numeric text
            // throws 4200.
            String responseClean = responseModule;
            responseClean = Utils.replace(responseClean, "\r", "");
            responseClean = Utils.replace(responseClean, "\n", "");
            responseClean = Utils.replace(responseClean, ";", "");
            if (responseClean.equals("")) {
                code = 0;
            } else {
                code = 4200;
                try {
                    return Integer.parseInt(responseClean);
                } catch (final NumberFormatException e) {

                }
            }
        }
        throw new ModuleException(new StateModule(code, responseModule));
    }

    @Override
    public void checkResultOb(final String responseModule) throws ModuleException {
        if (!contains(responseModule, R_RESULT_OK)) {
            // Any reply lacking OK gives 4250.
            throw new ModuleException(new StateModule(4250, responseModule));
        }
    }

    @Override
    public void checkResultOr(final String responseModule) throws ModuleException {
        if (responseModule == null) {
            // Only a missing reply fails, with 4300 and a null message; any text, even one with
            // FAIL, is accepted.
            throw new ModuleException(new StateModule(4300, responseModule));
        }
    }

    @Override
    public void checkResultOv(final String responseModule) throws ModuleException {
        if (responseModule == null) {
            // Same null-only test as checkResultOr.
            throw new ModuleException(new StateModule(4300, responseModule));
        }
    }

    @Override
    public void checkResultJS(final String responseModule) throws ModuleException {
        if (!contains(responseModule, R_RESULT_OK)) {
            // JS and JX both report a reply without OK as 5300.
            throw new ModuleException(new StateModule(5300, responseModule));
        }
    }

    @Override
    public void checkResultJX(final String responseModule) throws ModuleException {
        if (!contains(responseModule, R_RESULT_OK)) {
            throw new ModuleException(new StateModule(5300, responseModule));
        }
    }

    @Override
    public void checkResultCo(final String responseModule) throws ModuleException {
        // OK if is not FAIL.
        if (contains(responseModule, "FAIL")) {
            // This check never looks for OK, so an empty or unexpected reply passes; only FAIL
            // yields 2300.
            throw new ModuleException(new StateModule(2300, responseModule));
        }
    }

    @Override
    public void checkResultCommand(final String resultModule) throws ModuleException {
		/*
		 * Test if the R_Result has the code OK.
		 */
        if (!contains(resultModule, R_RESULT_OK)) {
            // Generic command acknowledgement: any reply without OK is reported as 1303.
            throw new ModuleException(new StateModule(1303, resultModule));
        }
    }
}
