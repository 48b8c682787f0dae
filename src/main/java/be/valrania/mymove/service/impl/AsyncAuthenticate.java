/*
 * Background login task: call authenticates with the given credentials and, on a correct response
 * carrying a user, stores the returned public token on the cached last user. The UI-thread update
 * then notifies onAuthenticated on success. When the server demands acceptance, it hands the
 * server state and the converted terms to the listener. Otherwise it falls back to the shared
 * access-denied and error handling of the base task.
 */
package be.valrania.mymove.service.impl;

import android.content.Context;

import be.valrania.mymove.pojo.AppUser;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.pojo.PojoConverter;
import be.valrania.mymove.sdk.utils.ErrorCode;
import be.valrania.mymove.service.AuthenticatePublicListener;
import be.valrania.mymove.service.result.RsPublicAuthentification;

import org.json.JSONException;

public class AsyncAuthenticate extends AsyncKeyzee<RsPublicAuthentification, AuthenticatePublicListener> {

    private String login, password;
    private Long userCurrentTcId;

    public AsyncAuthenticate(Context service, String login, String password, Long userCurrentTcId, AuthenticatePublicListener listener) {
        super(service, listener);
        this.login = login;
        this.password = password;
        this.userCurrentTcId = userCurrentTcId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void call() throws KeyzeeException, JSONException {

        // Unlike the other tasks this does not go through refreshAuthenticate, so it makes a
        // single login with no retry.
        response = userFromServer(login, password, userCurrentTcId);
        if (response.isCorrect()) {
            RsPublicAuthentification result = response.getResult();
            if (result != null && result.getUser() != null) {
                AppUser lastUser = cache.getLastUser();
                lastUser.setTokenPublic(result.getToken().getValue());
                cache.saveLastUser(lastUser);
            } else {
                // A correct response without a user becomes an exception, so publishProgress below
                // is skipped and doInBackground records the error on response and publishes it.
                throwEx(new State(ErrorCode.ERROR_INVALID_SERVER_RESULT));
            }
        }
        publishProgress();
    }


    @Override
    protected void callUpdate() {
        if (response.isCorrect()) {
            onCorrect();
        } else {
            switch (stateServer.getErrorCode()) {
                // terms and conditions must be accepted first
                case ErrorCode.ERROR_LEGAL_NOTICE_HAS_TO_BE_AGREED:
                    onNeedToAcceptTc();
                    break;
                default:
                    super.callUpdate();
            }
        }
    }

    @Override
    protected void onCorrect() {
        super.onCorrect();
        if (listener != null) {
            listener.onAuthenticated();
        }
    }

    private void onNeedToAcceptTc() {
        if (response.getResult() != null && response.getResult().getTc() != null) {

            if (listener != null) {
                listener.onNeedToAcceptTc(stateServer, PojoConverter.convert(response.getResult().getTc()));
            }
        } else {
            // If the terms are missing, the listener gets an invalid-result error instead of the
            // acceptance prompt.
            onInvalidResult();
        }
    }

    /**
     * Left empty without calling the base, since all callbacks come from onProgressUpdate.
     */
    @Override
    protected void onPostExecute(Void arg) {

    }

}
