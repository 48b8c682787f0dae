/*
 * Turns SDK error codes into feedback for the user: bottom toasts shown through the held Context
 * or, for access problems, a callback on the hosting activity. There are two entry points.
 * processError(State) shows a message chosen for each code and returns nothing.
 * processError(Integer) sends each code to one overridable hook method and returns that hook's
 * boolean. In this class a hook returns true only for the codes that isError treats as non-errors,
 * so a subclass can override single hooks to change both the message and the result.
 */
package be.valrania.mymove.error;

import android.content.Context;
import android.widget.Toast;

import be.valrania.mymove.activity.interfaces.InterfaceKeyzeeActivity;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.utils.ErrorCode;
import be.valrania.mymove.utils.AndroidUtils;

import fr.europcar.tomycar.R;

public class ProcessErrorImpl implements ProcessError {

	/**
	 * Used to build toasts and, when it implements InterfaceKeyzeeActivity, as the target of
	 * access-denied callbacks.
	 */
	protected Context context;
	/**
	 * Toast length passed to most toasts; a few calls ignore it and choose their own.
	 */
	protected int duration;

	/**
	 * Defaults the toast length to Toast.LENGTH_SHORT.
	 */
	public ProcessErrorImpl(Context context) {
		this.context = context;
		this.duration = Toast.LENGTH_SHORT;
	}

	public ProcessErrorImpl(Context context, int duration) {
		this.context = context;
		this.duration = duration;
	}

	@Override
	public void processError(State state) {
		// A null state is ignored, and NO_ERROR shows nothing.
		if (state != null) {
			switch (state.getErrorCode()) {
			case ErrorCode.NO_ERROR:
				break;
			// All account problems go through accessDenied with the original state, so the
			// activity sees which code it was.
			case ErrorCode.ACCESS_DENIED:
			case ErrorCode.ERROR_USER_DISACTIVATE:
			case ErrorCode.ERROR_ACCOUNT_DISABLE:
				accessDenied(state);
				break;

			case ErrorCode.ERROR_SDK_EXCEPTION:
			case ErrorCode.ERROR_INVALID_PARAMETER:
			case ErrorCode.ERROR_INVALID_SERVER_RESULT:
				AndroidUtils.toastBottom(context, R.string.error_exception, duration).show();
				break;
			case ErrorCode.ERROR_NO_NETWORK:
				AndroidUtils.toastBottom(context, R.string.warning_not_connected, duration).show();
				break;
			case ErrorCode.ERROR_NETWORK:
			case ErrorCode.ERROR_NETWORK_TIMEOUT:
				AndroidUtils.toastBottom(context, R.string.error_connection, duration).show();
				break;
			// Always shown with Toast.LENGTH_LONG, whatever duration holds.
			case ErrorCode.ERROR_KEY_INVALID_STATUS:
				AndroidUtils.toastBottom(context, R.string.key_controller_state_incorrect, Toast.LENGTH_LONG).show();
				break;
			case ErrorCode.ERROR_OTHER_DEVICE_DETECTED_SINCE:
				otherDeviceDetectedSince(state);
				break;
			// Any other code shows the state's own message. If that message is null or empty, it
			// shows a generic text with the number instead, e.g. code 42 gives "Error: 42". This
			// toast is built without the duration field.
			default:
				String message = state.getMessage();
				if (message == null || message.equals("")) {
					AndroidUtils.toastBottom(context, "Error: " + state.getErrorCode()).show();
				} else {
					AndroidUtils.toastBottom(context, state.getMessage()).show();
				}
				break;
			}
		}
	}

