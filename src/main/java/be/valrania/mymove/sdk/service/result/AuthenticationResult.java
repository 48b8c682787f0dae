/*
 * Ties each authentication outcome to a fixed ErrorCode number that callers read through
 * Result.getCode.
 */
package be.valrania.mymove.sdk.service.result;

import be.valrania.mymove.sdk.utils.ErrorCode;

/**
 * Codes reuse ErrorCode values, e.g. 703 ERROR_USER_DISACTIVATE and 1502
 * ERROR_UUID_DEVICE_NOT_THE_SAME.
 */
public enum AuthenticationResult implements Result {

    /**
     * The only constant with code 0, so getCode() == 0 identifies a granted access.
     */
    ACCESS_GRANTED(ErrorCode.NO_ERROR),
    ACCESS_DENIED(ErrorCode.ACCESS_DENIED),
    UserDisabled(ErrorCode.ERROR_USER_DISACTIVATE),
    WrongSecretResponse(ErrorCode.ERROR_USER_WRONG_SECRET_RESPONSE),
    EULAHasToBeAgreed(ErrorCode.ERROR_LEGAL_NOTICE_HAS_TO_BE_AGREED),
    AccountDisabled(ErrorCode.ERROR_ACCOUNT_DISABLE),
    PhoneUDIDHasToBeReset(ErrorCode.ERROR_UUID_DEVICE_NOT_THE_SAME),
    AppUDIDHasToBeReset(ErrorCode.ERROR_UUID_APP_NOT_THE_SAME);

    /**
     * Runs once per constant when the enum is loaded, and nothing else in the enum writes code, so
     * each value stays fixed afterwards.
     */
    private AuthenticationResult(int code) {
        this.code = code;
    }

    private int code;

    @Override
    public int getCode() {
        return code;
    }
}
