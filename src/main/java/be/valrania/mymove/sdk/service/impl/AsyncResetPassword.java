/*
 * Sends a password reset request for a login together with the secret answer, the SDK api key and
 * the device language, then notifies the listener when the server accepts it. It makes a single
 * request, with no cached user and no retry loop.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.listener.ResetPasswordListener;

import java.util.Locale;

import org.json.JSONException;

final class AsyncResetPassword extends AsyncKeyzee<Void, ResetPasswordListener> {

    private String                                         login;
    private String                                         secretResponse;

    public AsyncResetPassword( ServiceKeyzeeImpl service, String login, String secretResponse, ResetPasswordListener listener ) {
        super( service, listener );
        this.login = login;
        this.secretResponse = secretResponse;
    }

    @Override
    protected void call() throws KeyzeeException, JSONException {
        // If check holds for either value, error 20001 is raised before the request.
        if ( check( login ) || check( secretResponse ) )
            throwEx( 20001 );

        // Locale.getDefault().getLanguage() gives the device's language code, e.g. "fr" on a
        // French-configured device.
        response = serviceApi.resetPassword( login, SdkParameter.apiKey, secretResponse, Locale.getDefault().getLanguage() );
        publishProgress();
    }

    @Override
    protected void onCorrect() throws KeyzeeException {
        super.onCorrect();
        if ( listener != null )
            listener.onResetPassword();
    }
}
