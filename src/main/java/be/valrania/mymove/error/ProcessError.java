package be.valrania.mymove.error;

import be.valrania.mymove.sdk.ex.State;

/**
 * Maps error codes to user feedback. In ProcessErrorImpl the boolean is true only for the handlers
 * of codes 0, 19, 34 and 35, and false for every other handler.
 */
public interface ProcessError {

	/**
	 * Process an error with the default behavior
	 * 
	 * @param state
	 */
	public void processError(State state);

	/**
	 * Detect an error from his state:
	 * 
	 * @param errorCode
	 * @return
	 */

	public boolean isError(int errorCode);

	/***
	 * Process the error depending of the errorCode
	 * 
	 * @param errorCode
	 * @return
	 */
	public boolean processError(Integer errorCode);

	/**
	 * Show or process the error specific for ACCESS_DENIED code.
	 * 
	 * @param state
	 * @return
	 */
	public boolean accessDenied(State state);

	/**
	 * Show or process the error specific for USER_HAS_ALERADY_BOOKING code.
	 * 
	 * @return
	 */
	public boolean userHasAlereadyBooking();

	/**
	 * Show or process the error specific for VEHICLE_NOT_AVAILABLE code.
	 * 
	 * @return
	 */
	public boolean vehicleNotAvailable();

	/**
	 * Show or process the error specific for START_DATE_AFTER_END_DATE code.
	 * 
	 * @return
	 */
	public boolean startDateAfterEndDate();

	/**
	 * Show or process the error specific for START_DATE_BEFORE_NOW code.
	 * 
	 * @return
	 */
	public boolean startDateBeforeNow();

	/**
	 * Show or process the error specific for DISTANCE_EQUALS_ZERO code.
	 * 
	 * @return
	 */
	public boolean distanceEqualsZero();

	/**
	 * Show or process the error specific for BOOKING_NOT_ENOUGH_LONG code.
	 * 
	 * @return
	 */
	public boolean bookingNotEnoughLong();

	/**
	 * Show or process the error specific for ERROR_ENDING_BOOKING code.
	 * 
	 * @return
	 */
	public boolean errorEndingBooking();

	/**
	 * Show or process the error specific for OTHER_DEVICE_DETECTED_SINCE code.
	 * 
	 * @return
	 */
	public boolean otherDeviceDetectedSince(State state);

	/**
	 * These handlers have no own doc. ProcessErrorImpl reaches several of them by code from
	 * processError(Integer), for example 9 for errorAddingDamage.
	 */
	public boolean errorAddingDamage();

	public boolean errorGettingLastNews();

	public boolean errorGettingNextBooking();

	public boolean errorGettingUserProfile();

	public boolean errorGettingUservehicle();

	public boolean errorCreatingBooking();

	public boolean errorUpdatingBooking();

	public boolean errorCancellingBooking();

	public boolean errorComputingNbrMinuteAvailableForExtend();

	public boolean errorExtendingBooking();

	/**
	 * Code 19 counts as success: isError(19) is false and ProcessErrorImpl returns true.
	 */
	public boolean noErrorAndFistBooking();

	public boolean errorImeiNotTheSame();

	public boolean errorUpdatingImei();

	public boolean errorDoingInventory();

	public boolean errorGettingUserMessages();

	public boolean errorGettingAvalaibleVehicle();

	public boolean errorComputingAvalaibleAlternative();

	public boolean errorDeletingUserNews();

	public boolean errorDeletingUserMessage();

	public boolean errorResetPassword();

	public boolean errorGettingLatestEGolfStatus();

	public boolean errorNoStatusForEGolf();

	public boolean errorVehicleIsNotAnEGolf();

	public boolean errorUploadingPictureDamage();

	/**
	 * Codes 34 and 35 are warnings, not errors: isError gives false for them and ProcessErrorImpl
	 * returns true.
	 */
	public boolean warningCheckOutAlreadyDone();

	public boolean warningCheckInAlreadyDone();

	public boolean errorNoVehicleInStation();

	/**
	 * Fallback for any code that processError(Integer) does not list.
	 */
	public boolean error();

	public boolean errorConnection();

	public boolean errorNoConnection();

	public boolean noError();
}
