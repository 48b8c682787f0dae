/*
 * Static helpers through which the tests drive the app. phone() must come first: it ends the last
 * phone's screens and tasks and resets shared state. box(), launch(), next() and the sign-in then
 * build on that phone. The shared screens list records every activity made by create so the next
 * phone() can destroy it. Waiting is done by polling: until() runs the main looper between 10 ms
 * sleeps, and settle() waits for AsyncTask's executors, both within TIMEOUT.
 */
package be.valrania.mymove;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import be.valrania.mymove.activity.Bookings;
import be.valrania.mymove.application.KeyzeeApplication;
import be.valrania.mymove.sdk.service.impl.ServiceKeyzeeImpl;

import backend.BackendServer;
import box.Box;
import box.BoxHost;

import fr.europcar.tomycar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone, played under Robolectric for the tests and the start: a fresh install with the
 * back-end stand-in running, Bluetooth on, the network up, and the app's own SDK service bound
 * when the app binds it. Screens are created the way the system creates them, from the intents
 * that the app starts.
 */
public final class Host {

	/**
	 * The credentials signIn() types by default; they must match a user in the back end's data.
	 */
	public static final String LOGIN = "driver";
	public static final String PASSWORD = "Drive2024!";

	/**
	 * 20 seconds, shared by until and settle.
	 */
	private static final long TIMEOUT = 20000;

	/**
	 * Static so it outlives each test; only phone() clears it.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	private Host() {
	}

	/**
	 * A freshly installed app on a new phone: the last phone's background tasks end, the back end
	 * reloads its data, and the singletons a new process would not have are dropped.
	 */
	public static Application phone() throws Exception {
		// The last phone's screens close (which stops their timers) and its work ends.
		for (ActivityController<?> screen : screens) {
			try {
				// The lifecycle must go pause, stop, destroy in that order; a screen already
				// destroyed throws, which is ignored.
				screen.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// a screen its own code already ended
			}
		}
		screens.clear();
		// a task's result may start the next task: wait until nothing is left to run
		settle();
		// Each pass runs what is due on the main thread and then waits for background work,
		// repeating until neither has anything left, because either one may queue work for the
		// other.
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			idle();
			settle();
		}
		BackendServer.start();
		// The server is started, then reset, so its data is reloaded from scratch.
		BackendServer.reset();
		for (String name : new String[] { "cache.AppCache", "sdk.service.impl.CacheHandler", "sdk.service.impl.AsyncPushKey", "sdk.service.impl.KeyCreator", "sdk.service.uuid.OpenUDID_manager" }) {
			Class<?> type = Class.forName("be.valrania.mymove." + name);
			// OpenUDID_manager keeps its value in openUDID; every other class listed keeps it in a
			// static field named instance.
			ReflectionHelpers.setStaticField(type, name.endsWith("OpenUDID_manager") ? "openUDID" : "instance", null);
		}
		// The connection maps are static too, so entries from the last phone are cleared here.
		Class<?> connection = Class.forName("be.valrania.mymove.sdk.service.impl.ServiceBluetoothConnection");
		((Map<?, ?>) ReflectionHelpers.getStaticField(connection, "devicesConnected")).clear();
		((Map<?, ?>) ReflectionHelpers.getStaticField(connection, "devicesDisconnectedTime")).clear();

