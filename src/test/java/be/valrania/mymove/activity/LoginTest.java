/*
 * Drives the sign-in screen end to end under Robolectric against the test back end that Host and
 * BackendServer provide. Each test starts the phone and app through Host, types credentials,
 * presses the login button, and follows whatever toasts, dialogs or next activity the server's
 * answer brings. The helpers chain these steps. login returns the screen after the first press.
 * dialog polls the support fragment manager until a tagged dialog has a view. answer fills and
 * submits the device-reset dialog. The assertions read the latest toast, the next started activity
 * and the back end's stored user records, which some tests also edit under the BackendServer class
 * lock.
 */
package be.valrania.mymove.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import be.valrania.mymove.Host;
import be.valrania.mymove.application.KeyzeeApplication;
import be.valrania.mymove.cache.AppCache;
import be.valrania.mymove.pojo.AppUser;
import be.valrania.mymove.sdk.service.impl.SdkParameter;
import be.valrania.mymove.sdk.utils.SecurityUtils;

import backend.BackendServer;
import box.BoxHost;

import fr.europcar.tomycar.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void signInShowsTheNextBooking() throws Exception {
		// a new process: the SDK's parameters are not set yet
		for (String name : new String[] { "appUuid", "PREF_APP_UUID", "PREF_DEV_UUID" }) {
			// Clearing these static fields puts SdkParameter back in the state of a fresh process.
			// The UUID checked below then comes from this sign-in, not from one an earlier test
			// left in the same JVM.
			ReflectionHelpers.setStaticField(SdkParameter.class, name, null);
		}
		Bookings bookings = Host.signIn();
		assertEquals("1-ABC-123", ((TextView) bookings.findViewById(R.id.booking_badge)).getText().toString());
		// The server's record of the signed-in user must hold the phone's Bluetooth address as
		// BoxHost defines it, so the sign-in request carried it.
		assertEquals(BoxHost.PHONE_ADDRESS, Host.user(Host.LOGIN).getString("deviceBtMacAdress"));
		// the app's uuid that the server got is kept under this environment's name
		String uuidFile = SecurityUtils.computeFileNameSHA512(KeyzeeApplication.apiKey + KeyzeeApplication.ENV + "_PREF_APP_UUID");
		// The preference file name and the key inside it are the same hashed name, built from the
		// application's apiKey, its ENV and the suffix. If any part differs, the lookup returns
		// null and the comparison fails.
		assertEquals(Host.user(Host.LOGIN).getString("appUuid"), bookings.getSharedPreferences(uuidFile, 0).getString(uuidFile, null));
		AppUser signedIn = AppCache.getInstance(bookings).getLastUser();
		assertTrue(signedIn.isLogged());
		// The back end's session under the user's public token must be flagged public, which shows
		// the app authenticated with that token.
		assertTrue(BackendServer.data().getJSONObject("sessions").getJSONObject(signedIn.getTokenPublic()).getBoolean("public"));
	}

	@Test
	public void signInMistakesGiveTheScreensMessages() throws Exception {
		// An empty user name gets its own message even though a password is typed.
		Activity login = login("", "x");
		assertEquals(text(R.string.login_error_username_empty), ShadowToast.getTextOfLatestToast());
		Host.type(login, R.id.fieldUserName, "driver");
		// A password of only spaces counts as empty and gets the empty-password message.
		Host.type(login, R.id.fieldUserPassword, "  ");
		login.findViewById(R.id.buttonLogin).performClick();
		assertEquals(text(R.string.login_userpassword_empty), ShadowToast.getTextOfLatestToast());

		Host.type(login, R.id.fieldUserPassword, "Wrong2024!");
		login.findViewById(R.id.buttonLogin).performClick();
		// The wrong password is checked by the server asynchronously. Once the button is enabled
		// again the request has ended, so the toast read next is the refusal.
		Host.until(() -> login.findViewById(R.id.buttonLogin).isEnabled());
		assertEquals(text(R.string.error_access_denied), ShadowToast.getTextOfLatestToast());

		// With the network off the message is already there right after the click, and the button
		// is left enabled for another try.
		Host.network(false);
		Host.type(login, R.id.fieldUserPassword, Host.PASSWORD);
		login.findViewById(R.id.buttonLogin).performClick();
		assertEquals(text(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());
		// No device UUID on the server's record shows that the offline attempt never reached it.
		assertFalse(Host.user("driver").has("deviceUuid"));
	}

	@Test
	public void acceptingTheTermsSignsIn() throws Exception {
		FragmentActivity login = login("terms", "Terms2024!");
		// This account's sign-in opens the terms dialog instead of going straight to the bookings.
		View terms = dialog(login, "DialogConditions");
		assertTrue(((TextView) terms.findViewById(R.id.conditions)).getText().toString().startsWith("Terms of use"));
		Host.network(false);
		terms.findViewById(R.id.button_accept_conditions).performClick();
		assertEquals(text(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
		// A failed offline acceptance leaves the dialog visible, so the second click below,
		// online, works on the same view.
		assertTrue(login.getSupportFragmentManager().findFragmentByTag("DialogConditions").isVisible());
		Host.network(true);
		terms.findViewById(R.id.button_accept_conditions).performClick();
		assertEquals(Bookings.class, Host.next().getClass());
		assertEquals(2, Host.user("terms").getLong("tcId"));
	}

	@Test
	public void theSecretAnswerBindsThisPhone() throws Exception {
		FragmentActivity login = login("newphone", "Phone2024!");
		// Submitting an empty answer shows the server's question with its prefix and gives the
		// empty-response toast.
		assertEquals("Question : City where you were born?", ((TextView) answer(login, "").findViewById(R.id.secret_question)).getText().toString());
		assertEquals(text(R.string.dialog_change_udid_secret_response_empty), ShadowToast.getTextOfLatestToast());
		// Each new try starts again from the login button, which opens the reset dialog that
		// answer then waits for.
		login.findViewById(R.id.buttonLogin).performClick();
		answer(login, "Lyon");
		// The wrong answer is refused by the server. Its own message is shown as sent, as
		// ProcessErrorImplTest checks for code 704.
		Host.until(() -> login.findViewById(R.id.buttonLogin).isEnabled());
		assertEquals("Wrong answer to the secret question", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.buttonLogin).performClick();
		dialog(login, "uuidResetDialog");
		Host.network(false);
		answer(login, "Paris");
		assertEquals(text(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
		// After the offline failure no loading indicator is left on the screen.
		assertFalse(Host.isLoading(login));
		Host.network(true);
		login.findViewById(R.id.buttonLogin).performClick();
		answer(login, "Paris");
		assertEquals(Bookings.class, Host.next().getClass());
		JSONObject user = Host.user("newphone");
		// A correct answer online makes the back end replace the old device UUID and record the
		// change on the account.
		assertNotEquals("old-phone-device", user.getString("deviceUuid"));
		assertEquals(4, user.getLong("deviceChangeCount"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSecretAnswer() throws Exception {
		// The help link must be pressed before any sign-in, so the login helper is not used here.
		Host.phone();
		Host.launch();
		FragmentActivity login = (FragmentActivity) Host.next();
		// The padded name is copied into the help dialog without its spaces, as the assertion
		// below shows.
		Host.type(login, R.id.fieldUserName, " driver ");
		login.findViewById(R.id.login_help).performClick();
		View ask = dialog(login, "DialogAskLogin");
		EditText name = (EditText) ask.findViewById(R.id.username_to_reset);
		assertEquals("driver", name.getText().toString());
		name.setText(" ");
		// A blank name is refused in the dialog with the help error toast.
		ask.findViewById(R.id.button_send_my_password).performClick();
		assertEquals(text(R.string.login_help_error_login), ShadowToast.getTextOfLatestToast());
		name.setText("driver");
		ask.findViewById(R.id.button_send_my_password).performClick();

		// A known name leads to the secret question dialog, whose answer field reuses the
		// username_to_reset id.
		View question = dialog(login, "DialogLostPassword");
		assertEquals("Name of your first pet?", ((TextView) question.findViewById(R.id.message_to_show)).getText().toString());
		question.findViewById(R.id.button_send_my_password).performClick();
		assertEquals(text(R.string.dialog_change_udid_secret_response_empty), ShadowToast.getTextOfLatestToast());
		((EditText) question.findViewById(R.id.username_to_reset)).setText("Rex");
		question.findViewById(R.id.button_send_my_password).performClick();
		// The reset is asynchronous, so the test waits for the validation toast. After it, the
		// back end holds a new password and sets firstConnection, the state that
		// theFirstSignInAsksForANewPassword starts from.
		Host.until(() -> text(R.string.dialog_forgot_password_validation).equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(Host.PASSWORD, Host.user("driver").getString("password"));
		assertTrue(Host.user("driver").getBoolean("firstConnection"));
		assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());
	}

	@Test
	public void theFirstSignInAsksForANewPassword() throws Exception {
		FragmentActivity login = login("firsttime", "First2024!");
		// A user with firstConnection set gets the change-password dialog. It refuses empty fields
		// first, then two different entries, and finally takes matching ones.
		View change = dialog(login, "changePasswordDialog");
		EditText password = (EditText) change.findViewById(R.id.user_password);
		EditText confirm = (EditText) change.findViewById(R.id.user_confirm_pwd);
		change.findViewById(R.id.button_reset_password).performClick();
		assertEquals(text(R.string.popup_change_password_field_empty), ShadowToast.getTextOfLatestToast());
		password.setText("Fresh2024!");
		confirm.setText("Fresh2025!");
		change.findViewById(R.id.button_reset_password).performClick();
		assertEquals(text(R.string.popup_change_password_field_different), ShadowToast.getTextOfLatestToast());
		confirm.setText("Fresh2024!");
		change.findViewById(R.id.button_reset_password).performClick();
		assertEquals(Bookings.class, Host.next().getClass());
		// The back end stores the typed password and clears firstConnection.
		assertEquals("Fresh2024!", Host.user("firsttime").getString("password"));
		assertFalse(Host.user("firsttime").getBoolean("firstConnection"));
	}

	@Test
	public void refusedAccessSignsOut() throws Exception {
		Bookings bookings = Host.signIn();
		// The back end's data is changed under its class lock because its server thread reads the
		// same objects. A changed password plus no sessions means the next authenticated call is
		// refused.
		synchronized (BackendServer.class) {
			Host.user(Host.LOGIN).put("password", "Changed2024!");
			BackendServer.data().put("sessions", new JSONObject());
		}
		// A refused refresh signs the user out: the Login screen opens with an empty name and the
		// cached user is no longer logged in.
		bookings.findViewById(R.id.btn_refresh).performClick();
		Activity login = Host.next();
		assertEquals(Login.class, login.getClass());
		assertEquals(text(R.string.error_access_denied), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) login.findViewById(R.id.fieldUserName)).getText().toString());
		assertFalse(AppCache.getInstance(login).getLastUser().isLogged());
	}

	/** The Login screen as the app shows it at its start, with the button pressed on what was typed. */
	private static FragmentActivity login(String name, String password) throws Exception {
		Host.phone();
		Host.launch();
		FragmentActivity login = (FragmentActivity) Host.next();
		Host.type(login, R.id.fieldUserName, name);
		Host.type(login, R.id.fieldUserPassword, password);
		// The click is the last step. Callers read the outcome themselves, waiting through dialog
		// or Host.until when the answer comes from the server.
		login.findViewById(R.id.buttonLogin).performClick();
		return login;
	}

	/** Answers the secret question of the dialog that the refused sign-in opens, with the password. */
	private static View answer(FragmentActivity login, String answer) throws Exception {
		// The password is always that of the newphone account, so this helper fits only that user.
		View reset = dialog(login, "uuidResetDialog");
		((EditText) reset.findViewById(R.id.user_password)).setText("Phone2024!");
		((EditText) reset.findViewById(R.id.user_response)).setText(answer);
		reset.findViewById(R.id.button_reset_udid).performClick();
		// Host.idle runs the work the click posted, so the caller can read the toast it produced.
		Host.idle();
		return reset;
	}

	/** The view of the dialog the screen shows under the tag, once shown. */
	private static View dialog(FragmentActivity activity, String tag) throws Exception {
		// The one-element array lets the lambda keep the fragment it found, since a lambda can
		// only capture effectively final locals.
		DialogFragment[] dialog = new DialogFragment[1];
		// Both checks are needed: a fragment can be added under the tag before its view exists,
		// and getView would then return null.
		Host.until(() -> (dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
				&& dialog[0].getView() != null);
		return dialog[0].getView();
	}

	private static String text(int id) {
		// Expected texts come from the application's resources, the same ones the screens use, so
		// they match whatever strings are built in.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
