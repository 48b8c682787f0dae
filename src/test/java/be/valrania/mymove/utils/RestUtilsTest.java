/*
 * Checks that getStreamFromPostURL form-encodes its values, so a password holding &, =, a space
 * and + reaches the server as one field. A local HttpServer on a free port keeps the raw request
 * body, which is decoded after the server stops.
 */
package be.valrania.mymove.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestUtilsTest {

	@Test
	public void aPasswordWithFormCharactersReachesTheServerWhole() throws Exception {
		// A one-element array lets the handler lambda hand the body back to the test.
		String[] body = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			body[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A length of -1 sends the 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("newPassword", "a&b=c d+e");
			RestUtils.getStreamFromPostURL("http://127.0.0.1:" + server.getAddress().getPort() + "/updatePassword", values).close();
		} finally {
			server.stop(0);
		}
		// Exactly one pair must come back. Sent unencoded, "newPassword=a&b=c d+e" would parse as
		// newPassword=a and b=c d e.
		assertEquals("[newPassword=a&b=c d+e]", URLEncodedUtils.parse(body[0], StandardCharsets.UTF_8).toString());
	}
}