		Application app = RuntimeEnvironment.getApplication();
		// what the closing screens started is not for this phone
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(BoxHost.PHONE_ADDRESS);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		// One service instance per phone; its binder is registered so the app's bindService
		// receives it directly.
		ServiceKeyzeeImpl service = Robolectric.buildService(ServiceKeyzeeImpl.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceKeyzeeImpl.class),
				service.onBind(new Intent(app, ServiceKeyzeeImpl.class)));
		return app;
	}

	/** The launcher starts the app's launcher activity. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return create(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The system creates, starts and resumes the activity an intent names. */
	public static Activity create(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume and makes it visible.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		// Runs what the new screen posted during startup before it is handed back.
		idle();
		return screen.get();
	}

	/** Runs the main looper until the app starts another activity, and creates that one. */
	public static Activity next() throws Exception {
		Intent[] started = new Intent[1];
		// A one-element array, because the lambda can only capture an effectively final local; the
		// intent it holds is the one that ends the wait.
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return create(started[0]);
	}

	/** Signs in on the Login screen that the app shows at its start, and returns Bookings. */
	public static Bookings signIn() throws Exception {
		return signIn(LOGIN, PASSWORD);
	}

	/** Signs in as another user of the back end's data. */
	public static Bookings signIn(String user, String password) throws Exception {
		// Starts from a fresh phone, so whatever a test set up before is discarded.
		phone();
		launch();
		Activity login = next();
		type(login, R.id.fieldUserName, user);
		type(login, R.id.fieldUserPassword, password);
		login.findViewById(R.id.buttonLogin).performClick();
		Activity bookings = next();
		// Bookings loads its list after it appears; the wait ends when the loading flag drops.
		until(() -> !isLoading(bookings));
		return (Bookings) bookings;
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Whether the screen's loading dialog is shown. */
	public static boolean isLoading(Activity activity) {
		// Reads the private onLoading field; null or a non-Boolean value counts as not loading.
		Object loading = ReflectionHelpers.getField(activity, "onLoading");
		return Boolean.TRUE.equals(loading);
	}

	/** The data connection goes down or comes up, and the system says so. */
	public static void network(boolean up) {
		Application app = RuntimeEnvironment.getApplication();
		// The info is built either way. When the network is down, no active network is set, but
		// the broadcast still carries the DISCONNECTED info.
		NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up ? info : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up));
		idle();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, while the app's other threads work, until the condition holds. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// The looper runs before each check, so a condition already met after one idle returns
		// without sleeping; fail throws once TIMEOUT has passed.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * Waits until the app's background tasks (AsyncTask's serial executor) have all run, so that
	 * none of them touches the next phone's singletons.
	 */
	public static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so the latch only opens after every task queued
		// before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		if (!done.await(TIMEOUT, TimeUnit.MILLISECONDS)) {
			fail("background tasks still running");
		}
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Then waits until the parallel pool has no active thread, or until TIMEOUT passes, which
		// ends the wait without failing.
		for (long end = System.currentTimeMillis() + TIMEOUT; pool.getActiveCount() > 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
	}

	/** The back end's reservation, with its key securities as the server computed them. */
	public static JSONObject reservation(long id) throws Exception {
		JSONArray all = BackendServer.data().getJSONArray("reservations");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("id") == id) {
				return all.getJSONObject(i);
			}
		}
		// fail throws, so the return below is never reached.
		fail("no reservation " + id);
		return null;
	}

	/** What the back end received for a booking's key. */
	public static JSONArray transactions(long reservationId) {
		// The read happens under the lock on BackendServer.class; checked exceptions are rethrown
		// unchecked, so a BooleanSupplier can call this.
		synchronized (BackendServer.class) {
			try {
				JSONArray pushed = reservation(reservationId).optJSONArray("transactions");
				return pushed == null ? new JSONArray() : pushed;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The back end's user of a login. */
	public static JSONObject user(String login) throws Exception {
		JSONArray users = BackendServer.data().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("login").equals(login)) {
				return users.getJSONObject(i);
			}
		}
		fail("no user " + login);
		return null;
	}

	/** The car's box of a reservation, bonded and behind the socket the app opens. */
	public static Box box(long reservationId) throws Exception {
		Box box = Box.of(reservation(reservationId));
		// Plugged in after it is built from the reservation, so the box carries that reservation's
		// data.
		BoxHost.plugIn(box);
		return box;
	}

	public static KeyzeeApplication application() {
		KeyzeeApplication app = (KeyzeeApplication) RuntimeEnvironment.getApplication();
		// Fails the test when the app has no bound service.
		assertNotNull(app.getService());
		return app;
	}
}
