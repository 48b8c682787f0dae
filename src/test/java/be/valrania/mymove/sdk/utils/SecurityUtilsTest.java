/*
 * Checks that computeFileNameSHA512 gives a name made only of letters, digits, parentheses and
 * square brackets. It must give the same name for the same input and a different name for a
 * different input.
 */
package be.valrania.mymove.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityUtilsTest {

	@Test
	public void cacheFileNamesAreStableAndSafe() {
		String name = SecurityUtils.computeFileNameSHA512("TEST_userdetails.myove");
		// The name is the failure message, so a rejected name is shown.
		assertTrue(name, name.matches("[A-Za-z0-9()\\[\\]]+"));
		assertEquals(name, SecurityUtils.computeFileNameSHA512("TEST_userdetails.myove"));
		assertNotEquals(name, SecurityUtils.computeFileNameSHA512("TEST_appdetails.myove"));
	}
}
