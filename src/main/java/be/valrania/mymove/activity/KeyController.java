/*
 * Drives one connected virtual key through its life cycle on screen: check-in, ready-to-drive
 * commands, check-out and the grace period. initValue takes the connected key from the service,
 * and initDynamiqueContent registers listeners before calling changeStage. changeStage reads the
 * key's current stage and picks what to show: the check dialog, the command buttons, the grace
 * countdown, or closing the activity. The check dialog reports back through checkValidated,
 * postCheckValidated and checkCanceled. Those call the key's check-in or check-out methods with
 * the inner listener classes, which store the returned key and call changeStage again. finish ends
 * the module session, hides the progress dialog and stops the countdown.
 */
package be.valrania.mymove.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import be.valrania.mymove.activity.subclass.KeyzeeActivity;
import be.valrania.mymove.listener.CheckListener;
import be.valrania.mymove.loader.AsyncImage;
import be.valrania.mymove.sdk.enums.KeyzeeKeyFunction;
import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.ex.StateModule;
import be.valrania.mymove.sdk.service.impl.KeyzeeKey;
import be.valrania.mymove.sdk.service.listener.DisconnectionListener;
import be.valrania.mymove.sdk.service.listener.KeyCheckingListener;
import be.valrania.mymove.sdk.service.listener.KeyLocationListener;
import be.valrania.mymove.sdk.service.listener.KeyStageListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeGeoPoint;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVirtualKeyCommand;
import be.valrania.mymove.utils.AndroidGPSUtils;
import be.valrania.mymove.utils.AndroidStringUtils;
import be.valrania.mymove.widget.DialogChecks;
import be.valrania.mymove.widget.DialogOptionnalKeyInfo;

import fr.europcar.tomycar.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Activité gérant le controle de la clé.
 */
public class KeyController extends KeyzeeActivity implements DisconnectionListener, CheckListener {

    public static final String KEY_ID = "keyId";

    /**
     * Tag des fragments.
     */
    private static final String FRAGMENT_INFO_CHECKIN = "fragment_info_checkin";
    /**
     * Tag used to find the check dialog so it is never stacked twice, and to dismiss it once the
     * key leaves the checking stages.
     */
    private static final String FRAGMENT_CHECKIN = "fragment_checkin";

    /**
     * Grace-period widgets, visible only in modeGrace; txtGrace and timerGrace are rewritten on
     * every countdown tick.
     */
    private TextView titleGrace;
    private TextView timerGrace;
    private TextView txtGrace;

    /**
     * Hidden while checking, set to the LED-ended image in grace mode, and switched between
     * connected and disconnected images by doCommand.
     */
    private ImageView imgStateEngine;

    /**
     * Set from the service in initValue, then replaced by the key object each SDK callback
     * returns, so changeStage always reads the stage the SDK last reported.
     */
    private KeyzeeKey key;

    /**
     * In this order, these buttons are bound by initKey to command indexes 0 to 3 of the key.
     */
    private ImageButton fn1;
    private ImageButton fn2;
    private ImageButton fn3;
    private ImageButton fn4;

    /**
     * Boutton de checkout de la clé.
     */
    private View btnCheckout;

    /**
     * Compte à rebours de la période de grâce.
     */
    private CountDownTimer mTimer;

    /**
     * Dialogue de progression.
     */
    private ProgressDialog progressDialog;

    /**
     * Text changed by doCommand after UNLOCK or LOCK while the key is READY.
     */
    private TextView txtEngineStatus;

    /**
     * Fuel value kept by postCheckValidated outside the check-in stages; it is later sent by
     * KeyCheckingOutListenerImpl.onChecking, and is 0 until set.
     */
    private int energyLevel;

    /**
     * Mileage kept the same way as energyLevel and sent with it at post check-out.
     */
    private int kilometers;

