/*
 * Moves the end date of an in-use or late reservation to newEndDate and merges the returned key
 * into the stored reservations. The listener then receives the updated key. Validation, the retry
 * loop and the reply handling follow the same order as the other key tasks.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.api.result.RsUpdatedKey;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.listener.ReservationUpdateEndDateListener;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;

import org.joda.time.DateTime;
import org.json.JSONException;

final class AsyncUpdateEndDate extends AsyncKeyzee<RsUpdatedKey, ReservationUpdateEndDateListener> {

    private DateTime                                       newEndDate;
    private SdkKey                                         key;

    public AsyncUpdateEndDate( ServiceKeyzeeImpl service, SdkKey key, DateTime newEndDate, ReservationUpdateEndDateListener listener ) {
        super( service, listener );
        this.newEndDate = newEndDate;
        this.key = key;
    }

    @Override
    protected void call() throws KeyzeeException, JSONException {
        // A missing key or listener raises 20001; newEndDate is not checked and is sent as given.
        if ( key == null || listener == null )
            throwEx( 20001 );
        // Only IN_USE and LATE reservations can have their end date changed; any other status
        // raises State 20200.
        switch ( key.getStatus() ) {
            case IN_USE:
            case LATE:
                break;
            default:
                throw new KeyzeeException( new State( 20200 ) );
        }
        do {
            SdkUser sdkUser = cache.getSdkUser();
            response = serviceApi.updateEndDate( sdkUser, key.getReservation().getId(), newEndDate );
            refreshAuthenticate( sdkUser );
        }
        while ( nbrOfCall <= MAX_NBR_CALL );
        publishProgress();

    }

    @Override
    protected void onCorrect() throws KeyzeeException {
        // This onCorrect does not call super.onCorrect; merging and the callback are all it does.
        RsUpdatedKey result = response.getResult();
        if ( result != null && result.getKey() != null && result.getKey().getReservation() != null ) {
            // The field is replaced by the merged key, so the listener receives the merged
            // object's key rather than the raw reply.
            key = mergeReservation( result.getKey() );
            if ( listener != null )
                listener.OnUpdateEndDateListener( key.getKey() );
        } else
            onInvalidResult();
    }
}
