/*
 * Drives the SDK's booking calls end to end against the BackendServer test back end, through the
 * ServiceKeyzee the app holds after signing in. Each call gets a Calls proxy as its listener.
 * await polls until the first callback other than onProcessDone arrives, asserts its name and
 * returns an argument. A test that takes the wrong path therefore fails with the name received and
 * any State error code. Times come from in(), whole minutes from now, and the expected values rest
 * on the back end's seeded bookings described in each test's comments. Two tests change the back
 * end directly: one adds a context to the shared HttpServer, the other empties its sessions.
 */
package be.valrania.mymove.sdk.service.impl;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import be.valrania.mymove.Host;
import be.valrania.mymove.activity.Bookings;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.ServiceKeyzee;
import be.valrania.mymove.sdk.service.listener.AuthenticateListener;
import be.valrania.mymove.sdk.service.listener.CreateReservationListener;
import be.valrania.mymove.sdk.service.listener.KeyzeeListener;
import be.valrania.mymove.sdk.service.listener.PullReservationListener;
import be.valrania.mymove.sdk.service.listener.PullReservationsListener;
import be.valrania.mymove.sdk.service.listener.ReservationMaxExtendDateListener;
import be.valrania.mymove.sdk.service.listener.ReservationUpdateEndDateListener;
import be.valrania.mymove.sdk.service.listener.UpdateReservationListener;
import be.valrania.mymove.sdk.service.listener.UserVehiclesListener;
import be.valrania.mymove.sdk.service.listener.VehicleLocationListener;
import be.valrania.mymove.sdk.service.listener.VehiclePlanningListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeePojo;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUser;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUserVehicle;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicleLocation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVehiclePlanning;
import be.valrania.mymove.sdk.service.pojo.ScheduledEvent;
import be.valrania.mymove.utils.AndroidDateUtils;

import backend.BackendServer;

import fr.europcar.tomycar.R;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's booking calls (J28-J33), made through the service the app bound and signed in. */
@RunWith(RobolectricTestRunner.class)
public class BookingCallsTest {

	@Test
	public void bookingShowsOnBookingsAfterASync() throws Exception {
		// Signed in as the colleague, so the new booking is theirs and shows on their Bookings
		// screen.
		Bookings bookings = Host.signIn("colleague", "Colleague2024!");
		// Car 2 is free between runner's booking (ends in 120 min) and the colleague's (in 300 min).
		DateTime start = in(150);
		Calls booked = new Calls();
		service().createReservation(start, in(240), 6L, false, false, booked.as(CreateReservationListener.class));
		KeyzeeReservation created = booked.await("onCreate");
		// The start sent must come back unchanged to the millisecond in the request data.
		assertEquals(start.getMillis(), created.getRequestData().getStartDate().getMillis());

		bookings.findViewById(R.id.btn_refresh).performClick();
		// Waits for the refresh to finish before reading the screen; reading sooner could find the
		// old list.
		Host.until(() -> !Host.isLoading(bookings));
		// Compares with the same formatter the screen uses, so the check is on the booking's time
		// and not on the text format.
		assertEquals(AndroidDateUtils.formatDateTime(start), text(bookings, R.id.booking_start_hour));
	}

	@Test
	public void changeABookingNotStarted() throws Exception {
		Host.signIn();
		// Booking 102 on car 1 tomorrow moves a day later to car 2.
		DateTime start = in(2880);
		Calls changed = new Calls();
		service().useKey(102L).update(start, in(3000), 2L, false, false, changed.as(UpdateReservationListener.class));
		KeyzeeReservation reservation = changed.await("onUpdatedReservation");
		// The reservation returned holds the new start and the vehicle with plate 1-DEF-456, which
		// the comment above ties to car 2.
		assertEquals(start.getMillis(), reservation.getRequestData().getStartDate().getMillis());
		assertEquals("1-DEF-456", reservation.getVehicle().getLicensePlate());
	}

