/*
 * Fetches the stations available to the current user inside the retry loop and hands the listener
 * a KeyzeeUserStation. Its station list is sorted by the stations' natural order and cannot be
 * modified.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.api.result.RsUserStations;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.listener.UserStationsListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUserStation;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

final class AsyncUserStations extends AsyncKeyzee<RsUserStations, UserStationsListener> {

    public AsyncUserStations(ServiceKeyzeeImpl service, UserStationsListener listener ) {
        super( service, listener );
    }

    @ Override
    protected void call() throws KeyzeeException, JSONException {
        do {
            SdkUser sdkUser = cache.getSdkUser();
            response = serviceApi.getUserStations(cache.getSdkUser() );
            refreshAuthenticate( sdkUser );
        }
        while ( nbrOfCall <= MAX_NBR_CALL );
        publishProgress();
    }

    @ Override
    protected void onCorrect() throws KeyzeeException {
        super.onCorrect();
        RsUserStations result = response.getResult();
        // A reply with no station map is invalid; an empty map yields an empty station list.
        if ( result != null && result.getStations() != null ) {
            // The map values are copied into a new list, so sorting does not touch the reply's
            // map.
            List<KeyzeeStation> stations = new ArrayList<>( result.getStations().values() );
            Collections.sort( stations );
            // The unmodifiable wrapper stops the listener from reordering or changing the stations
            // it receives.
            KeyzeeUserStation userStations = new KeyzeeUserStation(Collections.unmodifiableList( stations ) );
            if ( listener != null )
                listener.onStation(userStations);
        } else
            onInvalidResult();
    }
}
