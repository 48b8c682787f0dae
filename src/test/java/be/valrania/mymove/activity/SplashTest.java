/*
 * Tests what the app does at start after an earlier sign-in. restart drops the application's
 * service and resets the phone through Host, and launching then passes through the splash screen
 * to Bookings or to Login, depending on the cached user and the back end's answer. A third test
 * checks that the screens switch to the signed-in account's language.
 */
package be.valrania.mymove.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import be.valrania.mymove.Host;
import be.valrania.mymove.cache.AppCache;

import backend.BackendServer;

import fr.europcar.tomycar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void theSessionResumesAtStart() throws Exception {
		Host.signIn();
		restart();
		Activity splash = Host.launch();
		// The expected text is the splash_version resource with its {0} placeholder replaced, so
		// it follows the resource's wording.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.splash_version).replace("{0}", "1.0"),
				((TextView) splash.findViewById(R.id.splash_version)).getText().toString());
		Activity bookings = Host.next();
		assertEquals(Bookings.class, bookings.getClass());
		// Bookings loads asynchronously, so the badge is read only after loading ends.
		Host.until(() -> !Host.isLoading(bookings));
		assertEquals("1-ABC-123", ((TextView) bookings.findViewById(R.id.booking_badge)).getText().toString());
		// The online resume contacted the server, which recorded a device UUID for the user.
		assertTrue(Host.user(Host.LOGIN).has("deviceUuid"));

		// Offline, the cached user goes through to the cached booking without asking the server.
		restart();
		Host.network(false);
		Host.launch();
		Activity offline = Host.next();
		Host.idle();
		assertEquals("1-ABC-123", ((TextView) offline.findViewById(R.id.booking_badge)).getText().toString());
		// No device UUID on the back end after this restart shows that the offline start never
		// called the server.
		assertFalse(Host.user(Host.LOGIN).has("deviceUuid"));
	}

	@Test
	public void anotherPhoneSinceSignsOutAtStart() throws Exception {
		Host.signIn();
		restart();
		synchronized (BackendServer.class) {
			// A raised device change count on the server makes the start sign out. The app shows
			// the disconnect alert, clears the name field, marks the cached user logged out and
			// leaves the service unauthenticated.
			Host.user(Host.LOGIN).put("deviceChangeCount", 1);
		}
		Host.launch();
		Activity login = Host.next();
		assertEquals(Login.class, login.getClass());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_account_disconnect_confirm),
				shadowOf(alert).getMessage().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.fieldUserName)).getText().toString());
		assertFalse(AppCache.getInstance(login).getLastUser().isLogged());
		assertFalse(Host.application().getService().isAuthenticated());
	}

	@Test
	public void theScreensFollowTheAccountsLanguage() throws Exception {
		Host.phone();
		Host.launch();
		Activity login = Host.next();
		// Before any sign-in the screens are in English. After this account signs in, Bookings and
		// the menu opened from it are in French.
		assertEquals("en", login.getResources().getConfiguration().locale.getLanguage());
		Host.type(login, R.id.fieldUserName, "colleague");
		Host.type(login, R.id.fieldUserPassword, "Colleague2024!");
		login.findViewById(R.id.buttonLogin).performClick();
		Activity bookings = Host.next();
		assertEquals("fr", bookings.getResources().getConfiguration().locale.getLanguage());
		assertEquals("Actualiser", ((TextView) bookings.findViewById(R.id.btn_refresh)).getText().toString());
		bookings.findViewById(R.id.menu_button_right).performClick();
		Host.idle();
		assertEquals("Se déconnecter", ((TextView) bookings.findViewById(R.id.account_cell_disconnect)).getText().toString());
	}

	/** The app's process ends and starts again: its files stay, the back end forgets its sessions. */
	private static void restart() throws Exception {
		// With the service set to null, the next launch has to build a new one, as a new process
		// would.
		Host.application().setService(null);
		Host.phone();
	}
}
