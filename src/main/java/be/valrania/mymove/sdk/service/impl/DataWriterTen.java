/*
 * Interprets the text replies of a module whose protocol puts a four-character result code at the
 * start of each reply, with '0' at index 1 marking success. Each checkResult method first runs
 * checkResultOk. On failure, throwCode turns the leading four characters into the code of a
 * ModuleException. On success, removeResultOk strips the code so the payload can be parsed into a
 * date, a geo point, a double or an int. Payloads that cannot be parsed raise fixed state codes
 * instead.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.ex.ModuleException;
import be.valrania.mymove.sdk.ex.StateModule;
import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.pojo.KeyzeeGeoPoint;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.utils.Utils;

import org.joda.time.DateTime;

public class DataWriterTen extends DataWriter{
	
private static final String TAG = "DataWritterTen";
	
	/**
	 * Compared with the second character of a reply, not the first: "1000 ..." counts as success,
	 * "1201 ..." does not.
	 */
	private final char RESULT_OK = '0'; 
	
	public DataWriterTen(SdkKey key, DeviceHandler logger, String currentModuleFirmwareVersion, String currentCryptoBoxFirmwareVersion, boolean doOperationFromServer) {
		super(key, logger, currentModuleFirmwareVersion, currentCryptoBoxFirmwareVersion, doOperationFromServer);
	}

	@Override
	public void checkResultXz(String result) throws ModuleException {
		if (!checkResultOk(result)) {
			throwCode(result);
		}
	}

	@Override
	public void checkResultXa(String result) throws ModuleException {
		if (!checkResultOk(result)) {
			throwCode(result);
		}		
	}
	
	@Override
	public DateTime checkResultD(String result) throws ModuleException {
		DateTime date = null;
		if (!checkResultOk(result)) {
			throwCode(result);
		}
		else
		{
			result = removeResultOk(result);
			// The payload must match the inherited dateModuleFormatTen pattern; only this branch
			// returns, since throwCode always throws.
			date = dateModuleFormatTen.parseDateTime(result);
		}
		
		return date;
	}

	@Override
	public KeyzeeGeoPoint checkResultG(String result) throws ModuleException {
		if (!checkResultOk(result)) {
			throwCode(result);
		}
		else {
			KeyzeeGeoPoint geoPoint = new KeyzeeGeoPoint();
			result = removeResultOk(result);
			// The payload is expected as age, satellite count, quality and a "lat,lon" pair
			// separated by single spaces. Any other field count falls through to state 2300, and
			// each coordinate is scaled by the inherited DIVIDE_GEO_POINT.
			String[] geoParameter = result.split(" ");
			if (geoParameter.length == GEO_NBR_PARAMETER) {
				geoPoint.setAgeOfGps(Long.valueOf(geoParameter[0].trim()));
				geoPoint.setNbrSatelite(Integer.valueOf(geoParameter[1].trim()));
				geoPoint.setQuality(Integer.valueOf(geoParameter[2].trim()));
				String[] valuesPoint = geoParameter[3].split(",");
				geoPoint.setLatitude(Double.valueOf(valuesPoint[0])/DIVIDE_GEO_POINT);
				geoPoint.setLongitude(Double.valueOf(valuesPoint[1])/DIVIDE_GEO_POINT);
				return geoPoint;
			}
		}		
		throw new ModuleException(new StateModule(2300, result));
	}
	
	@Override
	public double checkResultGd(String result) throws ModuleException {		
		if (!checkResultOk(result)) {
			throwCode(result);
		}
		else {
			String value = removeResultOk(result);
			try {
				return Double.valueOf(value);
			} catch (NumberFormatException nbrExecption) {
				//nothing to do because the throw is after the if
			}
		}
				
		// Reached only when the payload is not a number, because throwCode never returns.
		throw new ModuleException(new StateModule(4200, result));
	}

	@Override
	public int checkResultOj(String result) throws ModuleException {
		if (!checkResultOk(result)) {
			throwCode(result);
		}
		else {
			String temp = result;
			
			temp = removeResultOk(temp);						
			// Line breaks and semicolons are removed, so "1000 42;" yields 42. An empty payload
			// makes the method return -1 rather than throw.
			temp = Utils.replace(temp, "\r", "");
			temp = Utils.replace(temp, "\n", "");
			temp = Utils.replace(temp, ";", "");			
			
			if(!(temp.equals(""))) {
				try {
					return Integer.parseInt(temp);
				} catch(NumberFormatException nbrExecption) {
					throw new ModuleException(new StateModule(4200, result));
				}				
			}
							
		}			
		return -1;
	}

	@Override
	public void checkResultOb(String result) throws ModuleException {
		// Unlike the other checks, these three only reject replies flagged by the inherited check
		// and do not require the success code.
		if (check(result)) {			
			throw new ModuleException(new StateModule(4250, result));
		}		
	}

	@Override
	public void checkResultOr(String result) throws ModuleException {
		if (check(result)) {			
			throw new ModuleException(new StateModule(4250, result));
		}		
	}
	
	@Override
	public void checkResultOv(String result) throws ModuleException {
		if (check(result)) {
			throw new ModuleException(new StateModule(4250, result));
		}		
	}
	
	@Override
	public void checkResultCo(String result) throws ModuleException {
		if (!checkResultOk(result)) {
			throwCode(result);
		}		
	}

	@Override
	public void checkResultCommand(String result) throws ModuleException {
		if (!checkResultOk(result)) {
			throwCode(result);
		}		
	}
	
	@Override
	public void checkResultJS(String result) throws ModuleException {
		if (!checkResultOk(result)) {
			throwCode(result);
		}		
	}
	
	@Override
	public void checkResultJX(String result) throws ModuleException {
		if (!checkResultOk(result)) {
			throwCode(result);
		}		
	}
	
	
	/********************************************************************/
	/* START Private function
	/********************************************************************/
			
	private boolean checkResultOk(String result) {
		if (check(result)) {
			return false;
		}
		// check runs first, so a flagged reply returns false before charAt(1) is read.
		return (result.charAt(1) == RESULT_OK);
	}
	
	/**
	 * Drops the four-character result code and surrounding whitespace; a reply flagged by check is
	 * returned unchanged.
	 */
	private String removeResultOk(String result) {
		if (!check(result)) {
			// the first 4 chars hold the result code
			return result.substring(4).trim();
		}
		return result;
	}
	
	private void throwCode(String result) throws ModuleException {
		int code = 0;
		
		try {
			// The code is read from the trimmed reply. A reply shorter than four characters or
			// with a non-numeric start raises state 1303 instead, so the method always ends in an
			// exception.
			code = Integer.valueOf(result.trim().substring(0, 4));
		} catch (Exception e) {
			throw new ModuleException(new StateModule(1303, result));
		}
		throw new ModuleException(new StateModule(code, result));
	}
	
	/********************************************************************/
	/* END Private function
	/********************************************************************/
	
}
