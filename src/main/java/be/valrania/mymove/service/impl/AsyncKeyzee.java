/*
 * Base AsyncTask for the public API calls: subclasses implement call(), which runs in
 * doInBackground, stores its outcome in response and then triggers publishProgress.
 * onProgressUpdate, on the UI thread, tells the listener the process is done and uses the server
 * state to route through callUpdate to the correct, access-denied or error callbacks. Exceptions
 * from call are written into response as a ServerError and published the same way.
 * refreshAuthenticate and nbrOfCall let subclasses retry a request after a re-login, capped by
 * MAX_NBR_CALL.
 */
package be.valrania.mymove.service.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import be.valrania.mymove.application.KeyzeeApplication;
import be.valrania.mymove.cache.AppCache;
import be.valrania.mymove.pojo.AppUser;
import be.valrania.mymove.sdk.api.pojo.ServerError;
import be.valrania.mymove.sdk.api.result.Response;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.listener.KeyzeeListener;
import be.valrania.mymove.sdk.utils.ErrorCode;
import be.valrania.mymove.sdk.utils.LogUtils;
import be.valrania.mymove.service.ServicePublicApi;
import be.valrania.mymove.service.result.RsPublicAuthentification;

import java.util.Locale;

import org.json.JSONException;

abstract class AsyncKeyzee<E, F extends KeyzeeListener> extends AsyncTask<Void, Integer, Void> {

    private static final String TAG = "ASYNC_PUBLIC_KEYZEE";
    /**
     * Retry loops run while nbrOfCall <= this value, and refreshAuthenticate sets nbrOfCall past
     * it to stop them.
     */
    protected static final int MAX_NBR_CALL = 2;
    protected ServicePublicApi serviceApi;

    protected AppCache cache;

    protected F listener;
    /**
     * Created empty in onPreExecute, filled by call(), and read on the UI thread after
     * publishProgress.
     */
    protected Response<E> response;
    /**
     * Copied from response's server error in onProgressUpdate, before callUpdate reads it.
     */
    protected State stateServer;
    /**
     * Incremented by each refreshAuthenticate call and starts at zero for each task instance.
     */
    protected byte nbrOfCall;

    public AsyncKeyzee(Context ctx, F listener) {
        cache = AppCache.getInstance(ctx);
        this.listener = listener;
        serviceApi = new ServicePublicApiImpl();
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {

            call();

        } catch (KeyzeeException e) {
            // Both catch branches publish too, because call() skips its own publishProgress when
            // it throws, so the listener still hears of the failure.
            setError(e, response, e.getState());
            publishProgress();
        } catch (Exception e) {
            setError(e, response, ErrorCode.ERROR_SDK_EXCEPTION);
            publishProgress();
        }
        return null;
    }

    protected abstract void call() throws KeyzeeException, JSONException;


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            listener.onProcessDone();
        }
        // A response with no server error is reported as an invalid result; stateServer is only
        // set when a server error exists.
        if (response != null && response.getServerError() != null) {
            stateServer = response.getServerError().getState();
            callUpdate();
        } else {
            onInvalidResult();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        response = new Response<>();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    /**
     * do call of authentication from scratch with the service
     */
    protected Response<RsPublicAuthentification> userFromServer(String login, String password, Long userCurrentTcId) throws KeyzeeException, JSONException {

        return serviceApi.authenticate(login, password, KeyzeeApplication.apiKey, Locale.getDefault().getLanguage(), userCurrentTcId);
    }


    /**
     * used after response with correct code has be done to refresh
     * authentication for calling pub service
     *
     * @throws KeyzeeException
     * @throws JSONException
     */
    protected void refreshAuthenticate(AppUser cacheUser) throws KeyzeeException, JSONException {
        nbrOfCall++;
        // Re-login happens only when the last response was denied and calls remain; otherwise
        // nbrOfCall is pushed to 3 so the caller's loop ends.
        if (checkAccess() == false && nbrOfCall <= MAX_NBR_CALL) {
            // The refresh login passes null for the terms id; the new token goes only on
            // cacheUser, and a failed login leaves it unchanged.
            Response<RsPublicAuthentification> responseAuthenticate = userFromServer(cacheUser.getLogin(), cacheUser.getPassword(), null);
            if (responseAuthenticate.isCorrect()) {
                RsPublicAuthentification result = responseAuthenticate.getResult();
                if (result != null && result.getUser() != null) {
                    cacheUser.setTokenPublic(result.getToken().getValue());
                }
            }
        } else {
            nbrOfCall = MAX_NBR_CALL + 1;
        }
    }

    protected void callUpdate() {
        if (response.isCorrect()) {
            onCorrect();
        } else {
            // Reached only when the response is not correct, so stateServer holds the error set in
            // onProgressUpdate.
            switch (stateServer.getErrorCode()) {
                // access denied codes
                case ErrorCode.ACCESS_DENIED:
                case ErrorCode.ERROR_USER_DISACTIVATE:
                case ErrorCode.ERROR_ACCOUNT_DISABLE:
                    onAccesDenied();
                    break;
                default:
                    onError(stateServer);
                    break;
            }

        }
    }

    protected void onCorrect() {
    }

    /**
     * return true if access check is OK
     */
    protected boolean checkAccess() {
        // A response without ServerError counts as denied. This runs in the background, so the
        // listener hears of it only from onProgressUpdate, as error 20002 if it is still missing.
        if (response == null || response.getServerError() == null) {
            return false;
        } else {
            // Only the three denial codes fail the check; any other error code counts as access
            // granted.
            switch (response.getServerError().getState().getErrorCode()) {
                case ErrorCode.ACCESS_DENIED:
                case ErrorCode.ERROR_USER_DISACTIVATE:
                case ErrorCode.ERROR_ACCOUNT_DISABLE:
                    return false;
            }
        }
        return true;
    }

    protected void onAccesDenied() {
        if (listener != null) {
            listener.onAccesDenied(stateServer);

        }
    }

    protected void onInvalidResult() {
        onError(new State(ErrorCode.ERROR_INVALID_SERVER_RESULT));
    }

    protected void onError(State state) {
        if (listener != null) {
            listener.onError(state);

        }
    }

    protected void setError(Response<?> response, int error) {
        setError(null, response, error);
    }

    protected void setError(Exception e, Response<?> response, int error) {
        setError(e, response, new State(error));
    }

    /**
     * Exceptions are logged with their message, falling back to toString, and the ServerError flag
     * records whether an exception caused the error; response must not be null.
     */
    protected void setError(Exception e, Response<?> response, State state) {
        if (e != null) {
            LogUtils.addException(e);
            Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
        } else if (state != null) {
            Log.e(TAG, state.getMessage());
        }
        response.setServerError(new ServerError(state, e != null));
    }

    /**
     * Returns true for null or empty strings.
     */
    protected boolean check(String string) {
        return string == null || string.length() == 0;
    }

    protected void throwEx(int errorCode) throws KeyzeeException {
        throwEx(new State(errorCode));
    }

    protected void throwEx(int errorCode, String message) throws KeyzeeException {
        throwEx(new State(errorCode, message));
    }

    protected void throwEx(State state) throws KeyzeeException {
        throw new KeyzeeException(state);
    }
}