    @Override
    public void initView() {
        setContentView(R.layout.l_key_controller);

        // The dialog cannot be cancelled, so the user cannot dismiss it while an SDK call is
        // running; loadingMode and loadingCompleteMode show and hide it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(R.string.dialog_loading));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the key lost its connection while the screen was away, the activity closes with a
        // vibration instead of showing stale controls.
        if (key != null && !key.isConnected()) {
            disconnected(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the right menu; while loading it is ignored; otherwise it disconnects
        // the key without vibrating.
        if (mRightMenuOpen) {
            animateRightMenu();
        } else if (!onLoading) {
            disconnected(false);
        }
    }

    /**
     * Méthode clôturant l'activité et donc déconnectant la clé
     *
     * @param vibration <code>true</code> si une vibration du smartphone doit être déclenchée à la déconnexion,
     * <code>false</code> dans le cas contraire
     */
    private void disconnected(boolean vibration) {
        // With no key there is nothing to disconnect, but finish still runs, and it ends the
        // module session.
        if (key != null) {
            if (vibration) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.vibrate(100);
            }
            key.disconnect();
        }

        finish();
    }

    /**
     * Méthode d'initialisation des valeurs.
     */
    @Override
    public void initValue() {
        super.initValue();
        key = service.getConnectedKey();
    }

    /**
     * Méthode d'initialisation des éléments du layout.
     */
    @Override
    public void initWidget() {
        super.initWidget();

        imgStateEngine = (ImageView) findViewById(R.id.key_status);
        btnCheckout = findViewById(R.id.key_txt_checkout);
        titleGrace = (TextView) findViewById(R.id.key_controller_title);
        timerGrace = (TextView) findViewById(R.id.key_controller_timer_grace);
        txtGrace = (TextView) findViewById(R.id.key_txt_grace);
        txtEngineStatus = (TextView) findViewById(R.id.key_txt_engine_status);

        fn1 = (ImageButton) findViewById(R.id.key_function1_btn);
        fn2 = (ImageButton) findViewById(R.id.key_function2_btn);
        fn3 = (ImageButton) findViewById(R.id.key_function3_btn);
        fn4 = (ImageButton) findViewById(R.id.key_function4_btn);
    }

    @Override
    public void onDisconnection(KeyzeeReservation reservation) {
        // The result code is set before disconnecting so that the closing activity hands it to its
        // caller.
        setResult(RESULT_KEY_DISCONNECTION);

        disconnected(true);
    }

    /**
     * Méthode d'initialisation du contenu dynamique de l'activité.
     */
    @Override
    public void initDynamiqueContent() {
        super.initDynamiqueContent();

        // Listeners are attached only to a connected key, yet changeStage runs in both cases and
        // needs key to be non-null.
        if (key.isConnected()) {
            key.setDisconnectionListener(this);
            key.setFunctionListener(this);
        }

        changeStage();
    }

    public void showCheckDialog(KeyzeeKeyStage stage) {
        // If a check dialog with this tag already exists, nothing happens, so repeated changeStage
        // calls do not open a second dialog.
        DialogChecks checkPopup = (DialogChecks) getSupportFragmentManager().findFragmentByTag(FRAGMENT_CHECKIN);

        if (checkPopup == null) {
            DialogChecks checkDialog = new DialogChecks();

            Bundle bundle = new Bundle();
            bundle.putSerializable("checkState", stage);

            // The dialog receives the stage, the vehicle energy, the damage definitions, whether
            // an UNLOCK command exists, the reservation's fuel and mileage requests, and the
            // damages already recorded.
            bundle.putSerializable("vehicleEnergy", key.getReservation().getVehicle().getEnergy());
            bundle.putSerializable("damageDefinition", key.getDamageDefinitions());

            bundle.putBoolean("openDoors", key.commandExist(KeyzeeKeyFunction.UNLOCK));
            bundle.putBoolean("fuel", key.getReservation().isRequestFuelLevel());
            bundle.putBoolean("mileage", key.getReservation().isRequestMileage());

            // This cast works only when the key's damage list really is an ArrayList; any other
            // List type throws ClassCastException here.
            bundle.putParcelableArrayList("existingDamage", (ArrayList<KeyzeeDamage>) key.getDamages());

            checkDialog.setArguments(bundle);
            checkDialog.show(getSupportFragmentManager(), FRAGMENT_CHECKIN);
            checkDialog.setListener(this);
        }
    }

    /**
     * Méthode de gestion des différentes étapes possibles
     */
    private void changeStage() {
        if (service != null) {
            // Reservations are pushed to the service each time the stage is evaluated, before the
            // UI is updated.
            service.pushReservations(null);
        }

        switch (key.getKeyStage()) {
            // Check-in: loading is hidden, the dialog is opened with this stage, and all controls
            // are hidden.
            case NEED_CHECKING_IN:
                changeLoading(false);
                showCheckDialog(key.getKeyStage());
                modeChecking();
                break;
            case NEED_POST_CHECKING_IN:
                changeLoading(false);
                KeyzeeReservation reservation = key.getReservation();
                // The dialog is shown again only to collect fuel or mileage. Otherwise, after a 2
                // s pause, post check-in is sent with 0 and 0, since postCheckValidated accepts
                // this stage.
                if (reservation.isRequestFuelLevel() || reservation.isRequestMileage()) {
                    showCheckDialog(key.getKeyStage());
                } else {
                    sleep(2000);
                    postCheckValidated(key.getKeyStage(), 0, 0);
                }
                modeChecking();
                break;
            case READY:
                // Both the check dialog and the optional info dialog are closed before the command
                // buttons are shown.
                dismissFragments(FRAGMENT_CHECKIN);
                DialogOptionnalKeyInfo checkin_info_popup = (DialogOptionnalKeyInfo) getSupportFragmentManager().findFragmentByTag(FRAGMENT_INFO_CHECKIN);
                if (null != checkin_info_popup) {
                    checkin_info_popup.dismiss();
                }
                changeLoading(false);
                modeReady();
                break;
            case NEED_POST_CHECKING_OUT:
                dismissFragments(FRAGMENT_CHECKIN);
                // No user input is needed here: post check-out is sent with 0 and 0, and
                // KeyStageListenerImpl calls changeStage again when the SDK answers.
                changeLoading(true);
                key.postCheckingOut(new KeyStageListenerImpl(), 0, 0);
                break;
            case GRACE_PERIOD:
                dismissFragments(FRAGMENT_CHECKIN);
                changeLoading(false);
                modeGrace();
                break;
            case OVER:
                finish();
                break;
            // Any other stage is handled like check-in, with the dialog opened for that stage.
            default:
                changeLoading(false);
                showCheckDialog(key.getKeyStage());
                modeChecking();
                break;
        }
    }

    @Override
    protected void loadingMode() {
        // The isShowing checks here and in loadingCompleteMode make repeated calls harmless.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void loadingCompleteMode() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void modeChecking() {
        // INVISIBLE keeps the space of the engine image, buttons and status text in the layout,
        // while the checkout and grace views use GONE and collapse.
        imgStateEngine.setVisibility(View.INVISIBLE);
        imgStateEngine.setImageResource(R.drawable.key_disconnected);
        fn1.setVisibility(View.INVISIBLE);
        fn2.setVisibility(View.INVISIBLE);
        fn3.setVisibility(View.INVISIBLE);
        fn4.setVisibility(View.INVISIBLE);

        btnCheckout.setVisibility(View.GONE);
        timerGrace.setVisibility(View.GONE);
        titleGrace.setVisibility(View.GONE);
        txtGrace.setVisibility(View.GONE);
        btnCheckout.setVisibility(View.GONE);
        txtEngineStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the commands and the checkout button, hides the grace views, then binds each button to
     * the key's commands through initKey.
     */
    private void modeReady() {
        imgStateEngine.setVisibility(View.VISIBLE);
        imgStateEngine.setImageResource(R.drawable.key_connected);
        fn1.setVisibility(View.VISIBLE);
        fn2.setVisibility(View.VISIBLE);
        fn3.setVisibility(View.VISIBLE);
        fn4.setVisibility(View.VISIBLE);

        btnCheckout.setVisibility(View.VISIBLE);
        timerGrace.setVisibility(View.GONE);
        titleGrace.setVisibility(View.GONE);
        txtGrace.setVisibility(View.GONE);

        txtEngineStatus.setVisibility(View.VISIBLE);

        initKey();
    }

    /**
     * Commands stay usable during the grace period, but checkout is hidden and a countdown shows
     * the remaining time.
     */
    private void modeGrace() {
        imgStateEngine.setVisibility(View.VISIBLE);
        imgStateEngine.setImageResource(R.drawable.key_led_ended);
        fn1.setVisibility(View.VISIBLE);
        fn2.setVisibility(View.VISIBLE);
        fn3.setVisibility(View.VISIBLE);
        fn4.setVisibility(View.VISIBLE);

        btnCheckout.setVisibility(View.GONE);
        timerGrace.setVisibility(View.VISIBLE);
        titleGrace.setVisibility(View.VISIBLE);
        txtGrace.setVisibility(View.VISIBLE);
        btnCheckout.setVisibility(View.GONE);
        txtEngineStatus.setVisibility(View.INVISIBLE);

        initKey();

        Integer gracePeriodDuration = key.getReservation().getGracePeriodDuration();
        // The grace period ends gracePeriodDuration minutes after the real end date; both values
        // must be non-null, since the Integer is unboxed here.
        DateTime endGracePeriod = key.getReservation().getRealData().getEndDate().plusMinutes(gracePeriodDuration);
        if (endGracePeriod.isAfterNow()) {
            long time = endGracePeriod.getMillis() - DateTime.now().getMillis();
            int gracePeriodeDurationMili = gracePeriodDuration * 60 * 1000;
            // The remaining time is capped at the full grace length. Example: with 15 minutes of
            // grace and a real end 5 minutes ago, end is 10 minutes ahead, so time is 600000 ms,
            // below the 900000 ms cap and kept.
            if (time >= gracePeriodeDurationMili) {
                time = gracePeriodeDurationMili;
            }

            // Ticks every second. Example: 605000 ms left gives sec 605, then min 10 and sec 5,
            // shown as "10" and "05" in the {0} and {1} placeholders.
            mTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int sec = (int) (millisUntilFinished / 1000);
                    int min = sec / 60;
                    sec = sec % 60;

                    String text = getString(R.string.key_controller_txt_grace);
                    String textTimer = getString(R.string.key_controller_txt_timer_grace);
                    txtGrace.setText(text.replace("{0}", key.getReservation().getVehicle().getLicensePlate()));
                    timerGrace.setText(textTimer.replace("{0}", AndroidStringUtils.getNumberWithZeros(min, 2)).replace("{1}", AndroidStringUtils.getNumberWithZeros(sec, 2)));
                }

                @Override
                public void onFinish() {
                    // When the countdown reaches zero the activity closes.
                    finish();
                }
            }.start();
        } else {
            // The grace period is already over, so the activity closes at once.
            finish();
        }
    }

