/*
 * Checks favourites from end to end. The heart button on rows of the category, playing and search
 * lists adds or removes a story and switches its drawable. TabFavorite then lists the result,
 * removes a story with its own heart, and plays a tapped row. The second test covers the empty
 * tab's help text and checks that favourites live in the database. A story removed from favourites
 * stays in another play list, and a new StoryApplication on the same context reads the remaining
 * favourites back in order.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmefen.android.babystoryjxih.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import valmefen.babystory.database.PlayListDao;
import valmefen.babystory.entity.MediaEntity;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTestSupport {

	/** Taps the heart on a list's row and answers the heart's face. */
	private static int tapHeart(ListView list, int position) {
		// The background's resource id tells the filled heart from the empty one.
		View heart = list.getAdapter().getView(position, null, list).findViewById(R.id.btnLove);
		heart.performClick();
		return shadowOf(heart.getBackground()).getCreatedFromResId();
	}

	@Test
	public void heartsInEveryListKeepFavouritesThatTheTabListsRemovesAndPlays() throws Exception {
		MainTabs tabs = startMainTabs();
		TabPlaying playing = show(tabs, R.id.radio_playing, TabPlaying.class);
		// The playing tab loads the hot stories into the player's playlist, which is used further
		// down.
		waitFor(() -> finished(playing.hotStoriesTask));
		TabCategory category = show(tabs, R.id.radio_category, TabCategory.class);
		waitFor(() -> finished(category.categoryTask));
		category.showStories(11, "格林童话");
		waitFor(() -> finished(category.storyTask));
		ListView stories = category.findViewById(R.id.listView1);
		assertEquals(R.drawable.btn_love_1, tapHeart(stories, 0));
		assertEquals("收藏 小红帽 成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_love_0, tapHeart(stories, 0));
		assertFalse(app.isFavorite(101));
		// Row 1 of the category list stays a favourite.
		tapHeart(stories, 1);

		List hotStories = app.getPlayerEngine().getPlaylist().getItems();
		// Picks the first hot story that is not already a favourite and is not 311, which the
		// search below adds, so the tab ends up with three distinct favourites.
		int row = 0;
		while (app.isFavorite(((MediaEntity) hotStories.get(row)).id) || ((MediaEntity) hotStories.get(row)).id == 311)
			row++;
		MediaEntity hot = (MediaEntity) hotStories.get(row);
		// The playing list's rows are one ahead of the playlist items, hence row + 1.
		tapHeart(playing.playlistView, row + 1);
		assertTrue(app.isFavorite(hot.id));
		// The search activity is built directly with its Keyword extra instead of through a tab.
		TabSearch search = Robolectric.buildActivity(TabSearch.class,
				new Intent(app, TabSearch.class).putExtra("Keyword", "月亮")).setup().get();
		waitFor(() -> finished(search.searchTask));
		tapHeart(search.findViewById(R.id.listView1), 0);
		assertTrue(app.isFavorite(311));

		TabFavorite favorites = show(tabs, R.id.radio_favorite, TabFavorite.class);
		ListView list = favorites.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.GONE, favorites.findViewById(R.id.labNothing).getVisibility());
		// Favourites keep the order they were added in, so row 1 is the hot story and removing it
		// shrinks the list at once.
		tapHeart(list, 1);
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(app.isFavorite(hot.id));

		// After the removal, row 1 is the searched story. Playing from favourites records category
		// -2 and position 1.
		list.performItemClick(null, 1, 1);
		assertEquals(-2, app.getPlayingCategory());
		assertEquals(1, app.getPlayingPosition());
		assertEquals("月亮船", app.getPlayerEngine().getPlaylist().getCurrent().title);
		assertEquals("TabPlaying", tabs.getTabHost().getCurrentTabTag());
	}

	@Test
	public void withoutFavouritesTheTabExplainsTheHeartsAndTheDatabaseKeepsThemForANewStart() throws Exception {
		TabFavorite favorites = show(startMainTabs(), R.id.radio_favorite, TabFavorite.class);
		TextView nothing = favorites.findViewById(R.id.labNothing);
		assertEquals(View.VISIBLE, nothing.getVisibility());
		assertEquals(View.GONE, favorites.findViewById(R.id.listView1).getVisibility());
		Spanned text = (Spanned) nothing.getText();
		// The help text carries three ImageSpans.
		assertEquals(3, text.getSpans(0, text.length(), ImageSpan.class).length);

		// Category 21 is stored first, so its three stories can become favourites and also play
		// list 2.
		app.saveMediasInCategory(21, TabPlayingTest.THREE_STORIES);
		app.getFavorites();
		for (Object story : app.loadMediasInCategory(21))
			app.addFavorite((MediaEntity) story);
		new PlayListDao(app).appendDetails(2, app.loadMediasInCategory(21));
		app.removeFavorite(212);
		assertEquals("another list keeps the story", 3, new PlayListDao(app).getDetails(2).size());
		// attachBaseContext is protected, so reflection attaches the new application to the same
		// base context. What getFavorites returns then comes from storage, not from app's memory.
		StoryApplication restarted = new StoryApplication();
		ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext", ClassParameter.from(Context.class, app.getBaseContext()));
		List kept = restarted.getFavorites();
		assertEquals(2, kept.size());
		// The two remaining favourites keep their order after 212 is removed.
		assertEquals("龟兔赛跑", ((MediaEntity) kept.get(0)).title);
		assertEquals("守株待兔", ((MediaEntity) kept.get(1)).title);
		assertTrue(restarted.isFavorite(221));
	}
}
