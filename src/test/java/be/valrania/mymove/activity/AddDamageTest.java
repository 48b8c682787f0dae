/*
 * The tests reach AddDamage from the damage page of a key's check dialog, using
 * KeyControllerTest's helpers. The helpers must run in order: start, pick, photo, add. add asserts
 * that the add button is enabled, and the test shows it stays disabled until the photo is taken.
 * report lets other tests reuse the same sequence.
 */
package be.valrania.mymove.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.Gallery;
import android.widget.ListView;

import be.valrania.mymove.Host;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.widget.DialogChecks;

import fr.europcar.tomycar.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddDamageTest {

	@Test
	public void aNewDamageWithItsPhotoComesFirstInTheGallery() throws Exception {
		KeyController key = KeyControllerTest.open();
		AddDamage add = start(key);
		pick(add);
		// With all four lists picked but no photo, adding is still refused.
		assertFalse(add.findViewById(R.id.add_damage_btn).isEnabled());
		photo(add);
		add(key, add);

		Gallery gallery = (Gallery) KeyControllerTest.page(KeyControllerTest.checks(key), R.string.dialog_pick_up_damage_title).findViewById(R.id.check_damagegallery);
		// The gallery now has two entries, and the new damage is item 0.
		assertEquals(2, gallery.getAdapter().getCount());
		KeyzeeDamage first = (KeyzeeDamage) gallery.getAdapter().getItem(0);
		// The red pixel shows that the picture is the one the camera returned.
		assertEquals(Color.RED, first.getImage().getPixel(0, 0));
		// The ids expected from picking the second entry of each list.
		assertEquals(List.of(2L, 4L, 25L, 3L), List.of(first.getAreaId(), first.getZoneId(), first.getPartId(), first.getSeverityId()));
	}

	/** Reports a new damage from the check dialog's damage page, as the user does. */
	public static void report(KeyController key) throws Exception {
		AddDamage add = start(key);
		pick(add);
		photo(add);
		add(key, add);
	}

	private static AddDamage start(KeyController key) throws Exception {
		DialogChecks checks = KeyControllerTest.checks(key);
		// The damage page may appear later, so the test waits for it before clicking.
		Host.until(() -> KeyControllerTest.page(checks, R.string.dialog_pick_up_damage_title) != null);
		KeyControllerTest.page(checks, R.string.dialog_pick_up_damage_title).findViewById(R.id.dialog_check_page_damage_btn_add).performClick();
		// The click starts AddDamage; next() creates it from the started intent.
		return (AddDamage) Host.next();
	}

	/** Picks the second entry of the area, zone, part and severity lists. */
	private static void pick(AddDamage add) {
		ListView rows = (ListView) add.findViewById(R.id.damages_textfields_list);
		String[] lists = { "MainArea", "SubArea", "Element", "Severity" };
		// Rows 1 to 4 are the four lists; row 0 is the photo, which photo() clicks.
		for (int row = 1; row <= 4; row++) {
			rows.performItemClick(null, row, row);
			Host.idle();
			// Each row opens a dialog fragment found by its tag; the tag at index row-1 goes with
			// that row.
			DialogFragment list = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag(lists[row - 1]);
			((ListView) list.getView().findViewById(R.id.zones)).performItemClick(null, 1, 1);
			Host.idle();
		}
	}

	/** Takes the photo: the camera app answers with a small red picture. */
	private static void photo(AddDamage add) {
		((ListView) add.findViewById(R.id.damages_textfields_list)).performItemClick(null, 0, 0);
		// Clicking the photo row must start the image capture action.
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// Handed back under the data extra, where a camera app puts its small picture for
		// ACTION_IMAGE_CAPTURE.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	/** Presses add; the system hands AddDamage's result back to the check dialog. */
	private static void add(KeyController key, AddDamage add) {
		assertTrue(add.findViewById(R.id.add_damage_btn).isEnabled());
		add.findViewById(R.id.add_damage_btn).performClick();
		// Pressing add must finish the screen with a result.
		assertTrue(add.isFinishing());
		// Delivers that result to the KeyController screen, using AddDamage's own intent as the
		// request.
		shadowOf(key).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		Host.idle();
	}
}
