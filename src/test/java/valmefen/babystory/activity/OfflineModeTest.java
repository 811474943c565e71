/*
 * Checks the offline setting, which puts a local proxy in front of the media host. With it on, a
 * story plays through the proxy, the proxy also saves the response as a local copy, and that copy
 * plays the next time. Turning the setting off closes the proxy's port. The second test checks
 * that a seek stops at the buffered part only while streaming through the proxy. playStories
 * records each data source the player prepares, plays category 21's saved stories and waits for
 * playback to start.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.valmefen.android.babystoryjxih.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import valmefen.babystory.entity.Playlist;
import valmefen.babystory.playback.PlayerEngine;

@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest extends AppTestSupport {
	/**
	 * Data sources given to the player, in order; the last one is playing.
	 */
	final List<DataSource> played = new ArrayList<>();

	/** What the device's MediaPlayer does with an address: read it whole. */
	static int fetch(String address) throws IOException {
		// Throws IOException when nothing listens, which the end of the first test depends on.
		try (InputStream in = new URL(address).openStream()) {
			return in.readAllBytes().length;
		}
	}

	private PlayerEngine playStories() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(180000, 10);
		});
		PlayerEngine controller = app.getPlayerEngine();
		// Category 21 must already be saved; the tests store THREE_STORIES there first.
		controller.setPlaylist(new Playlist(app.loadMediasInCategory(21)));
		controller.play();
		// play only sends the request; running PlayerService starts playback.
		runPlayerService();
		waitFor(controller::isPlaying);
		return controller;
	}

	@Test
	public void theProxyStreamsAStoryOnceAndItsCopyPlaysNextTime() throws Exception {
		app.saveMediasInCategory(21, TabPlayingTest.THREE_STORIES);
		TabSetting settings = show(startMainTabs(), R.id.radio_setting, TabSetting.class);
		CheckBox offline = settings.findViewById(R.id.chkOffLine);
		// The click's effect reaches the player when playStories runs the started services, as the
		// toast checked next shows.
		offline.performClick();
		PlayerEngine controller = playStories();
		assertEquals(settings.getString(R.string.alert_proxy_server_started), ShadowToast.getTextOfLatestToast());
		assertTrue(controller.isProxyEnabled());
		// The proxied address is the local proxy's address followed by the story's full url.
		String proxied = "http://127.0.0.1:8169/http://story.storyserver.example/stories/211.mp3";
		assertEquals(DataSource.toDataSource(proxied), played.get(played.size() - 1));
		// The proxy serves 20480 bytes for the story, and the copy it writes has the same length.
		assertEquals(20480, fetch(proxied));
		File copy = new File(StoryApplication.appRootDir + "211.mp3");
		waitFor(copy::exists);
		assertEquals(20480, copy.length());

		// next and then previous return to the first story, which now has a local copy, so its
		// file path is played instead of the proxy address.
		controller.next();
		controller.previous();
		waitFor(controller::isPlaying);
		assertEquals(DataSource.toDataSource(copy.getAbsolutePath()), played.get(played.size() - 1));

		// Unticking stops the proxy once the service runs.
		offline.performClick();
		runPlayerService();
		assertEquals(settings.getString(R.string.alert_proxy_server_stoped), ShadowToast.getTextOfLatestToast());
		assertFalse(controller.isProxyEnabled());
		try {
			fetch(proxied);
			throw new AssertionError("the proxy still answers");
		} catch (IOException closed) {
			// refused: the proxy is closed
		}
	}

	@Test
	public void whileStreamingASeekStopsAtWhatIsBuffered() throws Exception {
		app.saveMediasInCategory(21, TabPlayingTest.THREE_STORIES);
		// Set before the tab is shown.
		app.setPlayingCategory(21);
		TabPlaying tab = show(startMainTabs(), R.id.radio_playing, TabPlaying.class);
		PlayerEngine controller = playStories();
		// Maximum 180 seconds, buffered up to 60, dragged to 120. Without the proxy the seek
		// reaches 120; through the proxy it is expected to stop near 60.
		tab.progressSeekBar.setMax(180);
		tab.progressSeekBar.setSecondaryProgress(60);
		tab.progressSeekBar.setProgress(120);
		new PlayingSeekListener(tab).onStopTrackingTouch(tab.progressSeekBar);
		// One second of looper time lets the seek finish; playback may move the position on by
		// about a second, hence the 59 to 61 bounds below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue("not streaming: the whole story", controller.getPosition() >= 120);

		// start_proxy turns streaming on through a service intent, without the settings tab.
		app.startService(new Intent(app, PlayerService.class).setAction("start_proxy"));
		runPlayerService();
		tab.progressSeekBar.setProgress(120);
		new PlayingSeekListener(tab).onStopTrackingTouch(tab.progressSeekBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue("streaming: no further than the buffer", controller.getPosition() >= 59 && controller.getPosition() <= 61);
		// stop_proxy closes the proxy again.
		app.startService(new Intent(app, PlayerService.class).setAction("stop_proxy"));
		runPlayerService();
	}
}
