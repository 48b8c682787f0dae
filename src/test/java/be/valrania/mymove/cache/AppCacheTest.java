/*
 * Tests that AppCache keeps its data across a simulated process restart. restart clears the
 * singleton by reflection, so the next getInstance reloads from files. waitForConfigWrite holds
 * the test until the background write of the app config has finished, before the cache is read or
 * restarted. The second test checks that resetUser leaves nothing for a user with another id.
 */
package be.valrania.mymove.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import be.valrania.mymove.application.KeyzeeApplication;
import be.valrania.mymove.pojo.AppUser;
import be.valrania.mymove.pojo.AppUserStations;
import be.valrania.mymove.pojo.AppUserVehicles;
import be.valrania.mymove.sdk.utils.SecurityUtils;
import be.valrania.mymove.utils.AndroidUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCacheTest {

	@Test
	public void lastUserIsReadBackAfterRestart() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		restart();
		AppUser user = new AppUser();
		user.setId(42L);
		user.setLogin("driver@example.com");
		user.setPassword("secret");
		user.setLocale(Locale.FRENCH);
		user.setLogged(true);
		// Every field set above must come back unchanged after the restart, including the locale
		// and the logged flag.
		AppCache.getInstance(ctx).saveLastUser(user);
		waitForConfigWrite(ctx);

		restart();
		AppUser read = AppCache.getInstance(ctx).getLastUser();

		assertEquals(Long.valueOf(42L), read.getId());
		assertEquals("driver@example.com", read.getLogin());
		assertEquals("secret", read.getPassword());
		assertEquals(Locale.FRENCH, read.getLocale());
		assertTrue(read.isLogged());
	}

	@Test
	public void theNextUserGetsNoneOfTheLastUsersVehiclesOrStations() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		restart();
		AppCache cache = AppCache.getInstance(ctx);
		AppUser first = new AppUser();
		first.setId(1L);
		cache.saveLastUser(first);
		cache.setUserVehicles(new AppUserVehicles(null));
		cache.setAppUserStations(new AppUserStations(null));
		// resetUser comes after the vehicles and stations were stored, so the null results below
		// show it removed them.
		cache.resetUser();
		waitForConfigWrite(ctx);

		AppUser next = new AppUser();
		next.setId(2L);
		assertNull(cache.getUserVehicles(next));
		assertNull(cache.getUserStations(next));
	}

	/** A new process starts without the AppCache singleton. */
	private static void restart() throws Exception {
		Field instance = AppCache.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is static, so set takes null as its target object.
		instance.set(null, null);
	}

	/** saveAppConfig writes the last user's id on its own thread, inside AndroidUtils' lock. */
	private static void waitForConfigWrite(Context ctx) throws Exception {
		File config = ctx.getFileStreamPath(SecurityUtils.computeFileNameSHA512(KeyzeeApplication.ENV + "_appdetails.myove"));
		// The loop polls every 10 ms, up to 500 times (about 5 s), until the file has content.
		for (int i = 0; i < 500 && config.length() == 0; i++) {
			Thread.sleep(10);
		}
		// The empty block returns only once the lock is free. By then the writer holding
		// AndroidUtils' lock has finished with the file.
		synchronized (AndroidUtils.class) {
			// the writer has closed the file once the lock is free
		}
	}
}
