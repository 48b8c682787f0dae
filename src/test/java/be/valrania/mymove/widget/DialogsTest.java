package be.valrania.mymove.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import be.valrania.mymove.Host;
import be.valrania.mymove.activity.Bookings;

import fr.europcar.tomycar.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void thePickedDateAndTimeReachTheCaller() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> picked = new ArrayList<String>();
		DatePickerCorrected date = new DatePickerCorrected(activity, (view, year, month, day) -> picked.add(year + "-" + month + "-" + day), 2024, 0, 1);
		date.show();
		date.updateDate(2024, 5, 15);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		TimePickerCorrected time = new TimePickerCorrected(activity, (view, hour, minute) -> picked.add(hour + ":" + minute), 8, 30, true);
		time.show();
		time.updateTime(17, 45);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(List.of("2024-5-15", "17:45"), picked);
	}

	@Test
	public void theErrorAndKeyInformationDialogsSurviveARotation() throws Exception {
		Host.signIn();
		ActivityController<Bookings> screen = Robolectric.buildActivity(Bookings.class, Bookings.initBooking(RuntimeEnvironment.getApplication(), Bookings.SYNCRONIZE_CACHE)).setup();
		Bookings bookings = screen.get();
		new DialogError(R.string.error).show(bookings.getSupportFragmentManager(), "error");
		new DialogOptionnalKeyInfo(bookings.getService().getReservations().get(0), true).show(bookings.getSupportFragmentManager(), "info");
		Host.idle();
		Bookings rotated = screen.recreate().get();
		Host.idle();
		DialogError error = (DialogError) rotated.getSupportFragmentManager().findFragmentByTag("error");
		assertEquals(rotated.getString(R.string.error), ((TextView) error.getView().findViewById(R.id.error_message_id)).getText().toString());
		DialogOptionnalKeyInfo info = (DialogOptionnalKeyInfo) rotated.getSupportFragmentManager().findFragmentByTag("info");
		assertEquals("0/8", ((TextView) info.getView().findViewById(R.id.opt_info_fuel_percent)).getText().toString());
		screen.pause().stop().destroy();
	}
}
