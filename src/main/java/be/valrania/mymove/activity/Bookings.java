/*
 * Shows the user's current reservation: the vehicle, the stations and dates, and buttons to
 * connect to the key, return the car remotely, view the parking place, or cancel by long-pressing
 * the picture. launchSynchro reads a sync mode from the launching intent once. It either syncs
 * with the server or reads the service's local cache. A server sync pushes and then pulls
 * reservations, downloads the images, and ends in refresh. refresh takes the first reservation
 * left after removing FINISHED and PAST ones and sorting, fills the widgets, and calls
 * initDynamiqueContent, which runs switchButton to pick the visible buttons. A minute-aligned
 * TimerRefresh repeats the cache refresh while the activity is resumed, and ConnectionListenerImpl
 * turns key connection states into dialogs or a KeyController launch.
 */
package be.valrania.mymove.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import be.valrania.mymove.activity.subclass.KeyzeeActivity;
import be.valrania.mymove.listener.AsyncImageListener;
import be.valrania.mymove.loader.AsyncImage;
import be.valrania.mymove.loader.AsyncLoader;
import be.valrania.mymove.pojo.AppUserStations;
import be.valrania.mymove.pojo.ParkingPlace;
import be.valrania.mymove.sdk.enums.KeyzeeConnectionStatus;
import be.valrania.mymove.sdk.enums.KeyzeeReservationStatus;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.impl.KeyzeeKey;
import be.valrania.mymove.sdk.service.listener.CancelReservationListener;
import be.valrania.mymove.sdk.service.listener.ConnectionListener;
import be.valrania.mymove.sdk.service.listener.PullReservationsListener;
import be.valrania.mymove.sdk.service.listener.ReservationRestitutionListener;
import be.valrania.mymove.sdk.service.listener.UserStationsListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUserStation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicle;
import be.valrania.mymove.service.GetParkingPlaceListener;
import be.valrania.mymove.service.impl.AsyncGetParking;
import be.valrania.mymove.utils.AndroidDateUtils;
import be.valrania.mymove.utils.AndroidInternetUtils;
import be.valrania.mymove.utils.AndroidUtils;
import be.valrania.mymove.utils.CacheLoader;
import be.valrania.mymove.utils.KeyzeeUtils;
import be.valrania.mymove.widget.DialogConnection;
import be.valrania.mymove.widget.DialogOfflineCheck;
import be.valrania.mymove.widget.DialogParking;

