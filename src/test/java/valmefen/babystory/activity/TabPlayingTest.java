/*
 * Tests the playing tab. With nothing saved it loads hot stories into a list with a header, and
 * its buttons, list and seek bar drive the shared player engine while the tab mirrors the engine's
 * state. A saved category or the favourites restore the playlist and position without asking the
 * server, and a failed load turns the header into a retry. THREE_STORIES is the JSON that other
 * tests save as category 21.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.valmefen.android.babystoryjxih.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class TabPlayingTest extends AppTestSupport {
	/**
	 * Three stories in the JSON form the category store takes. Other tests rely on their order:
	 * the second title is what completion and favourites expect next.
	 */
	static final String THREE_STORIES = "[{\"Id\":211,\"Title\":\"龟兔赛跑\",\"Format\":\"mp3\",\"Size\":20480,\"Duration\":180,\"Url\":\"http://media.example/stories/211.mp3\"},"
			+ "{\"Id\":212,\"Title\":\"狼来了\",\"Format\":\"mp3\",\"Size\":22528,\"Duration\":196,\"Url\":\"http://media.example/stories/212.mp3\"},"
			+ "{\"Id\":221,\"Title\":\"守株待兔\",\"Format\":\"mp3\",\"Size\":18432,\"Duration\":150,\"Url\":\"http://media.example/stories/221.mp3\"}]";

	/**
	 * The list's header row wraps it in a HeaderViewListAdapter, so the highlighted position is
	 * read from the wrapped PlayingAdapter, which counts stories without the header.
	 */
	static int selected(TabPlaying tab) {
		return ((PlayingAdapter) ((HeaderViewListAdapter) tab.playlistView.getAdapter()).getWrappedAdapter()).selectedPosition;
	}

	/**
	 * Returns the drawable resource a button's background was created from, which tells play from
	 * pause.
	 */
	static int face(View button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void hotStoriesLoadAndTheTabDrivesAndMirrorsTheEngine() throws Exception {
		TabPlaying tab = show(startMainTabs(), R.id.radio_playing, TabPlaying.class);
		waitFor(() -> finished(tab.hotStoriesTask));
		assertEquals("the header said it was loading", tab.getString(R.string.alert_loading), tab.loadingMessage.getText().toString());
		// The count includes the header, so 12 means 11 stories.
		assertEquals("the header and 11 stories", 12, tab.playlistView.getCount());
		assertEquals(View.GONE, tab.headerItemPanel.getVisibility());
		// Pointing HttpServerHost at a RecordingServer after the list has loaded captures the
		// report sent when a story starts.
		RecordingServer reports = new RecordingServer();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", reports.host).commit();

		runPlayerService();
		waitFor(() -> app.getPlayerEngine().isPlaying());
		MediaEntity first = app.getPlayerEngine().getPlaylist().getCurrent();
		assertEquals(R.drawable.btn_pause, face(tab.playPauseButton));
		assertEquals(View.GONE, tab.bufferProgress.getVisibility());
		waitFor(() -> !reports.requests.isEmpty());
		// The report form names the current story's url with Arg2 set to 1, and the whole request
		// is used as the failure message.
		assertTrue(reports.requests.get(0), reports.requests.get(0).contains("Action=Report&ArgLen=2&Arg1=" + first.url + "&Arg2=1"));
		// Idling the main looper for three seconds lets the progress updates run, so the duration
		// label is set and the seek bar reaches at least 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(StringUtils.formatDuration(first.duration), tab.durationLabel.getText().toString());
		assertTrue(tab.progressSeekBar.getProgress() >= 2);

		tab.playPauseButton.performClick();
		assertEquals(R.drawable.btn_play, face(tab.playPauseButton));
		// Next, a list tap and previous each move the highlight at once. The tapped list position
		// 4 is story 3, because position 0 is the header.
		tab.findViewById(R.id.btnNext).performClick();
		assertEquals(1, selected(tab));
		assertEquals(View.VISIBLE, tab.bufferProgress.getVisibility());
		tab.playlistView.performItemClick(null, 4, 4);
		assertEquals(3, selected(tab));
		tab.findViewById(R.id.btnPrev).performClick();
		assertEquals(2, selected(tab));
		waitFor(() -> app.getPlayerEngine().isPlaying());
		// Setting the seek bar to 100 and ending the touch seeks the engine; after a second of
		// idle its position is at least 100.
		tab.progressSeekBar.setProgress(100);
		new PlayingSeekListener(tab).onStopTrackingTouch(tab.progressSeekBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(app.getPlayerEngine().getPosition() >= 100);
	}

	@Test
	public void theSavedCategoryComesBackAtTheSavedPosition() throws Exception {
		// A saved category and position make the tab build its playlist from the store: the header
		// plus three rows, row 2 highlighted, the engine at 2, and no hotStoriesTask.
		app.saveMediasInCategory(21, THREE_STORIES);
		app.setPlayingCategory(21);
		app.setPlayingPosition(2);
		TabPlaying tab = show(startMainTabs(), R.id.radio_playing, TabPlaying.class);
		assertNull("nothing asked of the server", tab.hotStoriesTask);
		assertEquals(4, tab.playlistView.getCount());
		assertEquals(2, selected(tab));
		assertEquals(2, app.getPlayerEngine().getPlaylist().getPosition());
	}

	@Test
	public void theFavouritesComeBackWhenTheSavedCategoryIsMinusTwo() throws Exception {
		// Category -2 restores the favourites. The first two stories were added, so the list is a
		// header plus two rows, and position 1 is the second favourite.
		app.saveMediasInCategory(21, THREE_STORIES);
		app.getFavorites(); // as the rows' hearts have read it before any is tapped
		for (Object story : app.loadMediasInCategory(21).subList(0, 2))
			app.addFavorite((MediaEntity) story);
		app.setPlayingCategory(-2);
		app.setPlayingPosition(1);
		TabPlaying favourites = show(startMainTabs(), R.id.radio_playing, TabPlaying.class);
		assertEquals(3, favourites.playlistView.getCount());
		assertEquals(1, selected(favourites));
		assertEquals("狼来了", app.getPlayerEngine().getPlaylist().getCurrent().title);
	}

	@Test
	public void aFailedLoadOffersARetryOnTheHeader() throws Exception {
		// With an unreachable host the hot-stories load fails, and the header panel shows a
		// refresh message with no spinner.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", "nowhere.example").commit();
		TabPlaying tab = show(startMainTabs(), R.id.radio_playing, TabPlaying.class);
		waitFor(() -> finished(tab.hotStoriesTask));
		assertEquals(tab.getString(R.string.error_NetWorkErr), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tab.headerItemPanel.getVisibility());
		assertEquals(View.GONE, tab.headerProgress.getVisibility());
		assertEquals(tab.getString(R.string.alert_refresh), tab.loadingMessage.getText().toString());

		// Removing the override lets the retry reach the server; clicking the header shows the
		// spinner and reloads the 11 stories.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("HttpServerHost").commit();
		tab.headerHeadPanel.performClick();
		assertEquals(View.VISIBLE, tab.headerProgress.getVisibility());
		waitFor(() -> finished(tab.hotStoriesTask));
		assertEquals(12, tab.playlistView.getCount());
	}
}