    /**
     * Méthode de paramètrage de la clé à partir de l'API
     */
    private void initKey() {
        // Button i is bound to command i. A slot with no command becomes transparent and gets no
        // listener.
        ImageButton[] functions = {fn1, fn2, fn3, fn4};

        for (int i = 0; i < functions.length; i++) {
            final ImageButton bt = functions[i];
            if (bt != null) {
                final KeyzeeVirtualKeyCommand command = key.getCommand(i);
                if (command != null) {
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The connection is checked at click time, not at bind time, so a key
                            // lost later closes the screen with a vibration.
                            if (key != null && key.isConnected()) {
                                KeyController.this.doCommand(command.getKeyFunction());
                            } else {
                                disconnected(true);
                            }
                        }
                    });

                    // The drawable name comes from the function name in lower case; for example
                    // UNLOCK gives key_cmd_unlock and key_cmd_unlock_pressed.
                    String pathImageFunction = "key_cmd_" + command.getKeyFunction().toString().toLowerCase();
                    final int image = getResources().getIdentifier(pathImageFunction, "drawable", getPackageName());

                    final int imagePressed;

                    imagePressed = getResources().getIdentifier(pathImageFunction + "_pressed", "drawable", getPackageName());

                    // getIdentifier returns 0 when no drawable has that name; then the button
                    // keeps its current image and gets no touch feedback.
                    if (image != 0) {
                        bt.setImageResource(image);
                        bt.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Release restores the normal image, and any other touch action
                                // shows the pressed one if it exists. Returning false lets the
                                // click listener still run.
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    bt.setImageResource(image);
                                } else {
                                    if (imagePressed != 0) {
                                        bt.setImageResource(imagePressed);
                                    }
                                }
                                return false;
                            }
                        });
                    }
                } else {
                    bt.setImageResource(android.R.color.transparent);
                }
            }
        }
    }

    /**
     * Méthode d'ajout des listener sur les boutons du layout
     */
    @Override
    public void initListener() {
        super.initListener();

        if (btnCheckout != null) {
            btnCheckout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading stays on until the key reports its location or an error.
                    changeLoading(true);

                    key.getLocation(new KeyLocationListener() {
                        @Override
                        public void onLocationDone(KeyzeeGeoPoint geoPoint) {
                            changeLoading(false);
                            KeyzeeStation stationFrom = key.getReservation().getStationFrom();
                            KeyzeeGeoPoint stationGeoPoint = new KeyzeeGeoPoint(stationFrom.getLatitude().doubleValue(), stationFrom.getLongitude().doubleValue());
                            // Checkout is allowed straight away only when the key is within the
                            // max_error_gps resource tolerance of the departure station. The
                            // station's latitude and longitude must be non-null for doubleValue.
                            if(AndroidGPSUtils.checkLocalisationGPS(stationGeoPoint, geoPoint, getResources().getInteger(R.integer.max_error_gps))){
                                openCheckDialog();
                            } else {
                                // Outside the tolerance the user is warned but may still continue
                                // with OK; Cancel only closes the warning.
                                AlertDialog.Builder builder = new AlertDialog.Builder(KeyController.this);
                                builder.setMessage(R.string.warning_location_reservation);
                                builder.setCancelable(false);
                                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        openCheckDialog();
                                    }
                                });
                                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                        private void openCheckDialog() {
                            key.getReservation();
                            showCheckDialog(key.getKeyStage());
                        }

                        @Override
                        public void onError(StateModule state) {
                            changeLoading(false);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void finish() {
        // Stop Bluetooth connection
        closeBluetooth();
        // Any exception while dismissing the dialog is swallowed, so super.finish() is always reached.
        try {
            if (null != progressDialog) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            //Ignore
        }
        // Cancelling the countdown stops later ticks from writing to views and stops onFinish from
        // calling finish a second time.
        if (mTimer != null) {
            mTimer.cancel();
        }

        super.finish();
    }

    /**
     * Stop Bluetooth connection with key
     */
    @Override
    public void closeBluetooth() {
        // Ends the SDK module session through the service when one exists.
        if (service != null) {
            service.endModuleSession();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 from a launched activity is passed on to this activity's caller, and
        // this screen closes.
        if (resultCode == 100) {
            setResult(100);
            finish();
        }
    }

    /**
     * Class du listner appelant l'étape suivante en fonction de la validation du changement de clé (Check in ou Check out)
     */
    private class KeyStageListenerImpl implements KeyStageListener {

        /**
         * Shared by post check-in and post check-out. A valid or an invalid stage change both
         * store the returned key and re-run changeStage, so the screen follows whatever stage the
         * SDK reports.
         */
        @Override
        public void onStageChange(KeyzeeKey key) {
            KeyController.this.key = key;
            changeStage();
        }

        @Override
        public void onInvalidStageChange(KeyzeeKey key) {
            KeyController.this.key = key;
            changeStage();
        }

        @Override
        public void onError(StateModule state) {
            changeStage();
            getProcessError().processError(new State(state));

            setResult(RESULT_KEY_ERROR);
            finish();
        }
    }

    @Override
    public void checkValidated(List<KeyzeeDamage> newDamages) {
        // Damages confirmed in the dialog go to check-in when the key still needs it; in every
        // other stage they go to check-out.
        changeLoading(true);
        if (key.getKeyStage() == KeyzeeKeyStage.NEED_CHECKING_IN) {
            key.checkingIn(new KeyCheckingListenerImpl(), newDamages, true);
        } else {
            key.checkingOut(new KeyCheckingOutListenerImpl(), newDamages);
        }
    }

    @Override
    public void postCheckValidated(KeyzeeKeyStage stage, int energyLevel, int kilometers) {
        // During the check-in stages the values are sent at once. Otherwise they are only stored,
        // and they must arrive before KeyCheckingOutListenerImpl.onChecking runs, or that call
        // sends the previous values.
        if (key.getKeyStage() == KeyzeeKeyStage.NEED_CHECKING_IN || key.getKeyStage() == KeyzeeKeyStage.NEED_POST_CHECKING_IN) {
            changeLoading(true);
            key.postCheckingIn(new KeyStageListenerImpl(), energyLevel, kilometers);
        } else {
            this.energyLevel = energyLevel;
            this.kilometers = kilometers;
        }
    }

    @Override
    public void checkCanceled() {
        // The dialog is told about the cancel before it is dismissed.
        DialogChecks checkPopup = (DialogChecks) getSupportFragmentManager().findFragmentByTag(FRAGMENT_CHECKIN);
        if (checkPopup != null) {
            checkPopup.checkCanceled();
            checkPopup.dismiss();
        }

        // Cancelling during check-in closes the screen with RESULT_KEY_CHECKIN_CANCELED; in other
        // stages the activity stays open.
        if (key.getKeyStage() == KeyzeeKeyStage.NEED_CHECKING_IN || key.getKeyStage() == KeyzeeKeyStage.NEED_POST_CHECKING_IN) {
            setResult(RESULT_KEY_CHECKIN_CANCELED);
            disconnected(false);
        }
    }

    @Override
    public void doCommand(KeyzeeKeyFunction function) {
        // A 250 ms vibration confirms the press before the command is sent.
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(250);

        key.doCommand(this, function);
        // Status text and image change only in READY: UNLOCK shows engine start and the connected
        // image, LOCK shows engine stop and the disconnected image, and other functions change
        // nothing.
        if (key != null && KeyzeeKeyStage.READY.equals(key.getKeyStage())) {
            switch (function) {
                case UNLOCK:
                    txtEngineStatus.setText(R.string.key_controller_engine_start);
                    imgStateEngine.setImageResource(R.drawable.key_connected);
                    break;
                case LOCK:
                    txtEngineStatus.setText(R.string.key_controller_engine_stop);
                    imgStateEngine.setImageResource(R.drawable.key_disconnected);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the result of check-out. On success it starts an AsyncImage task with the new
     * damages, stores the key and sends post check-out with the stored fuel and mileage, then
     * shows a confirmation that cannot be cancelled and whose OK only closes it.
     */
    private class KeyCheckingOutListenerImpl implements KeyCheckingListener {

        @Override
        public void onChecking(KeyzeeKey key, List<KeyzeeDamage> newDamages) {
            AlertDialog.Builder builder = new AlertDialog.Builder(KeyController.this);
            builder.setMessage(R.string.dialog_put_back_autoclose_confirm);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            new AsyncImage(null, newDamages, service, getApplicationContext(), null).execute();

            KeyController.this.key = key;
            key.postCheckingOut(new KeyStageListenerImpl(), energyLevel, kilometers);

            AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public void onInvalidStageChange(KeyzeeKey key) {
            KeyController.this.key = key;
            changeStage();
        }

        @Override
        public void onError(StateModule state) {
            changeLoading(false);
            changeStage();
            getProcessError().processError(new State(state));
        }
    }

    /**
     * Handles the result of check-in. On success it starts an AsyncImage task with the new
     * damages, stores the key and tells the open dialog with checkValidated(null). It then calls
     * changeStage, which for post check-in either asks for fuel and mileage or sends them
     * directly.
     */
    private class KeyCheckingListenerImpl implements KeyCheckingListener {

        @Override
        public void onChecking(KeyzeeKey key, List<KeyzeeDamage> newDamages) {

            new AsyncImage(null, newDamages, service, getApplicationContext(), null).execute();

            KeyController.this.key = key;
            DialogChecks checkPopup = (DialogChecks) getSupportFragmentManager().findFragmentByTag(FRAGMENT_CHECKIN);
            if (checkPopup != null) {
                checkPopup.checkValidated(null);
            }
            changeStage();
        }

        @Override
        public void onInvalidStageChange(KeyzeeKey key) {
            KeyController.this.key = key;
            changeStage();
        }

        @Override
        public void onError(StateModule state) {
            getProcessError().processError(new State(state));

            setResult(RESULT_KEY_ERROR);
            finish();
        }
    }
}
