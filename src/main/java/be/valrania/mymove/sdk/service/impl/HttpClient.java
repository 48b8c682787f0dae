/*
 * Writes a multipart body straight into the connection's output stream as parts are added, then
 * reads the whole reply as UTF-8 text. connection and output are shared by every call, so the
 * class comment's order must be kept. A part added before connectForMultipart finds output null,
 * and one added after finishMultipart hits a closed stream.
 */
package be.valrania.mymove.sdk.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Sends a multipart/form-data POST (text fields and files) and reads the reply. Call, in order:
 * connectForMultipart, the add...Part methods, finishMultipart, then getResponse.
 */
public class HttpClient {

	private static final String LINE_END = "\r\n";
	private static final String CHARSET = "UTF-8";

	private final String url;
	private final String boundary;
	private HttpURLConnection connection;
	private OutputStream output;

	public HttpClient(String url) {
		this.url = url;
		// The boundary separates the parts and so must not appear inside them; it is the fixed
		// prefix followed by the current time in milliseconds.
		this.boundary = "----FormBoundary" + System.currentTimeMillis();
	}

	public void connectForMultipart() throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		// The header names the same boundary that separates the parts, so the server can split the
		// body.
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		output = connection.getOutputStream();
	}

	public void addFormPart(String name, String value) throws IOException {
		// Each part starts with two dashes, the boundary and CRLF, then its headers, a blank line
		// and its content.
		write("--" + boundary + LINE_END);
		write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
		write("Content-Type: text/plain; charset=" + CHARSET + LINE_END + LINE_END);
		// The trailing CRLF ends the content before the next boundary line.
		write(value + LINE_END);
	}

	public void addFilePart(String name, String fileName, byte[] data) throws IOException {
		write("--" + boundary + LINE_END);
		write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END);
		write("Content-Type: application/octet-stream" + LINE_END + LINE_END);
		// The file bytes are written raw, with no text encoding.
		output.write(data);
		write(LINE_END);
	}

	public void finishMultipart() throws IOException {
		// The closing boundary carries two extra dashes to mark the end of the body.
		write("--" + boundary + "--" + LINE_END);
		output.flush();
		// Closing the stream ends the request body, so the reply can only be read after this.
		output.close();
	}

	/**
	 * The whole reply body. A reply with an HTTP error status throws IOException.
	 */
	public String getResponse() throws IOException {
		InputStream input = connection.getInputStream();
		try {
			return IOUtils.toString(input, CHARSET);
		} finally {
			input.close();
			// The connection is dropped even when reading the reply fails.
			connection.disconnect();
		}
	}

	private void write(String text) throws IOException {
		// Text always goes out as UTF-8, the charset each form part declares.
		output.write(text.getBytes(CHARSET));
	}
}
