/*
 * Robolectric tests for the key screen, KeyController, working with the Box object that Host.box
 * returns. They cover connecting, errors while connecting, the check-in (pick-up) and check-out
 * (put-back) pages, the function buttons, a lost link and the reconnection that follows.
 * Assertions read the box's files and the lines it received, together with the back end's
 * reservation and transactions. connect() sets the static bookings and box fields, which later
 * helpers such as putBack use, and it installs a media player listener that fills sounds. open,
 * pickUp, putBack, checks, page and press are public, so DamageDetailsTest reuses them.
 */
package be.valrania.mymove.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import be.valrania.mymove.Host;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.widget.DialogChecks;

import box.Box;
import box.BoxHost;

import fr.europcar.tomycar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyControllerTest {

	/** The sounds the phone played, in order. */
	private static final List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();

	/**
	 * Set by connect() and read afterwards, for example by
	 * aLostLinkEndsTheScreenAndTheBoxReconnectingOnItsOwnResumesTheKey; tests that call
	 * Host.signIn themselves use a local of the same name.
	 */
	private static Bookings bookings;

	/**
	 * The box of booking 101; putBack drives it, so a test that calls putBack without connect()
	 * must assign it first.
	 */
	private static Box box;

	@Test
	public void openTheKeyShowsTheConnectionThenTheCheckIn() throws Exception {
		connect();
		// The connection dialog shows while connecting and is gone again once the key screen has
		// opened.
		Host.until(() -> bookings.getSupportFragmentManager().findFragmentByTag("ConnectionDialog") != null);
		KeyController key = (KeyController) Host.next();

		assertNull(bookings.getSupportFragmentManager().findFragmentByTag("ConnectionDialog"));
		assertNotNull(page(checks(key), R.string.dialog_pick_up_damage_title));
		JSONObject securities = Host.reservation(101).getJSONObject("virtualKey").getJSONObject("securities");
		// The box has received a line made of "Xa" followed by the reservation's digest.
		assertTrue(box.getLines().contains("Xa" + securities.getString("digest")));
	}

	@Test
	public void aWrongKeyEndsInTheAuthenticationError() throws Exception {
		Bookings bookings = Host.signIn();
		// Parsing the toString gives a separate copy, so the altered digest reaches only the box
		// and the back end's reservation keeps the right one.
		JSONObject reservation = new JSONObject(Host.reservation(101).toString());
		reservation.getJSONObject("virtualKey").getJSONObject("securities").put("digest", "0123456789abcdef0123456789abcdef");
		BoxHost.plugIn(Box.of(reservation));
		bookings.findViewById(R.id.booking_car_rent).performClick();

		String message = bookings.getString(R.string.module_authenticate_invalid_configuration);
		Host.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		// No activity was started; the flow stops at the error toast.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(bookings.getSupportFragmentManager().findFragmentByTag("ConnectionDialog"));
	}

	@Test
	public void aStateFileTheBoxCannotGiveBackEndsInTheSyncError() throws Exception {
		Bookings bookings = Host.signIn();
		Box box = Host.box(101);
		// Puts a short record of the test's own into the box's state file before the key is
		// opened.
		files(box).put("T_state.txt", "1-1;101;");
		bookings.findViewById(R.id.booking_car_rent).performClick();

		String message = bookings.getString(R.string.module_synchronisation_fail);
		Host.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aKeyWithNoUploadedTransactionYetSyncsWithTheInformationFileOnTheBox() throws Exception {
		Bookings bookings = Host.signIn();
		Box box = Host.box(101);
		files(box).put("T_info.txt", "101;true;5;0;12345;|&|");
		// The service's cache is private, so it is read and changed by reflection.
		Object cache = ReflectionHelpers.getField(Host.application().getService(), "cache");
		// getSdkKeys maps reservation ids to keys; 101L picks this booking.
		SdkKey sdkKey = ReflectionHelpers.<Map<Long, SdkKey>>callInstanceMethod(cache, "getSdkKeys").get(101L);
		// With no last uploaded transaction the key has to sync from the information file seeded
		// on the box above.
		ReflectionHelpers.setField(sdkKey.getVirtualKey().getUpdates().getTransactions(), "lastUploadedTransaction", null);
		bookings.findViewById(R.id.booking_car_rent).performClick();

		KeyController key = (KeyController) Host.next();
		assertNotNull(page(checks(key), R.string.dialog_pick_up_damage_title));
	}

	@Test
	public void aCarNotFoundAfterLeavingBookingsEndsTheSearchQuietly() throws Exception {
		Bookings bookings = Host.signIn();
		bookings.findViewById(R.id.booking_car_rent).performClick();
		Host.until(() -> bookings.getSupportFragmentManager().findFragmentByTag("ConnectionDialog") != null);
		bookings.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Finishing does not run the rest of the lifecycle here, so pause, stop and destroy are
		// called by hand through the activity's own Instrumentation.
		Instrumentation system = ReflectionHelpers.getField(bookings, "mInstrumentation");
		system.callActivityOnPause(bookings);
		system.callActivityOnStop(bookings);
		system.callActivityOnDestroy(bookings);
		// The phone's search for the box ends without having found it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Host.idle();
		// The search ends with no key connected, even though Bookings is gone.
		assertNull(Host.application().getService().getConnectedKey());
	}

	@Test
	public void pickUpWritesTheCheckInAndTheInformationOnTheBox() throws Exception {
		KeyController key = open();
		pickUp(key, 6, "12345");

		String state = box.getFile("T_state.txt");
		// The id is the text between the first '-' and the first ';': for "1-1000;101;..." it is
		// "1000".
		String id = state.substring(state.indexOf('-') + 1, state.indexOf(';'));
		assertTrue(state, state.startsWith("1-" + id + ";101;10;") && state.contains(";true;"));
		// The fuel comes back as a percentage of eighths: 6 of 8 gives 75, just as 8 gives 100 and
		// 0 gives 0 in the return test.
		assertEquals("101;true;" + id + ";75;12345;|&|", box.getFile("T_info.txt"));
		List<String> lines = box.getLines();
		// containsAll checks only presence, not order.
		assertTrue(lines.toString(), lines.containsAll(List.of("L101", "CO,CI", "JS020000000001", "S99")));
		assertEquals(View.VISIBLE, key.findViewById(R.id.key_txt_checkout).getVisibility());
		assertEquals(View.VISIBLE, key.findViewById(R.id.key_function4_btn).getVisibility());
	}

	@Test
	public void backOnTheFirstCheckInPageCancelsAndDisconnects() throws Exception {
		KeyController key = open();
		DialogChecks checks = checks(key);
		Host.until(() -> page(checks, R.string.dialog_pick_up_damage_title) != null);
		checks.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		// Back on the first page ends the screen with result code 4010 and disconnects, and
		// "CO,CI" is never sent because check-in did not finish.
		assertEquals(4010, shadowOf(key).getResultCode());
		assertTrue(key.isFinishing());
		assertNull(Host.application().getService().getConnectedKey());
		assertFalse(box.getLines().contains("CO,CI"));
	}

	@Test
	public void eachFunctionButtonSendsItsCommandWithVibrationAndSound() throws Exception {
		KeyController key = open();
		pickUp(key, 0, "");
		// The line count before the clicks lets subList below pick exactly the four lines the
		// buttons sent.
		int before = box.getLines().size();
		sounds.clear();
		int[] buttons = { R.id.key_function1_btn, R.id.key_function2_btn, R.id.key_function3_btn, R.id.key_function4_btn };
		for (int i = 0; i < buttons.length; i++) {
			key.findViewById(buttons[i]).performClick();
			// count is a fresh effectively final copy for the lambda; waiting for each sound
			// before the next click keeps lines and sounds in button order.
			int count = i + 1;
			Host.until(() -> sounds.size() == count);
		}

		assertEquals(List.of("K99,L101", "L201,E400,K00,S00", "L301", "L401"), box.getLines().subList(before, before + 4));
		int door = R.raw.control_unlock_car_door;
		int start = R.raw.control_start_car;
		// The first two buttons play the door sound and the last two the start sound.
		assertEquals(List.of(door, door, start, start), sounds.stream().map(ShadowMediaPlayer::getSourceResId).collect(Collectors.toList()));
		// The vibrator reports 250 ms for the last vibration.
		assertEquals(250, shadowOf((Vibrator) key.getSystemService(Vibrator.class)).getMilliseconds());
		assertEquals(key.getString(R.string.key_controller_engine_stop), ((TextView) key.findViewById(R.id.key_txt_engine_status)).getText().toString());
	}

	@Test
	public void returnAtTheStationChecksOutThenCountsTheGracePeriodDown() throws Exception {
		KeyController key = open();
		pickUp(key, 0, "12345");
		// 12357 is 12345 plus the 12 km that putBack drives.
		putBack(key, 8, "12357");

		TextView timer = (TextView) key.findViewById(R.id.key_controller_timer_grace);
		assertEquals(key.getString(R.string.dialog_put_back_autoclose_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The grace countdown shows 14 or 15 minutes with any seconds.
		assertTrue(timer.getText().toString(), timer.getText().toString().matches("1[45]:[0-5][0-9]"));
		assertEquals("Return 1-ABC-123 before the grace period ends.", ((TextView) key.findViewById(R.id.key_txt_grace)).getText().toString());
		String state = box.getFile("T_state.txt");
		// The state file holds both the pick-up and the return record; 12.0 matches the distance
		// driven, and the drive's coordinates appear as 4.352-50.845, second before first.
		assertTrue(state, state.contains(";0.0;0.0;true;") && state.contains(";12.0;0.0;false;4.352-50.845;"));
		// Two records in the information file: pick-up with fuel 0 and 12345 km, return with fuel
		// 100 and 12357 km.
		assertTrue(box.getFile("T_info.txt"), box.getFile("T_info.txt").matches("101;true;[0-9]+;0;12345;\\s+101;false;[0-9]+;100;12357;\\|&\\|"));
		assertTrue(box.getLines().containsAll(List.of("GD", "CO", "S00", "JX")));
	}

	@Test
	public void returnFarFromTheStationWarnsAndCancelKeepsTheKey() throws Exception {
		KeyController key = open();
		pickUp(key, 0, "");
		// Drives 30 km to a point away from the departure station used by putBack.
		box.drive(30, 51.2185, 4.4085);
		key.findViewById(R.id.key_txt_checkout).performClick();
		// ProgressDialog extends AlertDialog, so progress dialogs are skipped and only the warning
		// ends the wait.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals(key.getString(R.string.warning_location_reservation), shadowOf(warning).getMessage());
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		// Cancelling the warning opens no check-out pages and the key stays usable.
		assertNull(checks(key));
		assertEquals(View.VISIBLE, key.findViewById(R.id.key_txt_checkout).getVisibility());
	}

	@Test
	public void backDisconnectsTheKey() throws Exception {
		KeyController key = open();
		pickUp(key, 0, "");
		key.onBackPressed();

		assertTrue(key.isFinishing());
		assertNull(Host.application().getService().getConnectedKey());
	}

	@Test
	public void aLostLinkEndsTheScreenAndTheBoxReconnectingOnItsOwnResumesTheKey() throws Exception {
		KeyController key = open();
		pickUp(key, 0, "");
		// The device is looked up by the box's MAC address.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(box.getMac());
		acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, device);

		assertTrue(key.isFinishing());
		assertEquals(4012, shadowOf(key).getResultCode());
		// The result is handed to Bookings as though the key screen had returned it.
		shadowOf(bookings).receiveResult(key.getIntent(), 4012, null);
		assertEquals(bookings.getString(R.string.module_disconnected), ShadowToast.getTextOfLatestToast());

		// The SDK ignores a connection within 3 s after a disconnection.
		Thread.sleep(3100);
		BoxHost.plugIn(box);
		acl(BluetoothDevice.ACTION_ACL_CONNECTED, device);
		// "V,W" must have been received a second time, after reconnection; lastIndexOf greater
		// than indexOf proves two occurrences.
		Host.until(() -> box.getLines().lastIndexOf("V,W") > box.getLines().indexOf("V,W"));
		// The user comes back to Bookings.
		Instrumentation system = ReflectionHelpers.getField(bookings, "mInstrumentation");
		system.callActivityOnPause(bookings);
		// Pausing and resuming Bookings opens the key screen again for the connected key.
		system.callActivityOnResume(bookings);
		KeyController resumed = (KeyController) Host.next();

		// The car is already picked up, so no check-in pages appear, only checkout.
		assertNull(checks(resumed));
		assertEquals(View.VISIBLE, resumed.findViewById(R.id.key_txt_checkout).getVisibility());
	}

	@Test
	public void aPhoneTakesTheCheckInFromTheBoxAndSendsTheInformationFileItReadWithTheCheckOut() throws Exception {
		Bookings bookings = Host.signIn();
		// Assigned to the static field because putBack drives this box.
		box = Host.box(101);
		// The car was picked up with another phone.
		files(box).put("T_state.txt", "1-1000;101;10;10;1;1;1.0;9.1;9.1;ANDROID;2024-01-01-08:00:00;0.0;0.0;true;4.352-50.845;\r\n&#&&#&|&|");
		String info = "101;true;1000;50;100;|&|";
		files(box).put("T_info.txt", info);
		bookings.findViewById(R.id.booking_car_rent).performClick();
		putBack((KeyController) Host.next(), 2, "150");

		// The fourth transaction, index 3, is the information file sent with the check-out.
		Host.until(() -> Host.transactions(101).length() == 4);
		JSONObject infoOut = Host.transactions(101).getJSONObject(3);
		assertEquals("info false", infoOut.getString("kind") + " " + infoOut.getBoolean("begin"));
		// The exact information text read from the box is sent as fileRead.
		assertEquals(info, infoOut.optString("fileRead"));
	}

	/** The box's files, as it keeps them. */
	private static Map<String, String> files(Box box) {
		// Reflection hands back the box's own map, so puts change what the box holds.
		return ReflectionHelpers.getField(box, "files");
	}

	private static void acl(String action, BluetoothDevice device) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Idle lets the receivers of the broadcast run before the caller goes on.
		Host.idle();
	}

	/** Signs in, plugs in the box of booking 101 and opens its key from Bookings. */
	public static KeyController open() throws Exception {
		connect();
		return (KeyController) Host.next();
	}

	/** Signs in, plugs in the box of booking 101 and presses Bookings' connect button. */
	private static void connect() throws Exception {
		sounds.clear();
		// Every source gets a 500 ms duration with no preparation delay, so players can prepare;
		// each new player's shadow is recorded in order.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		bookings = Host.signIn();
		box = Host.box(101);
		bookings.findViewById(R.id.booking_car_rent).performClick();
	}

	/** Goes through the check-in pages with the fuel in eighths and the km typed, until READY. */
	public static void pickUp(KeyController key, int fuel, String km) throws Exception {
		DialogChecks checks = checks(key);
		press(checks, R.string.dialog_pick_up_damage_title);
		press(checks, R.string.dialog_pick_up_presentation_title);
		press(checks, R.string.dialog_pick_up_question_title);
		press(checks, R.string.dialog_pick_up_validation_title);
		// Typing is only possible once the information page exists and loading has ended.
		Host.until(() -> page(checks, R.string.dialog_pick_up_information_title) != null && !Host.isLoading(key));
		type(checks, fuel, km);
		press(checks, R.string.dialog_pick_up_information_title);
		// The check dialog gone and nothing loading means the key is ready.
		Host.until(() -> checks(key) == null && !Host.isLoading(key));
	}

	/**
	 * Drives 12 km and returns the car at its departure station (Brussels): checkout, the
	 * check-out pages, until the grace countdown.
	 */
	public static void putBack(KeyController key, int fuel, String km) throws Exception {
		box.drive(12, 50.845, 4.352);
		key.findViewById(R.id.key_txt_checkout).performClick();
		// The check-out pages use the same fragment tag as check-in.
		Host.until(() -> checks(key) != null);
		DialogChecks checks = checks(key);
		press(checks, R.string.dialog_put_back_presentation_title);
		type(checks, fuel, km);
		press(checks, R.string.dialog_put_back_information_title);
		press(checks, R.string.dialog_put_back_damage_title);
		press(checks, R.string.dialog_put_back_question_title);
		press(checks, R.string.dialog_put_back_validation_title);
		TextView timer = (TextView) key.findViewById(R.id.key_controller_timer_grace);
		// The grace timer gets text only at the end of check-out, so non-empty text ends the wait.
		Host.until(() -> timer.getText().length() > 0);
	}

	public static DialogChecks checks(KeyController key) {
		// Null when no check dialog is open; tests rely on this to assert that none is shown.
		return (DialogChecks) key.getSupportFragmentManager().findFragmentByTag("fragment_checkin");
	}

	/** The page of the check dialog with that title, once the pager has made it. */
	public static View page(DialogChecks checks, int title) {
		// The pager only holds the pages it has already made, so a page not yet made gives null
		// and callers wait for it.
		ViewGroup pager = (ViewGroup) checks.getView().findViewById(R.id.check_dialog_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.dialog_check_title)).getText().toString().equals(checks.getString(title))) {
				return page;
			}
		}
		return null;
	}

	/** Presses the main button of the page with that title. */
	public static void press(DialogChecks checks, int title) throws Exception {
		Host.until(() -> page(checks, title) != null);
		page(checks, title).findViewById(R.id.btn_validate).performClick();
		// Idle lets the page change or request started by the click go ahead before the next step.
		Host.idle();
	}

	/** Sets the fuel bar and types the km on the information page. */
	private static void type(DialogChecks checks, int fuel, String km) throws Exception {
		Host.until(() -> page(checks, R.string.dialog_pick_up_information_title) != null);
		View page = page(checks, R.string.dialog_pick_up_information_title);
		((SeekBar) page.findViewById(R.id.dialog_check_information_fuel_seek)).setProgress(fuel);
		((EditText) page.findViewById(R.id.dialog_check_information_km)).setText(km);
	}
}