	/**
	 * Only NO_ERROR, NO_ERROR_AND_FIRST_CONNECTION and the two check-in/check-out warnings count
	 * as non-errors; every other code, unknown ones included, is an error.
	 */
	@Override
	public boolean isError(int errorCode) {
		boolean result;
		// codes that are not treated as errors
		switch (errorCode) {
		case ErrorCode.NO_ERROR:
			result = false;
			break;
		case ErrorCode.NO_ERROR_AND_FIRST_CONNECTION:
			result = false;
			break;
		case ErrorCode.WARNING_CHECK_OUT_ALREADY_DONE:
			result = false;
			break;
		case ErrorCode.WARNING_CHECK_IN_ALREADY_DONE:
			result = false;
			break;
		default:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * The switch unboxes the Integer, so a null errorCode throws NullPointerException. Codes with
	 * no case here fall to error(), which shows the generic error toast and returns false.
	 */
	@Override
	public boolean processError(Integer errorCode) {
		boolean result;
		switch (errorCode) {
		case ErrorCode.NO_ERROR:
			result = noError();
			break;
		case ErrorCode.ACCESS_DENIED:
			// Wraps the bare code in a new State so that the activity callback gets the same type
			// as it does from processError(State).
			result = accessDenied(new State(errorCode));
			break;
		case ErrorCode.USER_ALREADY_HAS_A_BOOKING:
			result = userHasAlereadyBooking();
			break;
		case ErrorCode.VEHICLE_NOT_AVAILABLE:
			result = vehicleNotAvailable();
			break;
		case ErrorCode.START_DATE_AFTER_END_DATE:
			result = startDateAfterEndDate();
			break;
		case ErrorCode.START_DATE_BEFORE_NOW:
			result = startDateBeforeNow();
			break;
		case ErrorCode.DISTANCE_EQUAL_ZERO:
			result = distanceEqualsZero();
			break;
		case ErrorCode.BOOKING_NOT_ENOUGH_LONG:
			result = bookingNotEnoughLong();
			break;
		case ErrorCode.ERROR_ENDING_BOOKING:
			result = errorEndingBooking();
			break;
		case ErrorCode.ERROR_ADDING_DAMAGE:
			result = errorAddingDamage();
			break;
		case ErrorCode.ERROR_GETTING_LAST_NEWS:
			result = errorGettingLastNews();
			break;
		case ErrorCode.ERROR_GETTING_NEXT_BOOKINGS:
			result = errorGettingNextBooking();
			break;
		case ErrorCode.ERROR_GETTING_USER_PROFILE:
			result = errorGettingUserProfile();
			break;
		case ErrorCode.ERROR_GETTING_USER_VEHICLES:
			result = errorGettingUservehicle();
			break;
		case ErrorCode.ERROR_CREATING_BOOKING:
			result = errorCreatingBooking();
			break;
		case ErrorCode.ERROR_UPDATING_BOOKING:
			result = errorUpdatingBooking();
			break;
		case ErrorCode.ERROR_CANCELLING_BOOKING:
			result = errorCancellingBooking();
			break;
		case ErrorCode.ERROR_COMPUTING_NB_MINUTES_AVAILABLE_FOR_EXTEND:
			result = errorComputingNbrMinuteAvailableForExtend();
			break;
		case ErrorCode.ERROR_EXTENDING_BOOKING:
			result = errorExtendingBooking();
			break;
		case ErrorCode.NO_ERROR_AND_FIRST_CONNECTION:
			result = noErrorAndFistBooking();
			break;
		case ErrorCode.ERROR_UPDATING_IMEI:
			result = errorUpdatingImei();
			break;
		case ErrorCode.ERROR_DOING_INVENTORY:
			result = errorDoingInventory();
			break;
		case ErrorCode.ERROR_GETTING_USER_MESSAGES:
			result = errorGettingUserMessages();
			break;
		// These codes are answered by errorGettingUserMessages, which in this class returns false
		// without a toast.
		case ErrorCode.ERROR_GETTING_AVAILABLE_VEHICLES:
			result = errorGettingUserMessages();
			break;
		case ErrorCode.ERROR_COMPUTING_POSSIBLE_ALTERNATIVES:
			result = errorGettingUserMessages();
			break;
		case ErrorCode.ERROR_DELETING_USER_NEWS:
			result = errorGettingUserMessages();
			break;
		case ErrorCode.ERROR_DELETING_USER_MESSAGE:
			result = errorGettingUserMessages();
			break;
		case ErrorCode.ERROR_RESET_PASSWORD:
			result = errorResetPassword();
			break;
		case ErrorCode.ERROR_GETTING_LATEST_E_GOLF_STATUS:
			result = errorGettingLatestEGolfStatus();
			break;
		case ErrorCode.ERROR_NO_STATUS_FOR_E_GOLF:
			result = errorNoStatusForEGolf();
			break;
		case ErrorCode.ERROR_VEHICLE_IS_NOT_AN_E_GOLF:
			result = errorVehicleIsNotAnEGolf();
			break;
		case ErrorCode.ERROR_UPLOADING_PICTURE_DAMAGE:
			result = errorUploadingPictureDamage();
			break;
		case ErrorCode.WARNING_CHECK_OUT_ALREADY_DONE:
			result = warningCheckOutAlreadyDone();
			break;
		case ErrorCode.WARNING_CHECK_IN_ALREADY_DONE:
			result = warningCheckInAlreadyDone();
			break;
		// Unknown codes end in error(), so unless error() is overridden they produce the generic
		// toast and false.
		default:
			result = error();
			break;
		}
		return result;
	}

	/**
	 * Returns true, which marks success to callers of processError(Integer).
	 */
	@Override
	public boolean noError() {
		return true;
	}

	/**
	 * The callback runs only when the Context is an InterfaceKeyzeeActivity; otherwise nothing is
	 * shown. Returns false either way.
	 */
	@Override
	public boolean accessDenied(State state) {
		if (context instanceof InterfaceKeyzeeActivity) {
			((InterfaceKeyzeeActivity) context).accessDeniedState(state);
		}
		return false;
	}

	/**
	 * Handled the same way as access denied: the state goes to the same activity callback.
	 */
	@Override
	public boolean otherDeviceDetectedSince(State state) {
		if (context instanceof InterfaceKeyzeeActivity) {
			((InterfaceKeyzeeActivity) context).accessDeniedState(state);
		}
		return false;
	}

	@Override
	public boolean userHasAlereadyBooking() {
		return false;
	}

	@Override
	public boolean vehicleNotAvailable() {
		return false;
	}

	@Override
	public boolean startDateAfterEndDate() {
		return false;
	}

	@Override
	public boolean startDateBeforeNow() {
		return false;
	}

	@Override
	public boolean distanceEqualsZero() {
		return false;
	}

	@Override
	public boolean bookingNotEnoughLong() {
		return false;
	}

	@Override
	public boolean errorEndingBooking() {
		return false;
	}

	@Override
	public boolean errorAddingDamage() {
		AndroidUtils.toastBottom(context, R.string.error_adding_damage, duration).show();
		return false;
	}

	@Override
	public boolean errorGettingLastNews() {
		return false;
	}

	@Override
	public boolean errorGettingNextBooking() {
		AndroidUtils.toastBottom(context, R.string.error_getting_next_booking, duration).show();
		return false;
	}

	@Override
	public boolean errorGettingUserProfile() {
		AndroidUtils.toastBottom(context, R.string.error_getting_user_profile, duration).show();
		return false;
	}

	@Override
	public boolean errorGettingUservehicle() {
		AndroidUtils.toastBottom(context, R.string.error_getting_user_vehicles, duration).show();
		return false;
	}

	@Override
	public boolean errorCreatingBooking() {
		return false;
	}

	@Override
	public boolean errorUpdatingBooking() {
		return false;
	}

	@Override
	public boolean errorCancellingBooking() {
		AndroidUtils.toastBottom(context, R.string.error_cancelling_booking, duration).show();
		return false;
	}

	@Override
	public boolean errorComputingNbrMinuteAvailableForExtend() {
		return false;
	}

	@Override
	public boolean errorExtendingBooking() {
		return false;
	}

	/**
	 * Returns true because a first connection is a success, which matches isError.
	 */
	@Override
	public boolean noErrorAndFistBooking() {
		return true;
	}

	@Override
	public boolean errorImeiNotTheSame() {
		return false;
	}

	@Override
	public boolean errorUpdatingImei() {
		return false;
	}

	@Override
	public boolean errorDoingInventory() {
		return false;
	}

	@Override
	public boolean errorGettingUserMessages() {
		return false;
	}

	@Override
	public boolean errorGettingAvalaibleVehicle() {
		return false;
	}

	@Override
	public boolean errorComputingAvalaibleAlternative() {
		return false;
	}

	@Override
	public boolean errorDeletingUserNews() {
		return false;
	}

	@Override
	public boolean errorDeletingUserMessage() {
		return false;
	}

	@Override
	public boolean errorResetPassword() {
		AndroidUtils.toastBottom(context, R.string.error_reset_password, duration).show();
		return false;
	}

	@Override
	public boolean errorGettingLatestEGolfStatus() {
		return false;
	}

	@Override
	public boolean errorNoStatusForEGolf() {
		return false;
	}

	@Override
	public boolean errorVehicleIsNotAnEGolf() {
		return false;
	}

	@Override
	public boolean errorUploadingPictureDamage() {
		AndroidUtils.toastBottom(context, R.string.error_uploading_picture_damage, duration).show();
		return false;
	}

	/**
	 * Warnings show a toast but return true, since isError does not count them as errors.
	 */
	@Override
	public boolean warningCheckOutAlreadyDone() {
		AndroidUtils.toastBottom(context, R.string.error_check_out_already_done, duration).show();
		return true;
	}

	@Override
	public boolean warningCheckInAlreadyDone() {
		AndroidUtils.toastBottom(context, R.string.error_check_out_already_done, duration).show();
		return true;
	}

	@Override
	public boolean errorNoVehicleInStation() {
		return false;
	}

	/**
	 * Not part of ProcessError, so it is reachable only through this class type, and no dispatch
	 * here calls it.
	 */
	public boolean errorUserInvalid() {
		return false;
	}

	@Override
	public boolean error() {
		AndroidUtils.toastBottom(context, R.string.error, duration).show();
		return false;
	}

	/**
	 * Shows the same text as the network cases of processError(State), but neither processError
	 * method calls it.
	 */
	@Override
	public boolean errorConnection() {
		AndroidUtils.toastBottom(context, R.string.error_connection, duration).show();
		return false;
	}

	/**
	 * Uses a different string from the ERROR_NO_NETWORK branch of processError(State).
	 */
	@Override
	public boolean errorNoConnection() {
		AndroidUtils.toastBottom(context, R.string.error_no_connection, duration).show();
		return false;
	}

}
