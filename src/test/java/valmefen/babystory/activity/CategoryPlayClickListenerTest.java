/*
 * Checks what happens when a story in a category's list is tapped. The player should get that
 * category's stories starting at the tapped row, the playing category and position should be
 * recorded, the playing tab should open, and playback should stream from the media host chosen in
 * settings. It then checks that next moves in order and, once random mode is on, jumps elsewhere
 * in a newly chosen list.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.valmefen.android.babystoryjxih.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import valmefen.babystory.entity.Playlist;
import valmefen.babystory.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class CategoryPlayClickListenerTest extends AppTestSupport {

	@Test
	public void tappingAStoryPlaysItsListFromThereOnTheChosenMediaHost() throws Exception {
		// The provider records each data source the player prepares, so the last entry is what is
		// playing now.
		List<DataSource> played = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(428000, 10);
		});
		app.setMediaServerHost("ct.storyserver.example");
		MainTabs tabs = startMainTabs();
		TabCategory tab = show(tabs, R.id.radio_category, TabCategory.class);
		waitFor(() -> finished(tab.categoryTask));
		TabCategoryTest.tapGrid(tab, 0);
		TabCategoryTest.tapGrid(tab, 0);

		ListView stories = tab.findViewById(R.id.listView1);
		stories.performItemClick(null, 1, 1);
		// The click alone sets the playlist, before any player service runs; the tapped row 1
		// becomes position 1 of a three-story list.
		Playlist playlist = app.getPlayerEngine().getPlaylist();
		assertEquals(3, playlist.size());
		assertEquals(1, playlist.getPosition());
		assertEquals(11, app.getPlayingCategory());
		assertEquals("格林童话", app.getPlayingCategoryName());
		assertEquals(1, app.getPlayingPosition());
		assertEquals("TabPlaying", tabs.getTabHost().getCurrentTabTag());

		// Playback itself starts only once the started PlayerService is run.
		runPlayerService();
		waitFor(() -> app.getPlayerEngine().isPlaying());
		assertTrue(app.getPlayerEngine().isPlaying());
		assertEquals(DataSource.toDataSource("http://ct.storyserver.example/stories/102.mp3"), played.get(played.size() - 1));
		assertEquals("ct.storyserver.example", app.getMediaServerHost());

		// With random mode off, next moves from position 1 to position 2.
		app.getPlayerEngine().next();
		assertEquals("顺序播放: in order", 2, playlist.getPosition());
		AppHelper.setRandPlayMode(app, true);
		// Tapping row 2 sets the list again at position 2, so next can be checked for leaving that
		// position.
		stories.performItemClick(null, 2, 2);
		app.getPlayerEngine().next();
		assertNotEquals("随机播放: another story of the new list", 2, app.getPlayerEngine().getPlaylist().getPosition());
	}
}
