/*
 * Checks that CacheLoader.getImages gives null, instead of waiting without end, when the image
 * server takes the connection but never answers.
 */
package be.valrania.mymove.utils;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheLoaderTest {

	@Test
	public void anImageServerThatNeverAnswersGivesNoPicture() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// the system takes the connection into the backlog, and nothing ever answers it
		try (ServerSocket silent = new ServerSocket(0)) {
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/images/vehicle-1.png";
			// Runs on its own thread, so a getImages that hangs makes get time out after 15 s and
			// fail the test.
			Future<Bitmap> picture = Executors.newSingleThreadExecutor().submit(() -> CacheLoader.getImages(ctx, url));
			assertNull(picture.get(15, TimeUnit.SECONDS));
		}
	}
}