import fr.europcar.tomycar.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class Bookings extends KeyzeeActivity {

	/**
	 * Prefix of the per-reservation parking cache file; refresh and GetParkingPlaceListenerImpl
	 * append the reservation id to it to form the file name.
	 */
	private static final String FILE_PARKING = "file_parking";

	/**
	 * Sync modes read by launchSynchro(byte). SYNCRONIZE_INTERFACE has no case of its own, so it
	 * takes the default branch and refreshes from cache, just as SYNCRONIZE_CACHE does.
	 */
	public static final byte SYNCRONIZE_SERVER = 1;
	public static final byte SYNCRONIZE_CACHE = 2;
	public static final byte SYNCRONIZE_INTERFACE = 3;
	public static final byte SYNCRONIZE_SERVER_ALL = 4;

	/**
	 * Intent extra key holding the sync mode; launchSynchro() removes it after its first use.
	 */
	public static final String KEY_SYNCHRONIZE_VALUE = "synchronize";

	/**
	 * Message code handled by updateUI. The long-press TimerTask posts it through sendMessage
	 * because that task runs on a Timer thread, not the UI thread.
	 */
	public static final byte UI_STATE_SHOW_DELETE_POPUP = 110;

	/**
	 * Explicit intent for this screen carrying the sync mode as a byte extra.
	 */
	public static Intent initBooking(Context context, byte syncValue) {
		return new Intent().setClass(context, Bookings.class).putExtra(KEY_SYNCHRONIZE_VALUE, syncValue);
	}

	/////////////////////////////////
	// Model
	/////////////////////////////////

	// reservation
	private List<KeyzeeReservation> listReservation;
	/**
	 * Reservation on display. refresh sets it to the first entry of the sorted list and onResume
	 * re-reads it from the service. The button handlers, the long-press task and switchButton all
	 * read it, and each one checks it for null.
	 */
	private KeyzeeReservation selectedRes;

	// refresh
	// Asynchronous
	private TimerRefresh timerRefresh;

	// parking place
	private ParkingPlace selectedPark;
	/////////////////////////////////
	// Widget
	/////////////////////////////////

	// animation
	private ViewSwitcher switcher;
	/**
	 * Child indices passed to switcher.setDisplayedChild: VIEW_EMPTY when no reservation remains,
	 * VIEW_DETAILS otherwise.
	 */
	private static final int VIEW_EMPTY = 0;
	private static final int VIEW_DETAILS = 1;

	// Content View
	private ImageView imgVehicle;
	private TextView txtModel;
	private TextView txtManufacturer;
	private TextView txtType;
	private TextView txtBadge;
	private TextView txtFuelType;

	private TextView txtStartStation;
	private TextView txtStartDate;
	private TextView txtStartHour;

	private TextView txtEndStation;
	private TextView txtEndDate;
	private TextView txtEndHour;

	// special reservation
	private Button btnRent;
	private Button btnPutBack;

	// toolbar refresh
	private Button btnRefresh;

	// parking
	private Button btnParking;

	// car menu
	private View carView;

	// Message empty
	private TextView emptyTxt;

	// Loading
	private ProgressDialog mProgressDialog;

	/////////////////////////////////
	// Override super
	/////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init() {
		super.init();

		// Does nothing until the service is authenticated and the intent still carries a sync
		// mode.
		launchSynchro();
	}

	@Override
	public void initView() {
		setContentView(R.layout.l_bookings);

		// The dialog is built only once, so a repeated initView keeps the existing instance;
		// setCancelable(false) stops the user from dismissing it while loading.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMessage(getString(R.string.dialog_loading));
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		switcher = (ViewSwitcher) findViewById(R.id.booking_switcher);

		imgVehicle = (ImageView) findViewById(R.id.booking_image);
		txtModel = (TextView) findViewById(R.id.booking_model);
		txtManufacturer = (TextView) findViewById(R.id.booking_make);
		txtType = (TextView) findViewById(R.id.booking_type);
		txtBadge = (TextView) findViewById(R.id.booking_badge);
		txtFuelType = (TextView) findViewById(R.id.booking_fuel_type);

		txtStartStation = (TextView) findViewById(R.id.booking_start_station);
		txtStartDate = (TextView) findViewById(R.id.booking_start_date);
		txtStartHour = (TextView) findViewById(R.id.booking_start_hour);

		txtEndStation = (TextView) findViewById(R.id.booking_end_station);
		txtEndDate = (TextView) findViewById(R.id.booking_end_date);
		txtEndHour = (TextView) findViewById(R.id.booking_end_hour);

		btnRent = (Button) findViewById(R.id.booking_car_rent);
		btnParking = (Button) findViewById(R.id.booking_view_parking);
		btnPutBack = (Button) findViewById(R.id.booking_car_remote_put_back);

		carView = findViewById(R.id.booking_switcher_child_carmenu);

		emptyTxt = (TextView) findViewById(R.id.booking_no_reservation);

		btnRefresh = (Button) findViewById(R.id.btn_refresh);

	}

	/**
	 * Handles the delete popup itself and passes every other code to the parent. Any exception is
	 * logged and swallowed, so a failing UI update does not propagate.
	 */
	protected void updateUI(int what, Object obj) {
		try {
			switch (what) {
				case UI_STATE_SHOW_DELETE_POPUP: {
					showConfirmationPopup();
				}
				break;
				default:
					super.updateUI(what, obj);
					break;
			}
		} catch (Exception e) {
			Log.e("(FATAL) app crash", "error occured while updating UI : " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void initListener() {
		super.initListener();

		// Tells a tap from a long press. ACTION_DOWN arms a 3.5 s timer. If ACTION_UP arrives
		// first, the timer is still set, so it is cancelled and the picture opens zoomed. If the
		// timer fires first, it clears the field, and the later ACTION_UP does nothing.
		imgVehicle.setOnTouchListener(new View.OnTouchListener() {

			private Timer longpressTimer;

			public boolean onTouch(View v, MotionEvent event) {

				boolean result = false;

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						longpressTimer = new Timer();

						longpressTimer.schedule(new TimerTask() {

							public void run() {
								// Clearing the field here is what marks the press as long, so the
								// following ACTION_UP skips the zoom.
								longpressTimer = null;

								if (selectedRes != null) {

									// Only CREATED and READY reservations can be cancelled from
									// here; every other status ignores the long press.
									switch (selectedRes.getStatus()) {
										case GRACE_PERIOD:
										case LATE:
										case IN_USE:
											break;
										case CREATED:
										case READY:
											sendMessage(UI_STATE_SHOW_DELETE_POPUP);
											break;
										case PAST:
										case FINISHED:
											break;
									}
								}
							}

						}, 3500);
						// Returning true for ACTION_DOWN keeps the view receiving the rest of the
						// gesture, including the ACTION_UP checked below.
						result = true;
						break;
					case MotionEvent.ACTION_UP:
						if (longpressTimer != null) {
							longpressTimer.cancel();

							if (selectedRes != null) {
								Intent intent = ImageZoom.initImageZoom(getApplicationContext(), selectedRes
										.getVehicle().getPicture());
								startActivity(intent);
							}
						}

						longpressTimer = null;
						result = true;
						break;
				}

				return result;
			}
		});

		btnRefresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				synchronize();
			}
		});

		// READY falls through into IN_USE, GRACE_PERIOD and LATE, so all four connect to the key
		// unless the reservation has expired. CREATED only shows a toast. FINISHED falls through
		// into PAST, and both refresh, as does a missing reservation.
		btnRent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (selectedRes != null) {

					switch (selectedRes.getStatus()) {
						case READY: {
							// available on key
						}
						case IN_USE:
						case GRACE_PERIOD:
						case LATE: {

							// An expired reservation is not connected; a toast is shown and the
							// screen reloads from cache, where switchButton then leaves only the
							// put-back button.
							if (selectedRes.isExpired()) {
								AndroidUtils.toastBottom(getApplicationContext(),
										R.string.home_key_state_expired).show();
								refresh();
							} else {
								connection(selectedRes);
							}
						}
						break;
						case CREATED: {
							AndroidUtils.toastBottom(getApplicationContext(),
									R.string.home_key_not_active).show();
						}
						break;
						case FINISHED: {
							// you can't connect to the key
						}
						case PAST: {
							refresh();
						}
						break;
					}
				} else {
					refresh();
				}
			}
		});

		btnPutBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Requires connectivity before anything else; pending reservation changes are
				// pushed before the confirmation dialog appears.
				if (AndroidInternetUtils.isConnected(Bookings.this, R.string.warning_not_connected)) {
					service.pushReservations(null);

					DialogOfflineCheck dial = new DialogOfflineCheck(new DialogOfflineCheck.DialogOfflineCheckListener() {

						public void onValidate() {
							if (selectedRes != null) {
								// Connectivity is checked again because it may have dropped while
								// the dialog was open. Without it, the screen only reloads from
								// cache.
								if (AndroidInternetUtils.isConnected(Bookings.this,
										R.string.warning_not_connected)) {
									// useKey can return null; in that case no loading dialog is
									// shown and no request is sent.
									KeyzeeKey useKey = service.useKey(selectedRes.getId());
									if (useKey != null) {
										changeLoading(true);
										useKey.remoteRestitution(new ReservationRestitutionListenerImpl());
									}
								} else {
									refresh();
								}
							}
						}

						public void onCancel() {
							// nothing to do the user cancel dialog
						}
					});
					dial.show(getSupportFragmentManager(), "offline_check_out");
				}
			}
		});

		btnParking.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// displayParking ignores a null or empty place, so tapping does nothing until a
				// parking place has been loaded.
				displayParking(selectedPark);
			}

		});
	}

	/**
	 * On OK, cancels the reservation through its key with the loading dialog shown;
	 * CancelReservationsListenerImpl then toasts and reloads from cache. Cancel only closes the
	 * popup.
	 */
	private void showConfirmationPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.home_dialog_delete_key));
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (selectedRes != null) {
					KeyzeeKey useKey = service.useKey(selectedRes.getId());
					if (useKey != null) {
						changeLoading(true);
						useKey.cancel(new CancelReservationsListenerImpl());
					}
				}

			}

		});
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void initDynamiqueContent() {
		super.initDynamiqueContent();

		// The parent's dynamic content runs first, then the buttons are matched to selectedRes.
		switchButton();
	}

	/**
	 * Replaces any pending refresh task with a new one that fires one second after the next minute
	 * boundary. When it runs, TimerRefresh schedules the following one.
	 */
	private void startTimerRefresh() {
		if (timerRefresh != null) {
			timerRefresh.cancel();
			timerRefresh = null;
		}

		timerRefresh = new TimerRefresh();

		// Worked example: at second 20 the delay is 61 - 20 = 41 s, so the task fires at second 01
		// of the next minute; at second 0 it waits the full 61 s.
		int delay = 61 - DateTime.now().getSecondOfMinute();
		delay = delay * 1000;

		Timer timer = new Timer();
		if (timer != null) {
			timer.schedule(timerRefresh, delay);
		}
	}

	private void stopTimerRefresh() {
		if (timerRefresh != null) {
			timerRefresh.cancel();
			timerRefresh = null;
		}
	}

	/////////////////////////////////
	// Loading
	/////////////////////////////////
	@Override
	protected void loadingMode() {
		// Shows the dialog only if it is not already showing; any exception is swallowed.
		try {
			if (mProgressDialog.isShowing()) {
				// already done
			} else {
				mProgressDialog.show();
			}
		} catch (Exception e) {
			// nothing to do here
		}
	}

	@Override
	protected void loadingCompleteMode() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			// nothing to do here
		}
	}

	/**
	 * Removes FINISHED and PAST reservations from listReservation in place and returns true if any
	 * was removed. The i-- after remove makes the element that moved into slot i get checked too.
	 * Example: [FINISHED, PAST, READY] removes index 0, goes back to 0, removes PAST, then keeps
	 * READY.
	 */
	private boolean cleanPastReservation() {
		KeyzeeReservation reservation;
		boolean dateChange = false;
		for (int i = 0; i < listReservation.size(); i++) {
			reservation = listReservation.get(i);
			switch (reservation.getStatus()) {
				case FINISHED:
				case PAST:
					listReservation.remove(i--);
					dateChange = true;
					break;
				default:
					break;
			}
		}
		return dateChange;
	}

	/////////////////////////////////
	// Override Activity
	/////////////////////////////////

	@Override
	protected boolean canGoback() {
		return false;
	}

	@Override
	protected boolean canRefresh() {
		return true;
	}

	/**
	 * Pushes pending changes, applies the last user's locale and re-reads the displayed
	 * reservation from the service. Then it either reconnects the key already connected for that
	 * reservation or starts the minute timer and the one-shot sync.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (service != null) {
			service.pushReservations(null);
		}

		if (lastUser != null) {
			AndroidUtils.changeLanguage(this, lastUser.getLocale());
		}

		if (service != null) {
			service.pushReservations(null);

			KeyzeeKey connectedKey = service.getConnectedKey();

			if (selectedRes != null) {
				// Takes the service's current copy so its status is up to date; this becomes null
				// if the service no longer returns it.
				selectedRes = service.getReservation(selectedRes.getId());
			}

			// step 1 test if reservation has in progress rental
			// step 2 try to connect to key
			// step 3 if not relaunch data
			if (selectedRes != null && connectedKey != null && connectedKey.getReservation().equals(selectedRes)
					&& isResumeFromAnotherActivity == false) {
				// Reconnects directly only when the connected key belongs to the displayed
				// reservation and this resume does not follow an activity result.
				connectedKey.connect(new ConnectionListenerImpl(connectedKey), null, this, true, true);
			} else {
				startTimerRefresh();
				launchSynchro();
			}

			switchButton();
		}

		// Reset here so only the resume right after onActivityResult skips the reconnect.
		isResumeFromAnotherActivity = false;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops the minute refresh while the screen is not in front; onResume starts it again.
		stopTimerRefresh();
	}

	public void launchSynchro() {

		// An activity that failed to sign the SDK in is finishing and syncs nothing.
		if (service != null && service.isAuthenticated()) {
			Bundle extras = getIntent().getExtras();

			if (extras != null && extras.containsKey(KEY_SYNCHRONIZE_VALUE)) {
				launchSynchro(extras.getByte(KEY_SYNCHRONIZE_VALUE));
				// Removing the extra makes the mode one-shot: later calls, such as the one in
				// onResume, find no key and do nothing.
				getIntent().removeExtra(KEY_SYNCHRONIZE_VALUE);
			}
		}
	}

	/**
	 * Posts to the UI thread because callers include TimerRefresh on a Timer thread and the SDK
	 * listeners. SERVER and SERVER_ALL go to the network when online and to the cache otherwise;
	 * every other value reads the cache.
	 */
	public void launchSynchro(final byte type) {

		runOnUiThread(new Runnable() {

			public void run() {
				switch (type) {
					case SYNCRONIZE_SERVER: {
						if (AndroidInternetUtils.isConnected(Bookings.this)) {
							synchronize();
						} else {
							refresh();
						}
						break;
					}
					case SYNCRONIZE_SERVER_ALL: {
						if (AndroidInternetUtils.isConnected(Bookings.this)) {
							synchronizeAll();
						} else {
							refresh();
						}
						break;
					}
					case SYNCRONIZE_CACHE: {
						refresh();
						break;
					}
					default:
						refresh();
						break;
				}
			}
		});

	}

	/**
	 * Set by onActivityResult so the following onResume does not reconnect the key automatically.
	 */
	private boolean isResumeFromAnotherActivity = false;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		isResumeFromAnotherActivity = true;

		switch (requestCode) {
			// key controller activity
			case KEY_ACTIVITY_RESULT: {
				switch (resultCode) {
					// synchro success
					case 4011:
						// nothing to do here the synchro is performed on
						// resume
						break;
					// key connection lost
					case RESULT_KEY_DISCONNECTION:

						// The disconnection toast appears only when the service no longer reports
						// a connected key.
						if (service.getConnectedKey() == null) {
							AndroidUtils.toastBottom(getApplicationContext(), R.string.module_disconnected).show();
						}

						// will be reset on next connection
						isResumeFromAnotherActivity = false;

						break;
					default:
						super.onActivityResult(requestCode, resultCode, data);
				}
				break;
			}
		}
	}

	/**
	 * When online, shows loading, pushes local changes and pulls reservations. The pull result
	 * goes through UpdatedReservationsListenerImpl and AsyncImageListenerImpl, which hides loading
	 * and calls refresh. When offline, it hides loading and reads the cache instead.
	 */
	private void synchronize() {
		if (service != null) {

			if (AndroidInternetUtils.isConnected(Bookings.this, true)) {
				changeLoading(true);
				service.pushReservations(null);

				if (AndroidInternetUtils.isConnected(Bookings.this, R.string.warning_not_connected)) {
					service.pullReservations(new UpdatedReservationsListenerImpl());
				}
			} else {
				changeLoading(false);
				launchSynchro(SYNCRONIZE_CACHE);
			}
		}
	}

	/**
	 * Like synchronize, but it also fetches the user's stations. When they arrive, onStation calls
	 * synchronize, which pushes and pulls reservations again.
	 */
	private void synchronizeAll() {

		if (service != null) {

			if (AndroidInternetUtils.isConnected(Bookings.this, true)) {
				changeLoading(true);
				service.pushReservations(null);
				service.pullReservations(new UpdatedReservationsListenerImpl());
				service.getUserStations(new UserStationsListenerImpl());
			} else {
				changeLoading(false);
				launchSynchro(SYNCRONIZE_CACHE);
			}
		}
	}

	// Method useful to get the data from local cache
	private void refresh() {
		// Works only for an authenticated service; otherwise just the buttons are updated by
		// initDynamiqueContent at the end.
		if (service != null && service.isAuthenticated()) {
			listReservation = service.getReservations();
			cleanPastReservation();
			// Sorts by KeyzeeReservation's own ordering, which decides which reservation index 0
			// holds.
			Collections.sort(listReservation);
			switcher.setVisibility(View.VISIBLE);
			if (listReservation.size() > 0) {

				// use index 0 because the reservation list has been sorted
				KeyzeeReservation resa = listReservation.get(0);

				if (!(resa.getStatus().equals(KeyzeeReservationStatus.FINISHED) || resa.getStatus().equals(
						KeyzeeReservationStatus.PAST))) {
					// load only if the rental is still useful
					List<KeyzeeVehicle> vehicles = new ArrayList<KeyzeeVehicle>();
					List<KeyzeeDamage> damages = new ArrayList<KeyzeeDamage>();

					vehicles.add(resa.getVehicle());
					damages.addAll(resa.getDamages());

					// No listener is passed, so this download reports nothing back. The picture
					// set below is whatever the image cache holds at that moment.
					new AsyncImage(vehicles, damages, service, getApplicationContext(), null).execute();

					selectedRes = resa;
					// Cleared so a parking place loaded for another reservation is never shown for
					// this one.
					selectedPark = null;

					String parkingPath = FILE_PARKING + selectedRes.getId();

					// A parking place saved earlier for this reservation id is read back from the
					// per-reservation file, with no network needed.
					if (CacheLoader.fileExist(getApplicationContext(), parkingPath)) {
						selectedPark = (ParkingPlace) AndroidUtils.readObjectFile(getApplicationContext(),
								parkingPath);
					}

					// Fetched only when nothing is cached and the device is online; the result
					// arrives in GetParkingPlaceListenerImpl, which also writes the cache file.
					if (selectedPark == null && AndroidInternetUtils.isConnected(this)) {
						AsyncGetParking async = new AsyncGetParking(getApplicationContext(), selectedRes.getId(),
								new GetParkingPlaceListenerImpl());
						async.execute();
					}

					switcher.setDisplayedChild(VIEW_DETAILS);

					txtModel.setText(selectedRes.getVehicle().getModel());
					txtManufacturer.setText(selectedRes.getVehicle().getManufacturer());
					txtBadge.setText(selectedRes.getVehicle().getLicensePlate());

					txtType.setText(KeyzeeUtils.categoryText(selectedRes.getVehicle().getCategory()));
					txtFuelType.setText(KeyzeeUtils.energyText(selectedRes.getVehicle().getEnergy()));

					txtStartStation.setText(selectedRes.getStationFrom().getName());
					txtStartDate.setText(AndroidDateUtils.formatStringDate(selectedRes.getRequestData()
							.getStartDate()));
					txtStartHour.setText(AndroidDateUtils.formatDateTime(selectedRes.getRequestData().getStartDate()));

					txtEndStation.setText(selectedRes.getStationTo().getName());
					txtEndDate.setText(AndroidDateUtils.formatStringDate(selectedRes.getRequestData().getEndDate()));
					txtEndHour.setText(AndroidDateUtils.formatDateTime(selectedRes.getRequestData().getEndDate()));

					imgVehicle.setImageBitmap(CacheLoader.getImagesStore(getApplicationContext(), selectedRes
							.getVehicle().getPicture()));

				}
			} else {
				// With no reservation left, the empty view is shown, while selectedRes and
				// selectedPark keep their previous values.
				switcher.setDisplayedChild(VIEW_EMPTY);
			}
		}

		// Runs on every path, including the unauthenticated one, so the buttons always follow
		// selectedRes.
		initDynamiqueContent();
	}

	// Call the server -> service.pullreservation
	// Asynchronous
	private class UpdatedReservationsListenerImpl extends KeyzeeListenerImpl implements PullReservationsListener {

		@Override
		public void onProcessDone() {
		}

		@Override
		public void onError(State state) {
			super.onError(state);
			changeLoading(false);
			refresh();
		}

		@Override
		public void onPullReservation(List<KeyzeeReservation> keyzeeReservations) {
			loadImage(keyzeeReservations);
		}

		protected void loadImage(List<KeyzeeReservation> keyzeeReservations) {
			List<KeyzeeVehicle> vehicles = new ArrayList<KeyzeeVehicle>();
			List<KeyzeeDamage> damages = new ArrayList<KeyzeeDamage>();

			for (KeyzeeReservation keyzeeReservation : keyzeeReservations) {
				vehicles.add(keyzeeReservation.getVehicle());
				damages.addAll(keyzeeReservation.getDamages());
			}

			// This listener's completion is what ends a server sync, by hiding loading and
			// refreshing.
			new AsyncImage(vehicles, damages, service, getApplicationContext(), new AsyncImageListenerImpl())
					.execute();
		}
	}

	// Call the server -> service.getUserStations
	// Asynchronous
	private class UserStationsListenerImpl extends KeyzeeListenerImpl implements UserStationsListener {

		@Override
		public void onProcessDone() {
		}

		@Override
		public void onError(State state) {
			super.onError(state);
			changeLoading(false);
			refresh();
		}

		@Override
		public void onStation(KeyzeeUserStation userStation) {

			AppUserStations appUserStations = new AppUserStations(userStation);

			// The stations are stored for lastUser and set as current before reservations are
			// synced again.
			cache.saveUserStations(lastUser, appUserStations);
			cache.setAppUserStations(appUserStations);

			synchronize();
		}
	}

	// call the server -> cancel the reservation
	// Asynchronous
	private class CancelReservationsListenerImpl extends KeyzeeListenerImpl implements CancelReservationListener {

		public void onCancelReservation() {
			AndroidUtils.toastBottom(getApplicationContext(), R.string.home_key_cancelling_success).show();
			launchSynchro(SYNCRONIZE_CACHE);
		}
	}

	/**
	 * Last step of a server sync: hides loading and shows the freshly pulled data.
	 */
	private class AsyncImageListenerImpl implements AsyncImageListener {

		public void onLoadComplet() {
			changeLoading(false);
			refresh();
		}
	}

	// call the server -> remote restitution
	// Asynchronous
	private class ReservationRestitutionListenerImpl extends KeyzeeListenerImpl implements
			ReservationRestitutionListener {

		public void onRestitutionDone() {
			AndroidUtils.toastBottom(getApplicationContext(), R.string.home_key_cancelling_success).show();
			launchSynchro(SYNCRONIZE_CACHE);
		}
	}

	// method useful to switch between button depending on the reservation state
	private void switchButton() {

		if (selectedRes != null) {
			// at first, check if key is expired
			if (selectedRes.isExpired()) {
				// if expired, only a displayed put back button
				btnPutBack.setVisibility(View.VISIBLE);
				btnRent.setVisibility(View.GONE);
				btnParking.setVisibility(View.GONE);
			} else {

				switch (selectedRes.getStatus()) {
					case CREATED: {
						// same as READY
					}
					case READY: {
						// connected button is visible
						btnRent.setVisibility(View.VISIBLE);
						btnRent.setText(R.string.home_btn_connect_start_rental);

						// put back invisible except if expired
						btnPutBack.setVisibility(View.GONE);

						if (selectedPark != null && !selectedPark.isEmpty()) {
							btnParking.setVisibility(View.VISIBLE);
						} else {
							btnParking.setVisibility(View.GONE);
						}
						break;
					}
					case IN_USE: {
						// connected button visible
						btnRent.setVisibility(View.VISIBLE);
						btnRent.setText(R.string.home_btn_connect);

						// put back invisible
						btnPutBack.setVisibility(View.GONE);

						btnParking.setVisibility(View.GONE);
						break;
					}
					case GRACE_PERIOD: {
						// connected button visible
						btnRent.setVisibility(View.VISIBLE);
						btnRent.setText(R.string.home_btn_connect);

						// put back invisible
						btnPutBack.setVisibility(View.GONE);

						btnParking.setVisibility(View.GONE);
						break;
					}
					case LATE: {
						// connected button visible
						btnRent.setVisibility(View.VISIBLE);
						btnRent.setText(R.string.home_btn_connect);

						// put back visible
						btnPutBack.setVisibility(View.VISIBLE);

						btnParking.setVisibility(View.GONE);
						break;
					}
					case FINISHED: {
						// same as PAST
					}
					case PAST: {
						// all hidden
						btnRent.setVisibility(View.GONE);
						btnPutBack.setVisibility(View.GONE);
						btnParking.setVisibility(View.GONE);
						break;
					}
				}
			}
		}

	}

	// connection to key method
	public void connection(KeyzeeReservation reservation) {

		// useKey can return null, and then no connection is attempted.
		KeyzeeKey key = service.useKey(reservation.getId());
		if (key != null) {
			key.connect(new ConnectionListenerImpl(key), null, this, true, true);
		}
	}

	/**
	 * Routes both failures and state changes through show. SYNC_TO_DEVICE states drive the loading
	 * dialog and, on SKIPPED or SUCCESSFUL, open KeyController for a result. Every other state
	 * goes to one DialogConnection fragment. show is synchronized on this listener, so concurrent
	 * state reports update it one at a time.
	 */
	private class ConnectionListenerImpl implements ConnectionListener {

		private DialogConnection connectionDialog;
		private final KeyzeeKey key;

		ConnectionListenerImpl(KeyzeeKey key) {
			this.key = key;
		}

		@Override
		public void onConnectionFailed(KeyzeeStatusConnection status, Integer errorCode) {
			show(status);
		}

		@Override
		public void onConnectionChange(KeyzeeStatusConnection status) {
			show(status);
		}

		synchronized void show(KeyzeeStatusConnection status) {
			if (status.getStatus().equals(KeyzeeConnectionStatus.SYNC_TO_DEVICE)) {

				switch (status.getSub()) {
					case BEGIN: {
						changeLoading(true);
						break;
					}

					case CANCELED: {
						changeLoading(false);
						break;
					}

					case FAILED: {
						AndroidUtils.toastBottom(getApplicationContext(), R.string.module_synchronisation_fail)
								.show();
						changeLoading(false);
						break;
					}

					case SKIPPED:
					case SUCCESSFUL: {
						changeLoading(false);
						Intent i = new Intent(Bookings.this, KeyController.class);
						// key controller activity
						startActivityForResult(i, KEY_ACTIVITY_RESULT);
						break;
					}
					default:
						changeLoading(false);
						break;
				}
			} else {

				if (connectionDialog == null) {
					// Reuses a dialog already added under this tag before creating a new one.
					connectionDialog = (DialogConnection) getSupportFragmentManager().findFragmentByTag(
							"ConnectionDialog");
				}

				if (connectionDialog == null) {
					connectionDialog = new DialogConnection();
					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.add(connectionDialog, "ConnectionDialog");
					// commitAllowingStateLoss lets the dialog be added even after the activity
					// state has been saved, at the price of not restoring it.
					fragmentTransaction.commitAllowingStateLoss();
					// The broadcast name is set only when the dialog is created; later states only
					// update it. It is the name of the key being connected, which the service may
					// already have dropped when a failed connection reports its first state.
					connectionDialog.setBroadcastName(key.getBroadcastName());
				}
				connectionDialog.setState(status);
			}
		}
	}

	// Runnable timer
	private class TimerRefresh extends TimerTask {

		@Override
		public void run() {
			launchSynchro(SYNCRONIZE_INTERFACE);
			stopTimerRefresh();
			startTimerRefresh();
		}
	}

	/**
	 * Opens the parking dialog only for a non-null, non-empty place. The bundle is attached before
	 * it is filled, which works because it is the same object. getPhotos must return a
	 * Serializable object or the cast throws ClassCastException.
	 */
	private void displayParking(ParkingPlace park) {
		if (park != null && !park.isEmpty()) {
			DialogParking dial = new DialogParking();
			final Bundle bundle = new Bundle();
			dial.setArguments(bundle);
			bundle.putSerializable("photos",
					(Serializable) park.getPhotos());
			bundle.putString("name", park.getName());
			bundle.putString("floor", park.getFloor());
			bundle.putString("number", park.getNumber());
			bundle.putString("description", park.getDescription());
			bundle.putBoolean("withborder", park.isWithBorder());
			bundle.putBoolean("withElectricVehicleLoader", park.isWithElectricVehicleLoader());

			dial.show(getSupportFragmentManager(), "DialogParking");
		}
	}

	// call server to get park place
	private class GetParkingPlaceListenerImpl extends KeyzeeListenerImpl implements GetParkingPlaceListener {

		/**
		 * Stores the fetched place, writes it to the file named after the current selectedRes id,
		 * preloads its photos with no callback, and refreshes the buttons so the parking button
		 * can appear.
		 */
		public void onParkingPlace(ParkingPlace parking) {

			selectedPark = parking;

			AndroidUtils.writeObjectFile(getApplicationContext(),
					FILE_PARKING + String.valueOf(selectedRes.getId()),
					selectedPark);

			(new AsyncLoader(selectedPark.getPhotos(), getApplicationContext(), null)).execute();

			initDynamiqueContent();
		}
	}

}
