package be.valrania.mymove.error;

import android.content.Context;
import android.widget.Toast;

import be.valrania.mymove.activity.interfaces.InterfaceKeyzeeActivity;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.utils.AndroidUtils;

import fr.europcar.tomycar.R;

/**
 * Default handling. It shows bottom toasts and forwards access problems to the hosting activity
 * when that activity implements InterfaceKeyzeeActivity.
 */
public class ProcessErrorImpl implements ProcessError {

	protected Context context;
	protected int duration;

	/**
	 * Toasts default to Toast.LENGTH_SHORT unless another duration is given.
	 */
	public ProcessErrorImpl(Context context) {
		this.context = context;
		this.duration = Toast.LENGTH_SHORT;
	}

	public ProcessErrorImpl(Context context, int duration) {
		this.context = context;
		this.duration = duration;
	}

	/**
	 * Uses a different code set than processError(Integer): 1, 703, 1402 and the 20000 range. A
	 * null state is ignored, and code 0 shows nothing.
	 */
	@Override
	public void processError(State state) {
		if (state != null) {
			switch (state.getErrorCode()) {
			case 0:
				break;
			case 1:
			// All three codes go through the access denied callback.
			case 703:
			case 1402:
				accessDenied(state);
				break;

			case 20000:
			case 20001:
			case 20002:
				AndroidUtils.toastBottom(context, R.string.error_exception, duration).show();
				break;
			case 20100:
				AndroidUtils.toastBottom(context, R.string.warning_not_connected, duration).show();
				break;
			case 20101:
			case 20102:
				AndroidUtils.toastBottom(context, R.string.error_connection, duration).show();
				break;
			case 20200:
				// Always Toast.LENGTH_LONG, whatever duration was set.
				AndroidUtils.toastBottom(context, R.string.key_controller_state_incorrect, Toast.LENGTH_LONG).show();
				break;
			case 20300:
				// Forwarded to the same activity callback as access denied.
				otherDeviceDetectedSince(state);
				break;
			default:
				// Unknown codes show the state's message, or "Error: <code>" when it is null or
				// empty. These two toasts are not given duration.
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

	@Override
	public boolean isError(int errorCode) {
		boolean result;
		// codes that are not treated as errors
		switch (errorCode) {
		case 0:
			result = false;
			break;
		case 19:
			result = false;
			break;
		case 34:
			result = false;
			break;
		case 35:
			result = false;
			break;
		default:
			result = true;
			break;
		}
		return result;
	}

	@Override
	public boolean processError(Integer errorCode) {
		boolean result;
		switch (errorCode) {
		case 0:
			result = noError();
			break;
		case 1:
			// accessDenied takes a State, so the bare code is wrapped in one.
			result = accessDenied(new State(errorCode));
			break;
		case 2:
			result = userHasAlereadyBooking();
			break;
		case 3:
			result = vehicleNotAvailable();
			break;
		case 4:
			result = startDateAfterEndDate();
			break;
		case 5:
			result = startDateBeforeNow();
			break;
		case 6:
			result = distanceEqualsZero();
			break;
		case 7:
			result = bookingNotEnoughLong();
			break;
		case 8:
			result = errorEndingBooking();
			break;
		case 9:
			result = errorAddingDamage();
			break;
		case 10:
			result = errorGettingLastNews();
			break;
		case 11:
			result = errorGettingNextBooking();
			break;
		case 12:
			result = errorGettingUserProfile();
			break;
		case 13:
			result = errorGettingUservehicle();
			break;
		case 14:
			result = errorCreatingBooking();
			break;
		case 15:
			result = errorUpdatingBooking();
			break;
		case 16:
			result = errorCancellingBooking();
			break;
		case 17:
			result = errorComputingNbrMinuteAvailableForExtend();
			break;
		case 18:
			result = errorExtendingBooking();
			break;
		case 19:
			result = noErrorAndFistBooking();
			break;
		case 21:
			result = errorUpdatingImei();
			break;
		case 22:
			result = errorDoingInventory();
			break;
		// Codes 23 to 27 all go to errorGettingUserMessages. Unlisted codes such as 20, 28 and 36
		// fall to error().
		case 23:
			result = errorGettingUserMessages();
			break;
		case 24:
			result = errorGettingUserMessages();
			break;
		case 25:
			result = errorGettingUserMessages();
			break;
		case 26:
			result = errorGettingUserMessages();
			break;
		case 27:
			result = errorGettingUserMessages();
			break;
		case 29:
			result = errorResetPassword();
			break;
		case 30:
			result = errorGettingLatestEGolfStatus();
			break;
		case 31:
			result = errorNoStatusForEGolf();
			break;
		case 32:
			result = errorVehicleIsNotAnEGolf();
			break;
		case 33:
			result = errorUploadingPictureDamage();
			break;
		case 34:
			result = warningCheckOutAlreadyDone();
			break;
		case 35:
			result = warningCheckInAlreadyDone();
			break;
		default:
			result = error();
			break;
		}
		return result;
	}

	@Override
	public boolean noError() {
		return true;
	}

	@Override
	public boolean accessDenied(State state) {
		// Only an activity context implementing InterfaceKeyzeeActivity is notified; any other
		// context shows nothing. Returns false either way.
		if (context instanceof InterfaceKeyzeeActivity) {
			((InterfaceKeyzeeActivity) context).accessDeniedState(state);
		}
		return false;
	}

	@Override
	public boolean otherDeviceDetectedSince(State state) {
		if (context instanceof InterfaceKeyzeeActivity) {
			((InterfaceKeyzeeActivity) context).accessDeniedState(state);
		}
		return false;
	}

	/**
	 * Handlers that only return false show nothing. The caller gets just the false result.
	 */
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
		// Toast handlers show their message and still return false.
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

	@Override
	public boolean warningCheckOutAlreadyDone() {
		// A warning toast that still returns true, like a success.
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

	public boolean errorUserInvalid() {
		return false;
	}

	@Override
	public boolean error() {
		AndroidUtils.toastBottom(context, R.string.error, duration).show();
		return false;
	}

	@Override
	public boolean errorConnection() {
		// Same text as codes 20101 and 20102 in processError(State).
		AndroidUtils.toastBottom(context, R.string.error_connection, duration).show();
		return false;
	}

	@Override
	public boolean errorNoConnection() {
		AndroidUtils.toastBottom(context, R.string.error_no_connection, duration).show();
		return false;
	}

}
