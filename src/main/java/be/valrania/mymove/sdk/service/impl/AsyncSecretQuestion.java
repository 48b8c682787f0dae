/*
 * Fetches the secret question for a login in the device language, using the SDK api key, and
 * passes the login and question to the listener. It makes a single request with no cached user and
 * no retry loop.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.api.result.RsSecretQuestion;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.listener.SecretQuestionListener;

import java.util.Locale;

import org.json.JSONException;

final class AsyncSecretQuestion extends AsyncKeyzee<RsSecretQuestion, SecretQuestionListener> {

    private String                                         login;

    public AsyncSecretQuestion( ServiceKeyzeeImpl service, String login, SecretQuestionListener listener ) {
        super( service, listener );
        this.login = login;
    }

    @Override
    protected void call() throws KeyzeeException, JSONException {
        // If check holds for the login, error 20001 is raised before the request.
        if ( check( login ) )
            throwEx( 20001 );

        response = serviceApi.getSecretQuestion( login, SdkParameter.apiKey, Locale.getDefault().getLanguage() );
        // With a null listener the response is fetched but progress is never published, so neither
        // onCorrect nor onInvalidResult runs.
        if ( listener != null )
            publishProgress();
    }

    @Override
    protected void onCorrect() throws KeyzeeException {
        super.onCorrect();
        RsSecretQuestion result = response.getResult();
        // A reply without a question is treated as invalid.
        if ( result != null && result.getSecretQuestion() != null ) {
            if ( listener != null )
                listener.onSecretQuestion( login, result.getSecretQuestion() );
        } else
            onInvalidResult();
    }
}
