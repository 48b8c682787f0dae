/*
 * Changes the dates, assignation and options of a reservation that is still in CREATED status.
 * call checks the required values and the status, then sends updateReservation inside the retry
 * loop. callUpdate routes the reply: a correct one merges the key and delivers the updated
 * reservation. Error code 2 reports the reservation the user already holds, error code 3 delivers
 * sorted alternative stations, vehicles and assignations, and other codes go to the base handling.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.api.result.RsCreateBooking;
import be.valrania.mymove.sdk.api.result.RsUserVehicles;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.listener.UpdateReservationListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeAssignation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUserVehicle;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicle;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;
import be.valrania.mymove.sdk.utils.KeyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;

final class AsyncUpdateKey extends AsyncKeyzee<RsCreateBooking, UpdateReservationListener> {

    private SdkKey                                         key;
    private DateTime                                       beginDate;
    private DateTime                                       endDate;
    private Long                                           assignationId;
    private boolean                                        alternative;
    private boolean                                        findAlternative;
    private String                                         extReference;
    private Boolean                                        professionalUsage;

    public AsyncUpdateKey( ServiceKeyzeeImpl service, SdkKey key, DateTime beginDate, DateTime endDate, Long assignationId, boolean alternative,
            boolean findAlternative, String extReference, Boolean professionalUsage, UpdateReservationListener listener ) {
        super( service, listener );
        this.key = key;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.assignationId = assignationId;
        this.alternative = alternative;
        this.findAlternative = findAlternative;
        this.extReference = extReference;
        this.professionalUsage = professionalUsage;
    }

    @Override
    protected void call() throws KeyzeeException, JSONException {
        // Only the dates and assignation are required; extReference and professionalUsage are not
        // checked and are forwarded as given.
        if ( beginDate == null || endDate == null || assignationId == null )
            throwEx( 20001 );
        // Only CREATED reservations can be updated; any other status, e.g. IN_USE, raises State
        // 20200.
        switch ( key.getStatus() ) {
            case CREATED:
                break;
            default:
                throw new KeyzeeException( new State( 20200 ) );
        }
        do {
            SdkUser sdkUser = cache.getSdkUser();
            response = serviceApi.updateReservation( cache.getSdkUser(), key.getReservation().getId(), beginDate, endDate, assignationId, alternative,
                    findAlternative, extReference, professionalUsage );
            refreshAuthenticate( sdkUser );
        }
        while ( nbrOfCall <= MAX_NBR_CALL );
        publishProgress();
    }

    /**
     * Overrides the base routing so two server error codes get their own callbacks. For example, a
     * failed reply whose stateServer code is 3 reaches OnVehicleNotAvailable instead of a generic
     * error.
     */
    protected void callUpdate() throws KeyzeeException {
        if ( response.isCorrect() ) {
            onCorrect();
        } else {
            int codeServer = stateServer.getErrorCode();
            switch ( codeServer ) {
                case 2:
                    OnUserAlreadyHasReservation();
                    break;
                case 3:
                    OnVehicleNotAvailable();
                    break;
                default:
                    super.callUpdate();
            }
        }
    }

    /**
     * With code 2 the reply carries the user's existing reservation in its key; it is converted
     * and passed along with stateServer, and a reply without a reservation is treated as invalid.
     */
    private void OnUserAlreadyHasReservation() {
        RsCreateBooking result = response.getResult();
        if ( result != null && result.getKey() != null && result.getKey().getReservation() != null ) {
            if ( listener != null )
                listener.OnUserAlreadyHasReservation( stateServer, KeyUtils.extractReservationFromKey(result.getKey() ));
        } else
            onInvalidResult();
    }

    /**
     * Alternative stations and vehicles arrive as maps, so their values are copied into lists and
     * sorted by natural order. The assignation list from the reply is sorted in place.
     */
    private void OnVehicleNotAvailable() {
        RsCreateBooking result = response.getResult();
        if ( result != null && result.getAlternative() != null ) {
            if ( listener != null ) {
                RsUserVehicles alternative = result.getAlternative();
                List<KeyzeeStation> stations = new ArrayList<>( alternative.getStations().values() );
                Collections.sort( stations );
                List<KeyzeeVehicle> vehicles = new ArrayList<>( alternative.getVehicle().values() );
                Collections.sort( vehicles );
                List<KeyzeeAssignation> assignations = alternative.getAssignation();
                Collections.sort( assignations );
                // Wrapping each list as unmodifiable stops the listener from changing the
                // alternatives it receives.
                KeyzeeUserVehicle UserAlternative = new KeyzeeUserVehicle( Collections.unmodifiableList( stations ),
                        Collections.unmodifiableList( vehicles ), Collections.unmodifiableList( assignations ) );
                listener.OnVehicleNotAvailable( stateServer, UserAlternative );
            }
        } else
            onInvalidResult();
    }

    @ Override
    protected void onCorrect() throws KeyzeeException {
        // The base onCorrect runs before the reply is merged.
        super.onCorrect();
        RsCreateBooking result = response.getResult();
        if ( result != null && result.getKey() != null && result.getKey().getReservation() != null ) {
            // The merged key replaces the field, and the reservation handed to the listener is
            // extracted from it.
            key = mergeReservation( result.getKey() );
            if ( listener != null )
                listener.onUpdatedReservation( KeyUtils.extractReservationFromKey( key ) );
        } else
            onInvalidResult();
    }
}
