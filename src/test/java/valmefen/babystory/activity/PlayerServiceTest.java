/*
 * Drives the player service through the playing tab's engine. A saved three-story category is made
 * current, and the engine is played and paused before the service runs. The tests then check what
 * the running service exposes: its notification text, its wifi lock, what happens when a story
 * completes or fails, and how phone calls pause and resume playback. Each test waits for playing
 * only after runPlayerService, because playback is seen to start only once the service is running.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.valmefen.android.babystoryjxih.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import valmefen.babystory.entity.Playlist;
import valmefen.babystory.playback.PlayerEngine;
import valmefen.babystory.playback.PlayerEngineImpl;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest extends AppTestSupport {

	/**
	 * Category 21 holds TabPlayingTest's three stories, and marking it as the playing category
	 * makes the tab load its playlist from the local store. Position 0 is then the first story and
	 * index 2 the last.
	 */
	private TabPlaying playingTab() throws Exception {
		app.saveMediasInCategory(21, TabPlayingTest.THREE_STORIES);
		app.setPlayingCategory(21);
		return show(startMainTabs(), R.id.radio_playing, TabPlaying.class);
	}

	/**
	 * Reads the engine's private player field by reflection, so a test can fire its shadow's
	 * completion and error listeners as if the media had ended or failed.
	 */
	static MediaPlayer mediaPlayer(PlayerEngine engine) {
		return ReflectionHelpers.getField(engine, "player");
	}

	@Test
	public void theControllerStartsTheServiceWhoseEngineNotifiesPlaysOnAndStops() throws Exception {
		TabPlaying tab = playingTab();
		PlayerEngine controller = app.getPlayerEngine();
		controller.play();
		controller.pause();
		// Before the service runs, the play and pause calls leave a start request with the
		// bind_listener action as the next started service.
		assertEquals("bind_listener", shadowOf(app).peekNextStartedService().getAction());

		PlayerService service = runPlayerService();
		assertTrue(service.playback instanceof PlayerEngineImpl);
		assertSame(service.playback, app.playerHolder);
		assertNotNull("the tab's listener is bound", service.playbackListener);
		waitFor(controller::isPlaying);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content text is the current story's title, here the first of the
		// three.
		assertEquals("龟兔赛跑", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
		assertTrue(service.wifiLock.isHeld());

		// Once bound, pause reaches the engine directly and starts no further service, which is
		// why isPlaying is false without waiting and no started service is queued.
		controller.pause();
		assertFalse("bound: the engine is called at once", controller.isPlaying());
		assertNull(shadowOf(app).getNextStartedService());
		controller.play();
		waitFor(controller::isPlaying);
		// Finishing the first story moves the playlist to position 1, and playback continues with
		// the second title in the notification.
		shadowOf(mediaPlayer(service.playback)).invokeCompletionListener();
		assertEquals(1, controller.getPlaylist().getPosition());
		waitFor(controller::isPlaying);
		assertEquals("狼来了", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

		// Finishing index 2, the last story, stops playback with the end-of-list toast, clears
		// every notification and releases the wifi lock.
		controller.playIndex(2);
		waitFor(controller::isPlaying);
		shadowOf(mediaPlayer(service.playback)).invokeCompletionListener();
		assertEquals(tab.getString(R.string.error_play_tolast), ShadowToast.getTextOfLatestToast());
		assertFalse(controller.isPlaying());
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		assertFalse(service.wifiLock.isHeld());

		controller.playIndex(0);
		waitFor(controller::isPlaying);
		// A server-died error on a playing story shows the play-failed toast.
		shadowOf(mediaPlayer(service.playback)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertEquals(tab.getString(R.string.error_play_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCallPausesAPlayingStoryAndItsEndResumesIt() throws Exception {
		playingTab();
		PlayerEngine controller = app.getPlayerEngine();
		controller.setPlaylist(new Playlist(app.loadMediasInCategory(21)));
		controller.play();
		runPlayerService();
		waitFor(controller::isPlaying);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses a playing story, and passing through off-hook back to idle resumes
		// it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(controller.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue("resumed after the call", controller.isPlaying());

		// A story paused before the call stays paused after it ends, so only playback stopped by
		// the call is resumed.
		controller.pause();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse("a paused story stays paused", controller.isPlaying());
	}
}
