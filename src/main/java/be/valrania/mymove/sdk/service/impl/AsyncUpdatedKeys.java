/*
 * Pulls the current server versions of all the user's keys in one request, merges them into the
 * stored reservations, and passes the resulting reservation list to the listener. It uses the same
 * retry loop and reply handling as the single-reservation pull.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.api.result.RsUpdatedKeys;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.listener.PullReservationsListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;
import be.valrania.mymove.sdk.utils.KeyUtils;

import java.util.List;

import org.json.JSONException;

final class AsyncUpdatedKeys extends AsyncKeyzee<RsUpdatedKeys, PullReservationsListener> {

    public AsyncUpdatedKeys( ServiceKeyzeeImpl service, PullReservationsListener listener ) {
        super( service, listener );
    }

    @Override
    protected void call() throws KeyzeeException, JSONException {
        do {
            SdkUser sdkUser = cache.getSdkUser();
            response = serviceApi.updatedKeys( cache.getSdkUser() );
            refreshAuthenticate( sdkUser );
        }
        while ( nbrOfCall <= MAX_NBR_CALL );
        publishProgress();
    }


    protected void onCorrect() throws KeyzeeException {
        super.onCorrect();
        RsUpdatedKeys result = response.getResult();
        // A reply with no key list is invalid; an empty list still goes through the merge and
        // reaches the listener.
        if ( result != null && result.getKeys() != null ) {
            // All keys are merged in one call, and the merged keys, not the raw reply, are
            // converted into the reservation list.
            List<KeyzeeReservation> reservations = KeyUtils.extractReservationsFromKeys( mergeReservation( response.getResult().getKeys() ) );
            if ( listener != null )
                listener.onPullReservation( reservations );
        } else
            onInvalidResult();
    }

    /**
     * Only delegates to the base, so behaviour is the same as without this override.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
