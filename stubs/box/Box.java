/*
 * Stand-in for the car's box (test sources only, not part of the app). The box is a device: this
 * plays it for the app's classic RFCOMM code. It greets each new link with READY and answers every
 * line the app writes the way a box of the text dialect does (the replies DataWriterNine reads).
 * It keeps the files the app writes and reads them back, keeps a clock (the host's, in UTC), a GPS
 * position and a trip distance, records the lines it received, and accepts only the key whose
 * securities it was given. BoxHost puts it behind the socket that Robolectric hands the app.
 */
package box;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Box {

	private static final String EOL = "\r\n";

	private static final String FIRMWARE = "9.1";

	private static final String NOT_FOUND = "FAIL file not found";

	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss  dd/MM/yyyy").withZone(ZoneOffset.UTC);

	private final String mac;

	/**
	 * What a key's Xz line must carry after its ':' (start, end and nonce), and what its Xa line
	 * must carry (the digest).
	 */
	private final String challenge;

	private final String digest;

	/** File name to content, one char a byte. */
	private final Map<String, String> files = new HashMap<String, String>();

	/** The lines the app wrote, without their CRLF, in order. */
	private final List<String> lines = new ArrayList<String>();

	private double latitude;

	private double longitude;

	/** Kilometres since the last CI. */
	private double distance;

	/**
	 * start and end as yyyyMMddHHmm, each value as the key's securities carry it.
	 */
	public Box(String mac, String nonce, String digest, String start, String end) {
		this.mac = mac;
		this.challenge = start + end + nonce;
		this.digest = digest;
	}

	/**
	 * The box of a reservation in the back end's data: virtualKey.securities gives what it accepts,
	 * and it stands at stationFrom when the reservation names one.
	 */
	public static Box of(JSONObject reservation) throws JSONException {
		JSONObject s = reservation.getJSONObject("virtualKey").getJSONObject("securities");
		Box box = new Box(s.getString("macAdress"), s.getString("nonce"), s.getString("digest"), s.getString("start"), s.getString("end"));
		JSONObject station = reservation.optJSONObject("stationFrom");
		if (station != null) {
			box.drive(0, station.getDouble("latitude"), station.getDouble("longitude"));
		}
		return box;
	}

	public String getMac() {
		return mac;
	}

	/**
	 * The car is driven km kilometres and left at latitude, longitude.
	 */
	public synchronized void drive(double km, double latitude, double longitude) {
		distance += km;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * The content of a file the app wrote, or null.
	 */
	public synchronized String getFile(String name) {
		return files.get(name);
	}

	/**
	 * The lines the app wrote so far.
	 */
	public synchronized List<String> getLines() {
		return new ArrayList<String>(lines);
	}

	/**
	 * A new link, which the box greets with READY.
	 */
	Link link() {
		return new Link();
	}

	/**
	 * One connection: the stream the app reads and the stream it writes. The box answers inside
	 * the app's write, so a reply is waiting before the app starts reading it.
	 */
	final class Link {

		private final ArrayDeque<Integer> toRead = new ArrayDeque<Integer>();

		private final StringBuilder line = new StringBuilder();

		/** The file an OB line announced, while its bytes come in. */
		private String upload;

		private int uploadLeft;

		private final StringBuilder uploaded = new StringBuilder();

		/** What this link's Xz carried after its ':'. */
		private String xz;

		private boolean open = true;

		/**
		 * Unlike a socket's input stream, which blocks in read until bytes arrive, this one
		 * returns -1 as soon as nothing is queued; the app still gets each reply because take
		 * queues it inside the app's own write, before the app reads.
		 */
		final InputStream toApp = new InputStream() {
			@Override
			public int available() {
				synchronized (Box.this) {
					return toRead.size();
				}
			}

			@Override
			public int read() {
				synchronized (Box.this) {
					return toRead.isEmpty() ? -1 : toRead.poll();
				}
			}

			@Override
			public void close() {
				synchronized (Box.this) {
					open = false;
				}
			}
		};

		/**
		 * Unlike a PipedOutputStream, which throws an IOException on write while no
		 * PipedInputStream is connected to it, this one is never connected: its writes hand every
		 * byte to take, and flush does nothing.
		 */
		final PipedOutputStream fromApp = new PipedOutputStream() {
			@Override
			public void write(int b) throws IOException {
				take(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				for (int i = off; i < off + len; i++) {
					take(b[i]);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
				synchronized (Box.this) {
					open = false;
				}
			}
		};

		private Link() {
			send("READY" + EOL);
		}

		private void send(String text) {
			for (int i = 0; i < text.length(); i++) {
				toRead.add(text.charAt(i) & 0xff);
			}
		}

		private void take(int b) throws IOException {
			synchronized (Box.this) {
				if (!open) {
					throw new IOException("link closed");
				}
				char c = (char) (b & 0xff);
				if (upload != null) {
					uploaded.append(c);
					if (--uploadLeft == 0) {
						files.put(upload, uploaded.toString());
						upload = null;
						send("OK" + EOL);
					}
				} else {
					line.append(c);
					int n = line.length();
					if (n >= 2 && line.charAt(n - 2) == '\r' && c == '\n') {
						String command = line.substring(0, n - 2);
						line.setLength(0);
						lines.add(command);
						// One reply a sub-command.
						for (String part : command.split(",", -1)) {
							send(reply(part));
						}
					}
				}
			}
		}

		private String reply(String part) {
			if (part.equals("V") || part.equals("W")) {
				return "OK " + FIRMWARE + EOL;
			}
			if (part.startsWith("Xz")) {
				xz = part.substring(part.indexOf(':') + 1);
				return "OK" + EOL;
			}
			if (part.startsWith("Xa")) {
				boolean match = challenge.equals(xz) && digest.equals(part.substring(2));
				return (match ? "OK XA Device" : "FAIL XA authentication failed") + EOL;
			}
			if (part.equals("D")) {
				return "OK " + CLOCK.format(Instant.now()) + EOL;
			}
			if (part.equals("G")) {
				// age of the fix, satellites, quality, latitude and longitude times 100000
				return "OK 1 8 1 " + Math.round(latitude * 100000) + "," + Math.round(longitude * 100000) + " 0 0" + EOL;
			}
			if (part.equals("GD")) {
				return "OK " + distance + EOL;
			}
			if (part.startsWith("OJ")) {
				String content = files.get(part.substring(2));
				return content == null ? NOT_FOUND + EOL : content.length() + EOL + content;
			}
			if (part.startsWith("OB")) {
				// OB, the size on 6 digits, the name; then exactly that many bytes
				upload = part.substring(8);
				uploadLeft = Integer.parseInt(part.substring(2, 8));
				uploaded.setLength(0);
				return "#";
			}
			if (part.startsWith("OV")) {
				String[] names = part.substring(2).split(" ");
				if (names.length != 2 || !files.containsKey(names[0])) {
					return NOT_FOUND + EOL;
				}
				files.put(names[1], files.remove(names[0]));
				return "OK" + EOL;
			}
			if (part.startsWith("OR")) {
				return (files.remove(part.substring(2)) == null ? NOT_FOUND : "OK") + EOL;
			}
			if (part.equals("CI")) {
				distance = 0;
				return "OK IN" + EOL;
			}
			if (part.equals("CO")) {
				return "OK OUT" + EOL;
			}
			// JS, JX and the functions: K, S, E, L, Z... each a letter and then digits or letters
			return (part.matches("[A-Z][0-9A-Z]*") ? "OK" : "FAIL") + EOL;
		}
	}
}
