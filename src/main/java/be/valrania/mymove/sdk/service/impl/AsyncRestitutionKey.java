/*
 * Sends a remote restitution request for a key's reservation through the retry loop. On a correct
 * reply it removes that reservation from the service and then notifies the listener.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.listener.ReservationRestitutionListener;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;

import org.json.JSONException;

final class AsyncRestitutionKey extends AsyncKeyzee<Void, ReservationRestitutionListener> {

    private SdkKey                                         key;
    public AsyncRestitutionKey( ServiceKeyzeeImpl service, SdkKey key, ReservationRestitutionListener listener ) {
        super( service, listener );
        this.key = key;
    }

    @Override
    protected void call() throws KeyzeeException, JSONException {
        // No status or null check is made here, so key and its reservation must be set by the
        // caller.
        do {
            SdkUser sdkUser = cache.getSdkUser();
            response = serviceApi.remoteRestitution( sdkUser, key.getReservation().getId(), 0d, 0d );
            refreshAuthenticate( sdkUser );
        }
        while ( nbrOfCall <= MAX_NBR_CALL );
        publishProgress();
    }

    @Override
    protected void onCorrect() throws KeyzeeException {
        super.onCorrect();
        // Removal happens before the callback, so the listener already sees the service without
        // this reservation.
        service.removeReservation(key.getReservation().getId());
        if ( listener != null )
            listener.onRestitutionDone();
    }
}
