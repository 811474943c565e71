/*
 * Checks the playback rules without any UI. It covers how a Playlist moves between positions, how
 * PlayerEngineImpl behaves at the ends of its list and with an empty one, and which messages
 * ErrorListener reports for media player error codes. The engine's listener records each callback
 * as a string in events, so the order of tracks, errors and stops can be compared as a list.
 */
package valmefen.babystory.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valmefen.android.babystoryjxih.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.entity.Playlist;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
	/**
	 * Filled by the listener in setUp. Progress and buffering calls are not recorded, so only
	 * track, error and stop events appear.
	 */
	final List<String> events = new ArrayList<>();
	PlayerEngineImpl engine = new PlayerEngineImpl();

	/**
	 * Stories get ids 0 to size-1 and a different URL each, so a track event names the index that
	 * was played.
	 */
	static Playlist playlist(int size) {
		Playlist playlist = new Playlist();
		for (int i = 0; i < size; i++) {
			MediaEntity story = new MediaEntity();
			story.id = i;
			story.url = "http://media.example/stories/" + i + ".mp3";
			playlist.addItem(story);
		}
		return playlist;
	}

	@Before
	public void setUp() {
		// Every source the shadow player gets reports a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		engine.setListener(new PlaybackListener() {
			public boolean isActive() { return true; }
			public void onStopped() { events.add("stopped"); }
			public void onPaused() { events.add("paused"); }
			public void onProgress(int progress, int max) { }
			public void onBuffering(int progress) { }
			public void onTrackChanged(MediaEntity entity) { events.add("track " + entity.id); }
			public void onError(int error) { events.add("error " + error); }
		});
	}

	@Test
	public void playlistStepsWrapBackwardsButNotForwardsAndShuffleNeverRepeats() {
		Playlist list = playlist(3);
		assertEquals("nothing selected reads as the first", 0, list.getPosition());
		list.setPosition(5);
		assertEquals("out of range is ignored", 0, list.getPosition());
		// previous wraps from 0 to the last index, 2. next from 2 then goes to 3, one past the
		// end, because repeat is off.
		list.previous();
		assertEquals(2, list.getPosition());
		list.next();
		assertEquals("repeat is off: past the end", 3, list.getPosition());
		assertFalse(list.isRepeat());
		list.setPosition(1);
		// With shuffle on, next never picks the current position; 20 steps from position 1 check
		// this.
		list.setShuffle(true);
		for (int i = 0; i < 20; i++) {
			int before = list.getPosition();
			list.next();
			assertNotEquals(before, list.getPosition());
		}
		// A one-story list has no other position, so a shuffled next keeps 0.
		Playlist single = playlist(1);
		single.setShuffle(true);
		single.next();
		assertEquals(0, single.getPosition());
		assertNull(new Playlist().getCurrent());
	}

	@Test
	public void theEngineStopsAfterTheLastStoryAndWrapsBeforeTheFirst() {
		engine.setPlaylist(playlist(2));
		// The track event arrives during playIndex, so it is the first one recorded.
		engine.playIndex(1);
		assertEquals("track 1", events.get(0));
		// At the last story next does not move. It reports the to-last error and then stops, so
		// stopped is the final event.
		engine.next();
		assertEquals(1, engine.getPlaylist().getPosition());
		assertTrue(events.contains("error " + R.string.error_play_tolast));
		assertEquals("stopped", events.get(events.size() - 1));

		events.clear();
		engine.playIndex(0);
		// At the first story previous wraps to the last one, without the to-first error, and plays
		// it.
		engine.previous();
		assertEquals(1, engine.getPlaylist().getPosition());
		assertFalse(events.contains("error " + R.string.error_play_tofirst));
		assertEquals("track 1", events.get(events.size() - 1));

		// Index 2 is past the end of a two-story list.
		engine.playIndex(2);
		assertEquals("error " + R.string.error_play_outofrange, events.get(events.size() - 1));
		// The engine keeps no empty list. With no list, next and previous report nothing and
		// playIndex reports out of range once.
		engine.setPlaylist(new Playlist());
		assertNull("an empty list is no playlist", engine.getPlaylist());
		events.clear();
		engine.next();
		engine.previous();
		engine.playIndex(0);
		assertEquals(List.of("error " + R.string.error_play_outofrange), events);
	}

	@Test
	public void errorCodesGiveTheirMessagesAndStop() {
		engine.setPlaylist(playlist(1));
		// Each onError reports its message and then stops. -38 and 1 give the network error, and
		// 100 gives the play failure.
		ErrorListener errors = new ErrorListener(engine);
		errors.onError(null, -38, 0);
		errors.onError(null, 1, 0);
		errors.onError(null, 100, 0);
		assertEquals(List.of("error " + R.string.error_NetWorkErr, "stopped", "error " + R.string.error_NetWorkErr, "stopped",
				"error " + R.string.error_play_fail, "stopped"), events);

		ProxyServer proxy = new ProxyServer();
		// When the proxy is marked as reset, code 1 gives the proxy error instead of the network
		// error, and the engine drops its proxy.
		proxy.setConnectionReset(true);
		engine.setProxy(proxy);
		events.clear();
		errors.onError(null, 1, 0);
		assertEquals("error " + R.string.error_HttpProxyErr, events.get(0));
		assertNull("a reset proxy is dropped", engine.proxy);

		events.clear();
		// Each -1 reports and stops. errorCount ends at 3 even though four other errors came
		// earlier in this test.
		errors.onError(null, -1, 0);
		errors.onError(null, -1, 0);
		errors.onError(null, -1, 0);
		assertEquals("each quick failure stops, and the count grows within a second", List.of("error " + R.string.error_play_fail, "stopped",
				"error " + R.string.error_play_fail, "stopped", "error " + R.string.error_play_fail, "stopped"), events);
		assertEquals(3, engine.errorCount);
	}
}
