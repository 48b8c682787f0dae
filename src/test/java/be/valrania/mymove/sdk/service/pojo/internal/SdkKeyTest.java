/*
 * Checks how SdkKey derives its stage from the reservation's real start and end dates and its
 * grace minutes. A stage set by hand wins until it is cleared with null. doChecking and
 * doPostChecking move a key through check-in and check-out and record each transaction. key()
 * builds a reservation with a requested window from two hours ago to two hours ahead, the given
 * real dates and 15 grace minutes.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;

import java.util.Collections;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkKeyTest {

	/**
	 * Passed to the reservation; the stage tests place the real end 5 minutes on either side of
	 * it.
	 */
	private static final int GRACE_MINUTES = 15;

	private static SdkKey key(DateTime realStart, DateTime realEnd) {
		SdkReservationData request = new SdkReservationData(DateTime.now().minusHours(2), DateTime.now().plusHours(2), null, null);
		SdkReservationData real = new SdkReservationData(realStart, realEnd, null, null);
		// GRACE_MINUTES is the only value given to the grace position; the request and real data
		// are the two SdkReservationData built above.
		SdkReservation reservation = new SdkReservation(7L, 1, false, false, false, 0.0, GRACE_MINUTES, 0, request, real, null, null, null, "", null);
		return new SdkKey(null, reservation);
	}

	@Test
	public void stageFollowsTheRealDatesUntilOneIsSet() {
		DateTime now = DateTime.now();
		// No real dates gives NONE, and a start alone gives READY. An end 10 minutes ago is within
		// the 15 grace minutes, so GRACE_PERIOD; an end 20 minutes ago is past them, so OVER.
		assertEquals(KeyzeeKeyStage.NONE, key(null, null).getStage());
		assertEquals(KeyzeeKeyStage.READY, key(now.minusHours(1), null).getStage());
		assertEquals(KeyzeeKeyStage.GRACE_PERIOD, key(now.minusHours(1), now.minusMinutes(GRACE_MINUTES - 5)).getStage());
		assertEquals(KeyzeeKeyStage.OVER, key(now.minusHours(1), now.minusMinutes(GRACE_MINUTES + 5)).getStage());

		SdkKey key = key(now.minusHours(1), null);
		key.setStage(KeyzeeKeyStage.NEED_CHECKING_IN);
		assertEquals(KeyzeeKeyStage.NEED_CHECKING_IN, key.getStage());
		key.setStage(null);
		// Clearing the set stage returns to the one derived from the dates.
		assertEquals(KeyzeeKeyStage.READY, key.getStage());
	}

	@Test
	public void checkInThenPostCheckInMakesTheKeyReady() {
		SdkKey key = key(null, null);
		key.setStage(KeyzeeKeyStage.NEED_CHECKING_IN);
		DateTime moduleDate = DateTime.now().minusMinutes(1);
		KeyzeeDamage damage = new KeyzeeDamage("d-1", 1L, 3L, 44L, 2L, 0);

		// With the flag true, the module date becomes the real start. Transaction 42 keeps the
		// state text as both write and clean file, not yet synced. The damage is stored with "42"
		// as its transaction uuid, and the key then needs post check-in.
		key.doChecking("state", 42L, moduleDate, Collections.singletonList(damage), true);

		assertEquals(KeyzeeKeyStage.NEED_POST_CHECKING_IN, key.getStage());
		assertEquals(moduleDate, key.getReservation().getRealData().getStartDate());
		SdkTransaction checkingIn = key.getInformation().getCheckingIn();
		assertEquals(42L, checkingIn.getTransactionId());
		assertEquals("state", checkingIn.getFileWrite());
		assertEquals("state", checkingIn.getFileClean());
		assertFalse(checkingIn.isSynch());
		assertEquals(1, key.getInformation().getDamages().size());
		assertEquals("d-1", key.getInformation().getDamages().get(0).getUuid());
		assertEquals("42", key.getInformation().getDamages().get(0).getTransactionUuid());

		// The post check-in with the same transaction records the info-in file and makes the key
		// READY.
		key.doPostChecking("info", 42L, true);

		assertEquals(KeyzeeKeyStage.READY, key.getStage());
		assertEquals(42L, key.getInformation().getInfoIn().getTransactionId());
		assertEquals("info", key.getInformation().getInfoIn().getFileWrite());
	}

	@Test
	public void checkOutThenPostCheckOutStartsTheGracePeriodThenOver() {
		SdkKey key = key(DateTime.now().minusHours(1), null);
		key.setStage(KeyzeeKeyStage.READY);
		DateTime moduleDate = DateTime.now().minusMinutes(1);

		// With the flag false, the module date becomes the real end instead; a null damage list is
		// accepted.
		key.doChecking("state2", 43L, moduleDate, null, false);

		assertEquals(KeyzeeKeyStage.NEED_POST_CHECKING_OUT, key.getStage());
		assertEquals(moduleDate, key.getReservation().getRealData().getEndDate());
		assertEquals("state2", key.getInformation().getCheckingOut().getFileWrite());

		key.doPostChecking("info2", 43L, false);

		// The real end was one minute ago, which is within the 15 grace minutes.
		assertEquals(KeyzeeKeyStage.GRACE_PERIOD, key.getStage());
		assertEquals("info2", key.getInformation().getInfoOut().getFileWrite());
		// the grace period runs out with time
		key.getReservation().getRealData().setEndDate(DateTime.now().minusMinutes(GRACE_MINUTES + 5));
		// The stage is worked out again on each getStage, so moving the end 20 minutes back turns
		// it to OVER without any other call.
		assertEquals(KeyzeeKeyStage.OVER, key.getStage());
	}
}
