/*
 * Uploads the check-in and check-out transactions recorded on stored keys to the server and
 * reports which sync stages succeeded for each reservation. The static run entry allows only one
 * running task: calling it again while a push is active only swaps the listener that will receive
 * the result. call walks the keys, drops PAST ones, and pushes each remaining key's four
 * transactions in a fixed order through process and callServer. publishProgress then leads to
 * callUpdate, which clears the instance, saves the keys if anything was pushed, and calls
 * onPushDone or onError depending on the last server response.
 */
package be.valrania.mymove.sdk.service.impl;

import android.graphics.Bitmap;
import android.util.Pair;

import be.valrania.mymove.sdk.api.result.Response;
import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.sdk.enums.KeyzeeReservationStatus;
import be.valrania.mymove.sdk.enums.KeyzeeSyncStage;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.listener.KeyzeeListener;
import be.valrania.mymove.sdk.service.listener.PushReservationListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkReservationInformation;
import be.valrania.mymove.sdk.service.pojo.internal.SdkTransaction;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;
import be.valrania.mymove.sdk.utils.KeyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

final class AsyncPushKey extends AsyncKeyzee<Void, KeyzeeListener> {

    /**
     * The task currently in flight; run sets it and callUpdate resets it to null, so the next run
     * after a finished push starts a new task.
     */
    private static AsyncPushKey                                          instance;
    /**
     * While a push is running, the keys passed here are ignored and only the listener is replaced,
     * so the earlier listener is no longer called for that push.
     */
    public static void run( ServiceKeyzeeImpl service, PushReservationListener listener, List<SdkKey> keys ) {
        if ( instance == null ) {
            instance = new AsyncPushKey(service, listener, keys);
            instance.execute();
        }
        else
            instance.listener = listener;
    }

    private List<SdkKey>                                                 keys;
    private PushReservationListener                                      listener;
    /**
     * One pair is added per transaction pushed successfully, so a single reservation can
     * contribute up to four entries, one per stage.
     */
    private List<Pair<KeyzeeReservation, KeyzeeSyncStage>>               pushResult;

    private AsyncPushKey( ServiceKeyzeeImpl service, PushReservationListener listener, List<SdkKey> keys ) {
        // The base listener is left null; all results go through the PushReservationListener field
        // instead.
        super(service, null);
        this.keys = keys;
        this.listener = listener;
        pushResult = new ArrayList<>();
    }

    @Override
    protected void call()
            throws KeyzeeException, JSONException {
        for ( int i = 0; i < keys.size(); i++ ) {
            SdkKey key = keys.get(i);
            // PAST keys are removed from the list the caller passed in, not from a copy; i-- keeps
            // the index on the element that shifted down, e.g. removing index 2 of 5 makes the old
            // index 3 the next one checked.
            if ( key.getStatus().equals(KeyzeeReservationStatus.PAST) ) keys.remove(i--);
            else {
                process( key );
            }
        }
        publishProgress();
    }


    /**
     * Runs after publishProgress in call; a KeyzeeException thrown by callUpdate is reported
     * through onError with a null result list.
     */
    protected void onProgressUpdate( Integer... values ) {
        try {
            callUpdate();
        } catch ( KeyzeeException e ) {
            if ( listener != null )
                listener.onError( e.getState(), null);
        }
    }

    protected void callUpdate() throws KeyzeeException {
        // Cleared before anything else so a later run call creates a new task even if saving below
        // throws.
        instance = null;
        // Keys are saved only when at least one stage was pushed; this persists the synch flags
        // and image lists that callServer changed on the transactions.
        if ( !pushResult.isEmpty() )
            cache.saveSdkKeys();
        // response holds the reply of the most recent pushTransaction across all keys, so the
        // success branch depends on the last push made; failed stages show up only as missing
        // entries in pushResult.
        if (response != null && response.isCorrect()) {
            if (listener != null)
                listener.onPushDone (pushResult);
        } else {
            if (listener != null)
                listener.onError(stateServer, pushResult);
        }
    }

