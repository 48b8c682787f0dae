/*
 * Drives the login screen: it reads the username and password fields and authenticates through the
 * service. It then runs a second AsyncAuthenticate step and ends in loginSuccess or a
 * change-password dialog. Forgotten passwords, terms acceptance and device identifier resets each
 * open a dialog fragment whose Parcelable listener, an inner class here, starts the next request
 * when the dialog is validated. Results come back through listener inner classes that toggle the
 * loading dialog and re-enable the login button on failure. The shared lastUser object carries the
 * credentials across every step, and the extras built by initLogin can open one of these dialogs
 * when the screen starts.
 */
package be.valrania.mymove.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import be.valrania.mymove.activity.subclass.KeyzeeActivityNoMenu;
import be.valrania.mymove.application.KeyzeeApplication;
import be.valrania.mymove.cache.AppCache;
import be.valrania.mymove.pojo.AppUser;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.listener.AuthenticateListener;
import be.valrania.mymove.sdk.service.listener.ResetPasswordListener;
import be.valrania.mymove.sdk.service.listener.SecretQuestionListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeTermsAndConditions;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUser;
import be.valrania.mymove.sdk.utils.ErrorCode;
import be.valrania.mymove.service.AuthenticatePublicListener;
import be.valrania.mymove.service.ChangePasswordListener;
import be.valrania.mymove.service.impl.AsyncAuthenticate;
import be.valrania.mymove.service.impl.AsyncChangePassword;
import be.valrania.mymove.utils.AndroidInternetUtils;
import be.valrania.mymove.utils.AndroidUtils;
import be.valrania.mymove.widget.DialogAskText;
import be.valrania.mymove.widget.DialogChangePassword;
import be.valrania.mymove.widget.DialogConditions;
import be.valrania.mymove.widget.DialogQuestionBase;
import be.valrania.mymove.widget.DialogResetUDID;

import fr.europcar.tomycar.R;

import java.io.Serializable;

public class Login extends KeyzeeActivityNoMenu {
    /**
     * Fragment tags used both to show each dialog and to dismiss them together in onPause; a
     * dialog shown under a tag left out of that list would not be closed there.
     */
    private static final String DIALOG_CHANGE_PASSWORD = "changePasswordDialog";
    private static final String DIALOG_ASK_LOGIN = "DialogAskLogin";
    private static final String DIALOG_LOST_PASSWORD = "DialogLostPassword";
    private static final String DIALOG_CONDITIONS = "DialogConditions";
    private static final String DIALOG_UUID_RESET = "uuidResetDialog";

    /**
     * Intent extra keys written by initLogin and read back in initValue, so both sides must use
     * these same constants.
     */
    public static final String KEY_SECRET_QUESTION = "key_secret_question";
    public static final String KEY_STATE = "key_state";
    public static final String KEY_TC = "key_tc";

    private View linkForgotPassword;
    private Button btnLogin;
    private EditText fieldUsername;
    private EditText fieldUserPassword;
    /**
     * Created once in initView, then shown and hidden only through loadingMode and
     * loadingCompleteMode.
     */
    protected ProgressDialog progressDialog;

    /**
     * Adds each extra only when its argument is non-null, so initValue finds the key absent rather
     * than mapped to null. For example, initLogin(ctx, null, null, "q") carries only
     * KEY_SECRET_QUESTION.
     */
    public static Intent initLogin(Context ctxt, State state, KeyzeeTermsAndConditions tc, String secretQuestion) {
        Intent result = new Intent().setClass(ctxt, Login.class);
        if (state != null) {
            result = result.putExtra(KEY_STATE, state);
        }
        if (secretQuestion != null) {
            result = result.putExtra(KEY_SECRET_QUESTION, secretQuestion);
        }
        if (tc != null) {
            result = result.putExtra(KEY_TC, (Serializable) tc);
        }
        return result;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes every tagged dialog when the screen leaves the foreground, then re-enables the
        // login button, which an open dialog flow may have left disabled.
        dismissFragments(DIALOG_CHANGE_PASSWORD, DIALOG_ASK_LOGIN, DIALOG_LOST_PASSWORD, DIALOG_CONDITIONS, DIALOG_UUID_RESET);
        enableButton();
    }

