/*
 * Tests that SynchronisationService pushes recorded key transactions and damage photos to the back
 * end. Helpers from KeyControllerTest and AddDamageTest open a car, report a damage, and pick up
 * and put back a key, and the test polls Host.transactions(101) until the records arrive. Another
 * test takes the alarm scheduled while offline and starts the service with its intent. The last
 * test checks the wake lock after two starts.
 */
package be.valrania.mymove.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import be.valrania.mymove.Host;
import be.valrania.mymove.activity.AddDamageTest;
import be.valrania.mymove.activity.KeyController;
import be.valrania.mymove.activity.KeyControllerTest;

import backend.BackendServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SynchronisationServiceTest {

	@Test
	public void theCheckInAndCheckOutRecordsAndThePhotoReachTheBackEnd() throws Exception {
		KeyController key = KeyControllerTest.open();
		AddDamageTest.report(key);
		KeyControllerTest.pickUp(key, 4, "100");
		KeyControllerTest.putBack(key, 2, "150");
		// Four records are expected: a begin state and info record for the pick-up, then an end
		// pair for the put-back.
		Host.until(() -> Host.transactions(101).length() == 4);

		JSONArray pushed = Host.transactions(101);
		String[] kinds = new String[4];
		for (int i = 0; i < 4; i++) {
			kinds[i] = pushed.getJSONObject(i).getString("kind") + " " + pushed.getJSONObject(i).getBoolean("begin");
		}
		// Each record is reduced to its kind and begin flag, so this checks both which records
		// arrived and their order.
		assertArrayEquals(new String[] { "state true", "info true", "state false", "info false" }, kinds);
		String checkIn = pushed.getJSONObject(0).getString("fileWrite");
		// The check-in line is ';'-separated, with '&x&' and '&#&' separators. After '&#&' comes a
		// 36-character UUID that identifies the damage.
		assertTrue(checkIn, checkIn.matches("1-[0-9]+;101;.*;true;0\\.0-0\\.0;&x&&#&[-0-9a-f]{36};[0-9]+;2;4;25;3;0;&x&&#&\\|&\\|"));
		assertTrue(pushed.getJSONObject(1).getString("fileWrite").matches("101;true;[0-9]+;50;100;\\|&\\|"));
		assertTrue(pushed.getJSONObject(2).getString("fileWrite").contains(";12.0;0.0;false;4.352-50.845;"));
		assertTrue(pushed.getJSONObject(3).getString("fileWrite").matches("101;true;[0-9]+;50;100;&x&101;false;[0-9]+;25;150;\\|&\\|"));
		// The 36 characters after the first '&#&' are the damage UUID. An upload under that key
		// shows the photo reached the back end.
		String damage = checkIn.substring(checkIn.indexOf("&#&") + 3, checkIn.indexOf("&#&") + 39);
		synchronized (BackendServer.class) {
			assertTrue(BackendServer.data().getJSONObject("uploads").has(damage));
		}
	}

	@Test
	public void aDataConnectionComingBackStartsTheSync() throws Exception {
		KeyController key = KeyControllerTest.open();
		Host.network(false);
		KeyControllerTest.pickUp(key, 0, "");
		// AsyncPushKey is loaded by name because the test cannot refer to it directly. Once its
		// static instance is back to null, the offline push attempt has ended, so the zero count
		// below means nothing was sent.
		Class<?> push = Class.forName("be.valrania.mymove.sdk.service.impl.AsyncPushKey");
		Host.until(() -> ReflectionHelpers.getStaticField(push, "instance") == null);
		assertEquals(0, Host.transactions(101).length());

		Host.network(true);
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The next scheduled alarm holds the pending start intent. Starting the service with it
		// does by hand what the alarm would do.
		Intent start = shadowOf(alarm.operation).getSavedIntent();
		SynchronisationService sync = Robolectric.buildService(SynchronisationService.class, start).create().startCommand(0, 1).get();
		Host.until(() -> Host.transactions(101).length() == 2);
		// After pushing the two pick-up records, the service stops itself.
		Host.until(() -> shadowOf(sync).isStoppedBySelf());
	}

	@Test
	public void aSecondStartLeavesNoWakeLockHeldAfterTheService() throws Exception {
		Host.phone();
		ServiceController<SynchronisationService> sync = Robolectric.buildService(SynchronisationService.class).create().startCommand(0, 1);
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		// The second start followed by destroy must release the wake lock taken at the first
		// start, so no lock stays held after the service ends.
		sync.startCommand(0, 2).destroy();
		assertFalse(first.isHeld());
	}
}
