/*
 * Serves canned HTTP replies to tests from a daemon thread. The constructor binds a loopback
 * socket on a free port and loops accepting connections; answer reads one request and its form,
 * then writes the reply; line reads header lines byte by byte. Tests set body, declaredLength and
 * hold before the request arrives and read requests afterwards, and these fields are volatile or
 * copy-on-write because the server thread and the test thread share them.
 */
package valmefen.babystory.activity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * A test's own server on a free port of localhost: it keeps each request's line and form, and
 * answers with the body it is given, declaring declaredLength bytes when that is set (more than
 * it sends, to cut a body short), then closes the connection. It answers one request at a time.
 */
public class RecordingServer {
	public final List<String> requests = new CopyOnWriteArrayList<>();
	public volatile byte[] body = new byte[0];
	public volatile int declaredLength = -1;
	/** When set, an answer stops halfway through its body until this is counted down. */
	public volatile CountDownLatch hold;
	public final String host;

	public RecordingServer() throws IOException {
		// Port 0 lets the system pick a free port, the backlog is 10, and binding the loopback
		// address makes the server reachable only from this machine.
		ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		host = "localhost:" + server.getLocalPort();
		Thread thread = new Thread(() -> {
			while (true) {
				// Each accepted socket is closed after one answer, matching the reply's
				// Connection: close. An IOException from one client, including an interrupted
				// hold, ends only that answer, and the loop goes on.
				try (Socket socket = server.accept()) {
					answer(socket);
				} catch (IOException e) {
					// the next request
				}
			}
		});
		// A daemon thread does not keep the JVM alive, so the endless loop never stops the test
		// run from ending.
		thread.setDaemon(true);
		thread.start();
	}

	/** The address of a story on this server, as a media host. */
	public String url(String story) {
		return "http://" + host + "/stories/" + story + ".mp3";
	}

	private void answer(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		String request = line(in);
		int length = 0;
		// Headers are read up to the blank line and only Content-Length is kept; its value starts
		// after the 15 characters of "content-length:". Without that header the form is empty,
		// with length 0.
		for (String header = line(in); !header.isEmpty(); header = line(in))
			if (header.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(header.substring(15).trim());
		byte[] form = new byte[length];
		in.readFully(form);
		// The form is turned into a string through ISO-8859-1 so every byte survives, then
		// URL-decoded as GBK. Each record is the request line, a space, and the decoded form.
		requests.add(request + " " + URLDecoder.decode(new String(form, StandardCharsets.ISO_8859_1), "GBK"));
		OutputStream out = socket.getOutputStream();
		// A negative declaredLength means the real body length. A larger value leaves the client
		// waiting for bytes that never come until the connection closes.
		int declared = declaredLength >= 0 ? declaredLength : body.length;
		out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + declared + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		// hold is read once, so the split stays the same if a test changes it mid-answer. With a
		// latch, half is body.length / 2 (for example 5 of 11 bytes), and that half is sent and
		// flushed before waiting.
		CountDownLatch held = hold;
		int half = held == null ? body.length : body.length / 2;
		out.write(body, 0, half);
		out.flush();
		try {
			if (held != null)
				held.await();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		out.write(body, half, body.length - half);
		out.flush();
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Reads up to a newline or end of stream and drops carriage returns, so an empty string
		// marks both the blank line after the headers and a closed stream.
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read())
			if (b != '\r')
				line.write(b);
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