	@Test
	public void extendARunningBooking() throws Exception {
		Host.signIn("runner", "Run2024!");
		// The latest end is the colleague's next booking of car 2 less the station's 15 min.
		DateTime latest = date(Host.reservation(202).getString("start")).minusMinutes(15);
		Calls max = new Calls();
		service().useKey(201L).getMaximumUpdateEndDate(max.as(ReservationMaxExtendDateListener.class));
		assertEquals(latest.getMillis(), ((DateTime) max.await("onAvailableTimeForExtend")).getMillis());

		Calls extended = new Calls();
		service().useKey(201L).updateEndDate(latest, extended.as(ReservationUpdateEndDateListener.class));
		// The callback name is matched as the listener spells it, capital O included.
		KeyzeeKey key = extended.await("OnUpdateEndDateListener");
		assertEquals(latest.getMillis(), key.getReservation().getRequestData().getEndDate().getMillis());
	}

	@Test
	public void vehiclesAndPlanning() throws Exception {
		Host.signIn();
		Calls vehicles = new Calls();
		service().getUserVehicles(vehicles.as(UserVehiclesListener.class));
		KeyzeeUserVehicle mine = vehicles.await("onVehicle");
		// The user has three assignations and vehicles but only stations 1 and 3, so stations are
		// not one per vehicle.
		assertEquals(Arrays.asList(1L, 2L, 3L), ids(mine.getAssignations()));
		assertEquals(Arrays.asList(1L, 2L, 3L), ids(mine.getVehicles()));
		assertEquals(Arrays.asList(1L, 3L), ids(mine.getStations()));

		Calls planning = new Calls();
		service().getVehiclePlanning(in(0), in(600), 2L, planning.as(VehiclePlanningListener.class));
		KeyzeeVehiclePlanning car2 = planning.await("onVehiclePlanning");
		assertEquals("1-DEF-456", car2.getVehicle().getLicensePlate());
		List<ScheduledEvent> events = car2.getScheduledEvents();
		// Over the next 600 minutes, car 2 has exactly the runner's booking and then the
		// colleague's.
		assertEquals(2, events.size());
		String[] holders = { "runner", "colleague" };
		for (int i = 0; i < 2; i++) {
			// Events are expected in the order of bookings 201 and 202, so index i pairs with
			// booking 201 + i by id, begin date and holder.
			JSONObject booking = Host.reservation(201 + i);
			assertEquals(booking.getLong("id"), events.get(i).getReservationId());
			assertEquals(date(booking.getString("start")).getMillis(), events.get(i).getBeginDate().getMillis());
			assertEquals(holders[i], events.get(i).getUserLogin());
		}
	}

	@Test
	public void locationOfTheVehicle() throws Exception {
		Host.signIn();
		Calls location = new Calls();
		service().useKey(101L).getLocation(location.as(VehicleLocationListener.class));
		KeyzeeVehicleLocation car1 = location.await("onVehicleLocation");
		JSONObject position = BackendServer.data().getJSONArray("vehicles").getJSONObject(0).getJSONObject("box").getJSONObject("position");
		assertEquals("1-ABC-123", car1.getVehicle().getLicensePlate());
		// A delta of 0 means the coordinates must match exactly.
		assertEquals(4.352, car1.getLongitude(), 0);
		assertEquals(50.845, car1.getLatitude(), 0);
		// The first vehicle in the back end data is car 1, and the SDK must keep its box
		// position's information date unchanged.
		assertEquals(date(position.getString("informationDate")).getMillis(), car1.getInformationDate().getMillis());
	}

	@Test
	public void signInByTokenThenPullOneBooking() throws Exception {
		Host.phone();
		Host.launch();
		Calls signedIn = new Calls();
		service().authenticateToken("login-token-driver", signedIn.as(AuthenticateListener.class));
		// The user signed in by token is driver, and that session is then used to pull booking 101
		// alone.
		assertEquals("driver", ((KeyzeeUser) signedIn.await("onAuthenticated")).getLogin());

		Calls pulled = new Calls();
		service().pullReservation(pulled.as(PullReservationListener.class), 101L);
		assertEquals(Long.valueOf(101), ((KeyzeeReservation) pulled.await("onPullReservation")).getId());
	}