    /**
     * Each stage runs only if the one before returned null (already synchronized) or true. For
     * example, check-in already synched gives null, info-in pushed gives true and adds a pair,
     * check-out with an image still pending gives false, so info-out and the removal are skipped.
     * Any exception is printed and swallowed, so the next key in call is still processed.
     */
    private void process( SdkKey key )  {
        try {
            KeyzeeReservation keyzeeReservation = KeyUtils.extractReservationFromKey (key);
            Long idRes = keyzeeReservation.getId();
            SdkReservationInformation information = key.getInformation();
            Boolean check = callServer( information.getCheckingIn(), idRes, true, true );
            // ArrayList.add returns true, so after a successful push check stays true and the next
            // stage runs.
            if ( check != null && check ) check = pushResult.add( new Pair<KeyzeeReservation, KeyzeeSyncStage> (keyzeeReservation, KeyzeeSyncStage.CHECKING_IN_DONE) );
            if ( check == null || check ) {
                check = callServer( information.getInfoIn(), idRes, true, false );
                if ( check != null && check ) check = pushResult.add( new Pair<KeyzeeReservation, KeyzeeSyncStage> (keyzeeReservation, KeyzeeSyncStage.POST_CHECKING_IN_DONE) );
                if ( check == null || check ) {
                    check = callServer( information.getCheckingOut(), idRes, false, true );
                    if ( check != null && check ) check = pushResult.add( new Pair<KeyzeeReservation, KeyzeeSyncStage> (keyzeeReservation, KeyzeeSyncStage.CHECKING_OUT_DONE) );
                    if ( check == null || check ) {
                        check = callServer( information.getInfoOut(), idRes, false, false );
                        if ( check != null && check ) check = pushResult.add( new Pair<KeyzeeReservation, KeyzeeSyncStage> (keyzeeReservation, KeyzeeSyncStage.POST_CHECKING_OUT_DONE ) );
                        // The reservation is dropped only when all four stages ended as synched or
                        // pushed and the key stage is OVER.
                        if ( ( check == null || check ) && (key.getStage().equals( KeyzeeKeyStage.OVER ))  )
                            service.removeReservation( idRes );
                    }
                }
            }
        } catch ( Exception e ) {
            System.out.println( e );
        }
    }

    /**
     * Returns null when the transaction is already synchronized and false when it cannot be pushed
     * yet. Otherwise it returns whether the server accepted it; in and check select which of the
     * four transactions is being sent.
     */
    private Boolean callServer( SdkTransaction transaction, long idRes, boolean in, boolean check ) throws JSONException, KeyzeeException {
        if ( transaction.isSynch() )
            return null;
        // When the inherited check on the file-write value holds, the transaction is not sent and
        // the stage counts as not done.
        if ( check( transaction.getFileWrite() ) )
            return false;
        List<String> images = transaction.getImageToUpload();
        // Each image is uploaded before the transaction itself; a failed upload keeps the image in
        // the list, so the transaction waits for a later push.
        for ( int i = 0; i < images.size(); i++ ) {
            String image = images.get(i);
            Bitmap bitmap = CacheHandler.getInstance(service).loadBitMap( image );
            if ( bitmap != null ) {
                SdkUser sdkUser = cache.getSdkUser();
                Response<Void> resultPush = serviceApi.pushImage( sdkUser, image, bitmap );
                if ( !resultPush.isCorrect() )
                    continue;
            }
            // Reached after a successful upload or when no bitmap could be loaded; i-- re-reads
            // the element that shifted into index i.
            images.remove(i--);
        }
        // Any image left over means at least one upload failed, so the transaction is not sent.
        if ( !images.isEmpty() ) {
            return false;
        }
        // Each attempt reads the current user and passes that same user to refreshAuthenticate;
        // the loop ends once nbrOfCall exceeds MAX_NBR_CALL. An accepted reply marks the
        // transaction synchronized, so later runs return null for it.
        do {
            SdkUser sdkUser = cache.getSdkUser();
            response = serviceApi.pushTransaction( sdkUser, transaction, idRes, in, check );
            if ( response.isCorrect() )
                transaction.setSynch( true );
            refreshAuthenticate( sdkUser );
        }
        while ( nbrOfCall <= MAX_NBR_CALL );
        // The outcome reflects the response from the final loop attempt.
        return response.isCorrect();
    }
}
