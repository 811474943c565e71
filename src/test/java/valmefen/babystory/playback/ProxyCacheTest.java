/*
 * Runs a caching ProxyServer on a free port in front of the story server and a RecordingServer,
 * and checks which bodies end up as files in its cache directory.
 */
package valmefen.babystory.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storyserver.StoryServer;
import valmefen.babystory.activity.RecordingServer;

@RunWith(RobolectricTestRunner.class)
public class ProxyCacheTest {

	/**
	 * Reads the URL to its end and returns the byte count. The 2 s read timeout stops a stalled
	 * body from hanging the test.
	 */
	static int fetch(String address) throws IOException {
		URLConnection connection = new URL(address).openConnection();
		connection.setReadTimeout(2000);
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes().length;
		}
	}

	/**
	 * Each case gets a fresh temporary directory, so files from an earlier case cannot match. The
	 * trailing slash is there because file names are appended to this path.
	 */
	static String cacheIn(ProxyServer proxy, String name) throws IOException {
		String dir = Files.createTempDirectory(name).toString() + "/";
		proxy.setCacheDir(dir);
		return dir;
	}

	@Test
	public void onlyAWholeBodyOfMoreThanOneKilobyteIsKept() throws Exception {
		StoryServer.startOnce();
		ProxyServer proxy = new ProxyServer();
		proxy.setCacheEnabled(true);
		// Port 0 lets the system pick a port; getPort after open gives the one in use.
		proxy.setPort(0);
		proxy.open();
		proxy.start();
		// The target URL is appended to the proxy's own address.
		String through = "http://localhost:" + proxy.getPort() + "/";
		RecordingServer upstream = new RecordingServer();
		try {
			String whole = cacheIn(proxy, "whole");
			assertEquals(18432, fetch(through + "http://media.example/stories/221.mp3"));
			// The pause gives the proxy time to finish writing the cache file after the client
			// already has the body.
			Thread.sleep(200);
			assertEquals(18432, new File(whole + "221.mp3").length());

			String cut = cacheIn(proxy, "cut");
			upstream.body = new byte[20000];
			// The body claims 50000 bytes but sends only 20000, so it ends early and must not be
			// cached.
			upstream.declaredLength = 50000;
			try {
				fetch(through + "http://" + upstream.host + "/cut.mp3");
			} catch (IOException shortBody) {
				// the body ends before its length
			}
			assertFalse(new File(cut + "cut.mp3").exists());

			String small = cacheIn(proxy, "small");
			upstream.body = new byte[1000];
			// 1000 bytes with no declared length arrive whole but are under 1024, so no file is
			// kept and the proxy stays up.
			upstream.declaredLength = -1;
			assertEquals(1000, fetch(through + "http://" + upstream.host + "/small.mp3"));
			Thread.sleep(200);
			assertFalse(new File(small + "small.mp3").exists());
			assertTrue(proxy.isRunning());
		} finally {
			proxy.stop();
		}
	}
}
