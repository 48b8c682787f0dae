/*
 * Opens the key of booking 101 with KeyControllerTest's helpers, taps the first damage in the
 * check-in damage gallery and checks that DamageDetails shows the back end's picture and the
 * labels of its rows.
 */
package be.valrania.mymove.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.valrania.mymove.Host;
import be.valrania.mymove.widget.DialogChecks;

import fr.europcar.tomycar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DamageDetailsTest {

	/** The colour of the seeded damage's picture on the back end. */
	private static final int PICTURE = 0xFFB03A2E;

	@Test
	public void aKnownDamageShowsTheBackEndsPictureAndItsLabels() throws Exception {
		KeyController key = KeyControllerTest.open();
		DialogChecks checks = KeyControllerTest.checks(key);
		Host.until(() -> KeyControllerTest.page(checks, R.string.dialog_pick_up_damage_title) != null);
		Gallery gallery = (Gallery) KeyControllerTest.page(checks, R.string.dialog_pick_up_damage_title).findViewById(R.id.check_damagegallery);
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		DamageDetails details = (DamageDetails) Host.next();
		ImageView image = (ImageView) details.findViewById(R.id.damage_image);
		// The image arrives asynchronously; waiting for the seeded colour means a placeholder or
		// an empty drawable never ends the wait.
		Host.until(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == PICTURE);

		Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The back end's picture is 320 pixels wide.
		assertEquals(320, picture.getWidth());
		ListView rows = (ListView) details.findViewById(R.id.damage_informations);
		String[] labels = new String[rows.getChildCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.information_subtitle)).getText().toString();
		}
		// Labels are compared in row order, joined with commas.
		assertEquals(String.join(",", "Exterior", "Front", "Bumper", "Scratch"), String.join(",", labels));
	}
}
