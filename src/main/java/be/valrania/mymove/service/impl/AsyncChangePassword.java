/*
 * Background task that sends the new password with the cached public token and retries through
 * refreshAuthenticate. It tells the listener the new password on a correct response.
 */
package be.valrania.mymove.service.impl;

import android.content.Context;

import be.valrania.mymove.pojo.AppUser;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.service.ChangePasswordListener;

import org.json.JSONException;

public class AsyncChangePassword extends AsyncKeyzee<Void, ChangePasswordListener> {

    private String newPassword;

    public AsyncChangePassword(Context service, String newPassword, ChangePasswordListener listener) {
        super(service, listener);
        this.newPassword = newPassword;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void call() throws KeyzeeException, JSONException {

        // refreshAuthenticate ends the loop by setting nbrOfCall to 3 once access is granted. With
        // repeated denials, nbrOfCall goes 1, 2, 3, giving three requests with a re-login after
        // each of the first two.
        do {

            AppUser lastUser = cache.getLastUser();

            response = serviceApi.changePassword(lastUser.getTokenPublic(), newPassword);

            refreshAuthenticate(lastUser);

        } while (nbrOfCall <= MAX_NBR_CALL);

        publishProgress();
    }

    @Override
    protected void onCorrect() {
        super.onCorrect();
        if (listener != null) {
            listener.onChangePassword(newPassword);
        }
    }

    @Override
    protected void onPostExecute(Void arg) {

    }

}
