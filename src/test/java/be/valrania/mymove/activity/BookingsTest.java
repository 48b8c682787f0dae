/*
 * Robolectric tests that drive the Bookings screen through the Host helpers and check it against
 * the back end's reservation data, read through Host.reservation. They cover what the next-booking
 * card shows, refresh online and offline, tap and long press on the car's picture, the parking
 * dialog, remote return of a late rental, and the back button. Most tests start from
 * Host.signIn(), which hands back the Bookings activity. Tests that must change the seeded
 * reservation before the first sync call Host.phone() and log in by hand instead. Asynchronous
 * work is awaited with Host.until, Host.settle and Host.idle, and private helpers at the end read
 * texts, bitmaps, resource strings and dialog fragments.
 */
package be.valrania.mymove.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import be.valrania.mymove.Host;
import be.valrania.mymove.cache.AppCache;
import be.valrania.mymove.pojo.ParkingPlace;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.service.GetParkingPlaceListener;
import be.valrania.mymove.service.impl.AsyncGetParking;
import be.valrania.mymove.utils.AndroidDateUtils;

import backend.BackendServer;

import fr.europcar.tomycar.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

	@Test
	public void theNextBookingIsShownAndRefreshed() throws Exception {
		Bookings bookings = Host.signIn();
		assertEquals("Golf", text(bookings, R.id.booking_model));
		assertEquals("Volkswagen", text(bookings, R.id.booking_make));
		assertEquals("Brussels HQ", text(bookings, R.id.booking_start_station));
		// The expected text comes from the back end's own end time formatted through hour(), so
		// the test follows the device's time zone and date format instead of holding a literal.
		assertEquals(hour(101, "end"), text(bookings, R.id.booking_end_hour));
		assertEquals("Start the rental", text(bookings, R.id.booking_car_rent));
		// For this booking the remote put-back button stays hidden; aLateRentalIsReturnedRemotely
		// shows the case where it is visible.
		assertEquals(View.GONE, bookings.findViewById(R.id.booking_car_remote_put_back).getVisibility());
		assertEquals(0xFF2E5FA8, picture((ImageView) bookings.findViewById(R.id.booking_image)).getPixel(0, 0));
		// Sign-in has also loaded the damage definitions into the service, and the seeded data
		// holds two areas.
		assertEquals(2, Host.application().getService().getDamageDefinitions().getAreas().size());

		// The full sync pulls the bookings again once the stations are in: let that end first.
		for (int i = 0; i < 2; i++) {
			Host.settle();
			Host.idle();
		}
		// Every edit of the seeded reservation is made under the BackendServer class lock, so
		// other code that locks on that class never sees a half-made change.
		synchronized (BackendServer.class) {
			JSONObject moved = Host.reservation(101);
			// The version goes to 2 together with an end one hour later (10:00 becomes 11:00, for
			// example), so the refresh has a newer reservation to pull.
			moved.put("version", 2).put("end", new DateTime(moved.getString("end")).plusHours(1).toString());
		}
		// Computed after the edit, so it is the new, later end hour.
		String later = hour(101, "end");
		bookings.findViewById(R.id.btn_refresh).performClick();
		// The refresh is asynchronous; the test waits until the card shows the moved end hour.
		Host.until(() -> later.equals(text(bookings, R.id.booking_end_hour)));

		// Offline, refresh only shows the no-connection toast and the card keeps the last hour it
		// had instead of clearing it.
		Host.network(false);
		bookings.findViewById(R.id.btn_refresh).performClick();
		Host.idle();
		assertEquals(string(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
		assertEquals(later, text(bookings, R.id.booking_end_hour));
	}

	@Test
	public void aTapZoomsTheCarsPicture() throws Exception {
		Bookings bookings = Host.signIn();
		// Down and up with no wait in between make a tap; hold() waits between them and gets the
		// cancel dialog instead.
		touch(bookings, MotionEvent.ACTION_DOWN);
		touch(bookings, MotionEvent.ACTION_UP);
		Activity zoom = Host.next();
		assertEquals(ImageZoom.class, zoom.getClass());
		assertFalse(zoom.isFinishing());
		// The zoom screen shows the same bitmap as the card, checked by the same first pixel.
		assertEquals(0xFF2E5FA8, picture((ImageView) zoom.findViewById(R.id.image)).getPixel(0, 0));
	}

	@Test
	public void holdingThePictureCancelsTheBooking() throws Exception {
		Bookings bookings = Host.signIn();
		// Offline, the confirm dialog still appears, but accepting it only warns and the back end
		// keeps the reservation ACTIVE.
		Host.network(false);
		hold(bookings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until(() -> string(R.string.warning_not_connected).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("ACTIVE", Host.reservation(101).getString("status"));

		// Online, the cancel reaches the back end: status CANCELLED, version 2, and the card moves
		// on to reservation 102.
		Host.network(true);
		hold(bookings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until(() -> string(R.string.home_key_cancelling_success).equals(ShadowToast.getTextOfLatestToast()));
		// The idle after the toast lets the card reload end before booking 102's start hour is
		// checked.
		Host.idle();
		assertEquals("CANCELLED", Host.reservation(101).getString("status"));
		assertEquals(2, Host.reservation(101).getInt("version"));
		assertEquals(hour(102, "start"), text(bookings, R.id.booking_start_hour));
	}

	@Test
	public void theParkingPlaceIsShown() throws Exception {
		Bookings bookings = Host.signIn();
		View button = bookings.findViewById(R.id.booking_view_parking);
		// The parking button is not necessarily visible right after sign-in, so the test waits for
		// it before clicking.
		Host.until(() -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		View parking = dialog(bookings, "DialogParking").getView();
		assertEquals("HQ underground car park", ((TextView) parking.findViewById(R.id.parking_name)).getText().toString());
		assertEquals("-2", ((TextView) parking.findViewById(R.id.parking_floor)).getText().toString());
		assertEquals("B17", ((TextView) parking.findViewById(R.id.parking_number)).getText().toString());
		assertTrue(((TextView) parking.findViewById(R.id.parking_description)).getText().toString().startsWith("Take the lift"));
		// The seeded parking place has two photos, one gallery page each.
		assertEquals(2, ((ViewPager) parking.findViewById(R.id.parking_photo_gallery)).getAdapter().getCount());
		parking.findViewById(R.id.button_parking_ok).performClick();
		Host.idle();
		// OK dismisses the dialog; the fragment is gone from the manager once the pending
		// transaction has run on idle.
		assertNull(bookings.getSupportFragmentManager().findFragmentByTag("DialogParking"));
	}

	@Test
	public void aParkingPlaceWithoutPhotosComesAfterANewPublicSession() throws Exception {
		Bookings bookings = Host.signIn();
		// Background requests started by sign-in end first, so the edit below is not overwritten
		// by them.
		Host.settle();
		synchronized (BackendServer.class) {
			// The photos become an empty JSON object, so the parking place is served without
			// photos.
			Host.reservation(101).getJSONObject("parkingPlace").put("photos", new JSONObject());
		}
		// Clearing the public token means AsyncGetParking has to obtain a new public session
		// before it can fetch the parking place.
		AppCache.getInstance(bookings).getLastUser().setTokenPublic(null);
		// Each callback adds one entry, so the final list shows exactly which callbacks ran and in
		// which order.
		List<Object> got = new ArrayList<Object>();
		new AsyncGetParking(bookings, 101L, new GetParkingPlaceListener() {
			public void onParkingPlace(ParkingPlace parking) {
				got.add(parking.getName() + " " + parking.getPhotos());
			}

			public void onError(State state) {
				got.add(state.getErrorCode());
			}

			public void onAccesDenied(State state) {
				got.add(state.getErrorCode());
			}

			public void onProcessDone() {
			}
		}).execute();
		Host.settle();
		Host.idle();
		// One onParkingPlace call with the name and an empty photo list, whose toString is "[]",
		// and no error code from the other callbacks.
		assertEquals("[HQ underground car park []]", got.toString());
	}

	@Test
	public void aLateRentalIsReturnedRemotely() throws Exception {
		Host.phone();
		Host.launch();
		Activity login = Host.next();
		Host.type(login, R.id.fieldUserName, "late");
		Host.type(login, R.id.fieldUserPassword, "Late2024!");
		login.findViewById(R.id.buttonLogin).performClick();
		Bookings bookings = (Bookings) Host.next();
		// The card is only checked once Bookings has stopped loading.
		Host.until(() -> !Host.isLoading(bookings));
		View putBack = bookings.findViewById(R.id.booking_car_remote_put_back);
		assertEquals(View.VISIBLE, putBack.getVisibility());

		Host.network(false);
		putBack.performClick();
		// Offline, the put-back click only warns and opens no check-out dialog.
		assertEquals(string(R.string.warning_not_connected), ShadowToast.getTextOfLatestToast());
		assertNull(bookings.getSupportFragmentManager().findFragmentByTag("offline_check_out"));

		Host.network(true);
		putBack.performClick();
		View check = dialog(bookings, "offline_check_out").getView();
		((CheckBox) check.findViewById(R.id.check_location)).setChecked(true);
		// With only the location box checked, validate stays disabled; both boxes are needed.
		assertFalse(check.findViewById(R.id.validate_button).isEnabled());
		((CheckBox) check.findViewById(R.id.check_operator)).setChecked(true);
		check.findViewById(R.id.validate_button).performClick();
		Host.until(() -> string(R.string.home_key_cancelling_success).equals(ShadowToast.getTextOfLatestToast()));
		Host.idle();
		JSONObject returned = Host.reservation(401);
		assertEquals("RETURNED", returned.getString("status"));
		// Delta 0 makes this an exact match: the recorded restitution latitude is 0.
		assertEquals(0, returned.getJSONObject("restitution").getDouble("latitude"), 0);
		// With reservation 401 returned, no booking is left and the empty state shows.
		assertEquals(View.VISIBLE, bookings.findViewById(R.id.booking_no_reservation).getVisibility());
	}

	@Test
	public void aBookingWhoseKeyHasNoCommandsIsNeitherOpenedNorCancelled() throws Exception {
		Host.phone();
		// The commands are removed before launch, so the first sync already brings a key without
		// them.
		Host.reservation(101).getJSONObject("virtualKey").remove("commands");
		Host.launch();
		Activity login = Host.next();
		Host.type(login, R.id.fieldUserName, Host.LOGIN);
		Host.type(login, R.id.fieldUserPassword, Host.PASSWORD);
		login.findViewById(R.id.buttonLogin).performClick();
		Bookings bookings = (Bookings) Host.next();
		Host.until(() -> !Host.isLoading(bookings));
		bookings.findViewById(R.id.booking_car_rent).performClick();
		Host.idle();
		hold(bookings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Neither rent nor the confirmed cancel starts anything: no loading is left and the back
		// end keeps the booking ACTIVE.
		assertFalse(Host.isLoading(bookings));
		assertEquals("ACTIVE", Host.reservation(101).getString("status"));
	}

	@Test
	public void withoutASignedInUserTheScreenCloses() throws Exception {
		Application app = Host.phone();
		// The screen is created from the initBooking intent with no one signed in, and it finishes
		// right away.
		assertTrue(Host.create(Bookings.initBooking(app, Bookings.SYNCRONIZE_SERVER_ALL)).isFinishing());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		Bookings bookings = Host.signIn();
		bookings.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.warning_message_exit_app), shadowOf(exit).getMessage().toString());
		// The negative button keeps the screen open; the positive one below finishes it.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(bookings.isFinishing());
		bookings.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(bookings.isFinishing());
	}

	/** Holds a finger on the car's picture until the app asks to cancel the booking. */
	private static AlertDialog hold(Bookings bookings) throws Exception {
		touch(bookings, MotionEvent.ACTION_DOWN);
		// The dialog must be showing and carry the delete-key message, so an older or other dialog
		// does not end the wait.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& string(R.string.home_dialog_delete_key).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The finger is lifted only after the dialog is up, so the gesture counts as a long press
		// and not as the tap of aTapZoomsTheCarsPicture.
		touch(bookings, MotionEvent.ACTION_UP);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void touch(Bookings bookings, int action) {
		// Down time and event time are both 0 and the point is (10, 10) inside the picture, with
		// no meta state; down and up fall on the same spot.
		bookings.findViewById(R.id.booking_image).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private static Bitmap picture(ImageView view) {
		// The cast needs a BitmapDrawable and throws ClassCastException for any other drawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static DialogFragment dialog(Bookings bookings, String tag) throws Exception {
		// A one-element array lets the lambda store the fragment it found, since a lambda can only
		// capture effectively final locals.
		DialogFragment[] dialog = new DialogFragment[1];
		Host.until(() -> (dialog[0] = (DialogFragment) bookings.getSupportFragmentManager().findFragmentByTag(tag)) != null
				&& dialog[0].getView() != null);
		return dialog[0];
	}

	/** The hour of a booking's start or end as the card prints it. */
	private static String hour(long reservation, String which) throws Exception {
		// Formatted with the app's AndroidDateUtils, so the expected text matches the card's
		// exactly.
		return AndroidDateUtils.formatDateTime(new DateTime(Host.reservation(reservation).getString(which)));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
