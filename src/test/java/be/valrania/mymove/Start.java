/*
 * One test walks the app from the launcher as a user would. It calls show after each step, which
 * idles the looper and writes that step's picture. The order matters: phone() resets everything,
 * the box for reservation 101 is plugged in, and then the screens follow. Without a login
 * property, it stops at whatever screen the app shows second.
 */
package be.valrania.mymove;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import be.valrania.mymove.activity.Bookings;
import be.valrania.mymove.activity.Login;

import fr.europcar.tomycar.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the app launched in its host, Robolectric playing the phone, with the back-end and
 * car-box stand-ins of stubs/. It runs the app's own course from the launcher and writes a PNG of
 * each screen that appears under target/screens. With -Dlogin and -Dpassword it types them into
 * the Login screen, as its user would. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	/**
	 * Counts the pictures so file names sort in the order shown: 01-..., 02-...
	 */
	private int screens;

	@Test
	public void start() throws Exception {
		Host.phone();
		Host.box(101);
		Activity screen = Host.launch();
		// The first picture is the launcher activity.
		show(screen);
		screen = Host.next();
		// Signing in is only tried when the app shows Login and a login property is given; the
		// password defaults to empty.
		if (screen instanceof Login && System.getProperty("login") != null) {
			show(screen);
			Host.type(screen, R.id.fieldUserName, System.getProperty("login"));
			Host.type(screen, R.id.fieldUserPassword, System.getProperty("password", ""));
			View button = screen.findViewById(R.id.buttonLogin);
			button.performClick();
			Intent[] started = new Intent[1];
			Activity login = screen;
			// Stops either when the app starts another screen or when Login is idle again (its
			// button enabled and nothing loading), which happens after a failed sign-in.
			Host.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
					|| (button.isEnabled() && !Host.isLoading(login)));
			// If no screen was started, the Login screen itself is pictured, with any message it
			// shows.
			if (started[0] != null) {
				screen = Host.create(started[0]);
			}
		}
		// Waits for the booking list, so the picture shows the loaded list.
		if (screen instanceof Bookings) {
			Activity bookings = screen;
			Host.until(() -> !Host.isLoading(bookings));
		}
		show(screen);
	}

	/** Draws the screen as the phone shows it (its window, the dialogs over it, the last message). */
	private void show(Activity activity) throws Exception {
		// Lets posted work run first, so the picture matches the current state.
		Host.idle();
		View window = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the window must already be laid out.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		window.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only dialogs that are still showing and belong to this activity are drawn, centred
			// halfway down.
			if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
				drawCentred(canvas, dialog.getWindow().getDecorView(), window.getHeight() / 2);
			}
		}
		// The system draws a text toast itself: here it is a plain dark label over the screen.
		CharSequence message = ShadowToast.getTextOfLatestToast();
		if (message != null) {
			TextView toast = new TextView(activity);
			toast.setText(message);
			toast.setTextColor(Color.WHITE);
			toast.setBackgroundColor(0xDD333333);
			toast.setPadding(24, 16, 24, 16);
			drawCentred(canvas, toast, window.getHeight() * 4 / 5);
			System.out.println("Message: " + message);
		}
		// Example: the third picture, of Bookings, is target/screens/03-Bookings.png.
		File file = new File("target/screens", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
	}

	private static void drawCentred(Canvas canvas, View view, int centreY) {
		// A view that was never laid out, like the toast label, is measured at most 9/10 of the
		// canvas width and the full height, then laid out at that size.
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth() * 9 / 10, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		canvas.save();
		// Example: a 300 px wide view on a 360 px canvas is shifted 30 px right, and its middle is
		// put at centreY.
		canvas.translate((canvas.getWidth() - view.getWidth()) / 2f, centreY - view.getHeight() / 2f);
		view.draw(canvas);
		canvas.restore();
	}
}
