/*
 * Runs one background pass once the service is available: it logs in the last cached user with the
 * stored credentials, pushes that user's reservations, and stops itself. Each path, whether the
 * push succeeds, fails, the login fails, or no user is cached, ends in stopSelf.
 */
package be.valrania.mymove.application;

import android.util.Pair;

import be.valrania.mymove.cache.AppCache;
import be.valrania.mymove.pojo.AppUser;
import be.valrania.mymove.sdk.enums.KeyzeeSyncStage;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.listener.PushReservationListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.utils.ErrorCode;

import java.util.List;

/**
 * A Synchronisation Service pushes the unfinished reservations of the last
 * connected user in the background
 * 
 */
public class SynchronisationService extends SimpleService {

    @Override
    public void init() {

        // login user
        AppCache appCache = AppCache.getInstance(getApplicationContext());

        AppUser user = appCache.getLastUser();

        if (user != null) {
            // The login result is returned at once and checked before any push.
            State state = service.authenticateSdk(user.getLogin(), user.getPassword(), false);

            if (state.getErrorCode() == ErrorCode.NO_ERROR) {
                this.service.pushReservations(new PushReservationListener() {

                    @Override
                    public void onPushDone(List<Pair<KeyzeeReservation, KeyzeeSyncStage>> pushResult) {
                        // The result list is not inspected; finishing the push is enough to stop.
                        stopSelf();
                    }

                    @Override
                    public void onError(State state, List<Pair<KeyzeeReservation, KeyzeeSyncStage>> pushResult) {
                        stopSelf();
                    }
                });
            } else {
                // A failed login stops the service without pushing anything.
                stopSelf();
            }
        } else {
            // With no last user there is nothing to push.
            stopSelf();
        }
    }
}
