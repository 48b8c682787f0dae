package be.valrania.mymove.sdk.service.result;

/**
 * Codes reuse ErrorCode values as literals, e.g. 703 ERROR_USER_DISACTIVATE and 1502
 * ERROR_UUID_DEVICE_NOT_THE_SAME.
 */
public enum AuthenticationResult implements Result {

    ACCESS_GRANTED(0),
    ACCESS_DENIED(1),
    UserDisabled(703),
    WrongSecretResponse(704),
    EULAHasToBeAgreed(901),
    AccountDisabled(1402),
    PhoneUDIDHasToBeReset(1502),
    AppUDIDHasToBeReset(1600);

    private AuthenticationResult(int code) {
        this.code = code;
    }

    private int code;

    @Override
    public int getCode() {
        return code;
    }
}
