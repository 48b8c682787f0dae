/*
 * Asks the server for the latest date to which an in-use or late reservation can be extended, and
 * hands that date to the listener. call checks its inputs and the key status, then queries inside
 * the shared retry loop. publishProgress leads to onCorrect, which delivers the date or falls back
 * to onInvalidResult.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.api.result.RsReservationMaxExtendDate;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.listener.ReservationMaxExtendDateListener;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;

import org.json.JSONException;

final class AsyncReservationMaxExtendDate extends AsyncKeyzee<RsReservationMaxExtendDate, ReservationMaxExtendDateListener> {

    private SdkKey                                         key;
    public AsyncReservationMaxExtendDate( ServiceKeyzeeImpl service, SdkKey key, ReservationMaxExtendDateListener listener ) {
        super( service, listener );
        this.key = key;
    }

    @Override
    protected void call() throws KeyzeeException, JSONException {
        // A missing key or listener raises error 20001 through throwEx before any request is made.
        if ( key == null || listener == null )
            throwEx( 20001 );
        // Only IN_USE and LATE go on; any other status, e.g. CREATED, raises State 20200 without
        // contacting the server.
        switch ( key.getStatus() ) {
            case IN_USE:
            case LATE:
                break;
            default:
                throw new KeyzeeException( new State( 20200 ) );
        }
        do {
            SdkUser sdkUser = cache.getSdkUser();
            // The user read just above goes to refreshAuthenticate after each attempt, while the
            // request reads cache.getSdkUser() again.
            response = serviceApi.getReservationMaxExtendDate( cache.getSdkUser(), key.getReservation().getId() );
            refreshAuthenticate( sdkUser );
        }
        while ( nbrOfCall <= MAX_NBR_CALL );
        publishProgress();
    }

    @Override
    protected void onCorrect() throws KeyzeeException {
        super.onCorrect();
        RsReservationMaxExtendDate result = response.getResult();
        // A reply with no result or no date is handled as an invalid result instead of reaching
        // the listener.
        if ( result != null && result.getMaxEntendDate() != null ) {
            if ( listener != null )
                listener.onAvailableTimeForExtend( result.getMaxEntendDate() );
        } else
            onInvalidResult();
    }
}