    @Override
    public void initView() {
        setContentView(R.layout.l_login);
        // The null check keeps a single progress dialog per activity instance if initView runs
        // again; it is made non-cancelable so the user cannot close it while a request is pending.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.dialog_loading));
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        fieldUsername = (EditText) findViewById(R.id.fieldUserName);
        fieldUserPassword = (EditText) findViewById(R.id.fieldUserPassword);
        fieldUserPassword.setTypeface(((KeyzeeApplication) getApplicationContext()).getMainFont());
        fieldUserPassword.setTransformationMethod(new PasswordTransformationMethod());
        btnLogin = (Button) findViewById(R.id.buttonLogin);
        linkForgotPassword = findViewById(R.id.login_help);
    }

    @Override
    public void initListener() {
        super.initListener();
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });
        linkForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgotPasswordClicked();
            }
        });
    }

    @Override
    public void initValue() {
        super.initValue();
        // The cache must be set before getLastUser is read further down.
        cache = AppCache.getInstance(getApplicationContext());
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            State state = extras.getParcelable(KEY_STATE);
            // An access-denied or other-device state ends setup here, so the fields stay empty and
            // no dialog is opened from the extras.
            if (accessDeniedState(state)) {
                return;
            }
        }
        lastUser = cache.getLastUser();
        // A cached user that is not logged in is replaced by a blank AppUser, so its stored login
        // and password are not put into the fields.
        if (lastUser == null || !lastUser.isLogged()) {
            lastUser = new AppUser();
        }
        // A pending password reset takes priority over any error code in the extras; the state's
        // code picks a dialog only when no reset is needed.
        if (lastUser.isNeedToResetPassword()) {
            displayChangePassword();
        } else if (extras != null && !extras.isEmpty()) {
            State state = extras.getParcelable(KEY_STATE);
            if (state != null) {
                // Each case opens at most one dialog; any other code opens none and setup goes on
                // to fill the fields.
                switch (state.getErrorCode()) {
                    case ErrorCode.NO_ERROR_AND_FIRST_CONNECTION:
                        displayChangePassword();
                        break;
                    case ErrorCode.ERROR_LEGAL_NOTICE_HAS_TO_BE_AGREED:
                        if (extras != null && !extras.isEmpty()) {
                            // If no terms were passed, displayEULAPopup skips the dialog and calls
                            // authenticate with lastUser's current credentials.
                            KeyzeeTermsAndConditions tc = extras.getParcelable(KEY_TC);
                            displayEULAPopup(tc, true);
                        }
                        break;
                    case ErrorCode.ERROR_UUID_DEVICE_NOT_THE_SAME:
                    case ErrorCode.ERROR_UUID_APP_NOT_THE_SAME:
                        if (extras != null && !extras.isEmpty()) {
                            // The secret question from initLogin goes to the reset dialog; it is
                            // null if the caller gave none.
                            displayUpdateUDIDPopup(extras.getString(KEY_SECRET_QUESTION));
                        }
                        break;
                }
            }
        }
        // Fills the fields from lastUser, which is blank for a user that was not logged in.
        fieldUsername.setText(lastUser.getLogin());
        fieldUserPassword.setText(lastUser.getPassword());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onForgotPasswordClicked() {
        displayAskLogin();
    }

    /**
     * Both fields are trimmed and the username is checked first, so with both empty only the
     * username toast appears. For " bob " and "pw", login becomes "bob" and authenticate runs; a
     * logged-in lastUser is reused, otherwise a new AppUser receives the credentials.
     */
    public void onLoginClicked() {
        String login = fieldUsername.getText().toString().trim();
        String password = fieldUserPassword.getText().toString().trim();
        if (login.length() > 0) {
            if (password.length() > 0) {
                if (lastUser == null || !lastUser.isLogged()) {
                    lastUser = new AppUser();
                }
                lastUser.setLogin(login);
                lastUser.setPassword(password);
                authenticate();
            } else {
                AndroidUtils.toastCenter(getApplicationContext(), R.string.login_userpassword_empty).show();
            }
        } else {
            AndroidUtils.toastCenter(getApplicationContext(), R.string.login_error_username_empty).show();
        }
    }

    /**
     * The null check lets this run even if the button has not been looked up yet; enableButton
     * does the same.
     */
    private void disableButton() {
        if (btnLogin != null) {
            btnLogin.setEnabled(false);
        }
    }

    private void enableButton() {
        if (btnLogin != null) {
            btnLogin.setEnabled(true);
        }
    }

    /**
     * @see AuthenticateListenerImpl
     */
    private void authenticate() {
        // When offline nothing happens: no request, no loading dialog, and the button stays
        // enabled. The result arrives in AuthenticateListenerImpl, whose onAuthenticated continues
        // with authenticatePublic.
        if (AndroidInternetUtils.isConnected(getApplicationContext(), true)) {
            service.authenticate(lastUser.getLogin(), lastUser.getPassword(), new AuthenticateListenerImpl());
            changeLoading(true);
            disableButton();
        }
    }

    /**
     * @see AuthenticateListenerImpl
     */
    private void authenticate(String newUdid, String response) {
        // Sends the login with the two values entered in the device reset dialog, called from
        // ListenerUpdateUuid; lastUser's stored password is not sent by this overload.
        if (AndroidInternetUtils.isConnected(getApplicationContext(), true)) {
            service.authenticate(lastUser.getLogin(), newUdid, response, new AuthenticateListenerImpl());
            changeLoading(true);
            disableButton();
        }
    }

    /**
     * @see AuthenticateListenerImpl
     */
    protected void authenticate(KeyzeeTermsAndConditions tc) {
        // Retries the service login with the accepted terms, called from ListenerDialogCondition
        // when the terms came from the service login.
        if (AndroidInternetUtils.isConnected(getApplicationContext(), true)) {
            service.authenticate(lastUser.getLogin(), lastUser.getPassword(), tc, new AuthenticateListenerImpl());
            changeLoading(true);
            disableButton();
        }
    }

    /**
     * @see AuthenticatePublicListenerImpl
     */
    private void authenticatePublic() {
        // Second authentication step, run after the service login succeeds; it passes null as the
        // terms id and reports to AuthenticatePublicListenerImpl.
        if (AndroidInternetUtils.isConnected(getApplicationContext(), true)) {
            AsyncAuthenticate async = new AsyncAuthenticate(getApplicationContext(), lastUser.getLogin(), lastUser.getPassword(), null, new AuthenticatePublicListenerImpl());
            async.execute();
            changeLoading(true);
            disableButton();
        }
    }

    /**
     * @see AuthenticatePublicListenerImpl
     */
    private void authenticatePublic(KeyzeeTermsAndConditions tc) {
        if (AndroidInternetUtils.isConnected(getApplicationContext(), true)) {
            // Same as authenticatePublic() but sends the accepted terms' id, or null when tc is
            // null.
            AsyncAuthenticate async = new AsyncAuthenticate(getApplicationContext(), lastUser.getLogin(), lastUser.getPassword(), tc == null ? null : tc.getId(), new AuthenticatePublicListenerImpl());
            async.execute();
            changeLoading(true);
            disableButton();
        }
    }

    /**
     * Returns true only for ACCESS_DENIED and ERROR_OTHER_DEVICE_DETECTED_SINCE, after clearing
     * the cache and informing the user; a null state or any other code returns false and leaves
     * the cache alone.
     */
    @Override
    public boolean accessDeniedState(State state) {
        if (state != null) {
            switch (state.getErrorCode()) {
                case ErrorCode.ACCESS_DENIED:
                    cleanCache(false);
                    AndroidUtils.toastBottom(getApplicationContext(), R.string.error_access_denied).show();
                    return true;
                case ErrorCode.ERROR_OTHER_DEVICE_DETECTED_SINCE:
                    cleanCache(true);
                    displayOtherPhoneDetected();
                    return true;
            }
        }
        return false;
    }

    private void displayUpdateUDIDPopup(String secretQuestion) {
        DialogResetUDID dial = new DialogResetUDID();
        Bundle bundle = new Bundle();
        bundle.putString("secretQuestion", secretQuestion);
        // The listener travels in the fragment arguments so the dialog can call back into this
        // activity when it is validated or cancelled.
        bundle.putParcelable("listener", new ListenerUpdateUuid());
        dial.setArguments(bundle);
        dial.show(getSupportFragmentManager(), DIALOG_UUID_RESET);
    }

    protected void displayOtherPhoneDetected() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.dialog_account_disconnect_confirm);

        // The dialog can be closed only with OK, whose handler adds no action of its own.
        builder.setCancelable(false).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void displayChangePassword() {
        DialogChangePassword dial = new DialogChangePassword();
        Bundle bundle = new Bundle();
        // ListenerChangePassword starts the password change when this dialog is validated.
        bundle.putParcelable("listener", new ListenerChangePassword());
        dial.setArguments(bundle);
        dial.show(getSupportFragmentManager(), DIALOG_CHANGE_PASSWORD);
    }

    protected void displayEULAPopup(KeyzeeTermsAndConditions tc, boolean isprivateAuth) {
        // A null tc skips the dialog and goes straight to the service authenticate, whatever
        // isprivateAuth is.
        if (tc != null) {
            DialogConditions dial = new DialogConditions();
            Bundle bundle = new Bundle();
            dial.setArguments(bundle);
            // The terms arrive as HTML; fromHtml(...).toString() drops the markup and keeps the
            // plain text for the dialog.
            bundle.putString("condition", Html.fromHtml(tc.getTermsAndConditions()).toString());
            bundle.putParcelable("listener", new ListenerDialogCondition(tc, isprivateAuth));
            dial.show(getSupportFragmentManager(), DIALOG_CONDITIONS);
        } else {
            authenticate();
        }
    }

    private void displayPasswordForgottenPopup(String login, String secretQuestion) {
        // When offline no dialog appears, so the forgotten-password flow stops after the secret
        // question was fetched.
        if (AndroidInternetUtils.isConnected(getApplicationContext(), true)) {
            DialogAskText dialog = new DialogAskText();
            Bundle bundle = new Bundle();
            dialog.setArguments(bundle);
            bundle.putString("message", secretQuestion);
            bundle.putParcelable("listener", new ListenerSecretQuestion(login));
            dialog.show(getSupportFragmentManager(), DIALOG_LOST_PASSWORD);
        }
    }

    private void displayAskLogin() {
        if (AndroidInternetUtils.isConnected(getApplicationContext(), true)) {
            DialogAskText dialog = new DialogAskText();
            Bundle bundle = new Bundle();
            bundle.putString("message", getString(R.string.dialog_forgot_password_message));
            // Prefills the dialog with the trimmed content of the username field.
            bundle.putString("fieldValue", fieldUsername.getText().toString().trim());
            // Stored with putSerializable, which ListenerAskLogin supports by implementing
            // Serializable; the other dialogs store their listeners with putParcelable.
            bundle.putSerializable("listener", new ListenerAskLogin());
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), DIALOG_ASK_LOGIN);
            // The button stays disabled until onCancel or a failure callback re-enables it.
            disableButton();
        }
    }


    /**
     * Handles the login typed in the forgot-password dialog by asking the service for that user's
     * secret question; it keeps no fields, so the Parcel constructor reads nothing.
     */
    private class ListenerAskLogin extends DialogQuestionBase.DialogListener<ListenerAskLogin> implements Serializable {

        public ListenerAskLogin() {
        }

        public ListenerAskLogin(Parcel in) {
        }

        @Override
        public boolean onValidate(DialogQuestionBase dialog) {
            if (AndroidInternetUtils.isConnected(getApplicationContext(), true)) {
                String login = ((DialogAskText) dialog).getResult().trim();
                // check returns true for null or empty text, so the request goes out only for a
                // non-empty trimmed login; "  " trims to "" and shows the error toast instead,
                // returning false.
                if (!check(login)) {
                    service.getUserSecretQuestion(login, new SecretQuestionListenerImpl());
                    changeLoading(true);
                    return true;
                } else {
                    AndroidUtils.toastBottom(Login.this, R.string.login_help_error_login).show();
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        public void onCancel(DialogQuestionBase dialog) {
            enableButton();
        }

        @Override
        public Parcelable.Creator<ListenerAskLogin> getCreator() {
            return new Parcelable.Creator<ListenerAskLogin>() {

                @Override
                public ListenerAskLogin[] newArray(int size) {
                    return new ListenerAskLogin[size];
                }

                @Override
                public ListenerAskLogin createFromParcel(Parcel source) {
                    return new ListenerAskLogin(source);
                }
            };
        }

    }

    /**
     * Receives the secret question and opens the answer dialog for the same login; onProcessDone
     * hides the loading dialog, and failures report the state and re-enable the button.
     */
    private class SecretQuestionListenerImpl implements SecretQuestionListener {

        @Override
        public void onSecretQuestion(String login, String secretQuestion) {
            displayPasswordForgottenPopup(login, secretQuestion);
        }

        @Override
        public void onProcessDone() {
            changeLoading(false);
        }

        @Override
        public void onAccesDenied(State state) {
            getProcessError().processError(state);
            enableButton();

        }

        @Override
        public void onError(State state) {
            getProcessError().processError(state);
            enableButton();
        }
    }

    /**
     * Carries the login from the question step to the answer step; login is the one field this
     * class writes to and reads from the parcel.
     */
    private class ListenerSecretQuestion extends DialogQuestionBase.DialogListener<ListenerSecretQuestion> {

        private String login;

        public ListenerSecretQuestion(String login) {
            this.login = login;
        }

        public ListenerSecretQuestion(Parcel in) {
            login = in.readString();
        }

        @Override
        public boolean onValidate(DialogQuestionBase dialog) {
            if (AndroidInternetUtils.isConnected(getApplicationContext(), true)) {
                String secretResponse = ((DialogAskText) dialog).getResult().trim();
                // An empty trimmed answer shows a toast and returns false without sending any
                // request.
                if (!secretResponse.equals("")) {
                    service.resetPassword(login, secretResponse, new ResetPasswordListenerImpl());
                    changeLoading(true);
                    disableButton();
                    return true;
                } else {
                    AndroidUtils.toastBottom(Login.this, R.string.dialog_change_udid_secret_response_empty).show();
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        public void onCancel(DialogQuestionBase dialog) {
            enableButton();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(login);
        }

        @Override
        public Parcelable.Creator<ListenerSecretQuestion> getCreator() {
            return new Parcelable.Creator<ListenerSecretQuestion>() {

                @Override
                public ListenerSecretQuestion[] newArray(int size) {
                    return new ListenerSecretQuestion[size];
                }

                @Override
                public ListenerSecretQuestion createFromParcel(Parcel source) {
                    return new ListenerSecretQuestion(source);
                }
            };
        }
    }

    /**
     * A successful reset only shows a confirmation toast and re-enables the button, leaving the
     * user on this screen.
     */
    private class ResetPasswordListenerImpl implements ResetPasswordListener {

        @Override
        public void onResetPassword() {
            AndroidUtils.toastBottom(Login.this, R.string.dialog_forgot_password_validation).show();
            enableButton();
        }

        @Override
        public void onProcessDone() {
            changeLoading(false);
        }

        @Override
        public void onAccesDenied(State state) {
            getProcessError().processError(state);
            enableButton();
        }

        @Override
        public void onError(State state) {
            getProcessError().processError(state);
            enableButton();
        }
    }


    /**
     * isPrivateAuth picks the retry after the terms are accepted: true retries the service login
     * with authenticate(tc), false retries AsyncAuthenticate with authenticatePublic(tc).
     */
    protected class ListenerDialogCondition extends DialogQuestionBase.DialogListener<ListenerDialogCondition> {

        private KeyzeeTermsAndConditions tc;
        private boolean isPrivateAuth;

        public ListenerDialogCondition(Parcel in) {
            // Reads tc first and then the flag, the same order writeToParcel writes them; the flag
            // travels as 1 or 0.
            tc = in.readParcelable(KeyzeeTermsAndConditions.class.getClassLoader());
            isPrivateAuth = in.readInt() == 1;
        }

        public ListenerDialogCondition(KeyzeeTermsAndConditions tc, boolean isprivateAuth) {
            this.tc = tc;
            this.isPrivateAuth = isprivateAuth;
        }

        @Override
        public boolean onValidate(DialogQuestionBase dialog) {
            boolean result = true;
            // When offline the method returns false and sends nothing.
            if (AndroidInternetUtils.isConnected(getApplicationContext(), true)) {
                if (isPrivateAuth) {
                    authenticate(tc);
                } else {
                    authenticatePublic(tc);
                }
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public void onCancel(DialogQuestionBase dialog) {
            enableButton();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(tc, 0);
            dest.writeInt(isPrivateAuth ? 1 : 0);
        }

        @Override
        public Parcelable.Creator<ListenerDialogCondition> getCreator() {
            return new Parcelable.Creator<ListenerDialogCondition>() {

                @Override
                public ListenerDialogCondition[] newArray(int size) {
                    return new ListenerDialogCondition[size];
                }

                @Override
                public ListenerDialogCondition createFromParcel(Parcel source) {
                    return new ListenerDialogCondition(source);
                }
            };
        }

    }


    /**
     * Outcome of the service login: success chains to authenticatePublic, while terms or
     * device-reset requests open their dialogs and re-enable the button.
     */
    private class AuthenticateListenerImpl implements AuthenticateListener {

        @Override
        public void onAuthenticated(KeyzeeUser keyzeeUser, boolean outOfSync, boolean otherDeviceDetectedSince) {
            // Marks the user logged and saves the returned user before starting
            // authenticatePublic; the login button stays disabled through that second step.
            lastUser.setLogged(true);
            saveUser(keyzeeUser);
            authenticatePublic();
        }

        @Override
        public void onProcessDone() {
            changeLoading(false);
        }

        @Override
        public void onAccesDenied(State state) {
            AndroidUtils.toastBottom(getApplicationContext(), R.string.error_access_denied).show();
            enableButton();
        }

        @Override
        public void onSecretResponseRequest(State state, String secretQuestion) {
            // Opens the device reset dialog with the question, then re-enables the button since
            // this request has finished.
            displayUpdateUDIDPopup(secretQuestion);
            enableButton();
        }

        @Override
        public void onNeedToAcceptTc(State state, KeyzeeTermsAndConditions tc) {
            displayEULAPopup(tc, true);
            enableButton();
        }

        @Override
        public void onError(State state) {
            getProcessError().processError(state);
            enableButton();
        }
    }

    /**
     * Reads the two entries of the device reset dialog and retries the login with them; it keeps
     * no fields, so the Parcel constructor reads nothing.
     */
    private class ListenerUpdateUuid extends DialogQuestionBase.DialogListener<ListenerUpdateUuid> {

        public ListenerUpdateUuid() {
        }

        public ListenerUpdateUuid(Parcel in) {
        }

        @Override
        public boolean onValidate(DialogQuestionBase dialog) {
            DialogResetUDID dial = (DialogResetUDID) dialog;
            String password = dial.getPassword();
            String response = dial.getResponse();
            // The password is checked before the response, so at most one toast is shown. The
            // method returns true whether or not a request was sent. authenticate shows the loading
            // dialog only when it sends the request.
            if (!password.equals("")) {
                if (!response.equals("")) {
                    authenticate(password, response);
                } else {
                    AndroidUtils.toastCenter(getApplicationContext(), R.string.dialog_change_udid_secret_response_empty).show();
                }
            } else {
                AndroidUtils.toastCenter(getApplicationContext(), R.string.login_userpassword_empty).show();
            }
            return true;
        }

        @Override
        public void onCancel(DialogQuestionBase dialog) {
            enableButton();
        }

        @Override
        public Parcelable.Creator<ListenerUpdateUuid> getCreator() {
            return new Parcelable.Creator<ListenerUpdateUuid>() {

                @Override
                public ListenerUpdateUuid[] newArray(int size) {
                    return new ListenerUpdateUuid[size];
                }

                @Override
                public ListenerUpdateUuid createFromParcel(Parcel source) {
                    return new ListenerUpdateUuid(source);
                }
            };
        }

    }

    /**
     * Sends the password from the change-password dialog through AsyncChangePassword, shows the
     * loading dialog and returns true once the request is started.
     */
    private class ListenerChangePassword extends DialogQuestionBase.DialogListener<ListenerChangePassword> {

        public ListenerChangePassword() {
        }

        public ListenerChangePassword(Parcel in) {
        }

        @Override
        public boolean onValidate(DialogQuestionBase dialog) {
            DialogChangePassword dial = (DialogChangePassword) dialog;
            String newPassword = dial.getPassword();
            AsyncChangePassword async = new AsyncChangePassword(getApplicationContext(), newPassword, new ChangePasswordListenerImpl());
            async.execute();
            changeLoading(true);
            return true;
        }

        @Override
        public void onCancel(DialogQuestionBase dialog) {
            enableButton();
        }

        @Override
        public Parcelable.Creator<ListenerChangePassword> getCreator() {
            return new Parcelable.Creator<ListenerChangePassword>() {

                @Override
                public ListenerChangePassword[] newArray(int size) {
                    return new ListenerChangePassword[size];
                }

                @Override
                public ListenerChangePassword createFromParcel(Parcel source) {
                    return new ListenerChangePassword(source);
                }
            };
        }
    }

    private class ChangePasswordListenerImpl implements ChangePasswordListener {

        @Override
        public void onChangePassword(String newPassword) {
            // Clears the reset flag and stores the new password on lastUser before
            // resetCredentials reads them back, so the service receives the updated login and
            // password pair.
            lastUser.setNeedToResetPassword(false);
            lastUser.setPassword(newPassword);
            service.resetCredentials(lastUser.getLogin(), lastUser.getPassword());
            loginSuccess();
        }

        @Override
        public void onProcessDone() {
            changeLoading(false);
        }

        @Override
        public void onAccesDenied(State state) {
            enableButton();
            getProcessError().processError(state);
        }

        @Override
        public void onError(State state) {
            getProcessError().processError(state);
            enableButton();
        }
    }


    /**
     * onProcessDone is empty, so each outcome method hides the loading dialog itself; the success
     * path without a pending reset calls loginSuccess without hiding it here.
     */
    private class AuthenticatePublicListenerImpl implements AuthenticatePublicListener {

        @Override
        public void onProcessDone() {

        }

        @Override
        public void onAuthenticated() {
            // A user flagged for reset gets the change-password dialog instead of finishing the
            // login; ChangePasswordListenerImpl calls loginSuccess once the change succeeds.
            if (lastUser.isNeedToResetPassword()) {
                changeLoading(false);
                displayChangePassword();
            } else {
                loginSuccess();
            }
        }

        @Override
        public void onAccesDenied(State state) {
            changeLoading(false);
            enableButton();
            getProcessError().processError(state);
        }

        @Override
        public void onNeedToAcceptTc(State state, KeyzeeTermsAndConditions tc) {
            changeLoading(false);
            // false makes the accepted terms retry through authenticatePublic(tc) rather than
            // through the service login.
            displayEULAPopup(tc, false);
            enableButton();
        }

        @Override
        public void onError(State state) {
            changeLoading(false);
            getProcessError().processError(state);
            enableButton();
        }
    }

    /**
     * Shows the progress dialog only when it is not already showing, and loadingCompleteMode
     * dismisses it only when it is showing.
     */
    @Override
    protected void loadingMode() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void loadingCompleteMode() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * True for null or empty text; callers treat true as missing input.
     */
    protected boolean check(String value) {
        return value == null || value.length() == 0;
    }


}
