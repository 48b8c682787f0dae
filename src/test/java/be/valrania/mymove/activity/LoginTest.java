package be.valrania.mymove.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import be.valrania.mymove.Host;

import fr.europcar.tomycar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void signInShowsTheNextBooking() throws Exception {
		Bookings bookings = Host.signIn();
		assertEquals("1-ABC-123", ((TextView) bookings.findViewById(R.id.booking_badge)).getText().toString());
	}
}