	@Test
	public void keysWhoseDamagesUpdateHasNoListArePulled() throws Exception {
		Host.signIn();
		// The back end's own answer, with a damages update that holds no inner damages list.
		String path = "/rest/2.0/private/updatedKeys";
		// Uses the signed-in SDK user's token, so the real back end answers as it would to the
		// app.
		String token = CacheHandler.getInstance(Host.application()).getSdkUser().getToken().getValue();
		JSONObject answer;
		// The base URL from the property is joined with the path without its leading slash.
		try (InputStream in = new URL(System.getProperty(BackendServer.PROPERTY) + path.substring(1) + "?token=" + token).openStream()) {
			answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONArray keys = answer.getJSONObject("keyzee-api").getJSONObject("result").getJSONObject("keys").getJSONArray("key");
		for (int i = 0; i < keys.length(); i++) {
			// Replaces each key's damages update with an empty object, which has no inner damages
			// list.
			keys.getJSONObject(i).getJSONObject("virtualKey").getJSONObject("updates").put("damages", new JSONObject());
		}
		HttpServer http = (HttpServer) System.getProperties().get(BackendServer.PROPERTY + ".instance");
		// HttpServer sends a request to the context with the longest matching path. While this
		// context exists, it answers this path in place of the back end's own handler.
		http.createContext(path, exchange -> {
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			// The fixed length of the body sent.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		try {
			Calls pulled = new Calls();
			service().pullReservations(pulled.as(PullReservationsListener.class));
			// Every key from the altered answer must still be pulled, one list entry per key.
			assertEquals(keys.length(), pulled.<List<?>>await("onPullReservation").size());
		} finally {
			// Removed even on failure, so later tests reach the normal back end.
			http.removeContext(path);
		}
	}

	@Test
	public void refusedBookings() throws Exception {
		Host.signIn();
		// Driver holds booking 101 on car 1 for the next 240 min; car 3 is free.
		Calls overlap = new Calls();
		// The overload that also takes TRIP-1. The State's error code is 2, and the callback's
		// second argument is the clashing booking 101.
		service().createReservation(in(60), in(120), 3L, false, false, "TRIP-1", overlap.as(CreateReservationListener.class));
		assertEquals(2, overlap.<State>await("OnUserAlreadyHasReservation").getErrorCode().intValue());
		assertEquals(Long.valueOf(101), overlap.<KeyzeeReservation>arg("OnUserAlreadyHasReservation", 1).getId());
		Calls changedOverlap = new Calls();
		service().useKey(102L).update(in(60), in(120), 3L, false, false, "TRIP-1", changedOverlap.as(UpdateReservationListener.class));
		// arg also waits for the callback, so no await is needed first.
		assertEquals(Long.valueOf(101), changedOverlap.<KeyzeeReservation>arg("OnUserAlreadyHasReservation", 1).getId());

		// Car 2 is the colleague's from 300 min on; cars 1 and 3 are free then.
		Calls taken = new Calls();
		service().createReservation(in(300), in(360), 2L, false, false, taken.as(CreateReservationListener.class));
		// Error code 3; the second argument lists only the cars that are free then, 1 and 3.
		assertEquals(3, taken.<State>await("OnVehicleNotAvailable").getErrorCode().intValue());
		assertEquals(Arrays.asList(1L, 3L), ids(taken.<KeyzeeUserVehicle>arg("OnVehicleNotAvailable", 1).getAssignations()));
		Calls changedTaken = new Calls();
		service().useKey(102L).update(in(300), in(360), 2L, false, false, changedTaken.as(UpdateReservationListener.class));
		assertEquals(Arrays.asList(1L, 3L), ids(changedTaken.<KeyzeeUserVehicle>arg("OnVehicleNotAvailable", 1).getAssignations()));

		Calls noDate = new Calls();
		// A null start gives onError with code 20001 before any booking is made.
		service().createReservation(null, in(360), 1L, false, false, noDate.as(CreateReservationListener.class));
		assertEquals(20001, noDate.<State>await("onError").getErrorCode().intValue());

		Calls started = new Calls();
		// Booking 101 has already started, and changing it gives onError 20200.
		service().useKey(101L).update(in(300), in(360), 1L, false, false, started.as(UpdateReservationListener.class));
		assertEquals(20200, started.<State>await("onError").getErrorCode().intValue());
	}

	@Test
	public void anExpiredSessionIsRenewedForPlanningAndLocation() throws Exception {
		Host.signIn();
		// The back end forgets the session (as after an idle hour): the SDK signs in again and retries.
		expireSessions();
		Calls planning = new Calls();
		service().getVehiclePlanning(in(0), in(600), 1L, planning.as(VehiclePlanningListener.class));
		assertEquals("1-ABC-123", planning.<KeyzeeVehiclePlanning>await("onVehiclePlanning").getVehicle().getLicensePlate());

		expireSessions();
		Calls location = new Calls();
		service().useKey(101L).getLocation(location.as(VehicleLocationListener.class));
		assertEquals(4.352, location.<KeyzeeVehicleLocation>await("onVehicleLocation").getLongitude(), 0);
	}

	@Test
	public void aCallFailingUnexpectedlyReportsTheUnexpectedError() throws Exception {
		Host.signIn();
		Calls failed = new Calls();
		// An AsyncKeyzee whose call throws. Its failure must come back through the listener as
		// onError 20000, not escape the task. The cast works because the app's service is
		// ServiceKeyzeeImpl.
		new AsyncKeyzee<Void, KeyzeeListener>((ServiceKeyzeeImpl) service(), failed.as(KeyzeeListener.class)) {
			@Override
			protected void call() {
				throw new IllegalStateException("unexpected");
			}
		}.execute();
		assertEquals(20000, failed.<State>await("onError").getErrorCode().intValue());
	}

	/**
	 * Read anew on each call, so each test uses the service of the app instance it launched.
	 */
	private static ServiceKeyzee service() {
		return Host.application().getService();
	}

	private static DateTime in(int minutes) {
		// Zeroes seconds and milliseconds, so two in() calls in the same minute agree. For
		// example, at 10:07:42.500, in(150) is 12:37:00.000.
		return DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0).plusMinutes(minutes);
	}

	private static DateTime date(String iso) {
		// Parses the ISO dates stored in the back end's JSON.
		return DateTime.parse(iso);
	}

	private static String text(Bookings bookings, int id) {
		return ((TextView) bookings.findViewById(id)).getText().toString();
	}

	/**
	 * Keeps list order, so the id lists can be compared with asList directly.
	 */
	private static List<Long> ids(List<? extends KeyzeePojo> pojos) {
		List<Long> ids = new ArrayList<>();
		pojos.forEach(p -> ids.add(p.getId()));
		return ids;
	}

	private static void expireSessions() throws Exception {
		synchronized (BackendServer.class) {
			// Replaces the back end's sessions with an empty object, so every token the SDK holds
			// becomes unknown.
			BackendServer.data().put("sessions", new JSONObject());
		}
	}

	/** A listener of any SDK type that keeps the first callback other than onProcessDone. */
	private static final class Calls implements InvocationHandler {
		/**
		 * Stays null until the first callback that counts; later callbacks are ignored, so await
		 * sees the first outcome only.
		 */
		private String name;
		private Object[] args;

		<T> T as(Class<T> type) {
			// The proxy implements only the listener type, and every call on it comes to invoke.
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this));
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] values) throws Throwable {
			// equals, hashCode and toString are answered by this Calls object itself.
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(this, values);
			}
			// onProcessDone is skipped so that it cannot take the place of the result callback.
			if (name == null && !"onProcessDone".equals(method.getName())) {
				name = method.getName();
				args = values;
			}
			// Listener methods are treated as void, so null is returned.
			return null;
		}

		/** Waits for the callback, checks it is the one expected, and gives its first argument. */
		<T> T await(String expected) throws InterruptedException {
			return arg(expected, 0);
		}

		@SuppressWarnings("unchecked")
		<T> T arg(String expected, int index) throws InterruptedException {
			Host.until(() -> name != null);
			// When the first argument is a State, its code and message go into the failure text.
			// For example, expecting onCreate but getting onError with 20001 fails with "onCreate
			// 20001 <message>".
			Object state = args[0] instanceof State ? ((State) args[0]).getErrorCode() + " " + ((State) args[0]).getMessage() : "";
			assertEquals(expected + " " + state, expected, name);
			// Index 0 is the first argument, as await uses, and 1 is the second.
			return (T) args[index];
		}
	}
}
