/*
 * Pulls the current server version of one reservation by its id, merges it into the stored
 * reservations, and passes the resulting reservation to the listener. The request runs inside the
 * same retry loop as the other user-bound tasks.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.api.result.RsUpdatedKey;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.listener.PullReservationListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;
import be.valrania.mymove.sdk.utils.KeyUtils;

import org.json.JSONException;

final class AsyncUpdatedKey extends AsyncKeyzee<RsUpdatedKey, PullReservationListener> {

    private Long                                           reservationId;

    public AsyncUpdatedKey( ServiceKeyzeeImpl service, PullReservationListener listener, Long reservationId ) {
        super( service, listener );
        this.reservationId = reservationId;
    }

    @Override
    protected void call() throws KeyzeeException, JSONException {
        // reservationId is not checked and is forwarded even when null.
        do {
            SdkUser sdkUser = cache.getSdkUser();
            response = serviceApi.updatedKey( cache.getSdkUser(), reservationId );
            refreshAuthenticate( sdkUser );
        }
        while ( nbrOfCall <= MAX_NBR_CALL );
        publishProgress();
    }


    protected void onCorrect() throws KeyzeeException {
        super.onCorrect();
        RsUpdatedKey result = response.getResult();
        if ( result != null && result.getKey() != null ) {
            // The listener receives the reservation extracted from the merged key, not from the
            // raw server key.
            KeyzeeReservation reservation = KeyUtils.extractReservationFromKey( mergeReservation( response.getResult().getKey() ) );
            if ( listener != null )
                listener.onPullReservation( reservation );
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
