/*
 * Tests the side menu of Bookings after Host.signIn. The menu helper opens it from the header
 * button and forces its rows to exist. The tests then sign out through the confirm alert, open the
 * last FAQ row in ViewFaq, and dial a station from the station dialog.
 */
package be.valrania.mymove.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import be.valrania.mymove.Host;
import be.valrania.mymove.activity.Bookings;
import be.valrania.mymove.activity.Login;
import be.valrania.mymove.activity.ViewFaq;
import be.valrania.mymove.cache.AppCache;

import fr.europcar.tomycar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

	@Test
	public void disconnectSignsOut() throws Exception {
		Bookings bookings = Host.signIn();
		// The account row is the second child of the laid-out list.
		View account = menu(bookings).getChildAt(1);
		assertEquals("Daniel Driver", ((TextView) account.findViewById(R.id.account_cell_username)).getText().toString());
		account.findViewById(R.id.account_cell_disconnect).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.dialog_account_disconnect_confirm), shadowOf(confirm).getMessage().toString());
		// Cancelling the confirm alert leaves Bookings running and the user signed in.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(bookings.isFinishing());

		account.findViewById(R.id.account_cell_disconnect).performClick();
		// Confirming closes Bookings and opens Login with an empty name and the cached user logged
		// out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity login = Host.next();
		assertEquals(Login.class, login.getClass());
		assertTrue(bookings.isFinishing());
		assertEquals("", ((TextView) login.findViewById(R.id.fieldUserName)).getText().toString());
		assertFalse(AppCache.getInstance(login).getLastUser().isLogged());
	}

	@Test
	public void aFaqRowOpensTheFaq() throws Exception {
		Bookings bookings = Host.signIn();
		ListView rows = menu(bookings);
		assertEquals(5 + 3, rows.getCount());
		// Row 7 is the last of the eight rows and opens its FAQ entry.
		shadowOf(rows).performItemClick(7);
		Activity faq = Host.next();
		assertEquals(ViewFaq.class, faq.getClass());
		assertEquals("How do I report a damage?", ((TextView) faq.findViewById(R.id.faq_title)).getText().toString());
		CharSequence content = ((TextView) faq.findViewById(R.id.faq_content)).getText();
		assertTrue(content.toString().startsWith("During the checks"));
		// The FAQ content keeps its link as a URLSpan, so it stays clickable.
		URLSpan[] links = ((Spanned) content).getSpans(0, content.length(), URLSpan.class);
		assertEquals("https://www.valrania.example/help", links[0].getURL());
	}

	@Test
	public void aStationIsCalledFromTheDialer() throws Exception {
		Bookings bookings = Host.signIn();
		shadowOf(menu(bookings)).performItemClick(3);
		Host.idle();
		DialogFragment stations = (DialogFragment) bookings.getSupportFragmentManager().findFragmentByTag("DialogStation");
		ListView list = (ListView) stations.getView().findViewById(R.id.dialog_station_list);
		// The account's stations are Brussels and Ghent; Ghent has no number, so it is left out.
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		// Tapping the only listed station starts a dial intent with that station's number, not a
		// call.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+32 2 555 01 01", dial.getData().toString());
	}

	/** Opens the side menu from the header button and returns its rows, laid out. */
	private static ListView menu(Activity activity) {
		activity.findViewById(R.id.menu_button_right).performClick();
		Host.idle();
		ListView rows = (ListView) activity.findViewById(R.id.account_list);
		// populateItems makes the ListView create its child views without a layout pass, so
		// getChildAt and performItemClick work on them.
		shadowOf(rows).populateItems();
		return rows;
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
